/*
 * Gson fills a profile's id and name from one element of the profiles reply, and missing keys stay
 * null.
 */
package com.braledor.sas4manager2.Models.Profiles;

import com.google.gson.annotations.SerializedName;

/** One profile of ProfilesModel. */
public class Datum {

    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
