/*
 * Offers the action cards for a user who is currently online. Most cards open the matching
 * management screen, but MAC locking calls the server directly. onCreate inflates the layout, then
 * binds the views and creates the progress dialog, hides cards by permission, and wires the
 * clicks, in that order since the later steps use the bound cards. Navigation cards go through
 * startAction, which fills the shared intent field from this activity's own extras, launches the
 * target and finishes. The MAC-lock card instead asks for confirmation and runs lock_mac, which
 * sends the request with Retrofit behind the progress dialog and retries after a token renewal or
 * a connection failure.
 */
package com.braledor.sas4manager2.Activities.Actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.braledor.sas4manager2.Activities.UserService.ActivateActivity;
import com.braledor.sas4manager2.Activities.UserService.AddRemoveTrafficActivity;
import com.braledor.sas4manager2.Activities.UserService.ChangeMacActivity;
import com.braledor.sas4manager2.Activities.UserService.ChangeServiceActivity;
import com.braledor.sas4manager2.Activities.UserService.EditUserActivity;
import com.braledor.sas4manager2.Activities.UserService.ExtendActivity;
import com.braledor.sas4manager2.Activities.UserService.RefundActivity;
import com.braledor.sas4manager2.Activities.UserService.TransferMoneyActivity;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.UserDeleterService;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.PermissionChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActionsOnlineActivity extends BaseActivity {
    CardView card_activate;
    CardView card_change_service;
    CardView card_edit;
    CardView card_extend;
    CardView card_withdrawal;
    CardView card_deposit;
    CardView card_end_package;
    CardView card_delete;
    CardView card_traffic;
    CardView card_mac_lock;
    CardView card_change_mac;
    Intent intent = null;
    /**
     * Built once in initComponents and shared by every lock_mac attempt. It is shown before each
     * request and dismissed first in both callbacks.
     */
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.CHECK_FLOATING(this, true);

        setContentView(R.layout.activity_actions_online);

        initComponents();
        // Must follow initComponents, because the permission checks and listeners dereference the
        // card fields, which are null until they are bound.
        initPermissions();
        initActions();
    }

    private void initPermissions() {
        // A card whose permission is missing is set GONE, which hides it and removes its space.
        // Its listener is still attached later, but a GONE card cannot be tapped.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_activate"))
            card_activate.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_change_profile"))
            card_change_service.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_change_profile"))
            card_change_service.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_update"))
            card_edit.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_extend"))
            card_extend.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_withdrawal"))
            card_withdrawal.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_deposit"))
            card_deposit.setVisibility(View.GONE);
        if (!PermissionChecker.HAS_PERMISSION("prm_users_delete_active"))
            card_end_package.setVisibility(View.GONE);
        // This gates the card that locks the MAC on the server from this screen. The change-MAC
        // card below is gated by the same permission string through the two-argument overload.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_mac_lock"))
            card_mac_lock.setVisibility(View.GONE);
        // The traffic card is shown or hidden by the "prm_users_add_traffic" permission.
        if (!PermissionChecker.HAS_PERMISSION("prm_users_add_traffic"))
            card_traffic.setVisibility(View.GONE);
        PermissionChecker.HAS_PERMISSION("prm_users_mac_lock", card_change_mac);
    }

    private void initComponents() {
        card_activate = findViewById(R.id.card_activate);
        card_change_service = findViewById(R.id.card_change_service);
        card_edit = findViewById(R.id.card_edit);
        card_extend = findViewById(R.id.card_extend);
        card_withdrawal = findViewById(R.id.card_withdrawal);
        card_deposit = findViewById(R.id.card_deposit);
        card_end_package = findViewById(R.id.card_end_package);
        card_delete = findViewById(R.id.card_delete);
        card_mac_lock = findViewById(R.id.card_mac_lock);
        card_traffic = findViewById(R.id.card_traffic);
        card_change_mac = findViewById(R.id.card_change_mac);
        progressDialog = new MatProgressDialog(this);
    }


    private void initActions() {
        card_activate.setOnClickListener(view -> startAction("activate"));
        card_change_service.setOnClickListener(view -> startAction("change_service"));
        card_extend.setOnClickListener(view -> startAction("extend"));
        card_deposit.setOnClickListener(view -> startAction("deposit"));
        card_withdrawal.setOnClickListener(view -> startAction("withdrawal"));
        card_edit.setOnClickListener(view -> startAction("edit"));
        card_end_package.setOnClickListener(view -> startAction("refund"));
        // This is the only card that neither navigates nor deletes. It opens a confirmation
        // dialog, and the request is sent only from that dialog's positive button.
        card_mac_lock.setOnClickListener(view -> showConfirmMacLock());
        card_traffic.setOnClickListener(view -> startAction("traffic"));
        // Hidden when the launching Intent lacks active=true, whatever the refund permission check
        // above decided.
        if (!getIntent().getBooleanExtra("active", false))
            card_end_package.setVisibility(View.GONE);

        // Delete reads the user id at tap time and bypasses startAction, so this screen stays
        // open.
        card_delete.setOnClickListener(view -> UserDeleterService.DELETE_USER(getIntent().getStringExtra("id"), this));

        card_change_mac.setOnClickListener(view -> startAction("change_mac"));
    }

    /**
     * Builds a cancelable confirm dialog titled with the "username" extra. Confirming passes the
     * "cctid" extra, not the "id" extra, to lock_mac. Cancelling only dismisses the dialog, so no
     * request is made.
     */
    private void showConfirmMacLock() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle(getIntent().getStringExtra("username"));
        alert.setMessage(getString(R.string.do_you_want_to_lock_mac_for_this_user) + getString(R.string.question_mark));
        alert.setPositiveButton(R.string.lock_mac, (dialog, which) ->
                lock_mac(ActionsOnlineActivity.this, getIntent().getStringExtra("cctid")));
        alert.setNegativeButton(android.R.string.cancel, (di, i) -> di.dismiss());
        alert.create().show();
    }


    /**
     * Uses the same mapping as the offline actions screen, without the messaging, debt and addon
     * options. A key with no case leaves intent unchanged. A missing user_name or user_balance
     * arrives at the target as the string "null" because of String.valueOf.
     */
    private void startAction(String method) {
        switch (method) {
            case "activate": {
                intent = new Intent(ActionsOnlineActivity.this, ActivateActivity.class);
                intent.putExtra("user_name", String.valueOf(getIntent().getStringExtra("user_name")));
                break;
            }
            case "traffic": {
                intent = new Intent(ActionsOnlineActivity.this, AddRemoveTrafficActivity.class);
                intent.putExtra("user_name", String.valueOf(getIntent().getStringExtra("user_name")));
                break;
            }
            case "change_service":
                intent = new Intent(ActionsOnlineActivity.this, ChangeServiceActivity.class);
                break;
            case "edit":
                intent = new Intent(ActionsOnlineActivity.this, EditUserActivity.class);
                break;
            case "extend": {
                intent = new Intent(ActionsOnlineActivity.this, ExtendActivity.class);
                intent.putExtra("user_balance", String.valueOf(getIntent().getStringExtra("user_balance")));
                break;
            }
            case "deposit": {
                intent = new Intent(ActionsOnlineActivity.this, TransferMoneyActivity.class);
                intent.putExtra("type", "deposit");
                break;
            }
            case "withdrawal": {
                intent = new Intent(ActionsOnlineActivity.this, TransferMoneyActivity.class);
                intent.putExtra("type", "withdrawal");
                break;
            }
            case "refund":
                intent = new Intent(ActionsOnlineActivity.this, RefundActivity.class);
                break;
            case "change_mac": {
                intent = new Intent(ActionsOnlineActivity.this, ChangeMacActivity.class);
                intent.putExtra("id", getIntent().getStringExtra("id"));
                break;
            }
        }
        // Adds the user id to every target and finishes this menu, so pressing back on the target
        // skips it.
        if (intent != null) {
            intent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sends the lock request for one user id and reports the outcome in a dialog. A fresh Retrofit
     * client is built on each call against the base URL from ApiUtils, and the request carries
     * ApiUtils.KEY as a Bearer token. Because every retry calls lock_mac again, each retry
     * rebuilds the client and reads ApiUtils.KEY anew, so a renewed token is used.
     */
    private void lock_mac(Activity context, String id) {
        progressDialog.showDialog(getString(R.string.locking_mac_address));
        APIService service =
                new Retrofit.Builder()
                        .baseUrl(ApiUtils.GET_BASE_URL(this))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(APIService.okHttpClient)
                        .build().create(APIService.class);

        Call<ResponseModel> call;
        call = service.lock_mac("Bearer " + ApiUtils.KEY, id);

        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                // HTTP 401 is answered by AuthService.renewToken with a callback that repeats this
                // request with the same id. Any other HTTP failure shows its code and message, for
                // example "Error Number 500 Internal Server Error".
                if (!response.isSuccessful()) {
                    if (response.code() == 401)
                        AuthService.renewToken(context, () -> lock_mac(context, id));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.code() +
                                " " + response.message(), 0);
                } else {
                    // An HTTP-level success still depends on the body's own status field. Status
                    // 200 counts as locked, shows the success dialog and closes this screen.
                    // Otherwise error text takes precedence over message text, and the
                    // rsp_insufficient_balance message is replaced by a localised string. A null
                    // body, or a non-200 body with neither field set, shows nothing.
                    ResponseModel result = response.body();
                    if (result != null) {
                        if (result.getStatus() == 200) {
                            MessageDialog.showDialog(context, getString(R.string.mac_locked_successfully), 2);
                            finish();
                        } else if (result.getError() != null)
                            MessageDialog.showDialog(context, result.getError(), 1);
                        else if (result.getMessage() != null)
                            if (result.getMessage().equals("rsp_insufficient_balance"))
                                MessageDialog.showDialog(context, getString(R.string.no_enaugh_balance), 3);
                            else
                                MessageDialog.showDialog(context, result.getMessage(), 1);


                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network-level failure offers a retry that reruns lock_mac with the same id,
                // which shows the progress dialog again.
                Dialog.TRY_AGAIN(context, () -> lock_mac(context, id));
            }
        });

    }
}
