// Stand-in for AnyChart Android's LegendLayout enum (not served by any registry here): how a legend lays out its items, with only the value the
// app uses.
package com.anychart.enums;

public enum LegendLayout {
    HORIZONTAL
}
