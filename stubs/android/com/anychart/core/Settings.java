// Stand-in for AnyChart Android's option objects (crosshair, legend, credits, labels, hover state, markers,
// tooltip; not served by any registry here): they set how a chart looks, which this renderer does not draw, so
// each call only returns the same object for chaining. Written from the app's calls.
package com.anychart.core;

import com.anychart.enums.Align;
import com.anychart.enums.Anchor;
import com.anychart.enums.LegendLayout;
import com.anychart.enums.MarkerType;
import com.anychart.graphics.vector.Stroke;

public class Settings {

    public Settings enabled(boolean enabled) {
        return this;
    }

    public Settings yLabel(boolean enabled) {
        return this;
    }

    public Settings yStroke(Stroke color, Number thickness, String dashpattern, String lineJoin, String lineCap) {
        return this;
    }

    public Settings fontSize(double size) {
        return this;
    }

    public Settings padding(double top, double right, double bottom, double left) {
        return this;
    }

    public Settings position(String position) {
        return this;
    }

    public Settings itemsLayout(LegendLayout layout) {
        return this;
    }

    public Settings align(Align align) {
        return this;
    }

    public Settings markers() {
        return this;
    }

    public Settings type(MarkerType type) {
        return this;
    }

    public Settings size(double size) {
        return this;
    }

    public Settings anchor(Anchor anchor) {
        return this;
    }

    public Settings offsetX(double offset) {
        return this;
    }

    public Settings offsetY(double offset) {
        return this;
    }
}
