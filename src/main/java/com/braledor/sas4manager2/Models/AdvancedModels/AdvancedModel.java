package com.braledor.sas4manager2.Models.AdvancedModels;

import com.google.gson.annotations.SerializedName;

/** The subscriber server's advanced settings: the webhook monitoring (1 on, 0 or null off) and its URL. */
public class AdvancedModel {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("adv_webhook_notifications")
        private Integer advWebhookNotifications;
        @SerializedName("adv_webhook_notifications_url")
        private String advWebhookNotificationsUrl;

        public Integer getAdvWebhookNotifications() {
            return advWebhookNotifications;
        }

        public String getAdvWebhookNotificationsUrl() {
            return advWebhookNotificationsUrl;
        }
    }
}
