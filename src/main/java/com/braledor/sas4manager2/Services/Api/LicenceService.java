/*
 * Loads the subscriber server's licence into the shared ApiUtils.LICENCE_MODEL through one private
 * loader, with a flag that decides whether errors are shown. The public getLicenceData and
 * reloadLicence differ only in that flag, and resetAuthData hands off to AuthService.getAuthData.
 * The callback runs only after LICENCE_MODEL has been set, so code in it can read the new licence.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.LicenceModel.LicenceDataModel;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The subscriber server's own licence (ApiUtils.LICENCE_MODEL), and the manager's data anew. */
public class LicenceService {

    /** Loads the server's licence into ApiUtils.LICENCE_MODEL, then calls back; errors are shown. */
    public static void getLicenceData(Activity activity, Runnable onDone) {
        // Errors are shown, and a network failure offers a retry.
        load(activity, true, onDone);
    }

    /** Loads the server's licence again, quietly: the callback runs only when it came. */
    public static void reloadLicence(Activity activity, Runnable onDone) {
        // With showErrors false, a failed load shows nothing and onDone never runs.
        load(activity, false, onDone);
    }

    /** Loads the manager's own data (balance, permissions) again into ApiUtils.AUTH_MODEL, then calls back. */
    public static void resetAuthData(Activity activity, Runnable onDone) {
        AuthService.getAuthData(activity, onDone);
    }

    /**
     * showErrors is passed on unchanged when a 401 leads to a repeat, so a quiet load stays quiet
     * after the token is renewed.
     */
    private static void load(Activity activity, boolean showErrors, Runnable onDone) {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(activity))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getLicence("Bearer " + ApiUtils.KEY).enqueue(new Callback<LicenceDataModel>() {
                    @Override
                    public void onResponse(@NonNull Call<LicenceDataModel> call, @NonNull Response<LicenceDataModel> response) {
                        // This check comes before the success check, so the token is renewed in
                        // both modes, including the quiet one.
                        if (response.code() == 401) {
                            AuthService.renewToken(activity, () -> load(activity, showErrors, onDone));
                            return;
                        }
                        // An unsuccessful code, a missing body and missing data all count as
                        // failure. For example, a 200 whose data is null shows "Error Number 200
                        // ..." when errors are shown.
                        if (!response.isSuccessful() || response.body() == null || response.body().getData() == null) {
                            if (showErrors)
                                MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(), 0);
                            return;
                        }
                        // LICENCE_MODEL is set before onDone runs, so the callback already sees
                        // the new licence.
                        ApiUtils.LICENCE_MODEL = response.body();
                        onDone.run();
                    }

                    @Override
                    public void onFailure(@NonNull Call<LicenceDataModel> call, @NonNull Throwable t) {
                        // The retry keeps errors shown. In quiet mode a network failure is
                        // dropped.
                        if (showErrors) Dialog.TRY_AGAIN(activity, () -> load(activity, true, onDone));
                    }
                });
    }
}
