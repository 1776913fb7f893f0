/*
 * Menu screen with three cards: one opens the send-message screen, one opens the message log, and
 * one clears stored messages by category. Clearing turns the chosen option into a type string and
 * stores a payload map holding that type and the account code. The map is encrypted with
 * Payload.FROM_JSON and ApiUtils.DEC_2, then posted with clearInboxes. A 401 reply renews the
 * token and posts the same stored payload again.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Payload;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InboxServiceActivity extends BaseActivity {

    /**
     * Kept as a field so the retry after a token renewal sends exactly the payload built by the
     * last clearData call.
     */
    Map<String, Object> LAST_PAYLOAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_service);

        findViewById(R.id.card_send).setOnClickListener((v) -> {
            startActivity(new Intent(this, SendMessageActivity.class));
        });

        findViewById(R.id.card_history).setOnClickListener((v) -> {
            startActivity(new Intent(this, MessagesLogActivity.class));
        });

        findViewById(R.id.card_clear_messages).setOnClickListener((v) -> {
            showSelectDialog();
        });
    }

    private void showSelectDialog() {
        String[] _list = new String[]{
                getString(R.string.clear_data_usage),
                getString(R.string.clear_actions_message),
                getString(R.string.clear_personal_messages),
                getString(R.string.all_messages),
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_option))
                .setItems(_list, (dialog, which) -> {
                    // The index follows the order of _list, so the labels and the server type
                    // strings must stay in the same order.
                    switch (which) {
                        case 0:
                            clearData("for_data_usege");
                            break;
                        case 1:
                            clearData("action_on_user");
                            break;
                        case 2:
                            clearData("personal");
                            break;
                        case 3:
                            clearData("all");
                            break;
                    }
                });
        builder.create().show();
    }

    private void clearData(String type) {
        LAST_PAYLOAD = new FastMap()
                .put("type", type)
                .put("code", ApiUtils.CODE_MODEL.getCode())
                .map;
        postToClearData(this);
    }

    /**
     * Builds a new Retrofit client on each call; the progress dialog is dismissed in both
     * callbacks before anything else runs.
     */
    private void postToClearData(Activity context) {
        ProgressDialog dialog = Dialog.SHOW_PROGRESS(context);
        APIService apiService = new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
        apiService.clearInboxes(Payload.FROM_JSON(LAST_PAYLOAD, ApiUtils.DEC_2)).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(dialog, context);
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // After renewal the method calls itself, which shows a new progress dialog
                        // and reads LAST_PAYLOAD again.
                        AuthService.renewToken(context, () -> {
                            postToClearData(context);
                        });
                    } else {
                        MessageDialog.showDialog(context, "Error", 0);
                    }
                    return;
                }

                // Any successful HTTP reply counts as done; the response body is not inspected.
                Dialog.SHOW_MESSAGE(context, getString(R.string.nice),
                        getString(R.string.process_done));
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network failure only closes the progress dialog, so no message is shown to the
                // user.
                Dialog.dismissDialog(dialog, context);
            }
        });
    }
}
