/*
 * Gson reads the "data" array of groups into Datum entries, each holding an id and a name.
 */
package com.braledor.sas4manager2.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The user groups, for the users filter. */
public class GroupsFilterListModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * The boxed id and name stay null when a key is missing, and unboxing a null id throws
     * NullPointerException.
     */
    public static class Datum {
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
}
