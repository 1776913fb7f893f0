/*
 * The reply nests the paging keys and the "data" array one level down, under "groups". A caller
 * therefore goes through getGroups() before reaching the page numbers or the LogGroupData entries.
 * A missing groups key leaves getGroups() null.
 */
package com.braledor.sas4manager2.Models.PrintedCardsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of the printed groups (the vendor server's "groups"). */
public class PrintedLogModel {

    @SerializedName("groups")
    private Groups groups;

    public Groups getGroups() {
        return groups;
    }

    public static class Groups {
        @SerializedName("current_page")
        private Integer currentPage;
        @SerializedName("total")
        private Integer total;
        @SerializedName("per_page")
        private Integer perPage;
        /**
         * Each element is parsed by LogGroupData's own key mapping.
         */
        @SerializedName("data")
        private List<LogGroupData> data;

        public Integer getCurrentPage() {
            return currentPage;
        }

        public Integer getTotal() {
            return total;
        }

        public Integer getPerPage() {
            return perPage;
        }

        public List<LogGroupData> getData() {
            return data;
        }
    }
}
