// Stand-in for AnyChart Android's AnyChart factory (not served by any registry here): makes the charts the
// app builds, which keep their data and draw nothing. Written from the app's calls.
package com.anychart;

import com.anychart.charts.Cartesian;
import com.anychart.charts.Pie;

public class AnyChart {

    public static Cartesian line() {
        return new Cartesian();
    }

    public static Pie pie() {
        return new Pie();
    }
}
