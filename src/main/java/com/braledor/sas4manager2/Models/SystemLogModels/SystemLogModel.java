/*
 * Holds one page of the subscriber server's system log, as getSystemLogList returns it: paging
 * figures at the top level and a list of LogData rows. Each row gives the event, its description,
 * the source IP and a nested ManagerDetails for the manager behind it. Gson fills every field
 * through the SerializedName keys. The class exposes getters only, so it is read-only once parsed.
 */
package com.braledor.sas4manager2.Models.SystemLogModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the system log: what was done, by whom, from where. */
public class SystemLogModel {

    @SerializedName("current_page")
    private Integer currentPage;
    /**
     * Unlike currentPage, total and perPage are typed Number, so Gson accepts them whether the
     * server sends whole or fractional values. Callers convert them with intValue() or similar
     * before any paging arithmetic.
     */
    @SerializedName("total")
    private Number total;
    @SerializedName("per_page")
    private Number perPage;
    @SerializedName("data")
    private List<LogData> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Number getTotal() {
        return total;
    }

    public Number getPerPage() {
        return perPage;
    }

    public List<LogData> getData() {
        return data;
    }

    public static class LogData {
        @SerializedName("id")
        private Integer id;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("event")
        private String event;
        @SerializedName("description")
        private String description;
        @SerializedName("ip")
        private String ip;
        /**
         * Null when the reply omits manager_details or sends it as JSON null, so guard before
         * reading the manager's names.
         */
        @SerializedName("manager_details")
        private ManagerDetails managerDetails;

        public Integer getId() {
            return id;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEvent() {
            return event;
        }

        public String getDescription() {
            return description;
        }

        public String getIp() {
            return ip;
        }

        public ManagerDetails getManagerDetails() {
            return managerDetails;
        }
    }

    /** The manager who did it. */
    public static class ManagerDetails {
        @SerializedName("id")
        private Integer id;
        @SerializedName("username")
        private String username;
        @SerializedName("firstname")
        private String firstname;
        @SerializedName("lastname")
        private String lastname;

        public Integer getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }
    }
}
