/*
 * Loads a user record, the profile list and the manager list through a chain of Retrofit calls,
 * then fills a tabbed pager with edit fragments; the same screen serves editing an existing user
 * and creating a new one. The chain runs getUserDetails, getProfiles, getManagers and
 * applyAdapters in that order, each step starting the next only from its success callback. The one
 * progress dialog opened at the start is closed when managers arrive or when any step errors.
 * Edits gather through putToPayload in the shared ApiUtils.PAYLOAD_MAP, which applyAdapters clears
 * on every load. saveData or saveDataToAdd then fill defaults, encrypt the JSON with
 * ApiUtils.SECRET and post it, renewing the token and retrying on a 401.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Fragments.EditAdvancedUserFragment;
import com.braledor.sas4manager2.Fragments.EditBasicUserFragment;
import com.braledor.sas4manager2.Fragments.EditPersonalUserFragment;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
import com.braledor.sas4manager2.Models.Profiles.Datum;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.Models.UserModels.UserModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditUserActivity extends BaseActivity {

    /**
     * Pager holding the edit tabs; initComponents binds the tab layout to it before any adapter is
     * set.
     */
    ViewPager ultraViewPager;
    TabLayout tabLayout;
    Toolbar toolbar;
    /**
     * Built by applyAdapters and kept, so a refresh can notify it instead of building new
     * fragments.
     */
    ViewPagerAdapter adapter;

    /**
     * Set by the toolbar refresh item and cleared by applyAdapters once it has notified the
     * existing adapter; while false, applyAdapters builds a new adapter.
     */
    boolean refresh = false;

    /**
     * Body of the last successful get_user_data call. Being static, it outlives this instance and
     * is what the static saveData reads. In add mode it is not reloaded, so it keeps whatever an
     * earlier edit screen stored.
     */
    public static UserModel userModel;

    /**
     * Replaced by getProfiles only when the response body is non-null; otherwise the earlier list
     * stays.
     */
    public static List<Datum> list_profiles = new ArrayList<>();
    /**
     * Replaced by getManagers only when the response body is non-null; otherwise the earlier list
     * stays.
     */
    public static List<com.braledor.sas4manager2.Models.ManagersModels.Datum> list_managers = new ArrayList<>();

    /**
     * Set on every onCreate from the new extra, so the most recently created instance decides its
     * value for all readers.
     */
    public static boolean AddOperation = false;
    /**
     * Server id of the user being edited, taken from the id extra; it stays null in add mode.
     */
    String ID;
    /**
     * Owned by the load chain: shown in getUserDetails and dismissed in getManagers or on any
     * error or failure along the way.
     */
    MatProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_edit_user);
        // Must run before getUserDetails, which needs progressDialog to exist.
        initComponents();

        // A missing new extra defaults to false, so the screen opens in edit mode.
        if (getIntent().getBooleanExtra("new", false)) {
            AddOperation = true;
        } else {
            ID = getIntent().getStringExtra("id");
            AddOperation = false;
        }

        // Starts the load chain in both modes; add mode skips the user fetch and goes straight to
        // profiles.
        getUserDetails();
    }

    private void initComponents() {
        ultraViewPager = findViewById(R.id.page_viewer);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(ultraViewPager);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        progressDialog = new MatProgressDialog(this);
        initActions();
    }

    private void initActions() {
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_refresh) {
                    // Flags a refresh so applyAdapters reuses the current adapter, then reruns the
                    // whole chain from the user fetch.
                    refresh = true;
                    getUserDetails();
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    private void applyAdapters() {
        // Runs on every load, including a refresh, so entries put before the reload are no longer
        // part of the next save.
        ApiUtils.PAYLOAD_MAP.clear();

        // Only a refresh with an existing adapter just notifies it; the first load, or a refresh
        // before any adapter exists, builds a new one.
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
            refresh = false;
        } else {
            adapter = new ViewPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(new EditBasicUserFragment(), getString(R.string.basic));
            adapter.addFragment(new EditPersonalUserFragment(), getString(R.string.personal));

            // The advanced tab needs the prm_users_advanced permission, so the pager has either
            // two or three pages.
            if (PermissionChecker.HAS_PERMISSION("prm_users_advanced")) {
                adapter.addFragment(new EditAdvancedUserFragment(), getString(R.string.advanced));
            }

            ultraViewPager.setAdapter(adapter);
        }
    }

    private void getProfiles() {
        String key = "Bearer " + ApiUtils.KEY;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient);

        Retrofit retrofit = builder.build();

        APIService client = retrofit.create(APIService.class);

        Call<ProfilesModel> call = client.getProfiles(key, "4");
        call.enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(@NonNull Call<ProfilesModel> call, @NonNull Response<ProfilesModel> response) {
                // The dialog is dismissed before handling the error; a 401 renews the token and
                // reruns only this step, which then carries on with managers.
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    if (response.code() == 401)//auth error
                        AuthService.renewToken(EditUserActivity.this, () -> getProfiles());
                    else {
                        MessageDialog.showDialog(EditUserActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                    return;
                }

                ProfilesModel model = response.body();
                // A null body keeps the previous profile list but still moves on to managers.
                if (model != null)
                    list_profiles = model.getData();

                getManagers();
            }

            @Override
            public void onFailure(@NonNull Call<ProfilesModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(EditUserActivity.this, () -> getProfiles());
            }
        });
    }

    private void getManagers() {
        String key = "Bearer " + ApiUtils.KEY;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient);

        Retrofit retrofit = builder.build();

        APIService client = retrofit.create(APIService.class);

        Call<ManagersModel> call = client.get_managers(key);
        call.enqueue(new Callback<ManagersModel>() {
            @Override
            public void onResponse(@NonNull Call<ManagersModel> call, @NonNull Response<ManagersModel> response) {
                // Last network step of the load, so the dialog is dismissed here whatever the
                // outcome.
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    if (response.code() == 401)//auth error
                        AuthService.renewToken(EditUserActivity.this, () -> getManagers());
                    else {
                        MessageDialog.showDialog(EditUserActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                    return;
                }

                ManagersModel model = response.body();
                if (model != null)
                    list_managers = model.getData();

                // Pages are set up only after the user, profiles and managers have been fetched.
                applyAdapters();
            }

            @Override
            public void onFailure(@NonNull Call<ManagersModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Try again reruns only getManagers; the user and profiles already loaded are
                // kept.
                Dialog.TRY_AGAIN(EditUserActivity.this, () -> getManagers());
            }
        });
    }

    private void getUserDetails() {
        // Not cancelable, so the screen stays blocked until the chain ends or fails.
        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);

        if (AddOperation)//we don't need to get data ...
        {
            getProfiles();
            return;
        }

        String key = "Bearer " + ApiUtils.KEY;

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient);

        Retrofit retrofit = builder.build();

        APIService client = retrofit.create(APIService.class);

        // ID is only null in add mode, which returned above, so it is set here.
        Call<UserModel> call = client.get_user_data(key, ID);
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    if (response.code() == 401)//auth error
                        AuthService.renewToken(EditUserActivity.this, () -> getUserDetails());
                    else {
                        MessageDialog.showDialog(EditUserActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                    return;
                }

                // A null body is stored as is; saveData then refuses to send.
                userModel = response.body();

                //user data loaded, continue with profiles
                getProfiles();
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(EditUserActivity.this, () -> getUserDetails());
            }
        });
    }

    public static void putToPayload(String key, Object value) {
        // A later put to the same key overwrites the earlier value; entries stay until the next
        // applyAdapters clears the map.
        ApiUtils.PAYLOAD_MAP.put(key, value);
    }

    /**
     * In edit mode only changed fields are sent, plus parent_id and enabled, which are taken from
     * the loaded user when untouched. With no user loaded (an empty body), nothing is sent and a
     * toast says so. The JSON is encrypted with SECRET before posting.
     */
    public static void saveData(Activity activity) {
        if (userModel == null) {
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // A key that is absent or mapped to null falls back to the loaded user's parent id, so the
        // body always carries a parent.
        if (ApiUtils.PAYLOAD_MAP.get("parent_id") == null)
            ApiUtils.PAYLOAD_MAP.put("parent_id", userModel.getData().getParentId());

        if (ApiUtils.PAYLOAD_MAP.get("enabled") == null) {
            // Normalises the loaded flag: 1 stays 1, and any other value, for example 0 or 2, is
            // sent as 0.
            if (userModel.getData().getEnabled() == 1)//if loaded from server 1 > 1,else 0
                ApiUtils.PAYLOAD_MAP.put("enabled", 1);
            else
                ApiUtils.PAYLOAD_MAP.put("enabled", 0);
        }

        // The JSON covers the whole map, so every key put since the last load is sent.
        String data = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        String payload = CryptoJV.encrypt(data, ApiUtils.SECRET);
        PostToSave(payload, activity);
    }

    public static void saveDataToAdd(Activity activity) {

        // Checks run in order and stop at the first missing key; with no parent and no profile
        // chosen, only the parent toast appears.
        if (ApiUtils.PAYLOAD_MAP.get("parent_id") == null) {
            Toast.makeText(activity, R.string.please_select_parent, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApiUtils.PAYLOAD_MAP.get("profile_id") == null) {
            Toast.makeText(activity, R.string.please_select_profile, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApiUtils.PAYLOAD_MAP.get("username") == null) {
            Toast.makeText(activity, R.string.please_enter_username, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApiUtils.PAYLOAD_MAP.get("password") == null) {
            Toast.makeText(activity, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ApiUtils.PAYLOAD_MAP.get("enabled") == null)
            ApiUtils.PAYLOAD_MAP.put("enabled", 1);//enabled  by default.

        if (ApiUtils.PAYLOAD_MAP.get("mac_auth") == null)
            ApiUtils.PAYLOAD_MAP.put("mac_auth", 0);//disabled by default.

        // Encrypted with the same SECRET as saveData and posted to add_user instead of edit_user.
        String data = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        String payload = CryptoJV.encrypt(data, ApiUtils.SECRET);
        postToAddUser(payload, activity);

    }

    public static void postToAddUser(final String payload, final Activity context) {

        // A fresh dialog per call, because this static method has no access to the activity's own
        // dialog.
        final MatProgressDialog progressDialog = new MatProgressDialog(context);
        progressDialog.showDialog();
        progressDialog.setCancelable(false);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient);

        Retrofit retrofit = builder.build();
        APIService client = retrofit.create(APIService.class);

        // The bearer header is rebuilt from ApiUtils.KEY on each call, while a retry reuses the
        // same encrypted payload.
        Call<ResponseModel> call = client.add_user(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401)//auth error
                        AuthService.renewToken(context, () -> postToAddUser(payload, context));
                    else {
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                    return;
                }

                ResponseModel model = response.body();
                if (model != null) {
                    // Success is read from the body's status, so an HTTP success can still report
                    // a failure here.
                    if (model.getStatus() == 200) {
                        MessageDialog.showDialog(context, context.getString(R.string.user_created), 2);
                        // Hands the new username back to the caller before the screen closes.
                        openUsersListForSpecificUser(context);//return value.
                        context.finish();
                    } else if (model.getError() != null)
                        MessageDialog.showDialog(context, model.getError(), 1);
                    else if (model.getMessage() != null)
                    {
                        // The server code rsp_user_exists becomes a localized message; any other
                        // message is shown verbatim.
                        if (model.getMessage().equals("rsp_user_exists"))
                            MessageDialog.showDialog(context, context.getString(R.string.username_is_taken), 1);
                        else
                            MessageDialog.showDialog(context, model.getMessage(), 1);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Offers to resend the same encrypted payload without rebuilding it from the map.
                showTryAgainDialog(t);
            }

            private void showTryAgainDialog(Throwable t) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.something_went_wrong));
                builder.setMessage(context.getString(R.string.con_not_connect_to_server) + " " + t.getMessage());

                String positiveText = context.getString(R.string.try_again);
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        postToAddUser(payload, context);
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }

        });
    }

    public static void openUsersListForSpecificUser(Activity activity) {
        Intent returnIntent = new Intent();
        // Reads the username from the payload map, which still holds it because saveDataToAdd
        // required it, and passes it as the result's data Uri.
        returnIntent.setData(Uri.parse((String) ApiUtils.PAYLOAD_MAP.get("username")));
        // RESULT_OK lets the launching activity read the username from the returned intent.
        activity.setResult(Activity.RESULT_OK,returnIntent);
        activity.finish();
    }


    public static void PostToSave(final String payload, final Activity context) {

        final MatProgressDialog progressDialog = new MatProgressDialog(context);
        progressDialog.showDialog();
        progressDialog.setCancelable(false);

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient);

        Retrofit retrofit = builder.build();
        APIService client = retrofit.create(APIService.class);

        // The user id comes from the id extra of the passed activity's intent, so the caller must
        // be an activity launched with that extra.
        Call<ResponseModel> call = client.edit_user(new PayloadBody(payload), "Bearer " + ApiUtils.KEY, context.getIntent().getStringExtra("id"));
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401)//auth error
                        AuthService.renewToken(context, () -> PostToSave(payload, context));
                    else {
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                    return;
                }

                ResponseModel model = response.body();
                if (model != null) {
                    // Unlike postToAddUser, a successful save leaves the screen open.
                    if (model.getStatus() == 200)
                        MessageDialog.showDialog(context, context.getString(R.string.data_saved), 2);
                    else if (model.getError() != null)
                        MessageDialog.showDialog(context, model.getError(), 1);
                    else if (model.getMessage() != null)
                        MessageDialog.showDialog(context, model.getMessage(), 1);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                // Offers to resend the same encrypted payload through PostToSave.
                showTryAgainDialog(t);
            }

            private void showTryAgainDialog(Throwable t) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.something_went_wrong));
                builder.setMessage(context.getString(R.string.con_not_connect_to_server) + " " + t.getMessage());

                String positiveText = context.getString(R.string.try_again);
                builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PostToSave(payload, context);
                    }
                });

                builder.setCancelable(true);
                builder.show();
            }

        });
    }
}
