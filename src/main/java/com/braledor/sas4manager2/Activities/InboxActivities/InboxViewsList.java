/*
 * Shows the list of views recorded for one inbox entry, identified by the "inbox_id" intent extra.
 * getInbox builds a request in the shared ApiUtils.PAYLOAD_MAP, turns it into JSON, passes it
 * through CryptoJV.encrypt and hands the result to postToGetInbox, which posts it with Retrofit.
 * On a successful reply the views replace dataList, their count goes to txt_found and applyAdapter
 * rebuilds the RecyclerView. initComponents must run before getInbox because the network callback
 * touches progress_loading, txt_found and recycler_view. Tapping a row opens UserActivity for that
 * row's user.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.Adapters.InboxViewsListAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ProInboxModels.InboxModel;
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

public class InboxViewsList extends BaseActivity implements RecyclerViewClickInterface {

    //recyclerView
    RecyclerView recycler_view;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Holds the rows the adapter shows and is replaced wholesale by each successful fetch; row
     * clicks index into it, so it must stay the same list the current adapter received.
     */
    List<InboxModel.Data.View> dataList = new ArrayList<>();
    ProgressBar progress_loading;
    InboxModel model;
    TextView txt_found;
    Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_inbox_views_list);
        initComponents();
        initActions();
        getInbox();
    }

    private void getInbox() {
        // The payload map is shared static state, so it is cleared first; otherwise keys left by
        // an earlier request would be sent along with inbox_id.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("inbox_id", getIntent().getStringExtra("inbox_id"));
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);

        String payload = CryptoJV.encrypt(json, ApiUtils.DEC_2);
        Log.d("playyyyyyy", payload);

        postToGetInbox(payload, this);
    }

    private void postToGetInbox(final String payload, final Activity context) {

        // The spinner is shown here and hidden at the start of both callbacks, so it is gone once
        // any request ends.
        progress_loading.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService retrofitAPIs = retrofit.create(APIService.class);

        //make retrofit call to get response
        Call<InboxModel> call = retrofitAPIs.getInbox(new PayloadBody(payload));

        //enqueue network call
        call.enqueue(new Callback<InboxModel>() {
            @Override
            public void onResponse(Call<InboxModel> call, final Response<InboxModel> response) {
                progress_loading.setVisibility(View.GONE);
                // A 401 renews the token and then reposts the same encrypted payload through this
                // method; any other HTTP error shows the status message in a dialog.
                if (!response.isSuccessful())
                    if (response.code() == 401)
                        AuthService.renewToken(context, () -> postToGetInbox(payload, context));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                else {
                    model = response.body();
                    // A null body or a status other than 200 is ignored silently, leaving the
                    // previous list and count on screen.
                    if (model != null && model.getStatus() == 200) {

                        dataList = model.getData().getViews();
                        txt_found.setText(String.valueOf(dataList.size()));
                        applyAdapter();

                    }
                }
            }


            @Override
            public void onFailure(Call<InboxModel> call, Throwable throwable) {

                progress_loading.setVisibility(View.GONE);
                MessageDialog.showDialog(context, "Error " + throwable.getMessage(), 1);
            }
        });

    }

    private void applyAdapter() {

        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new InboxViewsListAdapter(dataList, this);
        // Stable IDs must be enabled before setAdapter, because an adapter refuses the change once
        // observers are registered; a fresh adapter is built on every fetch, so this order holds.
        mAdapter.setHasStableIds(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void initActions() {

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Refresh reruns the full request; returning false leaves the click unconsumed.
                if (item.getItemId() == R.id.nav_refresh) {

                    getInbox();
                }
                return false;
            }
        });


    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        txt_found = findViewById(R.id.txt_found);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.refresh_menu);
    }

    @Override
    public void RecyclerViewOnItemClick(int pos) {

        Intent intent = new Intent(this, UserActivity.class);
        // The position indexes dataList, the list passed to the adapter, and the user id is sent
        // as a string under "id".
        intent.putExtra("id", String.valueOf(dataList.get(pos).getUserId()));
        startActivity(intent);

    }

    @Override
    public void RecyclerViewOnLongItemClick(int pos) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, for example after coming back from
        // UserActivity.
        getInbox();
    }
}
