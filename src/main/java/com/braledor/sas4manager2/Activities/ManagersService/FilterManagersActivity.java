/*
 * Lets the user pick a parent manager and choose whether to include sub-managers, as a filter for
 * the managers list. Choices are written straight into static fields of ManagersListActivity as
 * soon as they change, so those fields act as the shared filter state and no extras are returned.
 * onCreate finds the views, attaches listeners, then fetches all managers through Retrofit to fill
 * the spinner. Spinner index 0 is an "any" entry, so spinner index i maps to list_managers[i-1].
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ManagersModels.Datum;
import com.braledor.sas4manager2.Models.ManagersModels.ManagersModel;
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

public class FilterManagersActivity extends BaseActivity {
    MaterialSpinner spinner_parent;
    SwitchMaterial switch_sub_users;
    /**
     * list_managers holds the fetched manager records; listManagers holds the spinner labels,
     * offset by one because of the leading "any" label.
     */
    List<Datum> list_managers=new ArrayList<>();
    List<String> listManagers=new ArrayList<>();
    Button btn_filter;
    ScrollView scroll_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,true);
        setContentView(R.layout.activity_filter_managers);
        initComponents();
        initActions();
        // Listeners are attached before startOperations, so the saved switch state restored there
        // passes through the listener and writes the same value back.
        startOperations();
    }


    private void startOperations(){
        getManagers();
        // Restores the switch from the shared flag, so reopening the screen shows the earlier
        // choice.
        switch_sub_users.setChecked(ManagersListActivity.sub_managers);

    }
    private void initActions(){
        spinner_parent.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            // The "any" entry is stored as parent_id -1, which addManagersToSpinner checks before
            // restoring a selection.
            if(position==0){
                ManagersListActivity.parent_id=-1;
            }else{
                // Example: spinner position 3 selects list_managers[2]; the spinner position
                // itself is kept in parent_index so a later visit can reselect the same row.
                ManagersListActivity.parent_id=list_managers.get(position-1).getId();
                ManagersListActivity.parent_index=position;
            }
        });
        switch_sub_users.setOnCheckedChangeListener((buttonView, isChecked) -> ManagersListActivity.sub_managers=isChecked);

        btn_filter.setOnClickListener(view -> {
            // Only RESULT_OK is returned; the filter values already live in the static fields.
            setResult(RESULT_OK);
            finish();
        });
        spinner_parent.setOnClickListener(view -> {
            // Posting defers the scroll until the current UI pass is done, so the view scrolls to
            // the bottom where the spinner's list opens.
            scroll_view.post(new Runnable() {
                @Override
                public void run() {
                    scroll_view.fullScroll(View.FOCUS_DOWN);
                }
            });
        });
    }
    private void initComponents(){
        spinner_parent=findViewById(R.id.spinner_parent);
        btn_filter=findViewById(R.id.btn_filter);
        switch_sub_users=findViewById(R.id.switch_sub_users);
        scroll_view=findViewById(R.id.scroll_view);
    }
    private void getManagers(){
        // Builds a Retrofit client on each call, reusing the shared OkHttp client and sending
        // ApiUtils.KEY as a bearer token.
        new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this)).addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build().create(APIService.class)
                .get_managers("Bearer " + ApiUtils.KEY)
                .enqueue(new Callback<ManagersModel>() {
                    @Override
                    public void onResponse(Call<ManagersModel> call, Response<ManagersModel> response) {
                        if(response.isSuccessful()){
                            ManagersModel managersModel=response.body();
                            // A successful response with a null body leaves the spinner empty.
                            if(managersModel!=null){
                                list_managers=managersModel.getData();
                                addManagersToSpinner();
                            }
                        }
                        else {
                            if(response.code()==401){
                                // On 401 the token is renewed and the whole fetch runs again from
                                // the callback.
                                AuthService.renewToken(FilterManagersActivity.this, () -> getManagers());
                            }
                            else{
                                MessageDialog.showDialog(FilterManagersActivity.this,"Error Number "+response.code()+" "+response.message(),0);
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<ManagersModel> call, Throwable t) {
                        // Network or parsing failures offer a dialog that repeats the fetch.
                        Dialog.TRY_AGAIN(FilterManagersActivity.this, () -> getManagers());
                    }
                });
    }
    private void addManagersToSpinner(){
        // Clearing first keeps a repeated fetch from appending the same names twice.
        listManagers.clear();
        listManagers.add(getString(R.string.any));
        for(Datum managers:list_managers){
            listManagers.add(managers.getUsername());
        }
        spinner_parent.setItems(listManagers);
        // The saved index is matched against the rebuilt list by position, with the "any" label
        // again at index 0.
        if(ManagersListActivity.parent_id!=-1){
            spinner_parent.setSelectedIndex(ManagersListActivity.parent_index);
        }
    }
}
