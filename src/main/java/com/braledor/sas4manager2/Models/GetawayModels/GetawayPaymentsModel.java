/*
 * Gson reads a status code and the "data" array of gateways into this class. Each gateway holds an
 * id, a display name and an internal name.
 */
package com.braledor.sas4manager2.Models.GetawayModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The payment gateways a manager can charge their own balance through ("voucher": a refill card). */
public class GetawayPaymentsModel {

    /**
     * This is a primitive int, so a missing status reads as 0.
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
        @SerializedName("name")
        private String name;
        /**
         * This is a second name for the gateway, kept beside the display name. This class neither
         * compares it nor checks it.
         */
        @SerializedName("internal_name")
        private String internalName;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getInternalName() {
            return internalName;
        }
    }
}
