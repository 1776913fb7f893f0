/*
 * Fetches one page of users. The query map becomes JSON with its nulls kept, is encrypted with
 * ApiUtils.SECRET through CryptoJV, and is posted as {"payload": ...}. The encrypted string is
 * made once and reused for token renewal and for retries, so a repeated request sends the same
 * cipher without encrypting again. Every response or failure calls complete() first, and done()
 * runs only for a successful response with a body.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Pages of lists from the subscriber server. */
public class ListsService {

    /**
     * This interface shares its simple name with retrofit2.Callback, so the Retrofit callback
     * below is written with its full name.
     */
    public interface Callback {
        /** The request has ended, whatever its outcome. */
        void complete();

        /** The page arrived (a UsersListModel). */
        void done(Object result);
    }

    /** One page of users: the map (page, count, search, sort, filters, columns) is sent encrypted. */
    public static void getUsersList(Activity context, Map<String, Object> map, ListsService.Callback callback) {
        // Encryption happens only here. Each repeat from postToGetUsersList reuses this payload.
        postToGetUsersList(context, CryptoJV.encrypt(new JsonEncoder(map).getJson(), ApiUtils.SECRET), callback);
    }

    private static void postToGetUsersList(Activity context, String payload, ListsService.Callback callback) {
        new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getUsersList(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).enqueue(new retrofit2.Callback<UsersListModel>() {
                    @Override
                    public void onResponse(@NonNull Call<UsersListModel> call, @NonNull Response<UsersListModel> response) {
                        // complete() runs before the outcome is checked, so the caller learns that
                        // the request ended even when an error follows. After a 401, complete()
                        // runs again when the repeated request ends.
                        callback.complete();
                        if (!response.isSuccessful()) {
                            // On a 401 the token is renewed and the same encrypted payload is
                            // posted again. No message is shown.
                            if (response.code() == 401)
                                AuthService.renewToken(context, () -> postToGetUsersList(context, payload, callback));
                            else
                                MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                            return;
                        }
                        // A successful response with no body reaches the caller only through
                        // complete().
                        if (response.body() != null) callback.done(response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<UsersListModel> call, @NonNull Throwable t) {
                        // complete() comes before the retry dialog, so the caller is told the
                        // request ended even when the user then retries.
                        callback.complete();
                        Dialog.TRY_AGAIN(context, () -> postToGetUsersList(context, payload, callback));
                    }
                });
    }
}
