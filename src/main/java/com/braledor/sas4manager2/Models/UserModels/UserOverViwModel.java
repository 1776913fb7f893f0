/*
 * Parses the data object that OverViewUserModel wraps for getUserDataOverView. It holds the user's
 * login, contact and service fields, a balance kept as text, three remaining-traffic counters and
 * a list of held addons. Unlike the other user models it has setters, but only for the three
 * remaining counters, so a screen can replace those values after parsing. Each Addon nests an
 * AddonDetails that carries the addon's name.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A user's overview: login, contact, service, balance, remaining traffic (MB) and addons. */
public class UserOverViwModel {

    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * balance is a string, not a number. Parse it before any arithmetic; a non-numeric value makes
     * that parse throw.
     */
    @SerializedName("balance")
    private String balance;
    @SerializedName("parent_username")
    private String parentUsername;
    @SerializedName("profile_name")
    private String profileName;
    @SerializedName("expiration")
    private String expiration;
    /**
     * A primitive boolean, so a missing key reads as false, the same as a false sent by the
     * server.
     */
    @SerializedName("status")
    private boolean status;
    /**
     * Boxed Longs that are null when absent. The three setters below are the only way to change a
     * parsed value in this class, and unboxing a null counter throws.
     */
    @SerializedName("remaining_rxtx")
    private Long remainingRxtx;
    @SerializedName("remaining_rx")
    private Long remainingRx;
    @SerializedName("remaining_tx")
    private Long remainingTx;
    /**
     * Null rather than empty when the reply has no addons key. Each Addon's addonDetails can also
     * be null, so guard before calling getName.
     */
    @SerializedName("addons")
    private List<Addon> addons;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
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

    public String getBalance() {
        return balance;
    }

    public String getParentUsername() {
        return parentUsername;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean getStatus() {
        return status;
    }

    public Long getRemainingRxtx() {
        return remainingRxtx;
    }

    public void setRemainingRxtx(Long remainingRxtx) {
        this.remainingRxtx = remainingRxtx;
    }

    public Long getRemainingRx() {
        return remainingRx;
    }

    public void setRemainingRx(Long remainingRx) {
        this.remainingRx = remainingRx;
    }

    public Long getRemainingTx() {
        return remainingTx;
    }

    public void setRemainingTx(Long remainingTx) {
        this.remainingTx = remainingTx;
    }

    public List<Addon> getAddons() {
        return addons;
    }

    /** An addon the user holds. */
    public static class Addon {
        /**
         * id and userId are boxed and stay null when their keys are missing.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("user_id")
        private Integer userId;
        @SerializedName("addon_details")
        private AddonDetails addonDetails;

        public Integer getId() {
            return id;
        }

        public Integer getUserId() {
            return userId;
        }

        public AddonDetails getAddonDetails() {
            return addonDetails;
        }
    }

    public static class AddonDetails {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
