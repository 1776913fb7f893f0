/*
 * Gets and renews the manager's login token and loads the manager's own data. Every request goes
 * through a fresh Retrofit client built on the shared OkHttp client. When getAuthData gets a 401,
 * it calls renewToken, which logs in again with the stored user and then re-runs getAuthData.
 * getAuthData keeps its result in the static ApiUtils.AUTH_MODEL. getTokenByUser does the same
 * login at an explicit address and reports back through a callback instead of dialogs.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.Interfaces.OnResult;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.LoginModels.AuthModel;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The manager's token and own data. */
public class AuthService {

    /**
     * The token was refused (401): logs in again as the stored user, keeps the new token and
     * runs the call again. A refused login shows the error and stops.
     */
    public static void renewToken(Activity context, Runnable retry) {
        // Without a stored user there are no credentials to log in with, so the manager gets the
        // wrong-user message and the retry is dropped.
        User user = Storage.GET_USER(context);
        if (user == null) {
            MessageDialog.showDialog(context, context.getString(R.string.wrong_user_or_pass), 0);
            return;
        }
        // The login body carries the stored username and password with otp always null.
        service(context).getKey(new FastMap()
                .put("username", user.getUsername())
                .put("password", user.getPassword())
                .put("otp", null)
                .toPayload()).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                LoginModel model = response.body();
                // A successful answer without a token counts as refused too, so retry only runs
                // once a token has been stored.
                if (!response.isSuccessful() || model == null || model.getToken() == null) {
                    MessageDialog.showDialog(context, ResponseChecker.getMessage(response.code(), response.message()), 0);
                    return;
                }
                // The token is stored before retry runs, so the repeated call starts only after
                // the new token has been kept.
                Storage.SET_TOKEN(context, model);
                retry.run();
            }

            @Override
            public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                // Try again repeats the whole renewal, including reading the stored user.
                Dialog.TRY_AGAIN(context, () -> renewToken(context, retry));
            }
        });
    }

    /** Loads the manager's own data and permissions into ApiUtils.AUTH_MODEL, then calls back. */
    public static void getAuthData(Activity context, Runnable onDone) {
        // ApiUtils.KEY is read when the request is built, so a retry after renewal builds its
        // header again.
        service(context).getAuth("Bearer " + ApiUtils.KEY).enqueue(new Callback<AuthModel>() {
            @Override
            public void onResponse(@NonNull Call<AuthModel> call, @NonNull Response<AuthModel> response) {
                // The 401 is tested before the general failure branch so an expired token leads to
                // a login instead of an error message.
                if (response.code() == 401) {
                    renewToken(context, () -> getAuthData(context, onDone));
                } else if (!response.isSuccessful() || response.body() == null) {
                    // On this path onDone never runs; the chain ends at the dialog.
                    MessageDialog.showDialog(context, ResponseChecker.getMessage(response.code(), response.message()), 0);
                } else {
                    ApiUtils.AUTH_MODEL = response.body();
                    onDone.run();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AuthModel> call, @NonNull Throwable t) {
                // A network failure offers to repeat the same request with the same onDone.
                Dialog.TRY_AGAIN(context, () -> getAuthData(context, onDone));
            }
        });
    }

    /**
     * The base address is read from ApiUtils.GET_BASE_URL on every call, so each request uses
     * whatever address is current then.
     */
    private static APIService service(Activity context) {
        return new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
    }

    /**
     * Logs the user in at that address without any screen (from a worker): the callback gets (true, LoginModel)
     * when the server answers, else (false, null).
     */
    public static void getTokenByUser(String baseUrl, User user, OnResult onResult) {
        // The given baseUrl is used instead of the stored one, which is why no Activity is needed
        // here.
        new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getKey(new FastMap()
                        .put("username", user.getUsername())
                        .put("password", user.getPassword())
                        .put("otp", null)
                        .toPayload()).enqueue(new Callback<LoginModel>() {
                    @Override
                    public void onResponse(@NonNull Call<LoginModel> call, @NonNull Response<LoginModel> response) {
                        // Unlike renewToken, the token itself is not checked, so a body without a
                        // token still reports true.
                        boolean ok = response.isSuccessful() && response.body() != null;
                        onResult.onResult(ok, ok ? response.body() : null);
                    }

                    @Override
                    public void onFailure(@NonNull Call<LoginModel> call, @NonNull Throwable t) {
                        onResult.onResult(false, null);
                    }
                });
    }
}
