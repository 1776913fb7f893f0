package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

/** The answer of a user's overview. */
public class OverViewUserModel {

    @SerializedName("data")
    private UserOverViwModel data;

    public UserOverViwModel getOverViewData() {
        return data;
    }
}
