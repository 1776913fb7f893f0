package com.braledor.sas4manager2.Models.ManagersModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The managers a user can belong to. */
public class ManagersModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
