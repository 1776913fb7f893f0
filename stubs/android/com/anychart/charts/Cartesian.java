// Stand-in for AnyChart Android's Cartesian chart (not served by any registry here): keeps its data (a line
// series' mapped set, which the series reads as it is now, as the real one observes its set; else data() given)
// and draws nothing. Written from the app's calls.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.Settings;
import com.anychart.core.cartesian.series.Line;
import com.anychart.data.Mapping;
import com.anychart.data.Set;

import java.util.List;

public class Cartesian extends Chart {

    private final Settings settings = new Settings();

    public void animation(boolean enabled) {
    }

    public void padding(double top, double right, double bottom, double left) {
    }

    public Settings crosshair() {
        return settings;
    }

    public Settings legend() {
        return settings;
    }

    public Settings credits() {
        return settings;
    }

    /** A line over the mapped set's entries. */
    public Line line(Mapping mapping) {
        keep(mapping.getSet().getData());
        lineSet = mapping.getSet();
        return new Line();
    }

    public void data(List<DataEntry> data) {
        keep(data);
    }

    private Set lineSet;

    /** A mapped line shows its set's entries as they are now. */
    @Override
    public List<DataEntry> getData() {
        return lineSet != null ? lineSet.getData() : super.getData();
    }
}
