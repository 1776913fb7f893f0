/*
 * Gson reads the "data" array into Datum entries. Each entry holds an addon's id, its name, its
 * price as text, and how long it lasts as a unit plus an amount.
 */
package com.braledor.sas4manager2.Models.ExtensionsModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The addons a user can buy. */
public class AddonsModel {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        @SerializedName("id")
        private Integer id;
        @SerializedName("name")
        private String name;
        @SerializedName("price")
        private String price;
        /**
         * This is a primitive int, so a missing expiration_unit reads as 0 rather than null.
         */
        @SerializedName("expiration_unit")
        private int expirationUnit;
        /**
         * The amount is declared as Number, so it may hold a whole or a fractional value. Read it
         * with intValue or doubleValue after a null check.
         */
        @SerializedName("expiration_amount")
        private Number expirationAmount;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public int getExpirationUnit() {
            return expirationUnit;
        }

        public Number getExpirationAmount() {
            return expirationAmount;
        }
    }
}
