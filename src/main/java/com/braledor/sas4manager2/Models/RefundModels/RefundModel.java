/*
 * Gson fills the nested Data from the reply's "data" object. Every field is a String, so the
 * dates, price, remaining days and refund amount arrive as text and need parsing before any
 * arithmetic. An empty data object still yields a Data, but all its getters return null.
 */
package com.braledor.sas4manager2.Models.RefundModels;

import com.google.gson.annotations.SerializedName;

/** The refund of a user's current activation; data is empty for an expired user. */
public class RefundModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("username")
        private String username;
        @SerializedName("profile_name")
        private String profileName;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("expiration")
        private String expiration;
        @SerializedName("price")
        private String price;
        /**
         * remaining_days is text as well, so Integer.parseInt on it throws NumberFormatException
         * when it is null or not numeric.
         */
        @SerializedName("remaining_days")
        private String remainingDays;
        @SerializedName("refund_amount")
        private String refundAmount;

        public String getUsername() {
            return username;
        }

        public String getProfileName() {
            return profileName;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getPrice() {
            return price;
        }

        public String getRemainingDays() {
            return remainingDays;
        }

        public String getRefundAmount() {
            return refundAmount;
        }
    }
}
