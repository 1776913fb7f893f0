package com.braledor.sas4manager2.Models.Profiles;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The profiles (services) a user can have. */
public class ProfilesModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
