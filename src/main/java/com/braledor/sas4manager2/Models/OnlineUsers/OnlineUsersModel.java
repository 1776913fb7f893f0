/*
 * Maps one page of session records: Gson reads the paging keys and turns each "data" element into
 * an OnlineUserData, which nests a UserDetails object and a Status object. A caller walks
 * getData(), then reaches the owner's names through getUserDetails() and the expiration flag
 * through getStatus(). Either nested object is null when its key is absent. total and per_page are
 * Doubles, so a page count comes from something like Math.ceil(total / perPage), which gives 3.0
 * for 25.0 and 10.0.
 */
package com.braledor.sas4manager2.Models.OnlineUsers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the online sessions. */
public class OnlineUsersModel {

    @SerializedName("current_page")
    private Integer currentPage;
    /**
     * As a Double, total never equals an Integer under equals(), even when both hold 25, so
     * comparisons must convert first.
     */
    @SerializedName("total")
    private Double total;
    @SerializedName("per_page")
    private Double perPage;
    @SerializedName("data")
    private List<OnlineUserData> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Double getTotal() {
        return total;
    }

    public Double getPerPage() {
        return perPage;
    }

    public List<OnlineUserData> getData() {
        return data;
    }

    /** An open session with its user. */
    public static class OnlineUserData {
        /**
         * radacctid is a Long, so it can hold ids beyond Integer.MAX_VALUE.
         */
        @SerializedName("radacctid")
        private Long radacctid;
        @SerializedName("username")
        private String username;
        @SerializedName("user_profile_name")
        private String userProfileName;
        @SerializedName("framedipaddress")
        private String framedipaddress;
        @SerializedName("callingstationid")
        private String callingstationid;
        @SerializedName("oui")
        private String oui;
        /**
         * acctoutputoctets is a Long byte count. 3,221,225,472 octets (3 GiB), for example, fits
         * here but would overflow an int.
         */
        @SerializedName("acctoutputoctets")
        private Long acctoutputoctets;
        /**
         * acctsessiontime is boxed, so a missing value is null and must be checked before
         * arithmetic.
         */
        @SerializedName("acctsessiontime")
        private Long acctsessiontime;
        @SerializedName("user_details")
        private UserDetails userDetails;
        @SerializedName("status")
        private Status status;

        public Long getRadacctid() {
            return radacctid;
        }

        public String getUsername() {
            return username;
        }

        public String getUserProfileName() {
            return userProfileName;
        }

        public String getFramedipaddress() {
            return framedipaddress;
        }

        public String getCallingstationid() {
            return callingstationid;
        }

        public String getOui() {
            return oui;
        }

        public Long getAcctoutputoctets() {
            return acctoutputoctets;
        }

        public Long getAcctsessiontime() {
            return acctsessiontime;
        }

        public UserDetails getUserDetails() {
            return userDetails;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class UserDetails {
        @SerializedName("id")
        private Integer id;
        @SerializedName("username")
        private String username;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;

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
    }

    /** expiration is true while the service is active. */
    public static class Status {
        /**
         * expiration is a primitive boolean, so a reply without the key reads as false rather than
         * null.
         */
        @SerializedName("expiration")
        private boolean expiration;

        public boolean getExpiration() {
            return expiration;
        }
    }
}
