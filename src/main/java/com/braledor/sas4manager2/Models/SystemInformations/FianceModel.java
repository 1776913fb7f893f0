/*
 * Maps a status code beside a "data" object that Gson fills into Data. The three counts are read
 * as Longs, while the balance stays a string.
 */
package com.braledor.sas4manager2.Models.SystemInformations;

import com.google.gson.annotations.SerializedName;

/** The manager's figures of today: activations, new users, reward points, and the balance. */
public class FianceModel {

    /**
     * status is a primitive int, so a reply without it reads as 0.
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

    public static class Data {
        /**
         * The counts are boxed Longs, so each is null when its key is missing, and unboxing it
         * then throws NullPointerException.
         */
        @SerializedName("activations")
        private Long activations;
        @SerializedName("registrations")
        private Long registrations;
        @SerializedName("reward_points")
        private Long rewardPoints;
        @SerializedName("balance")
        private String balance;

        public Long getActivations() {
            return activations;
        }

        public Long getRegistrations() {
            return registrations;
        }

        public Long getRewardPoints() {
            return rewardPoints;
        }

        public String getBalance() {
            return balance;
        }
    }
}
