/*
 * Gson reads the "data" array of ACL groups into Datum entries, each holding an id and a name.
 */
package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The managers' ACL groups. */
public class GroupsModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * The boxed fields stay null when a key is missing from an entry.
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
