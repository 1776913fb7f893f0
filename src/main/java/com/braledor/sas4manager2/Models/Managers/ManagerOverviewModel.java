/*
 * Gson fills the reply's single "data" object into the nested Data by the @SerializedName keys,
 * and callers reach every figure through getData() and then Data's getters. Neither class has
 * setters, so an instance keeps the values exactly as they were parsed. A key missing from the
 * reply leaves its field null, and so does a missing data object, so callers must check before
 * they unbox or dereference.
 */
package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

/** A manager's overview: login, balance, contact, parent, ACL group, status (1 enabled) and the counts under it. */
public class ManagerOverviewModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("username")
        private String username;
        /**
         * balance is kept as the text the reply carries and is not parsed to a number, so any
         * formatting or arithmetic is up to the caller.
         */
        @SerializedName("balance")
        private String balance;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;
        @SerializedName("parent_username")
        private String parentUsername;
        /**
         * The counts are boxed Integers, so one the reply leaves out stays null, and unboxing it
         * then throws NullPointerException.
         */
        @SerializedName("submanagers")
        private Integer submanagers;
        @SerializedName("users")
        private Integer users;
        @SerializedName("active_users")
        private Integer activeUsers;
        @SerializedName("expired_users")
        private Integer expiredUsers;
        @SerializedName("acl_group_name")
        private String aclGroupName;
        /**
         * status is a boxed Integer rather than an int, so a missing status stays null instead of
         * becoming 0.
         */
        @SerializedName("status")
        private Integer status;

        public String getUsername() {
            return username;
        }

        public String getBalance() {
            return balance;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getParentUsername() {
            return parentUsername;
        }

        public Integer getSubmanagers() {
            return submanagers;
        }

        public Integer getUsers() {
            return users;
        }

        public Integer getActiveUsers() {
            return activeUsers;
        }

        public Integer getExpiredUsers() {
            return expiredUsers;
        }

        public String getAclGroupName() {
            return aclGroupName;
        }

        public Integer getStatus() {
            return status;
        }
    }
}
