/*
 * Shows a paged, searchable list of system actions fetched ten at a time. getLogList fills the
 * shared ApiUtils.PAYLOAD_MAP with licence, count, search and page, turns it into JSON and
 * encrypts it with CryptoJV under ApiUtils.DEC_2. postToGetLogList posts that text with Retrofit
 * and records it as LAST_PAYLOAD. Each accepted response sets the page counters, then replaces or
 * extends dataList through checkIfAddedItemsOrNew. Scrolling to the end, the page-number dialog,
 * the search box and the refresh item all route back into these two methods.
 */
package com.braledor.sas4manager2.Activities.LOG;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.SystemActionListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.SystemLogModels.SystemActionsModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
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

public class SystemActionsActivity extends BaseActivity implements RecyclerViewClickInterface {
    RecyclerView recycler_view;
    LinearLayout progress_load_more;
    ProgressBar progress_loading;
    TextView txt_total_records, txt_page_number;
    Toolbar toolbar;
    SearchView searchView;
    MenuItem searchItem;
    MatProgressDialog progressDialog;
    View lay_page;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    Boolean isScrolling = false;
    /**
     * CURRENT_PAGE and NEXT_PAGE come from the last accepted response. Zero marks a fresh start,
     * at launch or after the search changes, and makes showProgress pick the main spinner over the
     * load-more bar.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    String SEARCH = "";
    SystemActionsModel model;
    List<SystemActionsModel.ActionData> dataList = new ArrayList<>();
    /**
     * A one-shot flag set by the refresh item. It makes showProgress use the main spinner even for
     * later pages, and showProgress clears it.
     */
    boolean forRefresh = false;
    /**
     * Holds the encrypted body of the most recent request. It decides which response is current,
     * and refresh resends it unchanged.
     */
    String LAST_PAYLOAD = null;
    int currentItems, totalItems, scrollOutItems;
    double total_records, perPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_system_actions);
        initComponents();
        // The first request is made after initComponents, so a "receiver" extra has already
        // replaced the licence it sends.
        getLogList("1", "10", SEARCH);
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        progressDialog = new MatProgressDialog(this);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();
        progressDialog = new MatProgressDialog(this);
        lay_page = findViewById(R.id.lay_page);
        // The value goes into a static ApiUtils field, so every later payload built by getLogList
        // sends it as licence.
        if (getIntent().getStringExtra("receiver") != null)
            ApiUtils.RECIVER_PACKAGE = getIntent().getStringExtra("receiver");
        initActions();
    }

    private void initActions() {
        lay_page.setOnClickListener(v ->
                Dialog.REQUEST_INPUT(this, getString(R.string.enter_page_number),
                        InputType.TYPE_CLASS_NUMBER, pg -> {
                            // The list is emptied before a typed page is loaded. Whether
                            // checkIfAddedItemsOrNew then appends or replaces, only the chosen
                            // page ends up showing.
                            dataList.clear();
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            getLogList(pg, "10", SEARCH);
                        }));
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the DRAGGING state arms the end-of-list check. The flag is cleared again
                // when a load is triggered, so one drag asks for at most one page.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    isScrolling = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is reached
                if (isScrolling && currentItems + scrollOutItems == totalItems) {
                    // Worked case: 6 visible children starting at position 4 of 10 items gives 6 +
                    // 4 == 10, so the last item is on screen. Clearing the flag first stops
                    // further onScrolled calls in the same gesture from asking again.
                    isScrolling = false;
                    // Example: with 3 pages and page 3 loaded, NEXT_PAGE is 4 and nothing more is
                    // requested. A visible load-more bar means a page request is already running.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getLogList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Setting both counters to 0 makes showProgress use the main spinner. It also lets
                // the page-1 response replace the list.
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // This fires on every keystroke and sends a page-1 request each time.
                // postToGetLogList ignores responses to any payload but the latest. Returning
                // false leaves the event to SearchView's default handling.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getLogList("1", "10", SEARCH);
            return false;
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_refresh) {
                    // Resending LAST_PAYLOAD makes postToGetLogList first remove the items from
                    // the last response. The refreshed page then takes their place instead of
                    // being added twice.
                    forRefresh = true;
                    postToGetLogList(LAST_PAYLOAD, SystemActionsActivity.this);
                }
                return false;
            }
        });
    }

    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // The refresh flag wins and is used up here. Otherwise page 0 (a fresh load) shows the
        // main spinner and any later page shows the bottom load-more bar.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
        } else if (CURRENT_PAGE != 0)
            progress_load_more.setVisibility(View.VISIBLE);
        else
            progress_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void RecyclerViewOnItemClick(int position) {
        showLogDetails(position);
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {
    }

    private void showLogDetails(int position) {
    }

    // append later pages to the list, replace it for the first page
    private void checkIfAddedItemsOrNew() {
        // CURRENT_PAGE comes from the response. Page 1 replaces the list, and every later page is
        // appended, unless no adapter exists yet (the first load failed): then it replaces it too.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            dataList.addAll(model.getActions().getData());
            mAdapter.notifyDataSetChanged();
        } else {
            dataList = model.getActions().getData();
            applyAdapter();
        }
    }


    private void applyAdapter() {
        // Each call builds a new layout manager and adapter. mLayoutManager, which the scroll
        // listener reads, is set only here, after a response has arrived.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new SystemActionListAdapter(dataList,this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }


    @Override
    public void onBackPressed() {
        // A back press first closes an open search. Clearing the text fires onQueryTextChange if
        // text was present, which reloads the unfiltered first page. Only a later back press
        // leaves the screen.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else
            super.onBackPressed();
    }

    private void getLogList(String page, String count, String search) {
        // PAYLOAD_MAP is static and shared, so it is cleared before filling to drop keys left by
        // earlier requests.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("search", search);
        ApiUtils.PAYLOAD_MAP.put("page", page);
        String messageToSend = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", messageToSend);
        // From here on the encrypted text alone identifies the request. It becomes LAST_PAYLOAD
        // and is resent as is on refresh.
        messageToSend = CryptoJV.encrypt(messageToSend, ApiUtils.DEC_2);
        Log.d("playyyyyyy", messageToSend);
        postToGetLogList(messageToSend, this);
    }

    private void postToGetLogList(String payload, Activity context) {
        // the same request again replaces the items it added last time
        if (payload.equals(LAST_PAYLOAD)) clearLastAddedActions();

        showProgress();
        // The payload is recorded before the call is queued, so any reply still pending for an
        // older payload is dropped in onResponse.
        LAST_PAYLOAD = payload;
        // A new Retrofit instance and service are built for every request. Each one uses
        // APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService mAPIsService = retrofit.create(APIService.class);
        // The second argument is NEXT_PAGE as it stands at send time. That is one past the page of
        // the last accepted response, whatever page the payload asks for.
        Call<SystemActionsModel> call = mAPIsService.getSystemActions(new PayloadBody(payload), String.valueOf(NEXT_PAGE));
        call.enqueue(new Callback<SystemActionsModel>() {
            @Override
            public void onResponse(Call<SystemActionsModel> call, Response<SystemActionsModel> response) {
                // A reply to an older request (a newer search or page was asked since) is dropped;
                // the spinners stay for the newer one.
                if (!payload.equals(LAST_PAYLOAD)) return;
                hideProgress();
                // An HTTP error shows its code and message in a dialog. model, the counters and
                // the list stay as they were.
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.code()
                            + " " + response.message(), 0);
                    return;
                }
                model = response.body();
                if (model != null) {
                    CURRENT_PAGE = model.getActions().getCurrentPage();
                    NEXT_PAGE = model.getActions().getCurrentPage() + 1;
                    total_records = model.getActions().getTotal();
                    perPage = model.getActions().getPerPage();
                    txt_total_records.setText(String.valueOf((int) total_records));
                    // Worked case: total 25 and perPage 10 give ceil(2.5) = 3 pages. With perPage
                    // 0 the division gives Infinity, which casts to Long.MAX_VALUE, or NaN if
                    // total is also 0, which casts to 0.
                    TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                    txt_page_number.setText("" + (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES);
                    // This runs after CURRENT_PAGE is updated, because that value decides between
                    // appending and replacing.
                    checkIfAddedItemsOrNew();
                }
            }

            @Override
            public void onFailure(Call<SystemActionsModel> call, Throwable t) {
                // A network failure only hides the spinners. The list and counters are unchanged
                // and no message is shown.
                hideProgress();
            }
        });
    }

    private void clearLastAddedActions() {
        // Nothing is removed before the first response, or when the last one carried no data list.
        // removeAll drops each dataList element equal to one from the last response, and the
        // adapter is then told to redraw.
        if (model == null || model.getActions().getData() == null) return;
        dataList.removeAll(model.getActions().getData());
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
