/*
 * Gson reads the dashboard answer into a status code and a Data holding five user counts.
 */
package com.braledor.sas4manager2.Models.Dashboard;

import com.google.gson.annotations.SerializedName;

/** The dashboard's users figures: how many users in all, active, online, expired and expiring soon. */
public class DashboardModel {

    /**
     * This is a primitive int, so it stays 0 if the answer has no status key.
     */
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

    /**
     * The counts are boxed Long values, so a count missing from the answer stays null rather than
     * 0. Unboxing such a count without a check throws NullPointerException.
     */
    public static class Data {
        @SerializedName("total")
        private Long total;
        @SerializedName("active")
        private Long active;
        @SerializedName("online")
        private Long online;
        @SerializedName("expired")
        private Long expired;
        @SerializedName("expiring_soon")
        private Long expiringSoon;

        public Long getTotal() {
            return total;
        }

        public Long getActive() {
            return active;
        }

        public Long getOnline() {
            return online;
        }

        public Long getExpired() {
            return expired;
        }

        public Long getExpiringSoon() {
            return expiringSoon;
        }
    }
}
