// Stand-in for AnyChart Android's Align enum (not served by any registry here): an alignment, with only the value the
// app uses.
package com.anychart.enums;

public enum Align {
    CENTER
}
