// Stand-in for AnyChart Android's AnyChartView (not served by any registry here; the real one renders in a
// WebView): an empty view that keeps the chart it was given and draws nothing. Written from the app's calls;
// getChart() is for tests, to read what the view was given.
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.anychart.core.Chart;

public class AnyChartView extends FrameLayout {

    private Chart chart;

    public AnyChartView(Context context) {
        super(context);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    /** The chart given last, or null. */
    public Chart getChart() {
        return chart;
    }
}
