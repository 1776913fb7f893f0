package com.braledor.sas4manager2.Services.Api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Interfaces.OnDoneFail;
import com.braledor.sas4manager2.Interfaces.OnResult;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The licence code's data from the licence (vendor) server. */
public class CodeApi {

    /**
     * Asks the licence server for the code's data without any screen (from a worker): the callback gets
     * (true, CodeDataModel) when the server grants it, else (false, null).
     */
    public static void getSilenceCodeData(String code, OnResult onResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getCodeData(new PayloadBody(CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.DEC_2)))
                .enqueue(new Callback<CodeDataModel>() {
                    @Override
                    public void onResponse(@NonNull Call<CodeDataModel> call, @NonNull Response<CodeDataModel> response) {
                        boolean granted = response.isSuccessful() && response.body() != null;
                        onResult.onResult(granted, granted ? response.body() : null);
                    }

                    @Override
                    public void onFailure(@NonNull Call<CodeDataModel> call, @NonNull Throwable t) {
                        onResult.onResult(false, null);
                    }
                });
    }

    private static APIService service(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
    }

    /**
     * Asks the licence server for the code's data. Granted: ApiUtils.CODE_MODEL and the currency (by the screen's
     * language) are set, then done(); refused or unreachable: fail(). With showUi a progress dialog shows meanwhile.
     */
    public static void getCodeData(Activity activity, String code, boolean showUi, OnDoneFail onDoneFail) {
        ProgressDialog progress = showUi ? Dialog.SHOW_PROGRESS(activity) : null;
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        service(ApiUtils.HOST_URL)
                .getCodeData(new PayloadBody(CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.DEC_2)))
                .enqueue(new Callback<CodeDataModel>() {
                    @Override
                    public void onResponse(@NonNull Call<CodeDataModel> call, @NonNull Response<CodeDataModel> response) {
                        Dialog.dismissDialog(progress, activity);
                        if (!response.isSuccessful() || response.body() == null) {
                            onDoneFail.fail();
                            return;
                        }
                        ApiUtils.CODE_MODEL = response.body();
                        ApiUtils.BASE_BOUND = activity.getString(R.string.local).equals("ar")
                                ? ApiUtils.CODE_MODEL.getPoundAr() : ApiUtils.CODE_MODEL.getPoundEn();
                        onDoneFail.done();
                    }

                    @Override
                    public void onFailure(@NonNull Call<CodeDataModel> call, @NonNull Throwable t) {
                        Dialog.dismissDialog(progress, activity);
                        onDoneFail.fail();
                    }
                });
    }

    /** Whether the licence's subscription (ApiUtils.CODE_MODEL) has ended. */
    public static boolean expiredCode() {
        return ApiUtils.CODE_MODEL != null && "expired".equals(ApiUtils.CODE_MODEL.getProfileStatus());
    }

    /** expiredCode(), telling the manager so when it has ended. */
    public static boolean expiredCodeDialog(Activity activity) {
        if (!expiredCode()) return false;
        Dialog.SHOW_MESSAGE(activity, activity.getString(R.string.something_went_wrong), activity.getString(R.string.code_expired));
        return true;
    }

    /**
     * Asks the licence server at that address whether this device holds a licence (by its hardware id). Granted: its
     * code is kept for the login screen, and the licence with the hardware id. Then, granted or not, onDone runs.
     */
    @SuppressLint("HardwareIds")
    public static void getAutoLicence(Activity activity, String url, Runnable onDone) {
        String ehwid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, Object> map = new HashMap<>();
        map.put("ehwid", ehwid);
        service(url).getAutoLicence(new PayloadBody(CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.DEC_2)))
                .enqueue(new Callback<CodeDataModel>() {
                    @Override
                    public void onResponse(@NonNull Call<CodeDataModel> call, @NonNull Response<CodeDataModel> response) {
                        CodeDataModel granted = response.isSuccessful() ? response.body() : null;
                        if (granted != null && granted.getCode() != null) {
                            Storage.SET_CODE(activity, granted.getCode());
                            Storage.SAVE_LICENCE(activity, granted.getLicence(), ehwid);
                        }
                        onDone.run();
                    }

                    @Override
                    public void onFailure(@NonNull Call<CodeDataModel> call, @NonNull Throwable t) {
                        onDone.run();
                    }
                });
    }

    /** Fetches the licence's logo from the licence server and keeps it (Storage.GET_LOGO); onDone runs when one came. */
    public static void getLogoImage(Activity activity, Runnable onDone) {
        if (ApiUtils.CODE_MODEL == null) return;
        service(ApiUtils.HOST_URL).getLogo(ApiUtils.CODE_MODEL.getLicence()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (!response.isSuccessful() || response.body() == null) return;
                try {
                    Storage.SET_LOGO(activity, response.body().bytes());
                } catch (IOException e) {
                    return;
                }
                onDone.run();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
            }
        });
    }
}
