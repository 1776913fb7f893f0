/*
 * Lists the MAC addresses stored for a subscriber and lets the operator add or delete them.
 * onCreate reads the subscriber id from the intent and calls getData, which fetches the list into
 * the model field and rebuilds the adapter through applyAdapter. The floating button asks for a
 * MAC and posts it with addNewMac. Tapping a list row asks for confirmation and calls deleteMac. A
 * successful add or delete ends by calling getData again, so the list on screen is always
 * refreshed from the server rather than edited locally.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braledor.sas4manager2.Adapters.UserMacsListsAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.UserModels.MacDataModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Payload;
import com.braledor.sas4manager2.Services.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * ChangeMacActivity - Screen for managing subscriber's MAC addresses
 * Allows viewing, adding, and deleting allowed MAC addresses for a subscriber
 */
public class ChangeMacActivity extends BaseActivity {

    RecyclerView recycler_view;
    FloatingActionButton btn_add;
    ProgressBar progress_loading;
    TextView txt_id;
    /**
     * ID is the subscriber id taken from the "id" extra. It is sent with each list request and new
     * MAC.
     */
    String ID;
    /**
     * Holds the last successful list response; each getData success replaces it and applyAdapter
     * reads it.
     */
    MacDataModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initComponents runs before getData so ID and progress_loading are set before the request
        // uses them.
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_change_mac);
        initComponents();
        getData(this);
    }

    private void initComponents() {
        btn_add = findViewById(R.id.btn_add);
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        txt_id = findViewById(R.id.txt_id);
        ID = getIntent().getStringExtra("id");
        txt_id.setText(ID);
        initActions();
    }

    // ==================== Actions ====================

    private void initActions() {
        // The entered text is sent as-is under "mac" together with the user id. A null result from
        // the input dialog sends nothing.
        btn_add.setOnClickListener(view -> Dialog.REQUEST_INPUT(this, getString(R.string.enter_new_mac), InputType.TYPE_CLASS_TEXT, mac->{
            if (mac != null)
                addNewMac(this, new FastMap()
                        .put("user_id", ID)
                        .put("mac", mac)
                        .toPayload());
        }));
    }
    /**
     * Posts the new MAC, and every HTTP success reloads the list without inspecting the response
     * body. A 401 renews the token and reposts the same payload.
     */
    private void addNewMac(Activity context, Payload payload) {
        ProgressDialog dialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(APIService.class).add_new_mac(payload, "Bearer " + ApiUtils.KEY).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(dialog, context);
                if (!response.isSuccessful()) {
                    if (response.code() == 401)
                        AuthService.renewToken(context, ()->addNewMac(context, payload));
                    else
                        Dialog.SHOW_MESSAGE(context, getString(R.string.something_went_wrong), ResponseChecker.getMessage(response.code(), response.message()));
                    return;
                }
                getData(context);
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // After a transport failure, the retry offered by this dialog reloads the list.
                Dialog.dismissDialog(dialog, context);
                Dialog.TRY_AGAIN(context, ()->getData(context));
            }
        });
    }

    /**
     * Shows the progress bar, fetches the MACs for ID and hides it again in both callbacks before
     * handling the result.
     */
    private void getData(Activity context) {
        Do.SHOW(progress_loading);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(APIService.class).getUserMacs("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<MacDataModel>() {
            @Override
            public void onResponse(Call<MacDataModel> call, Response<MacDataModel> response) {
                Do.HIDE(progress_loading);
                if (!response.isSuccessful()) {
                    // On 401 the token is renewed and the fetch is repeated. Other errors show a
                    // message built by ResponseChecker and leave the current list unchanged.
                    if (response.code() == 401)
                        AuthService.renewToken(context, ()->getData(context));
                    else
                        Dialog.SHOW_MESSAGE(context, getString(R.string.something_went_wrong), ResponseChecker.getMessage(response.code(), response.message()));
                    return;
                }
                model = response.body();
                applyAdapter();
            }

            @Override
            public void onFailure(Call<MacDataModel> call, Throwable t) {
                Do.HIDE(progress_loading);
                // The throwable's message is shown as the dialog text. The button re-runs getData
                // before closing the dialog.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.something_went_wrong)
                        .setMessage(t.getMessage())
                        .setPositiveButton(getString(R.string.try_again), (dialog, i) -> {
                            getData(context);
                            dialog.dismiss();
                        }).show();
            }
        });
    }

    /**
     * A new adapter is created on every load, so the displayed rows always match the latest model.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        recycler_view.setAdapter(new UserMacsListsAdapter(model.getData(), datum -> {
            // Deletion runs only when the confirmation callback reports true. The row's numeric id
            // is converted to a string for the request path.
            Dialog.REQUEST_CONFIRM(this, getString(R.string.are_you_sure), getString(R.string.please_make_your_confirmation), confirmed->{
                if (confirmed)
                    deleteMac(this, String.valueOf(datum.getId()));
            });
        }));
    }

    /**
     * Deletes one MAC by its id, then refreshes. Only a 401 returns early, after scheduling a
     * renew-and-retry of the same delete.
     */
    private void deleteMac(Activity context, String id) {
        ProgressDialog progressDialog = Dialog.SHOW_PROGRESS(context);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        retrofit.create(APIService.class).delete_mac("Bearer " + ApiUtils.KEY, id).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Dialog.dismissDialog(progressDialog, context);
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, ()->deleteMac(context, id));
                        return;
                    }
                    // A non-401 error shows the code and message, then still falls through to
                    // reload the list.
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                }
                getData(context);
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Dialog.dismissDialog(progressDialog, context);
                Dialog.TRY_AGAIN(context, ()->getData(context));
            }
        });
    }
}
