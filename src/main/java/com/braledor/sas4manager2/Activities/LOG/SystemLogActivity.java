/*
 * Shows system log entries from the server as a paged, searchable list and opens a detail screen
 * for a tapped row. Each request puts its parameters into the shared ApiUtils.PAYLOAD_MAP,
 * encrypts the JSON and posts it through Retrofit; the reply sets the page counters and either
 * replaces or extends dataList. Scrolling to the bottom asks for NEXT_PAGE, a search change or
 * close reloads page 1, the page field jumps to a typed page, and refresh resends LAST_PAYLOAD.
 * LAST_PAYLOAD also marks the newest request, so a successful reply to an older one is not
 * applied. initColumns must run before the first getLogList, since columns goes into every
 * payload.
 */
package com.braledor.sas4manager2.Activities.LOG;

import android.app.Activity;
import android.content.Intent;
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
import com.braledor.sas4manager2.Adapters.SystemLogListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.SystemLogModels.SystemLogModel;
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

public class SystemLogActivity extends BaseActivity implements RecyclerViewClickInterface {

    RecyclerView recycler_view;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    Toolbar toolbar;
    MenuItem searchItem;
    SearchView searchView;
    View lay_page;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Set only when the user starts a drag and cleared once the bottom is reached, so layout
     * passes that fire onScrolled without a drag do not load more.
     */
    Boolean isScrolling = false;
    int currentItems, totalItems, scrollOutItems;
    /**
     * The pages are numbered by the server. CURRENT_PAGE 0 means no page has arrived since the
     * last reset, and showProgress then picks the full-screen loader instead of the bottom one.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    /**
     * Held as doubles so total_records / perPage is not cut down before Math.ceil; for example, 25
     * records at 10 per page give 2.5, which rounds up to 3 pages.
     */
    double perPage, total_records;
    SystemLogModel model;
    String SEARCH = "";
    String[] columns;
    List<SystemLogModel.LogData> dataList = new ArrayList<>();
    boolean forRefresh = false;
    /**
     * Holds the encrypted payload of the newest request. A reply is applied only if its payload
     * still equals this value, and refresh resends it.
     */
    String LAST_PAYLOAD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_system_log);
        initComponents();
        initColumns();
        // The first load asks for page 1 with 10 rows and an empty search.
        getLogList("1", "10", SEARCH);
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();
        lay_page = findViewById(R.id.lay_page);
        initActions();
    }

    private void initActions() {
        // The list is emptied before the typed page is requested. For pages above 1,
        // checkIfAddedItemsOrNew appends to the list the adapter already holds, so without the
        // clear the jumped-to page would follow the rows already shown.
        lay_page.setOnClickListener(v -> Dialog.REQUEST_INPUT(SystemLogActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, page -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getLogList(page, "10", SEARCH);
        }));
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();
                // This is true when the last row is on screen. For example, 6 visible children
                // starting at position 4 of 10 items give 6 + 4 = 10.
                if (isScrolling && currentItems + scrollOutItems == totalItems) {
                    isScrolling = false;
                    // NEXT_PAGE is the server's current page + 1, so this stops once the last page
                    // is loaded. A visible bottom loader means the next page is still on its way,
                    // so it is not asked for twice.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getLogList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Zeroing the counters makes showProgress use the full loader. The reply, which is
                // page 1, then replaces the list instead of appending to it.
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, including clearing the text, sends a fresh page 1 request. A
                // reply to an earlier keystroke is dropped by the LAST_PAYLOAD check.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search view drops the filter and reloads the first page without it.
                SEARCH = "";
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_refresh) {
                    // This makes showProgress show the full-screen loader even when a later page
                    // is being resent. showProgress clears the flag again once it has used it.
                    forRefresh = true;
                    // Emptied as the page jump does, so the resent page replaces the rows shown
                    // instead of being appended to them again.
                    dataList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    postToGetLogList(LAST_PAYLOAD, SystemLogActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * Both loaders are hidden whichever one was shown, because the reply does not record which one
     * was used.
     */
    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    /**
     * A refresh or the first page shows the full-screen loader. Later pages show the bottom
     * loader, which the scroll listener also checks so the same page is not requested twice.
     */
    private void showProgress() {
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
        }else if (CURRENT_PAGE != 0)
            progress_load_more.setVisibility(View.VISIBLE);
        else
            progress_loading.setVisibility(View.VISIBLE);
    }

    private void checkIfAddedItemsOrNew() {
        // Pages after the first are appended (a page while no adapter exists yet, as after a failed
        // first load, replaces the list instead). insertIndex is read before addAll so the inserted
        // range starts at the old end, e.g. size 10 + 10 new items gives range 10..19.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            int insertIndex = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(insertIndex, model.getData().size());
        } else {
            // dataList now refers to the reply's own list. applyAdapter builds a new adapter and
            // layout manager around it.
            dataList = model.getData();
            applyAdapter();
        }
    }

    /**
     * A new layout manager is made on each full load. onScrolled reads mLayoutManager, so it
     * relies on this method having run.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new SystemLogListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void getLogList(String page, String count, String search) {
        // PAYLOAD_MAP is a shared static map. It is cleared first so that keys left from another
        // screen's request are not sent with this one.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("search", search);
        // Rows are requested sorted by created_at in descending order, so the newest entries come
        // first.
        ApiUtils.PAYLOAD_MAP.put("sortBy", "created_at");
        ApiUtils.PAYLOAD_MAP.put("direction", "desc");
        ApiUtils.PAYLOAD_MAP.put("columns", columns);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET. The encrypted string is what gets posted and
        // saved as LAST_PAYLOAD.
        String payloadStr = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payloadStr);
        postToGetLogList(payloadStr, SystemLogActivity.this);
    }

    private void postToGetLogList(String payloadStr, Activity context) {
        showProgress();
        // LAST_PAYLOAD is set before the call is enqueued, so a reply to any earlier call no
        // longer matches it.
        LAST_PAYLOAD = payloadStr;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();
        APIService service = retrofit.create(APIService.class);
        // The encrypted payload goes in the body, and ApiUtils.KEY is sent as a Bearer token.
        Call<SystemLogModel> call = service.getSystemLogList(new PayloadBody(payloadStr), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<SystemLogModel>() {
            @Override
            public void onResponse(Call<SystemLogModel> call, Response<SystemLogModel> response) {
                // A reply to an older request (a newer search or page was asked since) is dropped;
                // the loaders stay for the newer one.
                if (!payloadStr.equals(LAST_PAYLOAD)) return;
                hideProgress();
                if (!response.isSuccessful()) {
                    // On a 401, the token is renewed and the same payload is posted again, which
                    // shows the loader once more. Any other error code is shown in a dialog.
                    if (response.code() == 401)
                        AuthService.renewToken(context,() ->
                                postToGetLogList(payloadStr, context));
                    else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                model = response.body();
                if (model != null) {
                    CURRENT_PAGE = model.getCurrentPage();
                    // The next page is derived from the page the server reports, not from the page
                    // that was requested.
                    NEXT_PAGE = model.getCurrentPage() + 1;
                    total_records = model.getTotal().longValue();
                    perPage = model.getPerPage().longValue();
                    txt_total_records.setText(String.valueOf((int) total_records));
                    // For example, 42 records at 10 per page give ceil(4.2) = 5 pages. The label
                    // then reads "1 / 5" with the slash string between the numbers.
                    TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                    txt_page_number.setText((int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES);
                    checkIfAddedItemsOrNew();
                }
            }

            @Override
            public void onFailure(Call<SystemLogModel> call, Throwable t) {
                // A failed call only hides the loaders. The list and the page counters stay as
                // they were.
                hideProgress();
            }
        });
    }

    /**
     * These column names are sent as "columns" in every request payload.
     */
    private void initColumns() {
        columns = new String[5];
        columns[0] = "created_at";
        columns[1] = "event";
        columns[2] = "username";
        columns[3] = "description";
        columns[4] = "ip";
    }

    @Override
    public void RecyclerViewOnItemClick(int position) {
        showLogDetails(position);
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    /**
     * The entry is passed to SystemLogDataActivity as string extras under keys it reads back.
     * String.valueOf turns a null field into the text "null".
     */
    private void showLogDetails(int position) {
        SystemLogModel.LogData data = dataList.get(position);
        startActivity(new Intent(this, SystemLogDataActivity.class)
                .putExtra("event", String.valueOf(data.getEvent()))
                .putExtra("data", String.valueOf(data.getDescription()))
                .putExtra("ip", String.valueOf(data.getIp()))
                .putExtra("username", String.valueOf(data.getManagerDetails().getUsername()))
                .putExtra("firstname", String.valueOf(data.getManagerDetails().getFirstname()))
                .putExtra("lastname", String.valueOf(data.getManagerDetails().getLastname()))
                .putExtra("manager_id", String.valueOf(data.getManagerDetails().getId()))
                .putExtra("date", String.valueOf(data.getCreatedAt())));
    }

    @Override
    public void onBackPressed() {
        // While the search is open, Back closes it instead of leaving the screen. Clearing a
        // non-empty query goes through the query listener, which reloads page 1 without a filter.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else
            super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
