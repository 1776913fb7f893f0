/*
 * Maps a status code and a "data" array that Gson turns into Datum entries. Each entry summarises
 * one inbox item with its view count but not the viewers themselves.
 */
package com.braledor.sas4manager2.Models.ProInboxModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The licence's inbox entries of one kind. */
public class ListInboxModel {

    /**
     * As a primitive int, status reads as 0 when the key is missing.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("data")
    private List<Datum> data;

    public int getStatus() {
        return status;
    }

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("title")
        private String title;
        @SerializedName("body")
        private String body;
        @SerializedName("sent_to")
        private String sentTo;
        @SerializedName("date_updated")
        private String dateUpdated;
        /**
         * views_count is boxed, so a missing count stays null rather than 0, and unboxing it would
         * throw.
         */
        @SerializedName("views_count")
        private Integer viewsCount;

        public Integer getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSentTo() {
            return sentTo;
        }

        public String getDateUpdated() {
            return dateUpdated;
        }

        public Integer getViewsCount() {
            return viewsCount;
        }
    }
}
