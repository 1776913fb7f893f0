package com.braledor.sas4manager2.Models.LicenceModel;

import com.google.gson.annotations.SerializedName;

/** The licence's code data (ApiUtils.CODE_MODEL): the subscriber server's addresses. */
public class CodeDataModel {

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
}
