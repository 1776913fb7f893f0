package com.braledor.sas4manager2.Services;

import com.google.gson.GsonBuilder;

import java.util.Map;

/** The JSON of a payload map; null values are kept (the server reads them as null). */
public class JsonEncoder {

    private final Map<String, Object> map;

    public JsonEncoder(Map<String, Object> map) {
        this.map = map;
    }

    public String getJson() {
        return new GsonBuilder().serializeNulls().create().toJson(map);
    }
}
