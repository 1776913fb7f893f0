/*
 * Gson reads the "data" array into ExtensionData entries, each holding only an id and a name.
 */
package com.braledor.sas4manager2.Models.ExtensionsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The extensions of a profile. */
public class ExtensionsListModel {

    @SerializedName("data")
    private List<ExtensionData> data;

    public List<ExtensionData> getData() {
        return data;
    }

    /**
     * Both fields are boxed, so each stays null when its key is missing from an entry.
     */
    public static class ExtensionData {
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
