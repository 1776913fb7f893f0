/*
 * Lets the operator pay off part or all of the debt one user owes; the user is picked by the "id"
 * intent extra. onCreate binds the views and the click handler, then getData fetches the debt
 * record into model, and putData shows it. If a nonzero "money" extra was passed, putData also
 * fills in that amount and pays at once. pay builds the request in the shared
 * ApiUtils.PAYLOAD_MAP, encrypts its JSON with ApiUtils.SECRET and hands it to postToPay. Both
 * requests renew the token and repeat themselves on HTTP 401, and offer a retry on network
 * failure.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.UserModels.DeptDataModel;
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

public class PayDebtActivity extends BaseActivity {

    TextView txt_name, txt_username, txt_debt_for_me, txt_total_debt,txt_balance;
    TextInputEditText txt_amount, txt_notes;
    Button btn_pay;
    String ID, money;
    MatProgressDialog progressDialog;
    /**
     * Holds the last debt record from getData; it stays null until the first successful response,
     * and both the pay check and pay() read it.
     */
    DeptDataModel model;
    LinearLayout lay_warning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_pay_debt);

        initComponents();
        getData(this);
    }

    private void initComponents() {
        txt_name = findViewById(R.id.txt_name);
        txt_username = findViewById(R.id.txt_username);
        txt_debt_for_me = findViewById(R.id.txt_debt_for_me);
        txt_total_debt = findViewById(R.id.txt_total_debt);
        txt_amount = findViewById(R.id.txt_amount);
        txt_notes = findViewById(R.id.txt_notes);
        btn_pay = findViewById(R.id.btn_pay);
        txt_balance = findViewById(R.id.txt_balance);
        lay_warning = findViewById(R.id.lay_warning);
        // The user id from the intent; it is sent as the path argument of the debt lookup and as
        // user_id in the payment.
        ID = getIntent().getStringExtra("id");


        progressDialog = new MatProgressDialog(this);
        initActions();
    }


    private void initActions() {
        btn_pay.setOnClickListener(view -> {
            try {
                // TextUtils.isEmpty treats both null and empty text as missing.
                if (TextUtils.isEmpty(txt_amount.getText())) {
                    Toast.makeText(this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                } else if (Integer.parseInt(txt_amount.getText().toString()) > Math.abs(model.getData().getDebtForMe().longValue())) {
                    // Reached when the amount is larger than the debt's size; debtForMe may be
                    // negative, so Math.abs is used. With debtForMe -120, entering 150 lands here,
                    // while 120 or 50 go on to pay().
                    Toast.makeText(this, R.string.entered_amount_less_or_equal_debt, Toast.LENGTH_SHORT).show();
                } else {
                    pay();
                }
            } catch (NumberFormatException e) {
                // An amount that is no whole number within int range is refused like an empty one.
                Toast.makeText(this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // When started with a "money" extra, pay that amount right away
    private void checkForIntents() {
        // The default of 0 means no amount was preset. The float is cut to a whole number, so 75.9
        // becomes "75", because pay() parses the field with Integer.valueOf.
        float f = getIntent().getFloatExtra("money", 0f);
        if (f != 0f) {
            txt_amount.setText(String.valueOf((int) f));
            // This path pays without the click handler's check against the debt.
            pay();
        }

    }

    private void getData(Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        // A new Retrofit service is built on every call, over the shared APIService.okHttpClient.
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);

        service.getDebtData("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<DeptDataModel>() {
            @Override
            public void onResponse(Call<DeptDataModel> call, Response<DeptDataModel> response) {
                // The dialog is dismissed before branching, so every outcome closes it.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    model = response.body();
                    // A null body leaves the screen as it was and shows nothing.
                    if (model != null) {
                        putData();
                    }
                } else if (response.code() == 401) {
                    // The token is renewed and then the same lookup runs again with the same
                    // context.
                    AuthService.renewToken(context, () -> getData(context));
                } else {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);

                }
            }

            @Override
            public void onFailure(Call<DeptDataModel> call, Throwable t) {
                progressDialog.dismiss();
                // Network failure offers the user a retry of this lookup.
                Dialog.TRY_AGAIN(context, () -> getData(context));

            }
        });
    }

    private void putData() {

        // The display name comes from the "user_name" extra, not from the fetched record; without
        // it txt_name keeps its layout text.
        if (getIntent().getStringExtra("user_name") != null) {
            txt_name.setText(getIntent().getStringExtra("user_name"));
        }

        txt_username.setText(model.getData().getUsername());
        txt_balance.setText(model.getData().getBalance() +" "+ApiUtils.BASE_BOUND);
        // Removing "-" shows the size of the debt, so -120 is shown as "120 " followed by
        // ApiUtils.BASE_BOUND.
        txt_debt_for_me.setText(String.valueOf(model.getData().getDebtForMe()).replace("-", "") +" "+ApiUtils.BASE_BOUND);
        txt_total_debt.setText(String.valueOf(model.getData().getTotal()).replace("-", "") +" "+ApiUtils.BASE_BOUND);

        // A null or zero debt shows the warning and disables paying; the else branch enables the
        // button again on a later refresh.
        if (model.getData().getDebtForMe() == null || model.getData().getDebtForMe().longValue() == 0L){
            lay_warning.setVisibility(View.VISIBLE);
            btn_pay.setEnabled(false);
        }else {
            btn_pay.setEnabled(true);

        }
        // Runs after every load, including the refresh after a manual payment; there the "money"
        // extra is absent, reads as 0 and does not pay again.
        checkForIntents();

    }

    private void pay() {
        // The map is static and shared, so it is cleared first to keep keys left by another
        // request out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);
        ApiUtils.PAYLOAD_MAP.put("username", model.getData().getUsername());
        // The same entered amount is sent under amount, debt_for_me and debt.
        ApiUtils.PAYLOAD_MAP.put("amount", Integer.valueOf(txt_amount.getText().toString()));
        ApiUtils.PAYLOAD_MAP.put("comment", txt_notes.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("transaction_id", null);
        ApiUtils.PAYLOAD_MAP.put("is_loan", false);
        ApiUtils.PAYLOAD_MAP.put("debt_for_me", Integer.valueOf(txt_amount.getText().toString()));
        ApiUtils.PAYLOAD_MAP.put("debt", Integer.valueOf(txt_amount.getText().toString()));
        // The map is turned into JSON and encrypted with ApiUtils.SECRET; postToPay wraps the
        // result in a PayloadBody.
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        postToPay(payload, this);
    }

    private void postToPay(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.paying));
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);

        // payload is captured by the callbacks, so a retry after 401 or a failure resends the
        // exact same encrypted body.
        service.payDebt(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResponseModel payModel = response.body();
                    if (payModel != null) {

                        // A successful HTTP response is not enough; the body's own status must be
                        // 200.
                        if (payModel.getStatus() == 200) {
                            // Started for a preset amount: report back to the caller
                            if (getIntent().getFloatExtra("money", -1f) != -1f) {
                                // The default of -1 tells an absent "money" extra from a present
                                // one. A preset of 0 is not paid automatically but still counts
                                // here, so a manual payment then finishes the screen.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Fetches the record again so the reduced debt is shown.
                                getData(context);
                                MessageDialog.showDialog(context, getString(R.string.process_done), 2);

                            }

                        } else {
                            // The error text is preferred, then the message, then a generic
                            // "ERROR".
                            if (payModel.getError() != null) {
                                MessageDialog.showDialog(context, payModel.getError(), 1);
                            } else if (payModel.getMessage() != null) {
                                MessageDialog.showDialog(context, payModel.getMessage(), 1);
                            } else {
                                MessageDialog.showDialog(context, "ERROR", 1);
                            }
                        }
                    } else {
                        MessageDialog.showDialog(context, "ERROR", 1);
                    }
                } else if (response.code() == 401) {
                    // After the token is renewed, the same payload is posted again.
                    AuthService.renewToken(context, () -> postToPay(payload, context));
                } else {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> postToPay(payload, context));

            }
        });

    }
}
