// Stand-in for AnyChart Android's Pie chart (not served by any registry here): keeps its data and draws
// nothing. Written from the app's calls.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.Settings;

import java.util.List;

public class Pie extends Chart {

    private final Settings settings = new Settings();

    public void data(List<DataEntry> data) {
        keep(data);
    }

    public void title(String title) {
    }

    public Settings labels() {
        return settings;
    }

    public Settings legend() {
        return settings;
    }
}
