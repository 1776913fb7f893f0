/*
 * Lets an operator move one user, identified by the "id" intent extra, to a different service
 * profile. onCreate builds the views and listeners, then starts two parallel requests: one loads
 * the user's current profile and expiration, and one fills the spinner with the available profiles
 * behind a prompt entry. Confirming a pick builds a JSON payload in the shared
 * ApiUtils.PAYLOAD_MAP, encrypts it and posts it. On a 200 status the activity either returns
 * RESULT_OK to its caller or shows a success message and reloads both requests. Every request
 * renews the token on a 401 and offers a retry on network failure.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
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

public class ChangeServiceActivity extends BaseActivity {

    /**
     * View references stay null until initComponents runs, so it must come before initActions and
     * the requests.
     */
    TextView txt_current_service, txt_expiration;
    Button btn_change;
    MaterialSpinner spinner_services;
    ScrollView scroll_view;
    /**
     * The "id" extra is the toolbar title, the user_id sent in the change payload and the key
     * passed to get_user_data.
     */
    String ID;
    Toolbar toolbar;
    /**
     * Spinner labels: index 0 holds the prompt and index n holds the name of list_profiles element
     * n-1.
     */
    List<String> listProfiles = new ArrayList<>();
    /**
     * Replaced on each successful profiles response; it is the source for the id and name of the
     * picked profile.
     */
    List<Datum> list_profiles = new ArrayList<>();
    /**
     * One dialog is shared by all three requests, so each callback dismisses it when its own
     * response arrives.
     */
    MatProgressDialog progressDialog;
    /**
     * Stays null until a user details response arrives, and it can be set back to null by an empty
     * body.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_change_service);
        // initComponents reads the "id" extra and finds the views that initActions and both
        // requests use, so it runs first.
        initComponents();
        initActions();
        // The two requests are queued without waiting for each other and can finish in either
        // order.
        getUserDetails();
        getProfiles();
    }

    private void initActions() {

        btn_change.setOnClickListener(v -> {
            // Nothing happens until the user's details are loaded. Blocks the change while the
            // user's service is active, unless the operator holds prm_users_change_profile_active.
            if (userModel == null)
                return;
            // Compares the text form of the expiration status with "true", so the change is
            // blocked only when that text is exactly "true".
            if (String.valueOf(userModel.getData().getStatus().getExpiration()).equals("true") &&
                    !PermissionChecker.HAS_PERMISSION("prm_users_change_profile_active"))
                Toast.makeText(this, R.string.user_sill_active, Toast.LENGTH_SHORT).show();
            else
                showConfirm();
        });

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                getProfiles();
                getUserDetails();
            }
            // Returning false leaves the menu click unconsumed.
            return false;
        });

        // post defers the scroll until work already queued on the view has run, so the scroll to
        // the bottom sees the current layout.
        spinner_services.setOnClickListener(v -> scroll_view.post(() -> scroll_view.fullScroll(View.FOCUS_DOWN)));

        spinner_services.setOnItemSelectedListener((spinner, position, id, item) -> {
            // Position 0 is the prompt, so only a real profile enables the button.
            if (position > 0)
                btn_change.setEnabled(true);
            else
                btn_change.setEnabled(false);
        });

    }

    private void showConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(R.string.are_you_sure);
        // Subtracting one maps the spinner index to list_profiles; for example, selected index 3
        // names list_profiles.get(2). The button is enabled only for an index above 0, so the
        // result is never negative.
        builder.setMessage(getString(R.string.you_will_change_service_to) + " " + list_profiles.get(spinner_services.getSelectedIndex() - 1).getName());
        builder.setPositiveButton(R.string.apply, (dialog, which) -> {
            change_service();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void change_service() {

        // PAYLOAD_MAP is a shared static map, and clearing it keeps keys from earlier requests out
        // of this JSON.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("change_type", "immediate");
        // Uses the same index shift as showConfirm, so the id sent belongs to the profile named in
        // the dialog.
        ApiUtils.PAYLOAD_MAP.put("profile_id", String.valueOf(list_profiles.get(spinner_services.getSelectedIndex() - 1).getId()));
        ApiUtils.PAYLOAD_MAP.put("user_id", ID);

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET, and only the ciphertext is sent, wrapped in
        // a PayloadBody.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);

        PostToChange(payload);

    }

    private void PostToChange(String payload) {

        progressDialog.showDialog(getString(R.string.changeng_Service));
        progressDialog.setCancelable(false);
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build()
                .create(APIService.class);

        // Each retry passes the same encrypted payload, so it re-sends the profile chosen at
        // confirm time even if the spinner has changed since.
        service.change_profile(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    // A 401 renews the token and then re-posts. Any other HTTP error shows the
                    // code and reason, for example "Error Number 500 Internal Server Error".
                    if (response.code() == 401) {
                        AuthService.renewToken(ChangeServiceActivity.this, () -> {
                            PostToChange(payload);
                        });

                    } else {
                        MessageDialog.showDialog(ChangeServiceActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    ResponseModel body = response.body();
                    if (body != null) {
                        // An HTTP success alone is not enough; the status field in the response
                        // body must also be 200.
                        if (body.getStatus() == 200) {

                            // A caller that passes a "for_result" extra with any value gets
                            // RESULT_OK and the screen closes. Otherwise the screen stays open and
                            // reloads the new profile and the spinner.
                            if (getIntent().getStringExtra("for_result") != null) {

                                setResult(RESULT_OK);
                                finish();
                            } else {
                                MessageDialog.showDialog(ChangeServiceActivity.this, getString(R.string.service_changed), 2);
                                getUserDetails();
                                getProfiles();
                            }
                        } else {

                            // The error text takes priority over the message. When both are null,
                            // or the body itself is null, nothing is shown.
                            if (body.getError() != null)
                                MessageDialog.showDialog(ChangeServiceActivity.this, body.getError(), 1);
                            else if (body.getMessage() != null)
                                MessageDialog.showDialog(ChangeServiceActivity.this, body.getMessage(), 1);
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {

                progressDialog.dismiss();
                // The retry callback re-posts the same payload.
                Dialog.TRY_AGAIN(ChangeServiceActivity.this, () -> {
                    PostToChange(payload);
                });

            }
        });

    }

    private void initComponents() {
        txt_current_service = findViewById(R.id.txt_current_service);
        txt_expiration = findViewById(R.id.txt_expiration);
        btn_change = findViewById(R.id.btn_change);
        spinner_services = findViewById(R.id.spinner_services);
        scroll_view = findViewById(R.id.scroll_view);
        toolbar = findViewById(R.id.toolbar);

        ID = getIntent().getStringExtra("id");
        // The toolbar title shows the user id as passed in the extra.
        toolbar.setTitle(ID);
        toolbar.inflateMenu(R.menu.refresh_menu);

        progressDialog = new MatProgressDialog(this);

    }

    private void getUserDetails() {

        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);

        // A new Retrofit instance is built on each call from GET_BASE_URL, but all instances share
        // APIService.okHttpClient.
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build()
                .create(APIService.class);

        service.get_user_data("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(Call<UserModel> call, Response<UserModel> response) {

                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // After the token is renewed, the whole request is repeated with the new
                        // ApiUtils.KEY.
                        AuthService.renewToken(ChangeServiceActivity.this, () -> getUserDetails());

                    } else {
                        MessageDialog.showDialog(ChangeServiceActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    // Assigned even when the body is null, and a null model makes the change
                    // button do nothing.
                    userModel = response.body();
                    if (userModel != null) {
                        txt_expiration.setText(userModel.getData().getExpiration());
                        txt_current_service.setText(userModel.getData().getProfileName());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserModel> call, Throwable t) {

                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ChangeServiceActivity.this, () -> {
                    getUserDetails();
                });

            }
        });
    }

    private void getProfiles() {

        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);

        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build()
                .create(APIService.class);

        service.getProfiles("Bearer " + ApiUtils.KEY, "0").enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(Call<ProfilesModel> call, Response<ProfilesModel> response) {

                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(ChangeServiceActivity.this, () -> getProfiles());

                    } else {
                        MessageDialog.showDialog(ChangeServiceActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {

                    ProfilesModel profilesModel = response.body();
                    if (profilesModel != null) {
                        // With a null body, the previous list_profiles is kept, and the spinner is
                        // still rebuilt from it below.
                        list_profiles = profilesModel.getData();
                    }
                    // Rebuilding resets the spinner to the prompt, even after a refresh or a
                    // successful change.
                    addProfilesToSpinner();
                }
            }

            @Override
            public void onFailure(Call<ProfilesModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(ChangeServiceActivity.this, () -> {
                    getProfiles();
                });

            }
        });

    }

    private void addProfilesToSpinner() {
        listProfiles.clear();
        // First entry is a prompt, so spinner indexes are offset by one from list_profiles
        listProfiles.add(getString(R.string.select_new_profile));
        for (Datum profile : list_profiles) {
            listProfiles.add(profile.getName());
        }
        spinner_services.setItems(listProfiles);
        // setItems selects the prompt again, so the change button waits for a new pick.
        btn_change.setEnabled(false);
    }

}
