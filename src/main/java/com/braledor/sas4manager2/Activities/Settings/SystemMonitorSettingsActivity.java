/*
 * Shows and changes the server-side monitoring webhook settings. On start, get_adv_data fetches
 * the settings, and putData reflects them in three switches while loading is set, so the listeners
 * send nothing back. Toggling the monitoring or admin switch builds a payload with a notification
 * flag and a webhook URL, encrypts it and posts it through post_to_change_data; a successful post
 * fetches the settings again. The notifications switch is only kept locally in the
 * "monitoring_notification_settings" preferences. Both requests share one progress dialog, renew
 * the token and retry on 401, and offer a retry on network failure.
 */
package com.braledor.sas4manager2.Activities.Settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.AdvancedModels.AdvancedModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SystemMonitorSettingsActivity extends BaseActivity {
    /**
     * One non-cancelable dialog serves both the fetch and the change request, and each response
     * path dismisses it.
     */
    MatProgressDialog progressDialog;
    Switch switch_admin_monitor, switch_system_monitoring, switch_disable_enable_notifications;
    LinearLayout lay_settings;
    /**
     * Last settings fetched from the server; putData reads its data section.
     */
    AdvancedModel advancedModel;
    // True while putData shows the loaded settings, so the switches' listeners post nothing.
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_system_monitor_settings);
        initComponents();
        get_adv_data(this);
    }

    private void initComponents() {
        switch_admin_monitor = findViewById(R.id.switch_admin_monitor);
        switch_system_monitoring = findViewById(R.id.switch_system_monitoring);
        switch_disable_enable_notifications = findViewById(R.id.switch_disable_enable_notifications);
        lay_settings = findViewById(R.id.lay_settings);
        progressDialog = new MatProgressDialog(this);
        progressDialog.setCancelable(false);
        // The listeners are attached before the first fetch, which is why putData relies on the
        // loading flag.
        initActions();
    }

    private void initActions() {
        switch_system_monitoring.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (loading) return;
                if (isChecked) {
                    change_adv_settings(
                            ApiUtils.HOST_URL + "webhooks_notify/index.php?licence=" +
                                    ApiUtils.RECIVER_PACKAGE + "&notify_admin=false", 1);
                } else {
                    change_adv_settings(
                            ApiUtils.HOST_URL + "webhooks_notify/index.php?licence=" +
                                    ApiUtils.RECIVER_PACKAGE + "&notify_admin=false", 0);
                }
            }
        });
        // This listener has no loading guard, so when putData sets this switch from the same
        // preference, it just writes that value back.
        switch_disable_enable_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences prefs = getSharedPreferences("monitoring_notification_settings", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notifications_enabled", isChecked);
                editor.apply();
            }
        });
        switch_admin_monitor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (loading) return;
                // The two branches differ only in the notify_admin value in the URL; both send 1
                // as the notification flag.
                if (isChecked) {
                    change_adv_settings(
                            ApiUtils.HOST_URL + "webhooks_notify/index.php?licence=" +
                                    ApiUtils.RECIVER_PACKAGE + "&notify_admin=true", 1);
                } else {
                    change_adv_settings(
                            ApiUtils.HOST_URL + "webhooks_notify/index.php?licence=" +
                                    ApiUtils.RECIVER_PACKAGE + "&notify_admin=false", 1);
                }
            }
        });
    }

    private void change_adv_settings(String webhook, int webhookNotifications) {
        // PAYLOAD_MAP is a shared static map, so it is cleared first to keep keys from earlier
        // requests out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("adv_webhook_notifications", webhookNotifications);
        ApiUtils.PAYLOAD_MAP.put("adv_webhook_notifications_url", webhook);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET and then wrapped in a PayloadBody for the
        // request.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        post_to_change_data(payload, this);
    }

    private void post_to_change_data(String postData, Activity activity) {
        progressDialog.showDialog(getString(R.string.changing_data));
        // A Retrofit instance is built for each call from ApiUtils.GET_BASE_URL and the shared
        // APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ResponseModel> call = apiService.change_adv(
                new PayloadBody(postData), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // After the token is renewed, the callback posts the same encrypted
                        // payload again.
                        AuthService.renewToken(activity, () -> post_to_change_data(postData, activity));
                    } else {
                        MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(),
                                0);
                    }
                } else {
                    ResponseModel responseModel = response.body();
                    // A successful response with an empty body ends here with no refresh and no
                    // toast.
                    if (responseModel == null) return;
                    // Fetches the settings again so the switches show what the server now holds.
                    get_adv_data(activity);
                    Toast.makeText(SystemMonitorSettingsActivity.this, R.string.changing_data_done, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(activity, () -> post_to_change_data(postData, activity));
            }
        });
    }

    private void get_adv_data(Activity activity) {
        progressDialog.showDialog(getString(R.string.getting_data));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        Call<AdvancedModel> call = apiService.get_adv_data("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<AdvancedModel>() {
            @Override
            public void onResponse(Call<AdvancedModel> call, Response<AdvancedModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(activity, () -> get_adv_data(activity));
                    } else {
                        MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(),
                                0);
                    }
                } else {
                    advancedModel = response.body();
                    if (advancedModel == null) return;
                    // setChecked calls the listeners at once, so the flag stays set only around
                    // putData to stop those calls from posting changes.
                    loading = true;
                    putData();
                    loading = false;
                }
            }

            @Override
            public void onFailure(Call<AdvancedModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(activity, () -> get_adv_data(activity));
            }
        });
    }

    private void putData() {
        // A missing or zero flag means monitoring is off: the switch is cleared and the detailed
        // settings are hidden.
        if (advancedModel.getData().getAdvWebhookNotifications() == null) {
            switch_system_monitoring.setChecked(false);
            lay_settings.setVisibility(View.GONE);
        } else if (advancedModel.getData().getAdvWebhookNotifications() == 0) {
            switch_system_monitoring.setChecked(false);
            lay_settings.setVisibility(View.GONE);
        } else {
            switch_system_monitoring.setChecked(true);
            lay_settings.setVisibility(View.VISIBLE);
            String webhook_url = advancedModel.getData().getAdvWebhookNotificationsUrl();
            // When the URL is missing, putData returns here, before the notifications switch is
            // set from preferences.
            if (webhook_url == null) return;
            // The admin flag is read from the URL text. For example, "...&notify_admin=true"
            // leaves the switch checked.
            switch_admin_monitor.setChecked(webhook_url.contains("notify_admin=true"));
        }
        // False when the preference has never been stored.
        boolean isEnabled = getSharedPreferences("monitoring_notification_settings", MODE_PRIVATE)
                .getBoolean("notifications_enabled", false);
        switch_disable_enable_notifications.setChecked(isEnabled);
    }
}
