/*
 * Gson fills the id and username from one element of the managers reply, and a missing key leaves
 * its field null.
 */
package com.braledor.sas4manager2.Models.ManagersModels;

import com.google.gson.annotations.SerializedName;

/** One manager of ManagersModel. */
public class Datum {

    @SerializedName("id")
    private Integer id;
    @SerializedName("username")
    private String username;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}
