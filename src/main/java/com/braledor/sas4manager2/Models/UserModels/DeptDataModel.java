/*
 * Wraps the reply of getDebtData in a data object that holds the user's name and three money
 * figures, all filled by Gson and read through getters only.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

/** A user's debt: what they owe this manager (negative) and in all. */
public class DeptDataModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("username")
        private String username;
        /**
         * The money figures are typed Number, so whole or fractional amounts both parse. Read them
         * with doubleValue() rather than intValue(), which would drop a fraction such as 12.5 down
         * to 12.
         */
        @SerializedName("balance")
        private Number balance;
        @SerializedName("debt_for_me")
        private Number debtForMe;
        @SerializedName("total")
        private Number total;

        public String getUsername() {
            return username;
        }

        public Number getBalance() {
            return balance;
        }

        public Number getDebtForMe() {
            return debtForMe;
        }

        public Number getTotal() {
            return total;
        }
    }
}
