package com.braledor.sas4manager2.Models.CardsModels;

import com.google.gson.annotations.SerializedName;

/**
 * One card of a series: a refill card has a pin, a prepaid user card a username and a password
 * (and no pin). used_at is null while the card is unused; user_details is who used it.
 */
public class CardData {

    @SerializedName("serialnumber")
    private String serialnumber;
    @SerializedName("pin")
    private String pin;
    @SerializedName("username")
    private String username;
    @SerializedName("password")
    private String password;
    @SerializedName("used_at")
    private String usedAt;
    @SerializedName("expiration")
    private String expiration;
    @SerializedName("user_details")
    private UserDetails userDetails;

    public String getSerialnumber() {
        return serialnumber;
    }

    public String getPin() {
        return pin;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public String getExpiration() {
        return expiration;
    }

    public UserDetails getUserDetails() {
        return userDetails;
    }

    public static class UserDetails {
        @SerializedName("username")
        private String username;

        public String getUsername() {
            return username;
        }
    }
}
