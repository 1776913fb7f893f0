package com.braledor.sas4manager2.Models.LicenceModel;

import com.google.gson.annotations.SerializedName;

/** The licence's own data from the vendor server (ApiUtils.LICENCE_MODEL): its id and its most users. */
public class LicenceDataModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private String id;
        @SerializedName("mu")
        private String mu;

        public String getId() {
            return id;
        }

        public String getMu() {
            return mu;
        }
    }
}
