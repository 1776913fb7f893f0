// Stand-in for AnyChart Android's chart base class (not served by any registry here): keeps the chart's data,
// as the real one hands it to its renderer, and draws nothing. getData() is for tests, to read what the chart
// was given.
package com.anychart.core;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart {

    private List<DataEntry> data = new ArrayList<>();

    /** Keeps a copy of the entries, as they are when given. */
    protected void keep(List<DataEntry> entries) {
        data = new ArrayList<>(entries);
    }

    /** The entries given last. */
    public List<DataEntry> getData() {
        return data;
    }

    public void autoRedraw(boolean autoRedraw) {
    }
}
