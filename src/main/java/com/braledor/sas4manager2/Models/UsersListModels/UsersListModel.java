/*
 * Holds one page of getUsersList: paging fields from currentPage to nextPageUrl, then Datum rows.
 * Each row is one user with identity, contact, money, expiry and traffic columns and a nested
 * two-flag Status. Gson fills everything through the SerializedName keys, and the class is
 * read-only. Any column whose key the reply leaves out stays null, or false for the Status flags.
 */
package com.braledor.sas4manager2.Models.UsersListModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the users list. */
public class UsersListModel {

    @SerializedName("current_page")
    private Integer currentPage;
    /**
     * Comparing currentPage with lastPage tells whether more pages remain; currentPage 3 with
     * lastPage 3 is the final page.
     */
    @SerializedName("last_page")
    private Integer lastPage;
    @SerializedName("total")
    private Integer total;
    @SerializedName("to")
    private Integer to;
    @SerializedName("next_page_url")
    private String nextPageUrl;
    @SerializedName("data")
    private List<Datum> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getTo() {
        return to;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("username")
        private String username;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;
        @SerializedName("phone")
        private String phone;
        @SerializedName("expiration")
        private String expiration;
        @SerializedName("parent_username")
        private String parentUsername;
        @SerializedName("name")
        private String name;
        /**
         * balance and loanBalance come as strings, so parse them before comparing or adding.
         */
        @SerializedName("balance")
        private String balance;
        @SerializedName("loan_balance")
        private String loanBalance;
        /**
         * Boxed, so a missing key gives null rather than 0.
         */
        @SerializedName("remaining_days")
        private Integer remainingDays;
        @SerializedName("last_online")
        private String lastOnline;
        /**
         * A Long, so counts above Integer.MAX_VALUE (2147483647) fit here where an int would
         * overflow.
         */
        @SerializedName("available_traffic")
        private Long availableTraffic;
        @SerializedName("contract_id")
        private String contractId;
        /**
         * Null when the row has no status key; guard before reading its flags.
         */
        @SerializedName("status")
        private Status status;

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

        public String getPhone() {
            return phone;
        }

        public String getExpiration() {
            return expiration;
        }

        public String getParentUsername() {
            return parentUsername;
        }

        public String getName() {
            return name;
        }

        public String getBalance() {
            return balance;
        }

        public String getLoanBalance() {
            return loanBalance;
        }

        public Integer getRemainingDays() {
            return remainingDays;
        }

        public String getLastOnline() {
            return lastOnline;
        }

        public Long getAvailableTraffic() {
            return availableTraffic;
        }

        public String getContractId() {
            return contractId;
        }

        public Status getStatus() {
            return status;
        }
    }

    /** expiration: the service is active; traffic: traffic is left. */
    public static class Status {
        /**
         * Primitive booleans, so a missing key reads as false. According to the class comment,
         * that means expired or out of traffic, so absent data looks the same as a stopped
         * service.
         */
        @SerializedName("expiration")
        private boolean expiration;
        @SerializedName("traffic")
        private boolean traffic;

        public boolean getExpiration() {
            return expiration;
        }

        public boolean getTraffic() {
            return traffic;
        }
    }
}
