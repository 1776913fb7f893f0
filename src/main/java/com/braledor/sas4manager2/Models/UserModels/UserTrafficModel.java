/*
 * Parses getUserTraffic: a data list with one entry per date, each holding received and sent byte
 * totals as Longs.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A user's traffic per day (bytes), from their sessions. */
public class UserTrafficModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("date")
        private String date;
        /**
         * Boxed, so an entry missing rx or tx holds null, and unboxing it into a long throws
         * NullPointerException.
         */
        @SerializedName("rx")
        private Long rx;
        @SerializedName("tx")
        private Long tx;

        public String getDate() {
            return date;
        }

        public Long getRx() {
            return rx;
        }

        public Long getTx() {
            return tx;
        }
    }
}
