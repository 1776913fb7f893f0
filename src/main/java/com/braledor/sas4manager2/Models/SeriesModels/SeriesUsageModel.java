/*
 * Gson maps each "data" element to a Datum that pairs a series name with its used count.
 */
package com.braledor.sas4manager2.Models.SeriesModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** How many cards of each asked series were taken for printing. */
public class SeriesUsageModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("series")
        private String series;
        /**
         * used is boxed, so an element without the key yields null rather than 0.
         */
        @SerializedName("used")
        private Integer used;

        public String getSeries() {
            return series;
        }

        public Integer getUsed() {
            return used;
        }
    }
}
