/*
 * Shows the manager's inbox as a list and lets the user open, inspect views of, or delete a
 * message. Each request fills the static ApiUtils.PAYLOAD_MAP, encodes it to JSON, encrypts it
 * with ApiUtils.DEC_2 and posts it through Retrofit. A successful list response replaces dataList
 * and rebuilds the adapter. A successful delete fetches the list again. Item taps pass a position
 * that indexes dataList, so dataList and the adapter must always describe the same list. On a 401
 * reply, either request renews the token and then re-sends the same payload.
 */
package com.braledor.sas4manager2.Activities.InboxActivities.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.InboxActivities.InboxViewActivity;
import com.braledor.sas4manager2.Activities.InboxActivities.InboxViewsList;
import com.braledor.sas4manager2.Adapters.InboxListAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.ProInboxModels.ListInboxModel;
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

public class MessagesFragment extends Fragment {

    Toolbar toolbar;
    ProgressBar progress_loading;
    RecyclerView recycler_view;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ListInboxModel model;
    View view;
    TextView txt_found;
    /**
     * Starts empty and is replaced, not mutated, by each successful fetch. The click handlers read
     * it by position, so it must be the list the current adapter was built over.
     */
    List<ListInboxModel.Datum> dataList  = new ArrayList<>();

    private void initComponents()
    {
        recycler_view = view.findViewById(R.id.recycler_view);
        progress_loading = view.findViewById(R.id.progress_loading);
        toolbar = view.findViewById(R.id.toolbar);
        txt_found = view.findViewById(R.id.txt_found);

        // The menu must be inflated before the click listener can receive nav_refresh.
        toolbar.inflateMenu(R.menu.refresh_menu);

        initActions();
    }

    private void initActions()
    {
        // Only the refresh item triggers a reload, and false is returned for every item.
        toolbar.setOnMenuItemClickListener(item ->
        {
            if(item.getItemId() == R.id.nav_refresh)
            {
                getInboxList();
            }
            return false;
        });
    }

    public MessagesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        initComponents();
        initActions();
        // The list is fetched on every view creation, so coming back to this fragment reloads it.
        getInboxList();

