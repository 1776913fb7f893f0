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
    @SerializedName("pound_en")
    private String poundEn;
    @SerializedName("print_footer")
    private boolean printFooter;
    @SerializedName("force_print_footer")
    private boolean forcePrintFooter;
    @SerializedName("footer")
    private String footer;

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

    /** The currency's name in English, printed after a card's value. */
    public String getPoundEn() {
        return poundEn;
    }

    /** Whether the licence allows a footer under printed cards. */
    public boolean printFooter() {
        return printFooter;
    }

    /** Whether the footer is printed even when the printer settings leave it out. */
    public boolean forcePrintFooter() {
        return forcePrintFooter;
    }

    /** The footer's text. */
    public String getFooter() {
        return footer;
    }
}
