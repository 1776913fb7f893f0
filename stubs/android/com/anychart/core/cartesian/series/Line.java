// Stand-in for AnyChart Android's line series (not served by any registry here): its look, which this renderer
// does not draw. Written from the app's calls.
package com.anychart.core.cartesian.series;

import com.anychart.core.Settings;

public class Line {

    private final Settings settings = new Settings();

    public void name(String name) {
    }

    public Settings hovered() {
        return settings;
    }

    public Settings tooltip() {
        return settings;
    }
}
