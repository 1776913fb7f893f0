/*
 * Gson reads the "client" object into Client: the manager's id, names, balance, permission list
 * and parent. The balance has a setter, so the held copy can be changed without reading the answer
 * again.
 */
package com.braledor.sas4manager2.Models.LoginModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The logged-in manager's own data and permissions (ApiUtils.AUTH_MODEL). */
public class AuthModel {

    @SerializedName("client")
    private Client client;

    public Client getClient() {
        return client;
    }

    public static class Client {
        @SerializedName("id")
        private Integer id;
        @SerializedName("username")
        private String username;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("balance")
        private String balance;
        /**
         * These are the permission names as strings. The list is null when the key is missing, so
         * check for null before searching it.
         */
        @SerializedName("permissions")
        private List<String> permissions;
        /**
         * This is boxed, so a missing parent stays null instead of becoming 0.
         */
        @SerializedName("parent_id")
        private Integer parentId;

        public Integer getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getBalance() {
            return balance;
        }

        /**
         * This overwrites only this object's balance field and sends nothing anywhere.
         */
        public void setBalance(String balance) {
            this.balance = balance;
        }

        public List<String> getPermissions() {
            return permissions;
        }

        /** The manager above this one; null for the server's admin, who is above all. */
        public Integer getParentId() {
            // This may return null, so unboxing the result without a check throws
            // NullPointerException.
            return parentId;
        }
    }
}
