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
}
