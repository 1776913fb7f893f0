/*
 * Parses get_user_data, whose data object carries the user's account, profile, owner and contact
 * fields plus a nested Status. Gson fills each field through its SerializedName key, and the class
 * offers getters only. The enabled and macAuth flags come as Integers rather than booleans, while
 * Status uses a real boolean.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

/** A user's own data, as the editors and the change of service read it. */
public class UserModel {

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
        @SerializedName("profile_id")
        private Integer profileId;
        /**
         * profileId and parentId are boxed, so a missing key gives null, not 0. Unboxing that null
         * into an int throws NullPointerException.
         */
        @SerializedName("parent_id")
        private Integer parentId;
        /**
         * enabled and macAuth are kept as the server's integer flags. Compare them with a number,
         * not with true, and expect null if the key is absent.
         */
        @SerializedName("enabled")
        private Integer enabled;
        @SerializedName("mac_auth")
        private Integer macAuth;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("notes")
        private String notes;
        @SerializedName("phone")
        private String phone;
        @SerializedName("email")
        private String email;
        @SerializedName("address")
        private String address;
        /**
         * contractId is text, not a number, so any leading zeros or letters survive exactly as the
         * server sends them.
         */
        @SerializedName("contract_id")
        private String contractId;
        /**
         * Null when the reply has no status object, in which case getStatus().getExpiration()
         * throws.
         */
        @SerializedName("status")
        private Status status;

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

        public Integer getParentId() {
            return parentId;
        }

        public Integer getEnabled() {
            return enabled;
        }

        public Integer getMacAuth() {
            return macAuth;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getNotes() {
            return notes;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getAddress() {
            return address;
        }

        public String getContractId() {
            return contractId;
        }

        public Status getStatus() {
            return status;
        }
    }

    /** expiration is true while the service is active. */
    public static class Status {
        /**
         * A primitive boolean: when the key is missing, Gson leaves it false, which reads the same
         * as an expired service.
         */
        @SerializedName("expiration")
        private boolean expiration;

        public boolean getExpiration() {
            return expiration;
        }
    }
}
