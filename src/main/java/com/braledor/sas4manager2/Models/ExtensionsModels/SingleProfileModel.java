/*
 * Gson reads one profile's "data" object into Data: its name, its price as text, and four amounts.
 */
package com.braledor.sas4manager2.Models.ExtensionsModels;

import com.google.gson.annotations.SerializedName;

/** One profile: what it adds (MB, days) and its price. */
public class SingleProfileModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("name")
        private String name;
        @SerializedName("price")
        private String price;
        /**
         * The amounts are declared as Number, so each may arrive whole or fractional. A missing
         * key leaves the field null.
         */
        @SerializedName("traffic_amount")
        private Number trafficAmount;
        /**
         * download_amount and upload_amount are separate keys from traffic_amount, and nothing
         * here adds them up or checks them against it.
         */
        @SerializedName("download_amount")
        private Number downloadAmount;
        @SerializedName("upload_amount")
        private Number uploadAmount;
        /**
         * Read this amount with intValue or doubleValue after a null check, because unboxing null
         * throws.
         */
        @SerializedName("expiration_amount")
        private Number expirationAmount;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public Number getTrafficAmount() {
            return trafficAmount;
        }

        public Number getDownloadAmount() {
            return downloadAmount;
        }

        public Number getUploadAmount() {
            return uploadAmount;
        }

        public Number getExpirationAmount() {
            return expirationAmount;
        }
    }
}
