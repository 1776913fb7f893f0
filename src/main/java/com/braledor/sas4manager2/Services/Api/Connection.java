package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Interfaces.OnDoneFail;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Which of the subscriber server's two addresses (inner, outer) answers. */
public class Connection {

    private static final OkHttpClient PROBE = APIService.okHttpClient.newBuilder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();

    /**
     * Whether a server answers at the address: done when any HTTP answer comes back, fail when none does.
     * The callback runs on the main thread.
     */
    public static void isConnectedToThisServer(Context context, String url, OnDoneFail onDoneFail) {
        Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            main.post(onDoneFail::fail);
            return;
        }
        PROBE.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
                main.post(onDoneFail::done);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                main.post(onDoneFail::fail);
            }
        });
    }

    /**
     * Chooses the address that ApiUtils.GET_BASE_URL gives: the inner one (ApiUtils.BASE_URL_IN) when it answers,
     * else the outer one; then calls back. With showUi a progress dialog shows while it checks.
     */
    public static void setBestConnection(Activity activity, boolean showUi, Runnable onChosen) {
        ProgressDialog progress = showUi ? Dialog.SHOW_PROGRESS(activity) : null;
        chooseBest(activity, () -> {
            Dialog.dismissDialog(progress, activity);
            onChosen.run();
        });
    }

    /** The choice itself, kept in the "connection" settings that ApiUtils.GET_BASE_URL reads. */
    public static void chooseBest(Context context, Runnable onChosen) {
        isConnectedToThisServer(context, ApiUtils.BASE_URL_IN, new OnDoneFail() {
            @Override
            public void done() {
                keep(true);
            }

            @Override
            public void fail() {
                keep(false);
            }

            private void keep(boolean inner) {
                context.getSharedPreferences("connection", Context.MODE_PRIVATE).edit().putBoolean("inner", inner).apply();
                onChosen.run();
            }
        });
    }
}
