package com.braledor.sas4manager2.Models.LicenceModel;

import com.google.gson.annotations.SerializedName;

/** The subscriber server's own licence (ApiUtils.LICENCE_MODEL, from LicenceService): its id, its most users and its end. */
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
        @SerializedName("exp")
        private String exp;

        public String getId() {
            return id;
        }

        public String getMu() {
            return mu;
        }

        /** When the licence ends ("yyyy-MM-dd HH:mm:ss"). */
        public String getExp() {
            return exp;
        }
    }
}
