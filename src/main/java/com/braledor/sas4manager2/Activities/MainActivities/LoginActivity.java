/*
 * Signs the manager in with a code, username and password, plus an optional Google Authenticator
 * step. startLoggingIn first fetches the code's data through CodeApi and copies its out and in IPs
 * into the shared ApiUtils base URLs. Once Connection.setBestConnection calls back, login posts
 * the credentials to getKey. A status of -10 or -11 prompts for an authenticator code and reruns
 * login with it; other results store the token and user and open MainActivity. Saved credentials
 * start this flow automatically on create, and update checks also run then.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.ApiServices.OpenAppService;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.ExtraServices.GoogleAuth;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Interfaces.OnDoneFail;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.CodeApi;
import com.braledor.sas4manager2.Services.Api.Connection;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Go;
import com.braledor.sas4manager2.Services.Payload;
import com.braledor.sas4manager2.Services.ResponseChecker;
import com.braledor.sas4manager2.Services.UpdateService;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends BaseActivity {

    EditText txt_username, txt_password, txt_code;
    TextView txt_open_code_browser, txt_swap_licence, txt_pay_licence;
    Button btn_login;
    /**
     * Stays null until a two-factor prompt has been created; onResume treats a non-null value as a
     * sign that a code is awaited.
     */
    AlertDialog googleAuthDialog;
    /**
     * Credentials of the current attempt, kept so that the two-factor retry and applyLoginData
     * reuse the same user.
     */
    User user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_login);
        initComponents();
        // Runs after initComponents because it writes into the text fields and startLoggingIn
        // reads txt_code, which initComponents fills from storage.
        checkSavedData();
        checkUpdates();
    }

    private void checkUpdates() {
        UpdateService.CHECK_FOR_UPDATE(this);
        UpdateService.CHECK_UPDATE_NOTES(this);
    }

    /**
     * Auto-login with stored credentials skips the empty-field check that the login button
     * applies.
     */
    private void checkSavedData() {
        if (Storage.HAS_USER(this)) {
            // This local variable shadows the field; the field is set only when login runs.
            User user = Storage.GET_USER(this);
            txt_username.setText(user.getUsername());
            txt_password.setText(user.getPassword());
            startLoggingIn();
        }
    }


    private void initComponents() {
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        txt_code = findViewById(R.id.txt_code);
        btn_login = findViewById(R.id.btn_login);
        txt_open_code_browser = findViewById(R.id.txt_open_code_browser);
        txt_swap_licence = findViewById(R.id.txt_swap_licence);
        txt_pay_licence = findViewById(R.id.txt_pay_licence);

        if (Storage.HAS_CODE(this)) {
            txt_code.setText(Storage.GET_CODE(this));
        }
        initActions();
    }

    private void initActions() {
        btn_login.setOnClickListener(view -> {
            // All three fields are required; if any one is empty, a toast is shown and no request
            // is sent.
            if (TextUtils.isEmpty(txt_code.getText()) || TextUtils.isEmpty(txt_username.getText()) || TextUtils.isEmpty(txt_password.getText())) {
                Toast.makeText(this, R.string.please_enter_all_data, Toast.LENGTH_SHORT).show();
                return;
            }
            startLoggingIn();
        });

        txt_open_code_browser.setOnClickListener(view -> Do.launchUrl(this, ApiUtils.REGISTER_CODE_URL, false));
        txt_swap_licence.setOnClickListener(view -> startActivity(new Intent(this, SwapLicenceActivity.class)));
        txt_pay_licence.setOnClickListener(view -> Do.launchUrl(this, ApiUtils.PAY_URL, false));
    }


    @SuppressWarnings("ConstantConditions")
    public void startLoggingIn() {
        CodeApi.getCodeData(this, txt_code.getText().toString(), true, new OnDoneFail() {
            @Override
            public void done() {
                // When expiredCodeDialog returns true, the attempt stops here and no IPs or
                // connection are set.
                if (CodeApi.expiredCodeDialog(LoginActivity.this)) {
                    return;
                }
                //Set Ips
                ApiUtils.BASE_URL_OUT = ApiUtils.CODE_MODEL.getIpOut();
                ApiUtils.BASE_URL_IN = ApiUtils.CODE_MODEL.getIpIn();
                // The first attempt passes a null one-time code; the two-factor paths call login
                // again with the entered code.
                Connection.setBestConnection(LoginActivity.this, true, () -> login(new User(txt_username.getText().toString(), txt_password.getText().toString(), txt_code.getText().toString()), null));

            }

            @Override
            public void fail() {
                Dialog.SHOW_MESSAGE(LoginActivity.this, getString(R.string.something_went_wrong), getString(R.string.code_message_error));
            }
        });

    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    private void login(User user, String code) {
        this.user = user;

        startLogin(this, new FastMap()
                .put("username", user.getUsername())
                .put("password", user.getPassword())
                .put("otp", code)
                .map);

    }

    /**
     * The base URL is read from ApiUtils.GET_BASE_URL at call time, so it reflects the connection
     * chosen earlier; the map is sent through Payload.FROM_JSON.
     */
    private void startLogin(Activity context, Map<String, Object> map) {
        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.getKey(Payload.FROM_JSON(map)).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    // HTTP 403 is shown as a wrong username or password dialog; any other error
                    // code only gets a toast from ResponseChecker.
                    if (response.code() == 403) {
                        Dialog.SHOW_MESSAGE(context, getString(R.string.something_went_wrong), getString(R.string.wrong_user_or_pass));
                        return;
                    }
                    Toast.makeText(context, ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();
                    return;
                }
                LoginModel loginModel = response.body();
                // A successful reply with no body ends the attempt silently.
                if (loginModel == null) {
                    return;
                }

                // A null status counts as success. -11 means a wrong authenticator code: a message
                // is shown and the prompt opens again. -10 only opens the prompt, and any other
                // status logs in.
                if (loginModel.getStatus() == null) {
                    applyLoginData(loginModel);
                    return;
                }
                if (loginModel.getStatus() == -11) {
                    MessageDialog.showDialog(context, getString(R.string.wrong_auth_code), 1);
                    startWithGoogleAuthCode();
                    return;
                }
                if (loginModel.getStatus() == -10) {
                    startWithGoogleAuthCode();
                    return;
                }
                applyLoginData(loginModel);
            }

            @Override
            public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                t.printStackTrace();
                // The retry resends the same map, including the same one-time code.
                Dialog.TRY_AGAIN(context, () -> startLogin(context, map));
            }
        });
    }

    /**
     * If RECIVER_PACKAGE is unset or empty it takes the licence; otherwise it takes the user
     * package with dots turned into underscores, e.g. "a.b.c" becomes "a_b_c". Then the token and
     * user are stored and MainActivity opens.
     */
    private void applyLoginData(LoginModel loginModel) {
        if (ApiUtils.RECIVER_PACKAGE == null || ApiUtils.RECIVER_PACKAGE.equals("")) {
            ApiUtils.RECIVER_PACKAGE = ApiUtils.CODE_MODEL.getLicence();
        } else {
            ApiUtils.RECIVER_PACKAGE = ApiUtils.CODE_MODEL.getUserPackage().replace(".", "_");
        }
        Storage.SET_TOKEN(LoginActivity.this, loginModel);
        Storage.SET_USER(LoginActivity.this, user);
        Go.of(LoginActivity.this, MainActivity.class);
    }

    /**
     * Opens the authenticator app by its package name and then shows a number-only input dialog;
     * the entered value reruns login for the stored user.
     */
    private void startWithGoogleAuthCode() {
        OpenAppService.OpenApp(this, "com.google.android.apps.authenticator2");

        Toast.makeText(this, R.string.please_copy_google_code, Toast.LENGTH_SHORT).show();

        googleAuthDialog = Dialog.REQUEST_INPUT(this, getString(R.string.please_enter_google_code), InputType.TYPE_CLASS_NUMBER, input -> {
            login(user, input);
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // GoogleAuth.getCode may supply a code when the user comes back from the authenticator
        // app; if the prompt exists, the prompt is closed and login runs with that code.
        String code = GoogleAuth.getCode(this);
        if (googleAuthDialog != null && code != null) {
            if (googleAuthDialog.isShowing()) {
                googleAuthDialog.dismiss();
            }
            login(user, code);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the update flow returns RESULT_OK, the update notes are checked again.
        if (requestCode == UpdateService.UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                UpdateService.CHECK_UPDATE_NOTES(this);
            }
        }
    }


}
