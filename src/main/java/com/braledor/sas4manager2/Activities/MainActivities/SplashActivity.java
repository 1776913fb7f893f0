/*
 * Shows the logo and app version, then routes the user. With a saved user, it fetches the code
 * data; if the code is not expired, it sets the inner and outer base URLs, picks a connection and
 * logs in with the saved credentials. Without a saved user, it requests an automatic licence and
 * then opens LoginActivity. When the login reply asks for an authenticator code, the app opens the
 * authenticator and an input dialog, and onResume also retries with a code from
 * GoogleAuth.getCode. A successful login stores the token and user; every failure leads to
 * LoginActivity.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braledor.sas4manager2.ApiServices.OpenAppService;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.ExtraServices.GoogleAuth;
import com.braledor.sas4manager2.ExtraServices.Storage;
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

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends BaseActivity {

    TextView txt_version;
    ImageView img_logo;

    /**
     * Set by login so that authenticator-code retries and applyLoginData use the same user that
     * started the attempt.
     */
    User user;

    /**
     * Non-null only after an authenticator code has been requested; onResume uses it as the sign
     * that a code is awaited.
     */
    AlertDialog googleAuthDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        initComponents();
        checkSavedData();
    }

    private void initComponents() {
        txt_version = findViewById(R.id.txt_version);
        img_logo = findViewById(R.id.img_logo);

        img_logo.setImageBitmap(Storage.GET_LOGO(this, R.drawable.app_logo));
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            // The version name comes from this app's own package info; if the lookup fails, the
            // text is left as the layout set it.
            txt_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void checkSavedData() {
        if (Storage.HAS_USER(this)) {
            User user = Storage.GET_USER(this);
            CodeApi.getCodeData(this, user.getCode(), false, new OnDoneFail() {
                @Override
                public void done() {
                    // An expired code sends the user to LoginActivity without attempting a login.
                    if (CodeApi.expiredCode()) {
                        Go.of(SplashActivity.this, LoginActivity.class);
                    } else {
                        // The base URLs are copied from the fetched code model before
                        // setBestConnection runs, and the login starts only in its callback.
                        ApiUtils.BASE_URL_OUT = ApiUtils.CODE_MODEL.getIpOut();
                        ApiUtils.BASE_URL_IN = ApiUtils.CODE_MODEL.getIpIn();
                        Connection.setBestConnection(SplashActivity.this, false, () ->
                                login(user, null)
                        );
                    }
                }

                @Override
                public void fail() {
                    Go.of(SplashActivity.this, LoginActivity.class);
                }
            });
        } else {
            CodeApi.getAutoLicence(this, ApiUtils.BASE_LICENCE_URL, () ->
                Go.of(this, LoginActivity.class)
            );
        }
    }

    /**
     * otp is null on the first attempt and holds the entered or picked-up authenticator code on
     * retries.
     */
    private void login(User user, String otp) {
        this.user = user;
        Map<String, Object> map = new FastMap()
                .put("username", user.getUsername())
                .put("password", user.getPassword())
                .put("otp", otp)
                .map;
        startLogin(this, map);
    }

    private void startLogin(Activity context, Map<String, Object> map) {

        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        APIService service = retrofit.create(APIService.class);

        Call<LoginModel> call = service.getKey(Payload.FROM_JSON(map));
        call.enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {

                if (!response.isSuccessful()) {
                    // A 401 goes straight to LoginActivity; other non-2xx codes first show a
                    // message from ResponseChecker.
                    if (response.code() == 401) {
                        Go.of(context, LoginActivity.class);
                    } else {
                        Toast.makeText(context, ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();
                        Go.of(context, LoginActivity.class);
                    }
                } else {
                    LoginModel model = response.body();

                    if (model != null) {
                        // A missing status counts as success and applies the login data directly.
                        if(model.getStatus() == null) {
                            applyLoginData(model);
                            return;
                        }
                        // -11: wrong authenticator code, -10: authenticator code required
                        if (model.getStatus() == -11) {
                            MessageDialog.showDialog(context, getString(R.string.wrong_auth_code), 1);
                            startWithGoogleAuthCode();
                        } else if (model.getStatus() == -10) {
                            startWithGoogleAuthCode();
                        } else {
                            // Any status other than -11 or -10, including 200, is treated as a
                            // successful login.
                            applyLoginData(model);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                t.printStackTrace();
                Go.of(context, LoginActivity.class);
            }
        });
    }

    private void applyLoginData(LoginModel model) {
        // If RECIVER_PACKAGE already holds text, it is replaced by the user package with dots
        // turned into underscores, e.g. "a.b.c" becomes "a_b_c"; otherwise it takes the licence
        // value.
        if (ApiUtils.RECIVER_PACKAGE != null && !ApiUtils.RECIVER_PACKAGE.equals("")) {
            ApiUtils.RECIVER_PACKAGE = ApiUtils.CODE_MODEL.getUserPackage().replace(".", "_");
        } else {
            ApiUtils.RECIVER_PACKAGE = ApiUtils.CODE_MODEL.getLicence();
        }

        Storage.SET_TOKEN(this, model);
        Storage.SET_USER(this, user);
        // When started with the refresh_token extra, the activity only renews the stored token and
        // finishes, returning to its caller instead of opening MainActivity.
        if (getIntent().getBooleanExtra("refresh_token", false)) {
            finish();
        } else {
            Go.of(this, MainActivity.class);
        }
    }

    private void startWithGoogleAuthCode() {
        // Opens the authenticator app so the code can be copied, then shows a numeric input dialog
        // whose value is sent back through login as the otp.
        OpenAppService.OpenApp(this, "com.google.android.apps.authenticator2");
        Toast.makeText(this, R.string.please_copy_google_code, Toast.LENGTH_SHORT).show();
        googleAuthDialog = Dialog.REQUEST_INPUT(this, getString(R.string.please_enter_google_code), InputType.TYPE_CLASS_NUMBER, (value) ->
                login(user, value));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String code = GoogleAuth.getCode(this);
        // Both conditions must hold: a code is ignored unless a request dialog exists, and a
        // still-showing dialog is closed before logging in with the code.
        if (googleAuthDialog != null && code != null) {
            if (googleAuthDialog.isShowing())
                googleAuthDialog.dismiss();
            login(user, code);
        }
    }
}
