/*
 * Parses getUserMacs: a data list in which each entry pairs a numeric id with the MAC address as
 * text.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A user's allowed MAC addresses. */
public class MacDataModel {

    /**
     * Null rather than empty when the key is missing, so do a null check before iterating.
     */
    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("mac")
        private String mac;

        public Integer getId() {
            return id;
        }

        public String getMac() {
            return mac;
        }
    }
}
