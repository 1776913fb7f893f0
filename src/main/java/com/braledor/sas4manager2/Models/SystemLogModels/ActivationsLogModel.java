/*
 * Maps one page of activation records: Gson reads the paging keys and turns each "data" element
 * into a Datum. Each Datum nests UserDetails, ProfileDetails and ManagerDetails objects read from
 * their own keys. A caller takes getData() and then each Datum's nested getters, and any nested
 * object is null when the reply omits its key. total and per_page are declared as Number, so Gson
 * keeps each as a lazily parsed Number that a caller converts with intValue() or doubleValue().
 */
package com.braledor.sas4manager2.Models.SystemLogModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the activations log: who activated which user, on which profile, for how much. */
public class ActivationsLogModel {

    @SerializedName("current_page")
    private Integer currentPage;
    /**
     * For example, a total of 42 read as a Number gives 42 from intValue() and 42.0 from
     * doubleValue().
     */
    @SerializedName("total")
    private Number total;
    @SerializedName("per_page")
    private Number perPage;
    @SerializedName("data")
    private List<Datum> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Number getTotal() {
        return total;
    }

    public Number getPerPage() {
        return perPage;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("created_at")
        private String createdAt;
        /**
         * manager_id is a flat id beside the nested manager_details. The two come from separate
         * keys, so one can be present without the other.
         */
        @SerializedName("manager_id")
        private Integer managerId;
        /**
         * price, old_expiration and new_expiration are kept as unparsed text.
         */
        @SerializedName("price")
        private String price;
        @SerializedName("old_expiration")
        private String oldExpiration;
        @SerializedName("new_expiration")
        private String newExpiration;
        @SerializedName("user_details")
        private UserDetails userDetails;
        @SerializedName("profile_details")
        private ProfileDetails profileDetails;
        @SerializedName("manager_details")
        private ManagerDetails managerDetails;

        public String getCreatedAt() {
            return createdAt;
        }

        public Integer getManagerId() {
            return managerId;
        }

        public String getPrice() {
            return price;
        }

        public String getOldExpiration() {
            return oldExpiration;
        }

        public String getNewExpiration() {
            return newExpiration;
        }

        public UserDetails getUserDetails() {
            return userDetails;
        }

        public ProfileDetails getProfileDetails() {
            return profileDetails;
        }

        public ManagerDetails getManagerDetails() {
            return managerDetails;
        }
    }

    /** The activated user. */
    public static class UserDetails {
        /**
         * The nested classes map only the keys listed here, and Gson skips any other keys inside
         * those objects.
         */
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

    /** The profile activated. */
    public static class ProfileDetails {
        /**
         * Only the profile's name is mapped.
         */
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    /** The manager who activated it. */
    public static class ManagerDetails {
        /**
         * Only the manager's username and firstname are mapped, and either stays null when its key
         * is missing.
         */
        @SerializedName("username")
        private String username;
        @SerializedName("firstname")
        private String firstname;

        public String getUsername() {
            return username;
        }

        public String getFirstname() {
            return firstname;
        }
    }
}
