/*
 * Gson reads a status code and one invoice's Data into this class. Data is read-only except for
 * product_details, which has a setter so a caller can replace that text after loading.
 */
package com.braledor.sas4manager2.Models.InvoicesModels;

import com.google.gson.annotations.SerializedName;

/** One invoice: who did what for which user, at what price, when. */
public class InvoiceModel {

    /**
     * This is a primitive int, so it is 0 when the answer has no status.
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
        @SerializedName("id")
        private Integer id;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("manager_name")
        private String managerName;
        @SerializedName("action")
        private String action;
        @SerializedName("product_details")
        private String productDetails;
        /**
         * The price is kept as text, so parse it before any arithmetic.
         */
        @SerializedName("product_price")
        private String productPrice;
        @SerializedName("username")
        private String username;
        /**
         * user_id is typed as String, unlike the Integer id. Gson also accepts a JSON number for
         * it and keeps that number's text.
         */
        @SerializedName("user_id")
        private String userId;

        public Integer getId() {
            return id;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getManagerName() {
            return managerName;
        }

        public String getAction() {
            return action;
        }

        public String getProductDetails() {
            return productDetails;
        }

        /**
         * This is the only setter in Data. It overwrites the loaded product_details in place, so
         * later calls to getProductDetails see the new text.
         */
        public void setProductDetails(String productDetails) {
            this.productDetails = productDetails;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getUsername() {
            return username;
        }

        public String getUserId() {
            return userId;
        }
    }
}
