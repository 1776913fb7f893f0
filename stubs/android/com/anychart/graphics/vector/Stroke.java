// Stand-in for AnyChart Android's Stroke (not served by any registry here): a line's look; the app only passes
// it as null.
package com.anychart.graphics.vector;

public class Stroke {
}
