// Stand-in for AnyChart Android's data set (not served by any registry here): keeps a copy of the entries
// given, for the series mapped on it. Written from the app's calls.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.ArrayList;
import java.util.List;

public class Set {

    private List<DataEntry> data = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public void data(List<DataEntry> data) {
        this.data = new ArrayList<>(data);
    }

    /** A mapping of the set's fields (the mapping text is how the real library names them; not read here). */
    public Mapping mapAs(String mapping) {
        return new Mapping(this);
    }

    /** The entries kept, for the charts that read this set. */
    public List<DataEntry> getData() {
        return data;
    }
}
