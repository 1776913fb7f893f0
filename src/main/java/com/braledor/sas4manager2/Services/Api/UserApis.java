/*
 * Static helpers for user actions: fetching a user's sessions, cancelling an addon, and renaming a
 * user. Each call shows a progress dialog, builds a Retrofit client for the base URL, and sends
 * the bearer key with a body serialized by Payload.FROM_JSON. Each callback dismisses that dialog
 * first. A network failure offers a retry that calls the same method again with the same
 * arguments. cancelAddon and postToChangeUsername pass a successful response to refused, and
 * onDone runs only when it is not a refusal.
 */
package com.braledor.sas4manager2.Services.Api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Payload;
import com.braledor.sas4manager2.Services.ResponseChecker;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserApis {

    /**
     * gotData receives the response body as it is, which is null when the request was not
     * successful.
     */
    public interface OnGotUserSessions {
        void gotData(UserSessionModel model);
    }

    public interface OnDone {
        void done();
    }

    /**
     * The filters map is serialized into the request body, and id is sent as its own argument.
     */
    public static void getUserSessions(Activity context, String id, Map<String, Object> filters,
                                       OnGotUserSessions onGotUserSessions) {

        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<UserSessionModel> call = retrofit.create(APIService.class)
                .getUserSessions(id, Payload.FROM_JSON(filters),"Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<UserSessionModel>() {
            @Override
            public void onResponse(Call<UserSessionModel> call, Response<UserSessionModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful())
                    Toast.makeText(context, ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();

                // This runs even after the failure toast, so the listener must handle a null
                // model.
                onGotUserSessions.gotData(response.body());
            }

            @Override
            public void onFailure(Call<UserSessionModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                // The retry calls getUserSessions again with the original arguments, so a new
                // progress dialog and request are created.
                Dialog.TRY_AGAIN(context, () -> getUserSessions(context, id, filters, onGotUserSessions));
                t.printStackTrace();
            }
        });

    }

    /**
     * onDone runs only for a 2xx response whose body is not a refusal. HTTP errors show a toast
     * and stop there.
     */
    public static void cancelAddon(Activity context, Map<String, Object> body, OnDone onDone) {

        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<ResponseModel> call = retrofit.create(APIService.class)
                .cancelAddon(Payload.FROM_JSON(body), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    Toast.makeText(context, ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null body does not count as a refusal, so onDone still runs for it.
                if (refused(context, response.body())) return;

                onDone.done();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                Dialog.TRY_AGAIN(context, () -> cancelAddon(context, body, onDone));
            }
        });

    }

    /**
     * A body whose status is not 200 (a name already taken, an addon already gone) is a refusal:
     * its error, else its message, is shown.
     */
    private static boolean refused(Activity context, ResponseModel model) {
        // Status 200 and a null body both let the caller continue; only a non-null body with
        // another status is treated as a refusal.
        if (model == null || model.getStatus() == 200) return false;
        MessageDialog.showDialog(context, String.valueOf(model.getError() != null ? model.getError() : model.getMessage()), 1);
        return true;
    }

    public static void changeUsername(Activity context, String id, String currentUsername,
                                      OnDone onDone) {
        // The field starts with the current username, so the user edits it instead of typing it
        // from scratch.
        EditText newUsernameInput = new EditText(context);
        newUsernameInput.setHint(R.string.new_username);
        newUsernameInput.setGravity(Gravity.CENTER);
        newUsernameInput.setText(currentUsername);

        new AlertDialog.Builder(context)
                .setTitle(currentUsername)
                .setMessage(R.string.enter_new_username)
                .setView(newUsernameInput)
                .setPositiveButton(context.getString(R.string.start), (dialog, which) -> {
                    String newUsername = newUsernameInput.getText().toString();
                    // An empty field sends no request and gives no feedback; the dialog just
                    // closes.
                    if (!TextUtils.isEmpty(newUsername))
                        postToChangeUsername(context, new FastMap().put("new_username", newUsername).map, id, onDone);
                })
                .setNegativeButton(context.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * The new name travels in the body under "new_username", and the user id goes as a separate
     * argument.
     */
    public static void postToChangeUsername(Activity context, Map<String, Object> body, String id, OnDone onDone) {
        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Call<ResponseModel> call = retrofit.create(APIService.class)
                .changeName("Bearer " + ApiUtils.KEY, Payload.FROM_JSON(body), id);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    Toast.makeText(context, ResponseChecker.getMessage(response.code(), response.message()), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (refused(context, response.body())) return;

                // On success the confirmation is shown before onDone runs.
                MessageDialog.showDialog(context, context.getString(R.string.name_changed), 2);
                onDone.done();
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                // The retry reposts the same body and id with the same callback.
                Dialog.TRY_AGAIN(context, () -> postToChangeUsername(context, body, id, onDone));
            }
        });
    }
}
