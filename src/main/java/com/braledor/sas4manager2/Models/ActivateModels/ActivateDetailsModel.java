/*
 * Gson maps the activation-details reply onto these read-only holders. The outer class wraps the
 * object under data, and Data has one field for each JSON key named in its annotations; a key
 * missing from the reply leaves its field null. Balances and prices arrive as strings, the
 * required amount as a Double, and the point figures as Number, so an integer or a fractional JSON
 * value both fit.
 */
package com.braledor.sas4manager2.Models.ActivateModels;

import com.google.gson.annotations.SerializedName;

/** What activating a user costs: the profile, the price, both balances and the reward points. */
public class ActivateDetailsModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("profile_name")
        private String profileName;
        @SerializedName("profile_description")
        private String profileDescription;
        /**
         * Boxed, so a missing amount stays null instead of becoming 0.0; callers must check it
         * before unboxing.
         */
        @SerializedName("n_required_amount")
        private Double nRequiredAmount;
        @SerializedName("manager_balance")
        private String managerBalance;
        @SerializedName("user_balance")
        private String userBalance;
        @SerializedName("username")
        private String username;
        @SerializedName("user_expiration")
        private String userExpiration;
        /**
         * Declared as Number, so Gson fills it with whatever its Number handling produces. Read it
         * through intValue or doubleValue rather than casting it to a concrete type.
         */
        @SerializedName("reward_points_balance")
        private Number rewardPointsBalance;
        @SerializedName("required_points")
        private Number requiredPoints;
        @SerializedName("user_price")
        private String userPrice;
        @SerializedName("unit_price")
        private String unitPrice;

        public String getProfileName() {
            return profileName;
        }

        public String getProfileDescription() {
            return profileDescription;
        }

        public Double getNRequiredAmount() {
            return nRequiredAmount;
        }

        public String getManagerBalance() {
            return managerBalance;
        }

        public String getUserBalance() {
            return userBalance;
        }

        public String getUsername() {
            return username;
        }

        public String getUserExpiration() {
            return userExpiration;
        }

        public Number getRewardPointsBalance() {
            return rewardPointsBalance;
        }

        public Number getRequiredPoints() {
            return requiredPoints;
        }

        public String getUserPrice() {
            return userPrice;
        }

        public String getUnitPrice() {
            return unitPrice;
        }
    }
}
