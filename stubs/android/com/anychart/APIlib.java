// Stand-in for AnyChart Android's APIlib (not served by any registry here): the library's bridge, which
// sends each chart call to the active chart view. This renderer draws nothing, so it only keeps which view is
// active. Written from the app's calls.
package com.anychart;

public class APIlib {

    private static final APIlib INSTANCE = new APIlib();
    private AnyChartView activeView;

    public static APIlib getInstance() {
        return INSTANCE;
    }

    public void setActiveAnyChartView(AnyChartView view) {
        activeView = view;
    }
}
