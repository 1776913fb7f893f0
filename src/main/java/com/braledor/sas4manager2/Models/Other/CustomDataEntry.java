package com.braledor.sas4manager2.Models.Other;

import com.anychart.chart.common.dataentry.ValueDataEntry;

/** One point of a chart: its label (x) and value. */
public class CustomDataEntry extends ValueDataEntry {

    public CustomDataEntry(String x, Number value) {
        super(x, value);
    }
}
