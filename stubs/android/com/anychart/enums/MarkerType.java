// Stand-in for AnyChart Android's MarkerType enum (not served by any registry here): a marker's shape, with only the value the
// app uses.
package com.anychart.enums;

public enum MarkerType {
    CIRCLE
}
