/*
 * Asks the manager to confirm, then sends the delete_manager request for the given id to the
 * server whose base URL is read from the activity, with the stored token as a bearer header. The
 * request runs in the background behind a progress dialog that each callback closes first. A 401
 * reply is handed to token renewal with a retry of the same request, and a network failure offers
 * a retry. Every other outcome ends in a message dialog, or in nothing when the reply has no body.
 */
package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Deletes a manager from the subscriber server, after the manager at the screen confirms. */
public class ManagerDeleterService {

    /**
     * Nothing is sent unless the confirmation callback reports true, so declining leaves no
     * request and no progress dialog.
     */
    public static void DELETE_MANAGER(String id, Activity context) {
        Dialog.REQUEST_CONFIRM(context, context.getString(R.string.are_you_sure),
                context.getString(R.string.do_you_want_to_delete_this_manager) + context.getString(R.string.question_mark),
                confirmed -> {
                    if (confirmed) postToDeleteManager(id, context);
                });
    }

    /**
     * The Retrofit client is built anew on every call, and ApiUtils.KEY and the base URL are read
     * at that moment, so a retry after renewal or after a failure carries whatever key is current
     * then.
     */
    private static void postToDeleteManager(String id, Activity context) {
        MatProgressDialog progressDialog = new MatProgressDialog(context);
        // Not cancelable, so the dialog stays up until one of the two callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.showDialog(context.getString(R.string.deleting));
        new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class)
                .delete_manager("Bearer " + ApiUtils.KEY, id).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                        // Dismissed before any branch, so a 401 retry, which re-enters this method
                        // and opens its own dialog, never leaves two dialogs stacked.
                        progressDialog.dismiss();
                        if (!response.isSuccessful()) {
                            // HTTP 401 (Unauthorized): renewToken gets a callback that repeats the
                            // request for the same id. Any other non-2xx code is shown with its
                            // number and reason.
                            if (response.code() == 401)
                                AuthService.renewToken(context, () -> postToDeleteManager(id, context));
                            else
                                MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                            return;
                        }
                        ResponseModel model = response.body();
                        // A successful HTTP reply with an empty body shows nothing.
                        if (model == null) return;
                        // The body's own status decides the result. 200 reports done; otherwise a
                        // non-null error is shown before a non-null message, and if both are null
                        // nothing is shown.
                        if (model.getStatus() == 200)
                            MessageDialog.showDialog(context, context.getString(R.string.process_done), 2);
                        else if (model.getError() != null)
                            MessageDialog.showDialog(context, model.getError(), 1);
                        else if (model.getMessage() != null)
                            MessageDialog.showDialog(context, model.getMessage(), 1);
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                        progressDialog.dismiss();
                        // Reached when no HTTP reply arrived. The retry re-enters
                        // postToDeleteManager with the same id and opens a fresh progress dialog.
                        Dialog.TRY_AGAIN(context, () -> postToDeleteManager(id, context));
                    }
                });
    }
}
