/*
 * Holds one page of a user's sessions, as getUserSessions returns them for the user id in its
 * path: paging figures plus Datum rows whose column names follow RADIUS accounting. Every session
 * column is a String, including the timestamps and the octet counters, so nothing is parsed on
 * arrival. Gson fills the fields through their SerializedName keys, and callers only read them.
 */
package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of a user's sessions (the columns the sessions tab asks for). */
public class UserSessionModel {

    @SerializedName("current_page")
    private Integer currentPage;
    @SerializedName("total")
    private Number total;
    /**
     * total and perPage are Number while currentPage is Integer, so convert them with intValue()
     * before working out whether another page exists.
     */
    @SerializedName("per_page")
    private Number perPage;
    @SerializedName("data")
    private List<Datum> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Number getTotal() {
        return total;
    }

    public Number getPerPage() {
        return perPage;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("acctstarttime")
        private String acctstarttime;
        @SerializedName("acctstoptime")
        private String acctstoptime;
        @SerializedName("framedipaddress")
        private String framedipaddress;
        /**
         * The octet counters are strings, so summing or formatting them needs Long.parseLong
         * first. For example, "1048576" parses to 1048576 bytes, which is one MiB.
         */
        @SerializedName("acctoutputoctets")
        private String acctoutputoctets;
        @SerializedName("acctinputoctets")
        private String acctinputoctets;
        /**
         * callingstationid and calledstationid are the RADIUS Calling-Station-Id and
         * Called-Station-Id values, kept as sent.
         */
        @SerializedName("callingstationid")
        private String callingstationid;
        @SerializedName("calledstationid")
        private String calledstationid;
        @SerializedName("nasipaddress")
        private String nasipaddress;
        @SerializedName("name")
        private String name;
        /**
         * Kept as the server's raw text; no enum maps it here, so a new cause value still parses
         * without error.
         */
        @SerializedName("acctterminatecause")
        private String acctterminatecause;

        public String getAcctstarttime() {
            return acctstarttime;
        }

        public String getAcctstoptime() {
            return acctstoptime;
        }

        public String getFramedipaddress() {
            return framedipaddress;
        }

        public String getAcctoutputoctets() {
            return acctoutputoctets;
        }

        public String getAcctinputoctets() {
            return acctinputoctets;
        }

        public String getCallingstationid() {
            return callingstationid;
        }

        public String getCalledstationid() {
            return calledstationid;
        }

        public String getNasipaddress() {
            return nasipaddress;
        }

        public String getName() {
            return name;
        }

        public String getAcctterminatecause() {
            return acctterminatecause;
        }
    }
}
