/*
 * Loads a list of inbox messages from the server's action-on-user list, shows them in a
 * RecyclerView with a count, and lets the user open a message, open its views list or delete it.
 * Every request follows the same path: fields go into the shared static PAYLOAD_MAP, which is
 * encoded to JSON, encrypted with DEC_2 and posted through a newly built Retrofit client. When the
 * server answers 401, the same encrypted body is resent through renewToken's callback. A
 * successful list load replaces dataList and rebuilds the adapter. A successful delete triggers a
 * fresh list load, so later row positions index the reloaded list.
 */
package com.braledor.sas4manager2.Activities.InboxActivities.Fragments;

import static com.braledor.sas4manager2.Services.Api.AuthService.renewToken;
import static com.braledor.sas4manager2.Services.ApiUtils.CODE_MODEL;
import static com.braledor.sas4manager2.Services.ApiUtils.DEC_2;
import static com.braledor.sas4manager2.Services.ApiUtils.HOST_URL;
import static com.braledor.sas4manager2.Services.ApiUtils.PAYLOAD_MAP;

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

public class ActionOnUserFragment extends Fragment {

    RecyclerView recycler_view;
    ProgressBar progress_loading;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    View view;
    Toolbar toolbar;
    /**
     * Starts empty so the list exists before the first response arrives; a successful load
     * replaces this reference with the server's list rather than filling it.
     */
    List<ListInboxModel.Datum> dataList = new ArrayList<>();
    /**
     * Holds the last list response body and is written only by the list callback.
     */
    ListInboxModel model;
    TextView txt_found;

