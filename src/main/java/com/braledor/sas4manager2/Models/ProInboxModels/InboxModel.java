/*
 * Maps a reply with a status code beside a "data" object. Gson fills Data from that object and
 * turns each element of its "views" array into a View. A caller reads getStatus() first, then
 * getData() for the entry and getViews() for its viewers. data and views stay null when the reply
 * leaves them out.
 */
package com.braledor.sas4manager2.Models.ProInboxModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One inbox entry with the subscribers who viewed it. */
public class InboxModel {

    /**
     * status is a primitive int, so a missing key reads as 0 and cannot be told apart from a real
     * 0.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("title")
        private String title;
        @SerializedName("body")
        private String body;
        @SerializedName("date_updated")
        private String dateUpdated;
        @SerializedName("sent_to")
        private String sentTo;
        /**
         * image is kept as whatever string the reply gives; nothing here loads or checks it.
         */
        @SerializedName("image")
        private String image;
        @SerializedName("views")
        private List<View> views;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getDateUpdated() {
            return dateUpdated;
        }

        public String getSentTo() {
            return sentTo;
        }

        public String getImage() {
            return image;
        }

        public List<View> getViews() {
            return views;
        }

        /** A subscriber who opened the entry. */
        public static class View {
            /**
             * userId is a String, not a number, so comparisons must use equals() rather than ==.
             */
            @SerializedName("user_id")
            private String userId;
            @SerializedName("username")
            private String username;
            @SerializedName("viewed_at")
            private String viewedAt;

            public String getUserId() {
                return userId;
            }

            public String getUsername() {
                return username;
            }

            public String getViewedAt() {
                return viewedAt;
            }
        }
    }
}
