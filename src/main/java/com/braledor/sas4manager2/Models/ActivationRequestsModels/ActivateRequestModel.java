/*
 * Gson fills this holder from the activation-request reply. The outer class wraps the object found
 * under data, and Data holds the request's image, licence, amounts, sender, contact, comment and
 * answer. The amounts arrive as strings, while done and accepted are primitive bytes.
 */
package com.braledor.sas4manager2.Models.ActivationRequestsModels;

import com.google.gson.annotations.SerializedName;

/** One licence payment (activation) request and its state: done 1 when answered, accepted 1 when activated. */
public class ActivateRequestModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Kept as the raw string from the reply; nothing here decodes or loads it.
         */
        @SerializedName("image")
        private String image;
        @SerializedName("licence")
        private String licence;
        @SerializedName("money_amount")
        private String moneyAmount;
        @SerializedName("name")
        private String name;
        @SerializedName("users_amount")
        private String usersAmount;
        @SerializedName("sent_from")
        private String sentFrom;
        @SerializedName("comment")
        private String comment;
        @SerializedName("contact_number")
        private String contactNumber;
        /**
         * A primitive byte, so a missing key reads as 0, which cannot be told apart from an
         * explicit 0.
         */
        @SerializedName("done")
        private byte done;
        /**
         * Has the same primitive default as done: an absent key reads as 0, the same as not
         * activated.
         */
        @SerializedName("accepted")
        private byte accepted;
        @SerializedName("reject_reason")
        private String rejectReason;

        public String getImage() {
            return image;
        }

        public String getLicence() {
            return licence;
        }

        public String getMoneyAmount() {
            return moneyAmount;
        }

        public String getName() {
            return name;
        }

        public String getUsersAmount() {
            return usersAmount;
        }

        public String getSentFrom() {
            return sentFrom;
        }

        public String getComment() {
            return comment;
        }

        public String getContactNumber() {
            return contactNumber;
        }

        public byte getDone() {
            return done;
        }

        public byte getAccepted() {
            return accepted;
        }

        public String getRejectReason() {
            return rejectReason;
        }
    }
}
