package com.braledor.sas4manager2.Models.UserModels;

import com.google.gson.annotations.SerializedName;

/** A user's remaining traffic in MB. */
public class OverViewUserModel {

    @SerializedName("data")
    private Data data;

    public Data getOverViewData() {
        return data;
    }

    public static class Data {
        @SerializedName("remaining_rxtx")
        private Long remainingRxtx;
        @SerializedName("remaining_rx")
        private Long remainingRx;
        @SerializedName("remaining_tx")
        private Long remainingTx;

        public Long getRemainingRxtx() {
            return remainingRxtx;
        }

        public void setRemainingRxtx(Long remainingRxtx) {
            this.remainingRxtx = remainingRxtx;
        }

        public Long getRemainingRx() {
            return remainingRx;
        }

        public void setRemainingRx(Long remainingRx) {
            this.remainingRx = remainingRx;
        }

        public Long getRemainingTx() {
            return remainingTx;
        }

        public void setRemainingTx(Long remainingTx) {
            this.remainingTx = remainingTx;
        }
    }
}