    public ActionOnUserFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_action_on_user, container, false);

        // initComponents must run first, because the listener and the list request use the
        // toolbar, progress bar and count view it looks up.
        initComponents();
        initActions();
        getInboxList();
        return view;
    }

    private void initComponents() {
        recycler_view = view.findViewById(R.id.recycler_view);
        progress_loading = view.findViewById(R.id.progress_loading);
        toolbar = view.findViewById(R.id.toolbar);
        txt_found = view.findViewById(R.id.txt_found);
        // Adds the refresh item that the menu listener below reacts to.
        toolbar.inflateMenu(R.menu.refresh_menu);
        initActions();
    }

    private void initActions() {
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                getInboxList();
            }
            // Returning false leaves the click unmarked as handled; the reload has already been
            // started at this point.
            return false;
        });
    }

    private void getInboxList() {
        // PAYLOAD_MAP is shared and static, so it is cleared first; otherwise a key left by
        // another request, such as the delete's "id", would be sent along with "code".
        PAYLOAD_MAP.clear();
        PAYLOAD_MAP.put("code", CODE_MODEL.getCode());
        String json = new JsonEncoder(PAYLOAD_MAP).getJson();

        // The request body carries this encrypted string, not the JSON, and the 401 retry reuses
        // the same string rather than encoding again.
        String cryptStr = CryptoJV.encrypt(json, DEC_2);
        Log.d("playyyyyyy",cryptStr);

        PostToGetInboxList(cryptStr, getActivity());
    }

    private void PostToGetInboxList(String postString, Activity activity) {
        progress_loading.setVisibility(View.VISIBLE);
        // A new Retrofit instance is built on every call, but each one uses the shared
        // APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ListInboxModel> call = apiService.getActionOnUserInboxList(new PayloadBody(postString));
        call.enqueue(new Callback<ListInboxModel>() {
            @Override
            public void onResponse(Call<ListInboxModel> call, Response<ListInboxModel> response) {
                // The spinner is hidden for every response, including 401; the retry's own call
                // shows it again.
                progress_loading.setVisibility(View.GONE);

                if (!response.isSuccessful()) {
                    // On 401, renewToken is handed a callback that posts the same payload again,
                    // so the list can load without the user pressing refresh.
                    if (response.code() == 401) {
                        renewToken(
                                activity,
                                () -> PostToGetInboxList(postString, activity)
                        );
                    } else {
                        // response.message() is the HTTP reason text, not the numeric status code.
                        MessageDialog.showDialog(activity, "Error Number " + response.message(), 0);
                    }
                } else {
                    model = response.body();
                    // A null body or a status other than 200 leaves the old list, count and
                    // adapter on screen and shows nothing.
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            dataList = model.getData();
                            // Example: a status-200 response holding 3 items sets the count to "3"
                            // before the adapter shows three rows.
                            txt_found.setText(String.valueOf(dataList.size()));
                            applyAdapter();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ListInboxModel> call, Throwable t) {
                // A network failure only hides the spinner; the list keeps whatever it showed
                // before.
                progress_loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs after each successful load and builds a fresh layout manager and adapter around the
     * current dataList instead of updating the old adapter.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mAdapter = new InboxListAdapter(dataList, new RecyclerViewClickInterface() {
            @Override
            public void RecyclerViewOnItemClick(int position) {
                // The adapter position indexes dataList, the list the adapter was built from.
                showSelectDialog(position, getActivity());
            }

            @Override
            public void RecyclerViewOnLongItemClick(int position) {

            }
        });
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void showSelectDialog(int position, Activity activity) {
        // The order of these labels must match the switch below: index 0 opens the message, 1
        // opens InboxViewsList and 2 asks before deleting.
        final CharSequence[] items = new CharSequence[]{
                getString(R.string.view_message),
                getString(R.string.show_views),
                getString(R.string.delete)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getString(R.string.select_option));
        builder.setItems(items, (dialog, item) -> {
            switch (item) {
                case 0:
                    // dataList is read when an option is picked, so a reload that finishes in
                    // between makes position refer to the new list.
                    startActivity(new Intent(activity, InboxViewActivity.class).putExtra("inbox_id", String.valueOf(dataList.get(position).getId())));              break;
                case 1:
                    startActivity(new Intent(activity, InboxViewsList.class).putExtra("inbox_id", String.valueOf(dataList.get(position).getId())));
                    break;
                case 2:
                    requestDelete(position);
                    break;
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation. Only the positive button starts the delete; cancel or a tap outside
     * the dialog just closes it.
     */
    private void requestDelete(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setCancelable(true);
        builder.setTitle(R.string.delete);
        builder.setMessage(getString(R.string.do_you_Want_to_delete_this_messege)+getString(R.string.question_mark));
        builder.setPositiveButton(R.string.delete, (dialogInterface, i2) -> deleteMessage(position));
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i2) -> dialogInterface.dismiss());
        builder.create().show();
    }

    private void deleteMessage(int position) {
        PAYLOAD_MAP.clear();
        // Because the map was cleared first, the delete body carries only the message id, without
        // the "code" used by the list request.
        PAYLOAD_MAP.put("id", dataList.get(position).getId());
        String json = new JsonEncoder(PAYLOAD_MAP).getJson();
        Log.d("jsssssss",json);

        String cryptStr = CryptoJV.encrypt(json, DEC_2);
        Log.d("playyyyyyy",cryptStr);

        postToDeleteMessage(cryptStr, getActivity());
    }

    /**
     * Follows the same flow as the list request, except that it posts to the delete endpoint and
     * reads a ResponseModel.
     */
    private void postToDeleteMessage(String postString, Activity activity) {
        progress_loading.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();
        APIService apiService = retrofit.create(APIService.class);
        Call<ResponseModel> call = apiService.deleteInbox(new PayloadBody(postString));
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progress_loading.setVisibility(View.GONE);

                if (!response.isSuccessful()) {
                    // On 401, the same encrypted delete body is resent once renewToken calls back.
                    if (response.code() == 401) {
                        renewToken(
                                activity,
                                () -> postToDeleteMessage(postString, activity)
                        );


                    } else {
                        MessageDialog.showDialog(activity, "Error Number " + response.message(), 0);
                    }
                } else {
                    // The user may have left the screen meanwhile; getString needs the host.
                    if (!isAdded()) return;
                    ResponseModel model = response.body();
                    if (model != null) {
                        if (model.getStatus() == 200) {
                            // On status 200 the user sees both a dialog and a toast, and the list
                            // is reloaded so the deleted row and the count update.
                            MessageDialog.showDialog(activity, getString(R.string.message_deleted), 2);
                            Toast.makeText(activity, getString(R.string.message_deleted), Toast.LENGTH_SHORT).show();
                            getInboxList();
                        } else {
                            // Any other status shows the HTTP reason text, not a message taken
                            // from the model; a null body shows nothing.
                            MessageDialog.showDialog(activity, "error : " + response.message(), 1);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network failure only hides the spinner, and no row is removed locally.
                progress_loading.setVisibility(View.GONE);
            }
        });
    }
}
