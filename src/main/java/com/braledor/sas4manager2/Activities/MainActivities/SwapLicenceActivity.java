/*
 * Collects an old licence and hardware id and a new licence and hardware id, then asks the server
 * to move the licence from one to the other. Typing a licence that Storage reports as saved fills
 * in the matching hardware field. The swap button checks that all four fields are filled, then
 * puts them into the shared ApiUtils.PAYLOAD_MAP, encodes them as JSON, encrypts the JSON with
 * CryptoJV and posts it through Retrofit with a bearer header. The response status chooses the
 * message dialog, and status 200 also empties the form; a network failure offers a retry that
 * resends the same encrypted payload.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SwapLicenceActivity extends BaseActivity {
    /**
     * The four inputs whose text becomes the payload; all must be non-empty before a swap is sent.
     */
    TextInputEditText txt_old_licence, txt_old_hardware, txt_new_licence, txt_new_hardware;
    Button btn_swap;
    TextView txt_forgot_hwid;
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.CHECK_FLOATING(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_licence);
        // Must follow setContentView, because findViewById only finds views once the layout is
        // inflated; called earlier, every field would be null.
        initComponents();
    }

    private void initComponents() {
        txt_old_licence = findViewById(R.id.txt_old_licence);
        txt_old_hardware = findViewById(R.id.txt_old_hardware);
        txt_new_licence = findViewById(R.id.txt_new_licence);
        txt_new_hardware = findViewById(R.id.txt_new_hardware);
        txt_forgot_hwid = findViewById(R.id.txt_forgot_hwid);
        btn_swap = findViewById(R.id.btn_swap);

        // Created before initActions wires the button, so the dialog exists before any swap can
        // call showDialog on it.
        progressDialog = new MatProgressDialog(this);
        initActions();
    }

    private void initActions() {

        txt_forgot_hwid.setOnClickListener(view -> Do.launchUrl(SwapLicenceActivity.this, ApiUtils.PAY_URL + "forgot-license", true));

        // Fill in the stored hardware id when a saved licence is typed
        txt_old_licence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every keystroke, so the lookup is tried with each partial value;
                // the hardware field changes only when the whole text matches a saved licence, and
                // it is never cleared when the text stops matching.
                if (Storage.isLicenceSaved(SwapLicenceActivity.this, s.toString())) {
                    txt_old_hardware.setText(Storage.getEhwid(SwapLicenceActivity.this, s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_new_licence.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same lookup for the new pair: typing a saved licence here overwrites whatever is
                // in the new hardware field.
                if (Storage.isLicenceSaved(SwapLicenceActivity.this, s.toString())) {
                    txt_new_hardware.setText(Storage.getEhwid(SwapLicenceActivity.this, s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_swap.setOnClickListener(view -> {
            // TextUtils.isEmpty counts null and zero-length text as empty, so text of only spaces
            // still passes; one toast covers any number of missing fields.
            if (TextUtils.isEmpty(txt_new_hardware.getText())
                    || TextUtils.isEmpty(txt_new_licence.getText())
                    || TextUtils.isEmpty(txt_old_licence.getText())
                    || TextUtils.isEmpty(txt_old_hardware.getText())
            ) {
                Toast.makeText(SwapLicenceActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
            } else {
                swapLicence();
            }
        });
    }
    private void swapLicence() {

        // PAYLOAD_MAP is static and shared, so it is cleared first to drop keys left by any
        // earlier request; afterwards only these four keys are encoded.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("old_licence", txt_old_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("old_ehwid", txt_old_hardware.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("new_licence", txt_new_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("new_ehwid", txt_new_hardware.getText().toString());

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        // The encrypted string, not the plain JSON, is what gets posted, and it is kept unchanged
        // for any retry.
        String playload = CryptoJV.encrypt(json, ApiUtils.DEC_2);

        Log.d("playyyyyyy", playload);
        postToRequestActivation(playload, SwapLicenceActivity.this);
    }

    private void postToRequestActivation(String playload, Activity con) {
        // Shown before the request is queued; each callback below dismisses it before showing a
        // message.
        progressDialog.showDialog(getString(R.string.swapping));
        // A new Retrofit instance is built on every call, but it reuses the shared
        // APIService.okHttpClient; the payload is wrapped in PayloadBody and the header is "Bearer
        // " followed by ApiUtils.KEY.
        new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build()
                .create(APIService.class)
                .swpLicence(new PayloadBody(playload), "Bearer " + ApiUtils.KEY)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            ResponseModel responseModel = response.body();
                            // If a successful response has no body, the progress dialog is gone
                            // and no message is shown.
                            if (responseModel != null) {
                                // Each negative status gets its own text with dialog type 1, and
                                // 200 gets type 2; any other value, such as 500 inside the body,
                                // shows the HTTP reason phrase from response.message().
                                switch (responseModel.getStatus()) {
                                    case -4:
                                        MessageDialog.showDialog(con, getString(R.string.new_licence_not_with_hardware), 1);
                                        break;
                                    case -3:
                                        MessageDialog.showDialog(con, getString(R.string.licence_not_with_hardware), 1);
                                        break;
                                    case -2:
                                        MessageDialog.showDialog(con, getString(R.string.wrong_new_hardware), 1);
                                        break;
                                    case -1:
                                        MessageDialog.showDialog(con, getString(R.string.wrong_old_hardware), 1);
                                        break;
                                    case 200:
                                        MessageDialog.showDialog(con, getString(R.string.licence_swapped_successfully), 2);
                                        // Runs only on status 200, so after any rejected status
                                        // the fields stay filled and the user can correct them.
                                        clearData();
                                        break;
                                    default:
                                        MessageDialog.showDialog(con, response.message(), 1);
                                        break;
                                }
                            }

                        } else {
                            // Non-2xx replies show the HTTP code; the error body is then read and
                            // logged, and an IOException while reading it is printed rather than
                            // thrown.
                            MessageDialog.showDialog(con, "Error Number " + response.code() + " " + response.body(), 0);
                            try {
                                Log.d("rsssssss", response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        progressDialog.dismiss();
                        // The retry resends the same encrypted payload, so edits made to the
                        // fields after the first try are not included; it shows the progress
                        // dialog again.
                        Dialog.TRY_AGAIN(con, () -> postToRequestActivation(playload, con));
                    }
                });
    }

    private void clearData() {
        // The licence fields are cleared before the hardware fields, so the hardware fields end up
        // empty whatever the text watchers do when the licence text becomes empty.
        txt_old_licence.setText("");
        txt_new_licence.setText("");
        txt_old_hardware.setText("");
        txt_new_hardware.setText("");
    }
}
