/*
 * Requests a refund for one user, picked by the "id" intent extra, and shows the activation
 * details and refund amount the server returns. onCreate loads those details with
 * getRefundDetails. It fills the fields and enables the refund button only when a record with a
 * username comes back; otherwise it shows a message and closes the screen. Pressing the button
 * puts user_id and the typed comment into the shared ApiUtils.PAYLOAD_MAP, encrypts its JSON and
 * posts it with postToRefund. After a confirmed refund the details are fetched again. Both
 * requests renew the token and repeat on HTTP 401, and offer a retry on network failure.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.RefundModels.RefundModel;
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

public class RefundActivity extends BaseActivity {
    TextView txt_username, txt_profile, txt_activation_date, txt_expiration, txt_last_activation_price, txt_remaining_days, txt_refund_amount;
    Button btn_refund;
    TextInputEditText txt_comment;
    MatProgressDialog progressDialog;
    /**
     * Holds the last details response; it is replaced on every successful fetch, including the
     * refresh after a refund.
     */
    RefundModel refundModel;
    String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);

        setContentView(R.layout.activity_refund);

        init_components();
        getRefundDetails(this);
    }

    private void init_components() {

        txt_username = findViewById(R.id.txt_username);
        txt_profile = findViewById(R.id.txt_profile);
        txt_activation_date = findViewById(R.id.txt_activation_date);
        txt_expiration = findViewById(R.id.txt_expiration);
        txt_last_activation_price = findViewById(R.id.txt_last_activation_price);
        txt_remaining_days = findViewById(R.id.txt_remaining_days);
        txt_refund_amount = findViewById(R.id.txt_refund_amount);
        btn_refund = findViewById(R.id.btn_refund);
        txt_comment = findViewById(R.id.txt_comment);
        progressDialog = new MatProgressDialog(this);

        // Used as the lookup argument for the details and as user_id in the refund payload.
        ID = getIntent().getStringExtra("id");
        initActions();
    }

    private void initActions() {
        // The button does no validation, so an empty comment is posted as an empty string.
        btn_refund.setOnClickListener(view -> refund());
    }

    private void refund() {

        // The static shared map is cleared first, so keys from any earlier request are not sent
        // with the refund.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        ApiUtils.PAYLOAD_MAP.put("refund_comment", txt_comment.getText().toString());
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET before postToRefund wraps it in a
        // PayloadBody.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        postToRefund(this, payload);
    }

    private void postToRefund(Activity context, String payload) {

        progressDialog.showDialog(getString(R.string.refunding));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        PayloadBody body = new PayloadBody(payload);
        APIService service = retrofit.create(APIService.class);

        // payload is captured by the callbacks, so every retry resends the same encrypted body.
        service.refund("Bearer " + ApiUtils.KEY, body).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // Dismissing first means each branch below starts with the progress dialog closed.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResponseModel baseResponse = response.body();
                    if (baseResponse != null) {

                        // Only a body status of 200 counts as success, not just the HTTP code.
                        if (baseResponse.getStatus() == 200) {
                            MessageDialog.showDialog(context, getString(R.string.refund_done_successfully), 2);
                            // Reloads the details; if the server no longer returns a record with a
                            // username, that load shows the expired message and closes the screen.
                            getRefundDetails(context);
                        } else {
                            // The error text is preferred over the message; when both are null and
                            // the status is not 200, no dialog is shown.
                            if (baseResponse.getError() != null) {
                                MessageDialog.showDialog(context, baseResponse.getError(), 1);
                            } else if (baseResponse.getMessage() != null) {
                                MessageDialog.showDialog(context, baseResponse.getMessage(), 1);
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // The token is renewed and the same refund is posted again.
                    AuthService.renewToken(context, () -> postToRefund(context, payload));
                } else {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // On network failure the user is offered a retry of the same post.
                Dialog.TRY_AGAIN(context, () -> postToRefund(context, payload));
            }
        });
    }

    private void getRefundDetails(Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);

        service.getRefundData("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<RefundModel>() {
            @Override
            public void onResponse(Call<RefundModel> call, Response<RefundModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    refundModel = response.body();
                    if (refundModel != null) {
                        // A record without data or without a username takes the expired branch
                        // instead of filling the fields.
                        if (refundModel.getData() != null && refundModel.getData().getUsername() != null) {
                            txt_username.setText(refundModel.getData().getUsername());
                            txt_profile.setText(refundModel.getData().getProfileName());
                            txt_activation_date.setText(refundModel.getData().getCreatedAt());
                            txt_expiration.setText(refundModel.getData().getExpiration());
                            txt_last_activation_price.setText(refundModel.getData().getPrice());
                            txt_remaining_days.setText(refundModel.getData().getRemainingDays());
                            txt_refund_amount.setText(refundModel.getData().getRefundAmount());
                            // The button is enabled only here, after the fields are filled from a
                            // record with a username.
                            btn_refund.setEnabled(true);
                        }else {
                            MessageDialog.showDialog(context,getString(R.string.this_user_already_expired),1);
                            // The screen closes right after the message is shown, so no refund can
                            // be posted for this user.
                            finish();
                        }
                    }
                } else if (response.code() == 401) {
                    // The token is renewed, then the details are requested again.
                    AuthService.renewToken(context, () -> getRefundDetails(context));
                } else {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);

                }
            }

            @Override
            public void onFailure(Call<RefundModel> call, Throwable t) {
                progressDialog.dismiss();
                // Network failure offers a retry of the details fetch.
                Dialog.TRY_AGAIN(context, () -> getRefundDetails(context));
            }
        });
    }
}
