/*
 * Fetches the user groups offered by the list filters. Each call builds a Retrofit client on the
 * address that ApiUtils.GET_BASE_URL gives and sends ApiUtils.KEY as a bearer token. A 401 renews
 * the token and repeats the request, any other HTTP error shows a message, and a network failure
 * offers a retry. Only a successful answer that carries data reaches the callback.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Models.GroupsFilterListModel;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The choices of the list filters. */
public class FilterService {

    /**
     * The result is handed over as a plain Object, so getGroups passes the GroupsFilterListModel
     * itself.
     */
    public interface OnResponse {
        void onResponse(Object response);
    }

    /** The user groups (a GroupsFilterListModel); nothing is called back when none arrive. */
    public static void getGroups(Activity context, OnResponse onResponse) {
        // The client is built on every call, so the base address is read again each time and
        // follows the latest connection choice.
        new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .getGroups("Bearer " + ApiUtils.KEY).enqueue(new Callback<GroupsFilterListModel>() {
                    @Override
                    public void onResponse(@NonNull Call<GroupsFilterListModel> call, @NonNull Response<GroupsFilterListModel> response) {
                        if (!response.isSuccessful()) {
                            // On a 401 no message is shown. Once AuthService.renewToken has run,
                            // getGroups is called again with the same arguments.
                            if (response.code() == 401)
                                AuthService.renewToken(context, () -> getGroups(context, onResponse));
                            else
                                MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                            return;
                        }
                        // An empty body or missing data ends the call in silence: no callback and
                        // no message.
                        if (response.body() != null && response.body().getData() != null)
                            onResponse.onResponse(response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<GroupsFilterListModel> call, @NonNull Throwable t) {
                        // The retry action repeats the whole request, building a new client.
                        Dialog.TRY_AGAIN(context, () -> getGroups(context, onResponse));
                    }
                });
    }
}
