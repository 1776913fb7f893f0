/*
 * Edits the user-list filter kept in static fields of UsersListActivity: status, connection,
 * parent, group, profile and whether sub users are included. onCreate looks up the views and
 * registers listeners. It then starts three independent network loads for profiles, managers and
 * groups, and fills the fixed status and connection lists. Each loaded list fills its spinner when
 * its response arrives, in no set order. Every selection is written straight into the static
 * fields, with "-1" meaning any, and each spinner restores its earlier choice from those fields.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.GroupsFilterListModel;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
import com.braledor.sas4manager2.Models.Profiles.Datum;
import com.braledor.sas4manager2.Models.Profiles.ProfilesModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.FilterService;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityUsersFilter extends BaseActivity {
    /**
     * Position 0 of each spinner is the "any" entry, so a position in a loaded spinner is one more
     * than the index of the matching item in its data list.
     */
    MaterialSpinner spinner_status, spinner_connection, spinner_profile, spinner_parent, spinner_group;Button btn_filter;
    ScrollView scroll_view;
    Switch switch_sub_users;
    /**
     * The raw API data is kept so that a selected position can be mapped back to an id; the String
     * lists hold only the labels that are shown.
     */
    List<Datum> list_profiles = new ArrayList<>();
    List<GroupsFilterListModel.Datum> list_groups = new ArrayList<>();
    List<com.braledor.sas4manager2.Models.ManagersModels.Datum> list_managers = new ArrayList<>();
    List<String> listManagers = new ArrayList<>();
    List<String> listProfiles = new ArrayList<>();
    List<String> listGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, true);
        setContentView(R.layout.activity_users_filter);

        initComponents();
        initActions();
        startOperations();
    }

    private void startOperations() {
        getProfiles();
        getManagers();
        FilterService.getGroups(this, response -> {
            list_groups = ((GroupsFilterListModel) response).getData();
            addGroupsToSpinner();
        });
        // The status and connection items are built locally, so they are filled at once while the
        // three network loads are still pending.
        addOtherSpinnerItems();

        // Any value other than "false" checks the switch. This runs after initActions, so
        // setChecked may fire the listener, which only writes back the value the switch now shows.
        if (UsersListActivity.sub_users.equals("false")) {
            switch_sub_users.setChecked(false);
        } else {
            switch_sub_users.setChecked(true);
        }
    }

    private void addOtherSpinnerItems() {
        String[] arrayStatus = {getString(R.string.any), getString(R.string.active), getString(R.string.expired),
                getString(R.string.disabled), getString(R.string.expire_soon), getString(R.string.expire_today), getString(R.string.group)};
        spinner_status.setItems(arrayStatus);
        // The stored status is used directly as a spinner index, so it must be "-1" or a position
        // in arrayStatus. For example, "2" selects expired, because the array order is any,
        // active, expired, disabled, expire soon, expire today, group.
        if (!UsersListActivity.status.equals("-1"))
            spinner_status.setSelectedIndex(Integer.parseInt(UsersListActivity.status));

        String[] arrayConnection = {getString(R.string.any), getString(R.string.offline), getString(R.string.online)};
        spinner_connection.setItems(arrayConnection);
        if (!UsersListActivity.connection.equals("-1"))
            spinner_connection.setSelectedIndex(Integer.parseInt(UsersListActivity.connection));
    }

    private void initActions() {
        spinner_status.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            // The stored status is the spinner position as a string, the reverse of the mapping in
            // addOtherSpinnerItems.
            if (position == 0)
                UsersListActivity.status = "-1";
            else
                UsersListActivity.status = String.valueOf(position);
        });

        spinner_connection.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            if (position == 0)
                UsersListActivity.connection = "-1";
            else
                UsersListActivity.connection = String.valueOf(position);
        });

        spinner_parent.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            // Choosing "any" resets only the id; the stored index is kept but ignored while the id
            // is "-1".
            if (position == 0)
                UsersListActivity.parent_id = "-1";
            else {
                // The position is shifted by one for the "any" entry, so position 3 picks
                // list_managers.get(2). The position is saved as well, so addManagersToSpinner can
                // select it again next time.
                UsersListActivity.parent_id = String.valueOf(list_managers.get(position - 1).getId());
                UsersListActivity.parent_index = position;
            }
        });

        spinner_group.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            if (position == 0)
                UsersListActivity.group_id = "-1";
            else {
                UsersListActivity.group_id = String.valueOf(list_groups.get(position - 1).getId());
                UsersListActivity.group_index = position;
            }
        });

        spinner_profile.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            if (position == 0)
                UsersListActivity.profile_id = "-1";
            else {
                UsersListActivity.profile_id = String.valueOf(list_profiles.get(position - 1).getId());
                UsersListActivity.profile_index = position;
            }
        });

        switch_sub_users.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Stored as the strings "true" and "false", which startOperations reads back.
            if (isChecked)
                UsersListActivity.sub_users = "true";
            else
                UsersListActivity.sub_users = "false";

        });


        btn_filter.setOnClickListener(v -> {
            // The chosen values are already in UsersListActivity's static fields, so the result
            // carries no data.
            setResult(RESULT_OK);
            finish();
        });

        // Opening the parent spinner scrolls to the bottom; post queues the scroll so it runs
        // after the click has been handled.
        spinner_parent.setOnClickListener(v -> scroll_view.post(() -> scroll_view.fullScroll(View.FOCUS_DOWN)));
    }

    private void initComponents() {
        spinner_connection = findViewById(R.id.spinner_connection);
        spinner_status = findViewById(R.id.spinner_status);
        spinner_profile = findViewById(R.id.spinner_profile);
        spinner_parent = findViewById(R.id.spinner_parent);
        btn_filter = findViewById(R.id.btn_filter);
        switch_sub_users = findViewById(R.id.switch_sub_users);
        scroll_view = findViewById(R.id.scroll_view);
        spinner_group = findViewById(R.id.spinner_group);
    }

    private void getManagers() {
        // A new Retrofit client is built on each call, using the base URL from ApiUtils and the
        // shared OkHttp client from APIService.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient).build();
        APIService apiService = retrofit.create(APIService.class);
        // The header is rebuilt from ApiUtils.KEY on every call, including the retry after a token
        // renewal.
        Call<ManagersModel> call = apiService.get_managers("Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<ManagersModel>() {
            @Override
            public void onResponse(Call<ManagersModel> call, Response<ManagersModel> response) {
                if (!response.isSuccessful()) {
                    // A 401 starts a token renewal whose callback repeats the whole request; the
                    // return keeps the error dialog from showing as well.
                    if (response.code() == 401) {
                        AuthService.renewToken(ActivityUsersFilter.this, () -> {
                            getManagers();
                        });
                        return;
                    }
                    // Any other HTTP error shows its code and message, and the spinner keeps
                    // whatever items it already had.
                    MessageDialog.showDialog(ActivityUsersFilter.this, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                ManagersModel managersModel = response.body();
                // A null body leaves the spinner unfilled, unlike getProfiles, which fills its
                // spinner even then.
                if (managersModel != null) {
                    list_managers = managersModel.getData();
                    addManagersToSpinner();
                }
            }

            @Override
            public void onFailure(Call<ManagersModel> call, Throwable t) {
                // A network failure offers a retry that repeats the same call.
                Dialog.TRY_AGAIN(ActivityUsersFilter.this, () -> {
                    getManagers();
                });
            }
        });
    }

    private void addManagersToSpinner() {
        // Clearing first keeps repeated loads, such as retries, from adding duplicate labels.
        listManagers.clear();
        listManagers.add(getString(R.string.any));
        for (com.braledor.sas4manager2.Models.ManagersModels.Datum datum : list_managers) {
            listManagers.add(datum.getUsername());
        }
        spinner_parent.setItems(listManagers);
        // Restores the selection only when a parent is stored; parent_index is a spinner position
        // that already includes the "any" offset.
        if (!UsersListActivity.parent_id.equals("-1"))
            spinner_parent.setSelectedIndex(UsersListActivity.parent_index);
    }

    private void addGroupsToSpinner() {
        listGroups.clear();
        listGroups.add(getString(R.string.any));
        for (GroupsFilterListModel.Datum datum : list_groups) {
            listGroups.add(datum.getName());
        }
        spinner_group.setItems(listGroups);
        // Uses the same restore rule as managers, with group_index.
        if (!UsersListActivity.group_id.equals("-1"))
            spinner_group.setSelectedIndex(UsersListActivity.group_index);
    }

    private void getProfiles() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create()).client(APIService.okHttpClient).build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ProfilesModel> call = apiService.getProfiles("Bearer " + ApiUtils.KEY, "0");
        call.enqueue(new Callback<ProfilesModel>() {
            @Override
            public void onResponse(Call<ProfilesModel> call, Response<ProfilesModel> response) {
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(ActivityUsersFilter.this, () -> {
                            getProfiles();
                        });
                        return;
                    }
                    MessageDialog.showDialog(ActivityUsersFilter.this, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                ProfilesModel profilesModel = response.body();
                if (profilesModel != null) {
                    // If the body is null, list_profiles keeps its earlier contents, which start
                    // out empty, so the spinner still shows at least "any".
                    list_profiles = profilesModel.getData();
                }
                addProfilesToSpinner();
            }

            @Override
            public void onFailure(Call<ProfilesModel> call, Throwable t) {
                Dialog.TRY_AGAIN(ActivityUsersFilter.this, () -> {
                    getProfiles();
                });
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
        // profile_index is the position saved by the profile listener, so the restored selection
        // matches the earlier choice only if the profiles come back in the same order.
        if (!UsersListActivity.profile_id.equals("-1"))
            spinner_profile.setSelectedIndex(UsersListActivity.profile_index);
    }
}
