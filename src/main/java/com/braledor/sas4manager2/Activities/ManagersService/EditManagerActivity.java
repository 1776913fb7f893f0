/*
 * Lets the user create a new manager or edit an existing one. Before any tabs are built it runs a
 * chain of network calls: the manager record (edit mode only), then groups, then managers, then
 * sites, each started from the previous call's success. When the chain ends, applyAdapters builds
 * four tab fragments in a ViewPager. The record and the three lists are held in public static
 * fields rather than passed around. Saving checks the record, copies it into ApiUtils.PAYLOAD_MAP,
 * encodes it as JSON, encrypts it with ApiUtils.SECRET and posts it to the add or the update
 * endpoint, chosen by AddOperation. Every request that gets HTTP 401 renews the token and then
 * replays itself.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.braledor.sas4manager2.Adapters.ViewPagerAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditAdvancedManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditBasicManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditLimitsManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditPersonalManagerFragment;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.Managers.GroupsModel;
import com.braledor.sas4manager2.Models.Managers.ManagerModel;
import com.braledor.sas4manager2.Models.Managers.SitesModel;
import com.braledor.sas4manager2.Models.ManagersModels.Datum;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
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

public class EditManagerActivity extends BaseActivity {
    /**
     * Manager id read from the launching intent's "id" extra. It is set only in edit mode, and
     * getManagerDetails passes it to the details request.
     */
    String ID;
    /**
     * Shared record for the screen. Add mode replaces it with a fresh empty model; edit mode
     * replaces it with the fetched response. The save path reads it field by field.
     */
    public static ManagerModel MANAGER_MODEL;

    ViewPager ultraViewPager;
    MaterialButton btn_save;
    TabLayout tabLayout;
    ViewPagerAdapter adapter;

    /**
     * Groups from the groups endpoint. The whole reference is replaced with the response data on
     * each successful load with a body.
     */
    public static List<GroupsModel.Datum> list_groups = new ArrayList<>();

    /**
     * Sites list, rebuilt in place on each successful load. A synthetic "any" entry always comes
     * first, followed by the server's sites.
     */
    public static List<SitesModel.Datum> sites_list = new ArrayList<>();

    /**
     * Managers from the managers endpoint. The reference is replaced on each successful load with
     * a body.
     */
    public static List<Datum> list_managers = new ArrayList<>();
    MatProgressDialog progressDialog;

    Toolbar toolbar;

    /**
     * Static mode flag, set in onCreate from the "new" extra. It decides whether the record is
     * fetched, whether username is validated and sent, and which endpoint receives the save.
     */
    public static boolean AddOperation = false;
    /**
     * Set by the toolbar refresh item. applyAdapters clears it once it has notified an existing
     * adapter.
     */
    boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_edit_manager);
        // Views and the progress dialog must exist before getManagerDetails runs below, because it
        // shows that dialog straight away.
        initComponents();

        if (getIntent().getBooleanExtra("new", false)) {

            AddOperation = true;

            // Add mode starts from an empty record, so the save path can read its getters without
            // a fetch first.
            putImportNewManagerRequiredData();
        } else {
            // Edit mode keeps the id for the details request. PostToSave reads the same extra
            // again from the intent.
            ID = getIntent().getStringExtra("id");
            AddOperation = false;
        }


        // Starts the load chain in both modes. Only the first step differs by mode.
        getManagerDetails(this);


    }

    private void putImportNewManagerRequiredData() {

        MANAGER_MODEL = new ManagerModel();
        // Data is an inner class, so it needs an enclosing ManagerModel instance. A throwaway one
        // is used here, and the result is attached to MANAGER_MODEL.
        ManagerModel.Data data = new ManagerModel().new Data();

        MANAGER_MODEL.setData(data);

    }

    private void initComponents() {
        ultraViewPager = findViewById(R.id.page_viewer);
        btn_save = findViewById(R.id.btn_save);
        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are linked before any adapter exists. Their titles appear once applyAdapters sets
        // the adapter on the pager.
        tabLayout.setupWithViewPager(ultraViewPager);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
        // One dialog is shared by every step of the load chain. Each step dismisses it on its own
        // error paths.
        progressDialog = new MatProgressDialog(EditManagerActivity.this);
        initActions();
    }

    private void initActions() {
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId()==R.id.nav_refresh){
                // This flag makes applyAdapters refresh the existing adapter, if any, instead of
                // building new fragments.
                refresh = true;
                getManagerDetails(EditManagerActivity.this);
            }
            return false;
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCompletedData();
            }
        });

    }

    /**
     * First check run on save, in both modes: a first name is required. An empty password is
     * turned into null, so the update payload sends null rather than an empty string. In add mode
     * dataValid then rejects it, because TextUtils.isEmpty treats null as empty.
     */
    private void checkCompletedData() {


        if (MANAGER_MODEL.getData().getFirstname() == null || MANAGER_MODEL.getData().getFirstname().equals("")) {

            Toast.makeText(this, R.string.enter_first_name, Toast.LENGTH_SHORT).show();


        } else {
            if (MANAGER_MODEL.getData().getPassword() != null && MANAGER_MODEL.getData().getPassword().equals("")){
                MANAGER_MODEL.getData().setPassword(null);
            }
            updateData();

        }


    }

    /**
     * Builds the request body from MANAGER_MODEL. In add mode, dataValid must pass first.
     * PAYLOAD_MAP is a shared static map, so it is cleared to drop keys left over from earlier
     * use.
     */
    private void updateData() {
        if (AddOperation && !dataValid()) {
            return;
        }

        ApiUtils.PAYLOAD_MAP.clear();

        if (AddOperation) {
            // The username is sent only when creating. An update leaves the existing username out
            // of the payload.
            ApiUtils.PAYLOAD_MAP.put("username", MANAGER_MODEL.getData().getUsername());
        }

        ApiUtils.PAYLOAD_MAP.put("enabled", MANAGER_MODEL.getData().getEnabled());
        ApiUtils.PAYLOAD_MAP.put("password", MANAGER_MODEL.getData().getPassword());
        // Filled from the same value as password, so the two always match. Both are null when the
        // password was left blank.
        ApiUtils.PAYLOAD_MAP.put("confirm_password", MANAGER_MODEL.getData().getPassword());
        ApiUtils.PAYLOAD_MAP.put("acl_group_id", MANAGER_MODEL.getData().getAclGroupId());
        ApiUtils.PAYLOAD_MAP.put("parent_id", MANAGER_MODEL.getData().getParentId());
        ApiUtils.PAYLOAD_MAP.put("firstname", MANAGER_MODEL.getData().getFirstname());
        ApiUtils.PAYLOAD_MAP.put("lastname", MANAGER_MODEL.getData().getLastname());
        ApiUtils.PAYLOAD_MAP.put("company", MANAGER_MODEL.getData().getCompany());
        ApiUtils.PAYLOAD_MAP.put("email", MANAGER_MODEL.getData().getEmail());
        ApiUtils.PAYLOAD_MAP.put("phone", MANAGER_MODEL.getData().getPhone());
        ApiUtils.PAYLOAD_MAP.put("city", MANAGER_MODEL.getData().getCity());
        ApiUtils.PAYLOAD_MAP.put("address", MANAGER_MODEL.getData().getAddress());
        ApiUtils.PAYLOAD_MAP.put("notes", MANAGER_MODEL.getData().getNotes());
        ApiUtils.PAYLOAD_MAP.put("subscriber_prefix", MANAGER_MODEL.getData().getSubscriberPrefix());
        ApiUtils.PAYLOAD_MAP.put("subscriber_suffix", MANAGER_MODEL.getData().getSubscriberSuffix());
        ApiUtils.PAYLOAD_MAP.put("max_users", MANAGER_MODEL.getData().getMaxUsers());
        ApiUtils.PAYLOAD_MAP.put("site_id", MANAGER_MODEL.getData().getSiteId());
        ApiUtils.PAYLOAD_MAP.put("debt_limit", MANAGER_MODEL.getData().getDebtLimit());
        ApiUtils.PAYLOAD_MAP.put("discount_rate", MANAGER_MODEL.getData().getDiscountRate());
        ApiUtils.PAYLOAD_MAP.put("mikrotik_addresslist", MANAGER_MODEL.getData().getMikrotikAddresslist());
        ApiUtils.PAYLOAD_MAP.put("requires_2fa", MANAGER_MODEL.getData().getRequires2fa());
        ApiUtils.PAYLOAD_MAP.put("admin_notes", MANAGER_MODEL.getData().getAdminNotes());
        ApiUtils.PAYLOAD_MAP.put("limit_delete", MANAGER_MODEL.getData().getLimitDelete());
        ApiUtils.PAYLOAD_MAP.put("limit_delete_count", MANAGER_MODEL.getData().getLimitDeleteCount());
        ApiUtils.PAYLOAD_MAP.put("limit_profile_change", MANAGER_MODEL.getData().getLimitProfileChange());
        ApiUtils.PAYLOAD_MAP.put("limit_profile_change_count", MANAGER_MODEL.getData().getLimitProfileChangeCount());
        ApiUtils.PAYLOAD_MAP.put("limit_mac_change", MANAGER_MODEL.getData().getLimitMacChange());
        ApiUtils.PAYLOAD_MAP.put("limit_mac_change_count", MANAGER_MODEL.getData().getLimitMacChangeCount());
        ApiUtils.PAYLOAD_MAP.put("limit_rename", MANAGER_MODEL.getData().getLimitRename());
        ApiUtils.PAYLOAD_MAP.put("limit_rename_count", MANAGER_MODEL.getData().getLimitRenameCount());

        // The map is encoded to JSON and then encrypted with ApiUtils.SECRET. The encrypted string
        // is what gets wrapped in PayloadBody and posted.
        String payload = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        payload = CryptoJV.encrypt(payload, ApiUtils.SECRET);

        if (AddOperation) {
            PostToAddManager(payload, this);
        } else {
            PostToSave(payload, this);
        }
    }

    /**
     * Static, and takes the activity as a parameter, so the 401 path and the retry dialog can
     * replay it with the same already-encrypted payload. Each call builds its own progress dialog
     * and Retrofit instance.
     */
    public static void PostToAddManager(String payload, Activity context) {

        final MatProgressDialog progressDialog = new MatProgressDialog(context);
        progressDialog.showDialog();
        progressDialog.setCancelable(false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.add_manager(new PayloadBody(payload),
                "Bearer " + ApiUtils.KEY).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                // HTTP failure is handled before the body is read. A 401 renews the token and
                // re-posts. Any other code shows the code and reason.
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> PostToAddManager(payload, context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                ResponseModel model = response.body();

                if (model != null) {
                    // The body carries its own status field. An HTTP-successful reply with a
                    // status other than 200 goes to the error or message branches. A null body
                    // shows nothing.
                    if (model.getStatus() == 200) {
                        MessageDialog.showDialog(context, context.getString(R.string.manager_created), 2);
                        // Sends the new username back to the caller as the result and finishes the
                        // activity.
                        openManagersListForSpecificManager(context);
                        context.finish();
                    } else if (model.getError() != null) {
                        MessageDialog.showDialog(context, model.getError(), 1);
                    } else {
                        if (model.getMessage() != null) {
                            // Maps this server message key to a localized "username taken" text.
                            // Any other message is shown as received.
                            if (model.getMessage().equals("rsp_user_exists")){
                                MessageDialog.showDialog(context, context.getString(R.string.username_is_taken), 1);
                            }else {
                                MessageDialog.showDialog(context, model.getMessage(), 1);
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                showTryAgainDialog(t);
            }

            // The message adds the throwable's text after the connection error string. Try again
            // re-posts the same payload, and cancelling leaves the screen open.
            private void showTryAgainDialog(Throwable t) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.something_went_wrong));
                builder.setMessage(context.getString(R.string.con_not_connect_to_server) + " " + t.getMessage());
                //Action Perform on Positive Button
                builder.setPositiveButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        PostToAddManager(payload, context);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    /**
     * Add-mode check in a fixed order: username, password, first name, last name. The first empty
     * field shows its toast and stops the check. Example: username "ali" with a blank password
     * returns false with the password toast, even if both names are also blank.
     */
    private boolean dataValid() {
        if (TextUtils.isEmpty(MANAGER_MODEL.getData().getUsername())) {
            Toast.makeText(this, R.string.enter_username, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(MANAGER_MODEL.getData().getPassword())) {
            Toast.makeText(this, R.string.please_enter_password, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(MANAGER_MODEL.getData().getFirstname())) {
            Toast.makeText(this, R.string.please_enter_first_name, Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(MANAGER_MODEL.getData().getLastname())) {
            Toast.makeText(this, R.string.please_enter_last_name, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    /**
     * Same flow as PostToAddManager, but sent to updateManager. The manager id comes from the
     * given activity's "id" intent extra, since this static method cannot reach the ID field.
     * Success shows a message and finishes without setting a result.
     */
    public static void PostToSave(String payload, Activity context) {

        final MatProgressDialog progressDialog = new MatProgressDialog(context);
        progressDialog.showDialog();
        progressDialog.setCancelable(false);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.updateManager(new PayloadBody(payload),
                "Bearer " + ApiUtils.KEY, context.getIntent().getStringExtra("id")).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> PostToSave(payload, context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                ResponseModel model = response.body();

                if (model != null) {
                    if (model.getStatus() == 200) {
                        MessageDialog.showDialog(context, context.getString(R.string.data_saved), 2);
                        context.finish();
                    } else if (model.getError() != null) {
                        MessageDialog.showDialog(context, model.getError(), 1);
                    } else if (model.getMessage() != null) {
                        MessageDialog.showDialog(context, model.getMessage(), 1);
                    } else {
                        // Reached when the body has a non-200 status and neither an error nor a
                        // message.
                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                showTryAgainDialog(t);
            }

            private void showTryAgainDialog(Throwable t) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.something_went_wrong));
                builder.setMessage(context.getString(R.string.con_not_connect_to_server) + " " + t.getMessage());
                //Action Perform on Positive Button
                builder.setPositiveButton(context.getString(R.string.try_again), (dialog, whichButton) -> {
                    PostToSave(payload, context);
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    private void applyAdapters() {

        // Clears the shared payload map once loading finishes, so entries from an earlier request
        // are not kept.
        ApiUtils.PAYLOAD_MAP.clear();

        // On refresh the existing fragments are kept and only told the data changed. Building a
        // new adapter would create a second set of fragments. A refresh after a failed first load
        // has no adapter yet, so it builds one.
        if (refresh && adapter != null){
            adapter.notifyDataSetChanged();
            refresh = false;
            return;
        }

        // Four tabs in a fixed order: basic, personal, advanced, limits. The tab titles come from
        // the string resources given here.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new EditBasicManagerFragment(), getString(R.string.basic));
        adapter.addFragment(new EditPersonalManagerFragment(), getString(R.string.personal));
        adapter.addFragment(new EditAdvancedManagerFragment(), getString(R.string.advanced));
        adapter.addFragment(new EditLimitsManagerFragment(), getString(R.string.limits));


        ultraViewPager.setAdapter(adapter);
        // Keeps every page except the visible one alive. With four tabs the limit is 3, so no
        // fragment is destroyed while swiping. A count of 0 or 1 falls back to 1.
        int limit = (adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);
        ultraViewPager.setOffscreenPageLimit(limit);

    }

    /**
     * Second step of the load chain in edit mode, and the first in add mode. On success it stores
     * the groups and calls getManagers, leaving the progress dialog open. A null body keeps the
     * previous list but still continues the chain.
     */
    private void getGroups(Activity context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(EditManagerActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.get_groups("Bearer " + ApiUtils.KEY).enqueue(new Callback<GroupsModel>() {
            @Override
            public void onResponse(Call<GroupsModel> call, Response<GroupsModel> response) {

                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    if (response.code() == 401) {
                        // The retry re-enters this step only, not the earlier details request.
                        AuthService.renewToken(context, () -> getGroups(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                GroupsModel model = response.body();

                if (model != null) {

                    EditManagerActivity.list_groups = model.getData();

                }
                getManagers(context);
            }

            @Override
            public void onFailure(Call<GroupsModel> call, Throwable t) {
                progressDialog.dismiss();
                // Connection failures offer a retry that restarts from this step.
                Dialog.TRY_AGAIN(context, () -> getGroups(context));
            }
        });
    }

    /**
     * Third step. It dismisses the progress dialog as soon as any response arrives, so the sites
     * step runs with the dialog already closed.
     */
    private void getManagers(Activity context) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(EditManagerActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.get_managers("Bearer " + ApiUtils.KEY).enqueue(new Callback<ManagersModel>() {
            @Override
            public void onResponse(Call<ManagersModel> call, Response<ManagersModel> response) {

                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> getManagers(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                ManagersModel model = response.body();

                if (model != null) {
                    list_managers = model.getData();
                }


                // Continues to sites even when the body was null.
                getSites(context);


            }

            @Override
            public void onFailure(Call<ManagersModel> call, Throwable t) {

                progressDialog.dismiss();
                showTryAgainDialog();

            }

            private void showTryAgainDialog() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getManagers(context);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    /**
     * Last step of the chain. Its success path is the only caller of applyAdapters.
     */
    private void getSites(Activity context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(EditManagerActivity.this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.get_sites("Bearer " + ApiUtils.KEY).enqueue(new Callback<SitesModel>() {
            @Override
            public void onResponse(Call<SitesModel> call, Response<SitesModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> getSites(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }

                SitesModel model = response.body();

                if (model != null) {
                    // The list is cleared only when a body arrives. The "any" entry has a null id
                    // and status 1, so index 0 means no specific site and server sites start at
                    // index 1. Example: two sites from the server give a list of three.
                    sites_list.clear();
                    SitesModel.Datum site = new SitesModel.Datum();
                    site.setId(null);
                    site.setName("any");
                    site.setStatus(1L);
                    sites_list.add(site);
                    sites_list.addAll(model.getData());
                }

                // Runs even when the body was null, so the tabs are built with whatever lists are
                // already held.
                applyAdapters();
            }

            @Override
            public void onFailure(Call<SitesModel> call, Throwable t) {
                progressDialog.dismiss();
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getManagers(context);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });

    }

    /**
     * Entry point of the load chain, also called by refresh and by the retry paths. The dialog is
     * shown before the mode check, so add mode also shows it during the groups and managers steps.
     */
    private void getManagerDetails(Activity context) {
        progressDialog.showDialog(getString(R.string.getting_data));
        progressDialog.setCancelable(false);

        // Add mode has nothing to fetch, so it skips to groups. On refresh this leaves the new
        // record being entered untouched.
        if (AddOperation) {
            getGroups(context);
            return;
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService service = retrofit.create(APIService.class);

        service.get_manager_data("Bearer " + ApiUtils.KEY, ID).enqueue(new Callback<ManagerModel>() {
            @Override
            public void onResponse(Call<ManagerModel> call, Response<ManagerModel> response) {

                if (!response.isSuccessful()) {
                    progressDialog.dismiss();
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> getManagerDetails(context));
                        return;
                    }
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                // Replaces the shared record with the server copy. In edit mode a refresh
                // therefore discards any changes held in MANAGER_MODEL.
                MANAGER_MODEL = response.body();


                // Groups are requested only after the details have arrived.
                getGroups(context);


            }

            @Override
            public void onFailure(Call<ManagerModel> call, Throwable t) {
                progressDialog.dismiss();
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getResources().getString(R.string.something_went_wrong));
                builder.setMessage(getString(R.string.con_not_connect_to_server));
                builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getManagerDetails(context);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        });
    }


    /**
     * Returns the username to the launching activity as the data URI of the result intent, with
     * RESULT_OK. It then finishes the given activity.
     */
    public static void openManagersListForSpecificManager(Activity activity) {
        Intent result = new Intent();
        result.setData(Uri.parse(MANAGER_MODEL.getData().getUsername()));
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }
}
