/*
 * Gson reads the "operations" object into Operations, which holds the paging fields and a list of
 * ProcessData. A caller gets the page number and totals from Operations and each saved process
 * from its data list. The payload is kept as the server's string and is not parsed here.
 */
package com.braledor.sas4manager2.Models.GeneratingProcessesModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of the saved card-generating processes (the vendor server's "operations"). */
public class GeneratedProcessesModel {

    @SerializedName("operations")
    private Operations operations;

    public Operations getOperations() {
        return operations;
    }

    public static class Operations {
        /**
         * This is a primitive int, so a missing current_page reads as 0, while the boxed total and
         * per_page stay null.
         */
        @SerializedName("current_page")
        private int currentPage;
        @SerializedName("total")
        private Integer total;
        @SerializedName("per_page")
        private Integer perPage;
        @SerializedName("data")
        private List<ProcessData> data;

        public int getCurrentPage() {
            return currentPage;
        }

        public Integer getTotal() {
            return total;
        }

        public Integer getPerPage() {
            return perPage;
        }

        public List<ProcessData> getData() {
            return data;
        }
    }

    /** A saved process: its name and the encrypted generate request it sends again. */
    public static class ProcessData {
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        /**
         * This class treats the payload as opaque text and never decodes it, so it can be passed
         * back unchanged.
         */
        @SerializedName("payload")
        private String payload;
        /**
         * The creation time is kept as the server's text and is not parsed.
         */
        @SerializedName("created_at")
        private String createdAt;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPayload() {
            return payload;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
