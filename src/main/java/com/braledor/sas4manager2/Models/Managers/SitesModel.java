/*
 * Gson turns each element of the reply's "data" array into a Datum holding a site's id, name and
 * status.
 */
package com.braledor.sas4manager2.Models.Managers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The sites a manager can belong to. */
public class SitesModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        /**
         * status is a boxed Long that is only written, by Gson or through setStatus; the class has
         * no getter for it.
         */
        @SerializedName("status")
        private Long status;

        public Integer getId() {
            return id;
        }

        /**
         * The setters let a caller build or change an entry by hand, beside the ones Gson fills.
         */
        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(Long status) {
            this.status = status;
        }
    }
}