        return view;
    }

    private void getInboxList()
    {

        // PAYLOAD_MAP is a shared static map. Clearing it first means this request sends only
        // "code" and not a leftover "id" from deleteMessage.
        ApiUtils.PAYLOAD_MAP.clear();

        ApiUtils.PAYLOAD_MAP.put("code", ApiUtils.CODE_MODEL.getCode());

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss",json);
        // The server receives only this encrypted string, wrapped in a PayloadBody, never the
        // plain JSON.
        String payload = CryptoJV.encrypt(json,ApiUtils.DEC_2);
        Log.d("playyyyyyy",payload);

        PostToGetInboxList(payload, getActivity());
    }

    private void PostToGetInboxList(String payload, Activity context)
    {
        // The spinner is shown here and hidden in both onResponse and onFailure, so it cannot stay
        // visible after the call ends.
        progress_loading.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService mAPIService = retrofit.create(APIService.class);

        mAPIService.getInboxList(new PayloadBody(payload)).enqueue(new Callback<ListInboxModel>() {
            @Override
            public void onResponse(Call<ListInboxModel> call, Response<ListInboxModel> response)
            {
                progress_loading.setVisibility(View.GONE);

                if (!response.isSuccessful())
                {
                    if (response.code() == 401)
                    {
                        // After renewal the same encrypted payload is re-posted. The retry runs
                        // this same check, so another 401 renews the token again.
                        AuthService.renewToken(context,() -> PostToGetInboxList(payload,context));
                    }
                    else
                    {
                        MessageDialog.showDialog(context,"Error Number "+response.message(),0);
                    }
                    return;
                }
                model = response.body();


                // The body's own status is checked separately from the HTTP code. A null body or a
                // non-200 status leaves the list and the count unchanged without any message.
                if (model != null && model.getStatus() == 200)
                {

                    // For example, if the server returns 3 items, txt_found shows "3" and the
                    // adapter is rebuilt over those 3 entries.
                    dataList = model.getData();

                    txt_found.setText(String.valueOf(dataList.size()));
                    applyAdapter();

                }
            }

            @Override
            public void onFailure(Call<ListInboxModel> call, Throwable t)
            {

                progress_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new layout manager and adapter are created on every call rather than notifying the old
     * adapter. This way the positions reported by clicks always refer to the current dataList.
     */
    private void applyAdapter()
    {
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recycler_view.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(view.getContext());

        // specify an adapter
        mAdapter = new InboxListAdapter(dataList, new RecyclerViewClickInterface() {
            @Override
            public void RecyclerViewOnItemClick(int position) {
                // The position is handed on unchanged and used as an index into dataList.
                showSelectDialog(position,getActivity());
            }

            @Override
            public void RecyclerViewOnLongItemClick(int position) {

            }
        });

        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);

    }

    private void showSelectDialog(int position,Activity context)
    {
        // The order of these items sets the switch below: 0 views the message, 1 lists its views,
        // 2 deletes it.
        CharSequence[] items = {getString(R.string.view_message),
                getString(R.string.show_views), getString(R.string.delete)};

        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getString(R.string.select_option)).setItems(items, (dialog, which) -> {

            switch (which)
            {
                case 0:
                    // Both target screens receive the message id as the string extra "inbox_id".
                    startActivity(new Intent(context, InboxViewActivity.class)
                            .putExtra("inbox_id",String.valueOf(dataList.get(position).getId())));
                    break;

                case 1:
                    startActivity(new Intent(context, InboxViewsList.class)
                            .putExtra("inbox_id",String.valueOf(dataList.get(position).getId())));
                    break;

                case 2:
                    // Deletion is not sent right away; a confirmation dialog must be accepted
                    // first.
                    requestDelete(position);
                    break;
            }
        });

        builder.create().show();
    }

    private void requestDelete(int position)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.delete);
        builder.setMessage(getString(R.string.do_you_Want_to_delete_this_messege) + getString(R.string.question_mark));
        // Only the positive button deletes. Cancel and tapping outside (the dialog is cancelable)
        // just close it.
        builder.setPositiveButton(R.string.delete,(dialog, which) ->
        {
            deleteMessage(position);
        });

        builder.setNegativeButton(android.R.string.cancel,(dialog, which) ->
        {
            dialog.dismiss();

        });

        builder.create().show();

    }

    private void deleteMessage(int position)
    {
        ApiUtils.PAYLOAD_MAP.clear();
        // The id is put as returned by getId, not converted to a string as in the intent extras.
        ApiUtils.PAYLOAD_MAP.put("id", dataList.get(position).getId());

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss",json);
        String payload = CryptoJV.encrypt(json,ApiUtils.DEC_2);
        Log.d("playyyyyyy",payload);

        postToDeleteMessage(payload,getActivity());

    }

    private void postToDeleteMessage(String payload, Activity context)
    {
        progress_loading.setVisibility(View.VISIBLE);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService mAPIService = retrofit.create(APIService.class);

        mAPIService.deleteInbox(new PayloadBody(payload)).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response)
            {
                progress_loading.setVisibility(View.GONE);

                if (!response.isSuccessful())
                {
                    if (response.code() == 401)
                    {
                        // The retry re-sends the same encrypted id, so it deletes the same message
                        // after the token is renewed.
                        AuthService.renewToken(context,() -> postToDeleteMessage(payload,context));
                    }
                    else
                    {
                        MessageDialog.showDialog(context,"Error Number "+response.message(),0);
                    }
                    return;
                }
                // The user may have left the screen meanwhile; getString needs the host.
                if (!isAdded()) return;

                ResponseModel model = response.body();

                if (model != null)
                {
                    if (model.getStatus() == 200)
                    {
                        // On success, both a dialog and a toast confirm the deletion. The list is
                        // then re-fetched so the removed row and the count update.
                        MessageDialog.showDialog(context,getString(R.string.message_deleted),2);
                        Toast.makeText(context, getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();

                        getInboxList();
                    }
                    else
                    {
                        // The HTTP call succeeded but the body's status was not 200, so the text
                        // comes from the HTTP response message.
                        MessageDialog.showDialog(context,"error : " + response.message(),1);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t)
            {
                // A transport failure only hides the spinner. The user gets no message and the
                // list is left unchanged.
                progress_loading.setVisibility(View.GONE);
            }
        });
    }
}
