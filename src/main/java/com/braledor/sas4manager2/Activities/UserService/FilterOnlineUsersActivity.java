/*
 * Edits the online-users filter, which lives in static fields of OnlineListActivity, and finishes
 * with RESULT_OK so that screen can apply it again. On open, each control is restored from those
 * statics, and every selection writes back to them at once, with -1 meaning no filter; leaving the
 * screen without pressing the button still keeps the changes. Status and connection options are
 * fixed, while the profile and manager lists are fetched from the server in two separate requests.
 * The lists from the server get a leading "Any" item, so spinner position p maps to list index p -
 * 1.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
import com.braledor.sas4manager2.Models.Profiles.Datum;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FilterOnlineUsersActivity extends BaseActivity {
    Button btn_filter;
    MaterialSpinner spinner_status, spinner_connection, spinner_parent, spinner_profile, spinner_connection_profile;
    Switch switch_sub_users;
    /**
     * Feeds both spinner_profile and spinner_connection_profile, so one fetch fills both spinners.
     */
    List<Datum> list_profiles = new ArrayList<>();
    /**
     * Written with the full name because the profiles Datum type is imported under the same simple
     * name.
     */
    List<com.braledor.sas4manager2.Models.ManagersModels.Datum> list_managers = new ArrayList<>();
    List<String> listManagers = new ArrayList<>();
    List<String> listProfiles = new ArrayList<>();
    ScrollView scroll_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(FilterOnlineUsersActivity.this, true);
        setContentView(R.layout.activity_filter_online_users);
        initComponents();
        initActions();
        startOperations();
    }

    private void startOperations() {
        getProfiles();
        getManagers();
        // The fixed spinners are filled at once, while the two requests started above are still in
        // flight.
        addOtherSpinnerItems();
        // The switch mirrors OnlineListActivity.sub_users. Its listener is already attached, so
        // setChecked writes the same value back.
        if (!OnlineListActivity.sub_users) switch_sub_users.setChecked(false);
        else switch_sub_users.setChecked(true);

    }

    private void addOtherSpinnerItems() {
        String[] status = {getString(R.string.any), getString(R.string.active), getString(R.string.expired), getString(R.string.disabled)};
        spinner_status.setItems(status);
        // Status is stored as the raw spinner position, so it works directly as the index when
        // restoring; for example, Expired is position 2 and is stored as 2.
        if (OnlineListActivity.status != -1) {
            spinner_status.setSelectedIndex(OnlineListActivity.status);
        }
        String[] connection = {getString(R.string.any), getString(R.string.fup), getString(R.string.non_fup)};
        spinner_connection.setItems(connection);
        if (OnlineListActivity.connection != -1) {
            spinner_connection.setSelectedIndex(OnlineListActivity.connection);
        }
    }

    private void initActions() {
        spinner_status.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Position 0 is "Any" and is stored as -1 rather than 0; that sentinel is what the
                // restore checks test for.
                if (position == 0) OnlineListActivity.status = -1;
                else OnlineListActivity.status = position;
            }
        });
        spinner_connection.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position == 0) OnlineListActivity.connection = -1;
                else OnlineListActivity.connection = position;
            }
        });
        spinner_parent.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Because "Any" occupies position 0, a manager at position 3 is
                // list_managers.get(2). The index is saved beside the id so the spinner can be
                // restored without searching the list. Choosing "Any" resets only parent_id, and
                // restoring checks parent_id before it uses the index.
                if (position == 0)
                    OnlineListActivity.parent_id = -1;
                else {
                    OnlineListActivity.parent_id = list_managers.get(position - 1).getId();
                    OnlineListActivity.parent_index = position;
                }
            }
        });
        spinner_profile.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                if (position == 0) OnlineListActivity.profile_id = -1;
                else {
                    // Same mapping as the parent spinner: position minus one gives the profile,
                    // and the position itself is kept for restoring.
                    OnlineListActivity.profile_id = list_profiles.get(position - 1).getId();
                    OnlineListActivity.profile_index = position;
                }
            }
        });
        spinner_connection_profile.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // Uses the same profile list as spinner_profile but a separate id and index pair,
                // so the two profile filters are independent.
                if (position == 0) OnlineListActivity.active_profile_id = -1;
                else {
                    OnlineListActivity.active_profile_id = list_profiles.get(position - 1).getId();
                    OnlineListActivity.active_profile_index = position;
                }
            }
        });
        switch_sub_users.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) OnlineListActivity.sub_users = true;
                else OnlineListActivity.sub_users = false;
            }
        });
        btn_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selections are already in the statics, so the button only signals the caller
                // and closes.
                setResult(RESULT_OK);
                finish();
            }
        });
        spinner_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting defers the scroll until pending layout has run, then moves the view to
                // the bottom of the form.
                scroll_view.post(new Runnable() {
                    @Override
                    public void run() {
                        scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    private void initComponents() {
        spinner_connection = findViewById(R.id.spinner_connection); // 0 Any 1 FUP 2 non fup
        spinner_status = findViewById(R.id.spinner_status); // 0 Any 1 Active 2 Expired 3 Disabled
        spinner_profile = findViewById(R.id.spinner_profile); // index of profileID
        spinner_parent = findViewById(R.id.spinner_parent); // index of parent
        btn_filter = findViewById(R.id.btn_filter);// filter
        switch_sub_users = findViewById(R.id.switch_sub_users); //switch for sub_users
        scroll_view = findViewById(R.id.scroll_view); // scroll to collect all items
        spinner_connection_profile = findViewById(R.id.spinner_connection_profile);// to filter the online list
    }

    /**
     * Unlike getProfiles in FastAddUser, this shows no progress dialog; a 401 renews the token and
     * calls this method again, and a network failure offers a retry.
     */
    private void getManagers() {
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
        Call<ManagersModel> call = service.get_managers("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ManagersModel>() {
            @Override
            public void onResponse(Call<ManagersModel> call, Response<ManagersModel> response) {
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(FilterOnlineUsersActivity.this, () -> getManagers());
                    } else
                        MessageDialog.showDialog(FilterOnlineUsersActivity.this, "Error Number " + response.code() + " " + response.message(), 0);

                } else {
                    ManagersModel managersModel = response.body();
                    if (managersModel != null) {
                        // A null body leaves the parent spinner without items.
                        list_managers = managersModel.getData();
                        addManagersToSpinner();
                    }

                }
            }

            @Override
            public void onFailure(Call<ManagersModel> call, Throwable t) {
                Dialog.TRY_AGAIN(FilterOnlineUsersActivity.this, () -> getManagers());

            }
        });
    }

    private void addManagersToSpinner() {
        listManagers.clear();
        listManagers.add(getString(R.string.any));
        for (com.braledor.sas4manager2.Models.ManagersModels.Datum datum : list_managers) {
            listManagers.add(datum.getUsername());
        }
        spinner_parent.setItems(listManagers);
        // The saved index is applied only when a parent is actually set; otherwise the spinner
        // stays on its default "Any" item.
        if (OnlineListActivity.parent_id != -1) {
            spinner_parent.setSelectedIndex(OnlineListActivity.parent_index);
        }
    }

    private void getProfiles() {
        APIService service = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
        Call<ProfilesModel> call = service.getProfiles("Bearer " + ApiUtils.KEY, "0");
        call.enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(Call<ProfilesModel> call, Response<ProfilesModel> response) {
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(FilterOnlineUsersActivity.this, () -> getProfiles());
                    } else
                        MessageDialog.showDialog(FilterOnlineUsersActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    ProfilesModel profilesModel = response.body();
                    if (profilesModel != null) {
                        list_profiles = profilesModel.getData();
                    }
                    // Runs even when the body is null, so both profile spinners still receive at
                    // least the "Any" item, followed by the current list.
                    addProfilesToSpinner();
                }
            }

            @Override
            public void onFailure(Call<ProfilesModel> call, Throwable t) {
                Dialog.TRY_AGAIN(FilterOnlineUsersActivity.this, () -> getProfiles());
            }
        });
    }

    private void addProfilesToSpinner() {
        listProfiles.clear();
        listProfiles.add(getString(R.string.any));
        for (Datum datum : list_profiles) {
            listProfiles.add(datum.getName());
        }
        spinner_profile.setItems(listProfiles);
        // Each profile spinner restores its own saved position, and only when its matching id is
        // not -1.
        if (OnlineListActivity.profile_id != -1) {
            spinner_profile.setSelectedIndex(OnlineListActivity.profile_index);
        }
        spinner_connection_profile.setItems(listProfiles);
        if (OnlineListActivity.active_profile_id != -1) {
            spinner_connection_profile.setSelectedIndex(OnlineListActivity.active_profile_index);
        }
    }
}
