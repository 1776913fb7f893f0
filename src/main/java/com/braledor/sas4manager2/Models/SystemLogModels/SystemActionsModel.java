/*
 * Maps the vendor server's reply to getSystemActions, which wraps one page in an "actions" object,
 * onto holders that Gson fills and that expose getters only. Actions carries the paging figures
 * and the rows. Each ActionData row keeps its event, description, username and timestamp as the
 * server's raw strings.
 */
package com.braledor.sas4manager2.Models.SystemLogModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the licence's system actions, kept by the vendor server (the subscriber server's notices). */
public class SystemActionsModel {

    /**
     * Null when the reply has no "actions" key, so check it before reading the page.
     */
    @SerializedName("actions")
    private Actions actions;

    public Actions getActions() {
        return actions;
    }

    public static class Actions {
        /**
         * Boxed Integers stay null when a key is absent instead of turning into zero. If total
         * counts all rows, total and perPage give the page count: 45 rows at 20 per page make 3
         * pages.
         */
        @SerializedName("current_page")
        private Integer currentPage;
        @SerializedName("total")
        private Integer total;
        @SerializedName("per_page")
        private Integer perPage;
        @SerializedName("data")
        private List<ActionData> data;

        public Integer getCurrentPage() {
            return currentPage;
        }

        public Integer getTotal() {
            return total;
        }

        public Integer getPerPage() {
            return perPage;
        }

        public List<ActionData> getData() {
            return data;
        }
    }

    /** What happened, to or by whom, and when. */
    public static class ActionData {
        @SerializedName("event")
        private String event;
        @SerializedName("description")
        private String description;
        @SerializedName("username")
        private String username;
        /**
         * Kept as the server's text; nothing here parses it into a date.
         */
        @SerializedName("created_at")
        private String createdAt;

        public String getEvent() {
            return event;
        }

        public String getDescription() {
            return description;
        }

        public String getUsername() {
            return username;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
