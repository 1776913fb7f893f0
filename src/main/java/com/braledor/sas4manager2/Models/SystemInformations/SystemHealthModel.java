/*
 * Maps a status code and a "data" object holding three strings. Nothing is parsed, so every check
 * on these values is a string comparison.
 */
package com.braledor.sas4manager2.Models.SystemInformations;

import com.google.gson.annotations.SerializedName;

/** The subscriber server's health: its licence ("active"), its network ("Internet Reachable") and its uptime. */
public class SystemHealthModel {

    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * license is null when the key is missing, so writing the comparison literal first, as in
         * "active".equals(getLicense()), avoids a NullPointerException.
         */
        @SerializedName("license")
        private String license;
        @SerializedName("network")
        private String network;
        @SerializedName("uptime")
        private String uptime;

        public String getLicense() {
            return license;
        }

        public String getNetwork() {
            return network;
        }

        public String getUptime() {
            return uptime;
        }
    }
}
