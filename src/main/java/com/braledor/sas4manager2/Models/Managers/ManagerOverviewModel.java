package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

/** A manager's username and balance. */
public class ManagerOverviewModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("username")
        private String username;
        @SerializedName("balance")
        private String balance;

        public String getUsername() {
            return username;
        }

        public String getBalance() {
            return balance;
        }
    }
}
