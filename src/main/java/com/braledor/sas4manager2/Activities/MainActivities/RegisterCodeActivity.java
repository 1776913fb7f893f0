/*
 * Collects an email, password, licence number, local server address and phone number, then runs a
 * chain of asynchronous requests: an email check and a licence check against the host server, then
 * registration on both the host server and the licence server. Each request body is built in the
 * shared ApiUtils.PAYLOAD_MAP, turned into JSON, encrypted and wrapped in a PayloadBody. The flags
 * online_done and sas_done record which registrations have succeeded. checkFinishing runs after
 * each successful registration and acts only once both flags are set. A connection failure at any
 * step offers a retry that resends the same encrypted payload.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegisterCodeActivity extends BaseActivity {

    Button btn_register;
    EditText txt_email, txt_password, txt_licence, txt_local_ip, txt_phone;

    /**
     * One progress dialog is shared by every request in the chain; each callback dismisses it
     * before acting on the result.
     */
    MatProgressDialog progressDialog;

    /**
     * Set to true by a body status of 200 from the email check, the licence check or the host
     * registration; when it is true, startRegister skips the host registration call.
     */
    boolean online_done = false;
    /**
     * Set only by a 200 status from the licence-server registration, so a later run of
     * startRegister resends only the registrations that have not yet succeeded.
     */
    boolean sas_done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_code);

        initComponents();
    }

    private void initComponents() {
        txt_email = findViewById(R.id.txt_email);
        txt_password = findViewById(R.id.txt_password);
        txt_licence = findViewById(R.id.txt_licence);
        txt_local_ip = findViewById(R.id.txt_local_ip);
        btn_register = findViewById(R.id.btn_register);
        txt_phone = findViewById(R.id.txt_phone);

        progressDialog = new MatProgressDialog(this);
        // Made non-cancelable so the back key cannot dismiss it while a request is in flight.
        progressDialog.setCancelable(false);
        initActions();
    }

    private void initActions() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five fields are required; only emptiness is tested, so a field holding just
                // spaces passes.
                if (TextUtils.isEmpty(txt_email.getText().toString()) || TextUtils.isEmpty(txt_password.getText().toString()) || TextUtils.isEmpty(txt_licence.getText().toString()) || TextUtils.isEmpty(txt_local_ip.getText().toString() ) || TextUtils.isEmpty(txt_phone.getText().toString())) {
                    Toast.makeText(RegisterCodeActivity.this, getString(R.string.please_enter_all_data), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password must be at least six characters long, counted as characters of the
                // text.
                if (txt_password.getText().toString().length() < 6) {
                    Toast.makeText(RegisterCodeActivity.this, R.string.password_six_digits, Toast.LENGTH_SHORT).show();
                    return;
                }

                String url = txt_local_ip.getText().toString();

                if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                    url = "http://" + url;
                }

                if (url.charAt(url.length() - 1) != '/')
                    url = url + "/";


                // The normalised address is written back into the field because startRegister
                // reads ip_in from the field, not from this local variable.
                txt_local_ip.setText(url);
                checkForMail();
            }
        });

    }

    private void checkForMail() {
        // PAYLOAD_MAP is static and shared by every request, so it is cleared first to keep keys
        // from an earlier request out of this body.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("email", txt_email.getText().toString());

        // The map is serialised to JSON and encrypted with CryptoJV; the encrypted string is what
        // PayloadBody carries.
        String payload = CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), "YOUR_PAYLOAD_KEY");

        postToCheckMail(payload, this);
    }

    /**
     * Builds a Retrofit client against ApiUtils.HOST_URL with the shared okHttpClient and posts
     * the email check; a success continues the chain with checkForLicence.
     */
    private void postToCheckMail(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.registering));

        PayloadBody payloadBody = new PayloadBody(payload);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<ResponseModel> call = service.checkMail(payloadBody);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();

                // A non-2xx HTTP reply shows its code and message and stops the chain, so the
                // licence check is not reached.
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    // Any 2xx reply continues to the licence check whatever the body status; a
                    // status of 200 also marks online_done. The body is dereferenced without a
                    // null test.
                    if (response.body().getStatus() == 200)
                        online_done = true;
                    checkForLicence();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                // The retry dialog reuses the payload captured in this call, so edits made to the
                // email field after the failure are not sent.
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                postToCheckMail(payload, context);
                            }
                        });
                // The dialog is cancelable; dismissing it without pressing retry leaves the chain
                // stopped at this step.
                builder.setCancelable(true);
                builder.show();
            }
        });
    }


    private void checkForLicence() {
        ApiUtils.PAYLOAD_MAP.clear();
        // Only the licence text is sent, as a string here, unlike the numeric value used in
        // startRegister.
        ApiUtils.PAYLOAD_MAP.put("licence", txt_licence.getText().toString());

        String payload = CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), "YOUR_PAYLOAD_KEY");

        postToCheckLicence(payload, this);
    }

    /**
     * Same request pattern as postToCheckMail, but it calls checkLicence and moves on to
     * startRegister on success.
     */
    private void postToCheckLicence(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.registering));

        PayloadBody payloadBody = new PayloadBody(payload);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<ResponseModel> call = service.checkLicence(payloadBody);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    // As with the email check, any 2xx reply proceeds to startRegister, and a
                    // status of 200 additionally sets online_done.
                    if (response.body().getStatus() == 200)
                        online_done = true;
                    startRegister();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                postToCheckLicence(payload, context);
                            }
                        });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }


    private void startRegister() {
        ApiUtils.PAYLOAD_MAP.clear();
        // Long.valueOf throws NumberFormatException before any request is sent if the licence text
        // is not a plain integer within long range, e.g. "12a".
        ApiUtils.PAYLOAD_MAP.put("licence", Long.valueOf(txt_licence.getText().toString()));
        // The licence text also fills the username, firstname and lastname keys, and the password
        // fills both confirmation keys.
        ApiUtils.PAYLOAD_MAP.put("username", txt_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("email", txt_email.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("mobile", txt_phone.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("password", txt_password.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("confirm_password", txt_password.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("password_confirmation", txt_password.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("firstname", txt_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("lastname", txt_licence.getText().toString());
        ApiUtils.PAYLOAD_MAP.put("ip_in", txt_local_ip.getText().toString());
        // The licence text is placed after the colon of a fixed host address and a trailing slash
        // is added to form ip_out.
        ApiUtils.PAYLOAD_MAP.put("ip_out", "http://ip.licence-server.example:" + txt_licence.getText().toString() + "/");
        ApiUtils.PAYLOAD_MAP.put("pound_en", "EGP");
        ApiUtils.PAYLOAD_MAP.put("pound_ar", "جنيه");

        // Same data, encrypted once for the host server and once for the licence server
        String payload = CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), "YOUR_PAYLOAD_KEY");
        String payload2 = CryptoJV.encrypt(new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson(), ApiUtils.SECRET);


        // Both registrations can be in flight at the same time and complete independently;
        // whichever callback succeeds last finds both flags set in checkFinishing.
        if(!online_done)
            postToRegisterCode(payload, this);

        if(!sas_done)
            postToRegisterCode_sas(payload2, this);
    }

    /**
     * Registers on the host server; only a body status of 200 sets online_done and calls
     * checkFinishing, while other body statuses leave the flag as it was.
     */
    private void postToRegisterCode(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.registering));

        PayloadBody payloadBody = new PayloadBody(payload);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<LoginModel> call = service.registerCode(payloadBody);
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    if (response.body().getStatus() == 200) {
                        online_done = true;
                        checkFinishing();
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progressDialog.dismiss();
                MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                postToRegisterCode(payload, context);
                            }
                        });
                builder.setCancelable(true);
                builder.show();
            }
        });

    }


    /**
     * Registers on the licence server at ApiUtils.BASE_LICENCE_URL with the payload encrypted
     * under ApiUtils.SECRET; it is the only place that sets sas_done.
     */
    private void postToRegisterCode_sas(String payload, Activity context) {
        progressDialog.showDialog(getString(R.string.registering));

        PayloadBody payloadBody = new PayloadBody(payload);

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.BASE_LICENCE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<LoginModel> call = service.registerCode_sas(payloadBody);
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    if (response.body().getStatus() == 200) {
                        sas_done = true;
                        checkFinishing();
                    } else {
                        // A 2xx reply with a status other than 200 shows the server's own message
                        // text.
                        MessageDialog.showDialog(context, response.body().getMessage(), 0);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progressDialog.dismiss();
                MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                postToRegisterCode_sas(payload, context);
                            }
                        });
                builder.setCancelable(true);
                builder.show();
            }
        });

    }

    /**
     * Called after each successful registration. For example, if the host succeeds first, nothing
     * happens until the licence-server callback sets sas_done; then the success message is shown,
     * BASE_LICENCE_URL is opened through an ACTION_VIEW intent and the activity finishes.
     */
    private void checkFinishing() {
        if(sas_done && online_done) {
            MessageDialog.showDialog(this, getString(R.string.you_registerd), 2);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiUtils.BASE_LICENCE_URL)));
            finish();
        }
    }
}
