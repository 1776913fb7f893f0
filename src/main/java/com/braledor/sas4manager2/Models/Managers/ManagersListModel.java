/*
 * Maps one page of a paged list: the paging keys sit beside a "data" array, and Gson turns each
 * element of that array into a Datum. current_page, per_page and total tell a caller whether
 * another page remains. For example, with per_page 10 and total 25, pages 1 to 3 exist and page 3
 * holds 5 entries.
 */
package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the managers list. */
public class ManagersListModel {

    @SerializedName("current_page")
    private Integer currentPage;
    @SerializedName("total")
    private Integer total;
    @SerializedName("per_page")
    private Integer perPage;
    @SerializedName("data")
    private List<Datum> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getTotal() {
        return total;
    }

    public Integer getPerPage() {
        return perPage;
    }

    /**
     * Returns the parsed list itself, not a copy, and null when the reply had no data key.
     */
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
        /**
         * balance arrives as text and is left unparsed.
         */
        @SerializedName("balance")
        private String balance;
        @SerializedName("name")
        private String name;
        @SerializedName("users_count")
        private Integer usersCount;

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

        public String getName() {
            return name;
        }

        public Integer getUsersCount() {
            return usersCount;
        }
    }
}
