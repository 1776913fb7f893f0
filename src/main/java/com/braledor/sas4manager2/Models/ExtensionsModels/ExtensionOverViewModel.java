/*
 * Gson reads the "data" object into one Data. It holds the user's name and expiration, the profile
 * by name and id, the balance, and three remaining-traffic figures.
 */
package com.braledor.sas4manager2.Models.ExtensionsModels;

import com.google.gson.annotations.SerializedName;

/** A user's service and remaining traffic, with the manager's balance, before an addon or extension. */
public class ExtensionOverViewModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("username")
        private String username;
        @SerializedName("expiration")
        private String expiration;
        @SerializedName("profile_name")
        private String profileName;
        /**
         * This is the only numeric field here, and it is boxed, so it is null when the key is
         * missing.
         */
        @SerializedName("profile_id")
        private Integer profileId;
        /**
         * The balance and the remaining figures are kept as the server's text, not as parsed
         * numbers, so parse them before any arithmetic.
         */
        @SerializedName("balance")
        private String balance;
        /**
         * The three remaining figures each come from their own JSON key, and none of them is
         * computed here from the others.
         */
        @SerializedName("remaining_rxtx")
        private String remainingRxtx;
        @SerializedName("remaining_rx")
        private String remainingRx;
        @SerializedName("remaining_tx")
        private String remainingTx;

        public String getUsername() {
            return username;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getProfileName() {
            return profileName;
        }

        public Integer getProfileId() {
            return profileId;
        }

        public String getBalance() {
            return balance;
        }

        public String getRemainingRxtx() {
            return remainingRxtx;
        }

        public String getRemainingRx() {
            return remainingRx;
        }

        public String getRemainingTx() {
            return remainingTx;
        }
    }
}
