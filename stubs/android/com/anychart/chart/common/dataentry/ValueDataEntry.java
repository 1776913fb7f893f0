// Stand-in for AnyChart Android's ValueDataEntry (not served by any registry here): a row with its label (x)
// and value. Written from the app's calls.
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}
