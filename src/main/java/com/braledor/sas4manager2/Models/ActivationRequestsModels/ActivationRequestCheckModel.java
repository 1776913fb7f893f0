package com.braledor.sas4manager2.Models.ActivationRequestsModels;

import com.google.gson.annotations.SerializedName;

/** Whether the licence may ask for activation: status -1 when it already has a request (data: that request). */
public class ActivationRequestCheckModel {

    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("id")
        private long id;

        public long getId() {
            return id;
        }
    }
}
