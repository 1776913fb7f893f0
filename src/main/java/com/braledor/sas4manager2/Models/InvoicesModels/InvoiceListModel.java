/*
 * Gson reads the "invoices" object into Invoices, which holds the page number, the total, the page
 * size and that page's InvoiceData rows. Each row carries only summary fields as the server's
 * text. The single-invoice answer is read by InvoiceModel instead, which adds the manager's name
 * and the user id.
 */
package com.braledor.sas4manager2.Models.InvoicesModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A page of the manager's invoices (the vendor server's "invoices"). */
public class InvoiceListModel {

    @SerializedName("invoices")
    private Invoices invoices;

    public Invoices getInvoices() {
        return invoices;
    }

    public static class Invoices {
        /**
         * This is a primitive int, so it is 0 when current_page is missing, while the boxed total
         * and per_page are null in that case.
         */
        @SerializedName("current_page")
        private int currentPage;
        /**
         * When both values are present, the page count is total divided by per_page, rounded up.
         * For example, a total of 45 with per_page 20 gives 3 pages. This class does not compute
         * that count.
         */
        @SerializedName("total")
        private Integer total;
        @SerializedName("per_page")
        private Integer perPage;
        @SerializedName("data")
        private List<InvoiceData> data;

        public int getCurrentPage() {
            return currentPage;
        }

        public Integer getTotal() {
            return total;
        }

        public Integer getPerPage() {
            return perPage;
        }

        public List<InvoiceData> getData() {
            return data;
        }
    }

    /** One invoice in the list: its number, the user, the operation and its price, when. */
    public static class InvoiceData {
        /**
         * The boxed invoice number is null if the key is missing.
         */
        @SerializedName("id")
        private Integer id;
        @SerializedName("username")
        private String username;
        @SerializedName("action")
        private String action;
        @SerializedName("product_details")
        private String productDetails;
        /**
         * The price is kept as the text that was sent, so parse it before any arithmetic.
         */
        @SerializedName("product_price")
        private String productPrice;
        /**
         * This is the server's timestamp text and is not parsed here.
         */
        @SerializedName("created_at")
        private String createdAt;

        public Integer getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAction() {
            return action;
        }

        public String getProductDetails() {
            return productDetails;
        }

        public String getProductPrice() {
            return productPrice;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
