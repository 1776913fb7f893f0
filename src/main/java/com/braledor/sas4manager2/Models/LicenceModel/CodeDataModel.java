package com.braledor.sas4manager2.Models.LicenceModel;

import com.google.gson.annotations.SerializedName;

/** The licence's code data (ApiUtils.CODE_MODEL): the subscriber server's addresses and the licence's options. */
public class CodeDataModel {

    @SerializedName("code")
    private String code;
    @SerializedName("licence")
    private String licence;
    @SerializedName("can_activate_debtor")
    private boolean canActivateDebtor;
    @SerializedName("ip_in")
    private String ipIn;
    @SerializedName("ip_out")
    private String ipOut;
    @SerializedName("profile_status")
    private String profileStatus;
    @SerializedName("user_package")
    private String userPackage;
    @SerializedName("pound_ar")
    private String poundAr;
    @SerializedName("pound_en")
    private String poundEn;
    @SerializedName("expiration")
    private String expiration;

    public String getIpIn() {
        return ipIn;
    }

    public String getIpOut() {
        return ipOut;
    }

    public String getCode() {
        return code;
    }

    public String getLicence() {
        return licence;
    }

    /** Whether a user who owes money may be activated or extended. */
    public boolean canActivateDebtor() {
        return canActivateDebtor;
    }

    /** "expired" when the licence's subscription has ended. */
    public String getProfileStatus() {
        return profileStatus;
    }

    public String getUserPackage() {
        return userPackage;
    }

    /** The currency shown after amounts, in Arabic and in English. */
    public String getPoundAr() {
        return poundAr;
    }

    public String getPoundEn() {
        return poundEn;
    }

    /** When the licence's subscription ends ("yyyy-MM-dd HH:mm:ss"). */
    public String getExpiration() {
        return expiration;
    }
}
