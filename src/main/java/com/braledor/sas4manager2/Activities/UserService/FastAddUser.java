/*
 * Collects a new user's fields into the shared static ApiUtils.PAYLOAD_MAP as they are typed,
 * loads service profiles into a spinner, and on save encrypts the map and posts it to the add-user
 * endpoint. The map is cleared once at startup and then filled by text watchers and the spinner
 * listener, so it holds the latest edit of each field rather than a snapshot taken at save time.
 * add() fills defaults for parent and profile, sets enabled, turns the map into JSON, encrypts it
 * with ApiUtils.SECRET and hands the ciphertext to postToAddUser. A 401 from either request renews
 * the token and repeats the same call. When the server reports status 200, the username goes back
 * to the caller as result data and the activity closes.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.Profiles.Datum;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FastAddUser extends BaseActivity {

    Button btn_save;
    MatProgressDialog progressDialog;
    MaterialSpinner spinner_profiles;
    /**
     * Profiles from the server, in the same order as the spinner items, so a spinner position is
     * used directly as an index into this list; getProfiles replaces the whole list.
     */
    List<Datum> list_profiles = new ArrayList<>();
    EditText txt_address, txt_phone, txt_email, txt_first_name, txt_password, txt_username;
    LinearLayout lay_more, lay_more_data;
    /**
     * Display names derived from list_profiles, rebuilt on every load and given to the spinner.
     */
    List<String> listProfiles = new ArrayList<>();
    ScrollView scroll_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(FastAddUser.this, true);
        setContentView(R.layout.activity_fast_add_user);
        // initComponents has to run before getProfiles, because getProfiles shows progressDialog,
        // which is created there.
        initComponents();
        getProfiles();
    }


    private void initComponents() {
        txt_username = findViewById(R.id.txt_username);
        txt_password = findViewById(R.id.txt_password);
        txt_phone = findViewById(R.id.txt_phone);
        txt_address = findViewById(R.id.txt_address);
        txt_email = findViewById(R.id.txt_email);
        lay_more = findViewById(R.id.lay_more);
        lay_more_data = findViewById(R.id.lay_more_data);
        scroll_view = findViewById(R.id.scroll_view);
        spinner_profiles = findViewById(R.id.spinner_profiles);
        txt_first_name = findViewById(R.id.txt_first_name);
        btn_save = findViewById(R.id.btn_save);
        progressDialog = new MatProgressDialog(this);
        // The payload map is static and shared, so clearing it drops keys left by an earlier
        // screen; otherwise a leftover profile_id or parent_id would be sent with this user.
        ApiUtils.PAYLOAD_MAP.clear();

        initActions();
    }

    private void initActions() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username and password are the only required fields; when either is empty the tap
                // does nothing and shows no message.
                if (!TextUtils.isEmpty(txt_username.getText().toString()) && !TextUtils.isEmpty(txt_password.getText().toString())) {
                    add();
                }

            }
        });
        txt_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher writes the field's full current text under its server key, so
                // erasing a field leaves an empty string in the map rather than removing the key.
                addToMap("username", s.toString());
            }
        });
        txt_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addToMap("phone", s.toString());
            }
        });
        txt_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addToMap("address", s.toString());
            }
        });
        txt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addToMap("email", s.toString());
            }
        });
        txt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The one password field is stored under both password and confirm_password, so
                // the request always carries two matching values without a second input.
                addToMap("password", s.toString());
                addToMap("confirm_password", s.toString());
            }
        });
        txt_first_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                addToMap("firstname", s.toString());
            }
        });
        spinner_profiles.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The position indexes list_profiles directly because this spinner has no leading
                // "any" item; for example, position 2 sends the id of the third profile.
                addToMap("profile_id", list_profiles.get(position).getId());
            }
        });
        lay_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the "more" row hides the row itself and reveals the optional fields for
                // phone, address and email.
                lay_more.setVisibility(View.GONE);
                lay_more_data.setVisibility(View.VISIBLE);
            }
        });
    }

    private void add() {
        // parent_id defaults to the logged-in client's id only when nothing has put a value there
        // yet; an existing value is kept.
        if (ApiUtils.PAYLOAD_MAP.get("parent_id") == null) {
            ApiUtils.PAYLOAD_MAP.put("parent_id", ApiUtils.AUTH_MODEL.getClient().getId());
        }
        if (ApiUtils.PAYLOAD_MAP.get("profile_id") == null) {
            // If the spinner was never touched, the profile comes from the spinner's current
            // index. With no profile loaded, a message asks for one and nothing is sent.
            if (list_profiles.isEmpty()) {
                MessageDialog.showDialog(this, getString(R.string.please_select_profile), 1);
                return;
            }
            ApiUtils.PAYLOAD_MAP.put("profile_id", list_profiles.get(spinner_profiles.getSelectedIndex()).getId());
        }
        // enabled is set to 1 on every save and overwrites any earlier value in the map.
        ApiUtils.PAYLOAD_MAP.put("enabled", 1);
        // The whole map is serialized and then encrypted, so the server receives only the
        // encrypted string wrapped in a PayloadBody.
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        String play = CryptoJV.encrypt(json, ApiUtils.SECRET);
        postToAddUser(play, FastAddUser.this);
    }

    private void addToMap(String key, Object value) {
        ApiUtils.PAYLOAD_MAP.put(key, value);
    }

    private void getProfiles() {
        progressDialog.showDialog(getString(R.string.getting_data));
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
        // The request carries the stored API key as a bearer token; the key is read again on each
        // call, so a retry after renewal uses the new key.
        Call<ProfilesModel> call = service.getProfiles("Bearer " + ApiUtils.KEY, "0");
        call.enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(Call<ProfilesModel> call, Response<ProfilesModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401, getProfiles is passed as the callback, so the list is requested
                        // again once the token has been renewed.
                        AuthService.renewToken(FastAddUser.this, () -> getProfiles());
                    } else
                        MessageDialog.showDialog(FastAddUser.this, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    ProfilesModel profilesModel = response.body();
                    // A null body leaves list_profiles and the spinner unchanged; if the list is
                    // still empty, add() later stops with the please_select_profile message.
                    if (profilesModel != null) {
                        list_profiles = profilesModel.getData();

                        addProfilesToSpinner();

                    }
                }

            }

            @Override
            public void onFailure(Call<ProfilesModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure offers a retry dialog that runs getProfiles again, progress
                // dialog included.
                Dialog.TRY_AGAIN(FastAddUser.this, () -> {
                    getProfiles();
                });
            }
        });
    }

    /**
     * Rebuilds the name list from scratch so that repeated loads don't append duplicates, then
     * replaces the spinner items.
     */
    private void addProfilesToSpinner() {
        listProfiles.clear();
        for (Datum datum : list_profiles) {
            listProfiles.add(datum.getName());
        }
        spinner_profiles.setItems(listProfiles);
    }


    /**
     * Sends the typed username back to the caller as the result Intent's data URI with RESULT_OK.
     */
    void openUsersListForSpecificUser() {
        Intent returnIntent = new Intent();
        returnIntent.setData(Uri.parse(txt_username.getText().toString()));
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * The payload arrives already encrypted, and every retry path reuses that same string, so
     * edits made after tapping save are not picked up. A local, non-cancelable progress dialog
     * hides the field of the same name for the duration of the request.
     */
    void postToAddUser(String payload, Activity activity) {

        MatProgressDialog progressDialog = new MatProgressDialog(activity);
        progressDialog.showDialog();
        progressDialog.setCancelable(false);
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
        Call<ResponseModel> call = service.add_user(new PayloadBody(payload), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401 the same encrypted payload is posted again after the token is
                        // renewed.
                        AuthService.renewToken(activity, () -> {
                            postToAddUser(payload, activity);
                        });
                    } else
                        MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    ResponseModel responseModel = response.body();
                    if (responseModel != null) {
                        // Success is decided by the status inside the body, not by the HTTP code
                        // alone; an HTTP 200 with any other body status falls through to the error
                        // checks below.
                        if (responseModel.getStatus() == 200) {
                            MessageDialog.showDialog(activity, activity.getString(R.string.user_created), 2);
                            openUsersListForSpecificUser();
                            finish();

                        } else if (responseModel.getError() != null) {
                            MessageDialog.showDialog(activity, responseModel.getError(), 1);
                        } else if (responseModel.getMessage() != null) {
                            if (responseModel.getMessage().equals("rsp_user_exists")) {
                                MessageDialog.showDialog(activity, activity.getString(R.string.username_is_taken), 1);
                            } else
                                MessageDialog.showDialog(activity, responseModel.getMessage(), 1);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResources().getString(R.string.something_went_wrong));
                builder.setMessage(activity.getString(R.string.con_not_connect_to_server) + " " + t.getMessage());
                // Try again posts the same payload once more; cancelling the dialog abandons the
                // save and leaves the form as it is.
                builder.setPositiveButton(activity.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postToAddUser(payload, activity);
                    }
                });
                builder.setCancelable(true);
                builder.show();

            }
        });
    }

}
