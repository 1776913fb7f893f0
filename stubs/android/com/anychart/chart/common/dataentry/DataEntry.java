// Stand-in for AnyChart Android's DataEntry (not served by any registry here): one row of a chart's data, its
// fields by name. getValue() is for tests, to read what a chart was given.
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntry {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
