/*
 * Parses the reply of getSystemTraffic, whose data object holds one list of period totals and
 * three ranked user lists. The period list covers either the months of a year or the days of a
 * month. After parsing, the screen stamps each entry with a display date through setDate, a field
 * that Gson never reads or writes. The three ranking lists share the UserDetails type, and each
 * entry pairs a user id with one byte figure carried as text.
 */
package com.braledor.sas4manager2.Models.SystemTrafficModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The system's traffic (bytes, as text) of a year by month or of a month by day, with the period's top users by
 * traffic, download and upload.
 */
public class SystemTrafficUsageModel {

    /**
     * Null when the reply lacks a data key. Each list below is likewise null, not empty, when its
     * own key is missing.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("period_traffic")
        private List<PeriodTraffic> periodTraffic;
        @SerializedName("top_consumers")
        private List<TopConsumer> topConsumers;
        @SerializedName("top_downloaders")
        private List<TopDownloader> topDownloaders;
        @SerializedName("top_uploaders")
        private List<TopUploader> topUploaders;

        public List<PeriodTraffic> getPeriodTraffic() {
            return periodTraffic;
        }

        public List<TopConsumer> getTopConsumers() {
            return topConsumers;
        }

        public List<TopDownloader> getTopDownloaders() {
            return topDownloaders;
        }

        public List<TopUploader> getTopUploaders() {
            return topUploaders;
        }

        /** One month (of a year) or one day (of a month); date is set by the screen for its list. */
        public static class PeriodTraffic {
            /**
             * Long wrappers rather than long, so a key the server leaves out stays null. For this
             * reason, whichever of month and day is non-null shows whether an entry is a month or
             * a day.
             */
            @SerializedName("month")
            private Long month;
            @SerializedName("day")
            private Long day;
            /**
             * The byte count arrives as a string, not a number. Arithmetic or unit formatting
             * needs Long.parseLong or similar first, and a non-numeric value makes that call
             * throw.
             */
            @SerializedName("traffic")
            private String traffic;
            /**
             * transient keeps date out of Gson's reading and writing, so it is null after parsing
             * until the screen calls setDate.
             */
            private transient String date;

            public Long getMonth() {
                return month;
            }

            public Long getDay() {
                return day;
            }

            public String getTraffic() {
                return traffic;
            }

            public String getDate() {
                return date;
            }

            /**
             * The only setter in this model, because date is the one field filled on the client
             * rather than by the server.
             */
            public void setDate(String date) {
                this.date = date;
            }
        }

        public static class TopConsumer {
            @SerializedName("user_id")
            private Long userId;
            @SerializedName("traffic")
            private String traffic;
            /**
             * Null when the reply omits user_details, which the class comment ties to a user who
             * no longer exists; check it before calling getUsername.
             */
            @SerializedName("user_details")
            private UserDetails userDetails;

            public Long getUserId() {
                return userId;
            }

            public String getTraffic() {
                return traffic;
            }

            public UserDetails getUserDetails() {
                return userDetails;
            }
        }

        public static class TopDownloader {
            @SerializedName("user_id")
            private Long userId;
            /**
             * dl here and ul in TopUploader hold download and upload totals as strings, just like
             * traffic, so they too need parsing before any arithmetic.
             */
            @SerializedName("dl")
            private String dl;
            @SerializedName("user_details")
            private UserDetails userDetails;

            public Long getUserId() {
                return userId;
            }

            public String getDl() {
                return dl;
            }

            public UserDetails getUserDetails() {
                return userDetails;
            }
        }

        public static class TopUploader {
            @SerializedName("user_id")
            private Long userId;
            @SerializedName("ul")
            private String ul;
            @SerializedName("user_details")
            private UserDetails userDetails;

            public Long getUserId() {
                return userId;
            }

            public String getUl() {
                return ul;
            }

            public UserDetails getUserDetails() {
                return userDetails;
            }
        }

        /** The user, when they still exist. */
        public static class UserDetails {
            @SerializedName("id")
            private Long id;
            @SerializedName("username")
            private String username;

            public Long getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }
        }
    }
}
