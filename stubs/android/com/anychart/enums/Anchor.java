// Stand-in for AnyChart Android's Anchor enum (not served by any registry here): the anchor of a tooltip, with only the value the
// app uses.
package com.anychart.enums;

public enum Anchor {
    LEFT_CENTER
}
