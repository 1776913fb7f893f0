package com.braledor.sas4manager2.Models.CardsModels;

import com.google.gson.annotations.SerializedName;

/** The answer of a card check: status 200 with the card, else the card is unknown. */
public class CheckCardModel {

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

    /** The card: type "Refill" for a refill card; used_at and used_by (a username) null while unused. */
    public static class Data {
        @SerializedName("pin")
        private String pin;
        @SerializedName("type")
        private String type;
        @SerializedName("value")
        private String value;
        @SerializedName("used_at")
        private String usedAt;
        @SerializedName("used_by")
        private String usedBy;

        public String getPin() {
            return pin;
        }

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getUsedAt() {
            return usedAt;
        }

        public String getUsedBy() {
            return usedBy;
        }
    }
}
