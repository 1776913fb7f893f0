/*
 * Shows a paged, searchable activations log fetched from the server, ten rows per request, sorted
 * newest first by created_at. getLogList fills the shared ApiUtils.PAYLOAD_MAP, turns it into JSON
 * and encrypts it; postToGetLogList then posts the encrypted string with a bearer key. The reply
 * sets the page counters and labels, and either replaces or extends dataList. Scrolling to the
 * bottom, the page dialog, search edits, closing search and refresh all lead into these two
 * methods. LAST_PAYLOAD holds the latest request, both to resend it on refresh and to drop replies
 * to older ones; tapping a row opens a detail screen with that row's fields as string extras.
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

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.SystemActivationsListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.GetOnlyNumbers;
import com.braledor.sas4manager2.Models.SystemLogModels.ActivationsLogModel;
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

/**
 * Passes itself to SystemActivationsListAdapter in applyAdapter, so row taps come back through
 * RecyclerViewOnItemClick below.
 */
public class SystemActivationsActivity extends BaseActivity implements RecyclerViewClickInterface {

    // UI
    Toolbar toolbar;
    MenuItem searchItem;
    SearchView searchView;
    RecyclerView recycler_view;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    /**
     * Stays null until the first successful reply builds it, which is why the page dialog, refresh
     * and checkIfAddedItemsOrNew test it before use.
     */
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    View lay_page;

    // Scrolling Listener
    Boolean isScrolling = false;
    /**
     * Refilled from mLayoutManager on every onScrolled call and only read there.
     */
    int currentItems, totalItems, scrollOutItems;

    // API
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    /**
     * Kept as double so that total_records / perPage divides without truncation before Math.ceil.
     */
    double total_records, perPage;
    ActivationsLogModel model;
    /**
     * After a page 1 reply this is the very list handed to the adapter, so later appends and
     * clears change what the adapter shows.
     */
    List<ActivationsLogModel.Datum> dataList = new ArrayList<>();
    /**
     * Current filter text; scroll loads and page jumps reuse it so later pages stay filtered.
     */
    String SEARCH = "";
    /**
     * Filled by initColumns and sent with every request.
     */
    String[] columns;
    /**
     * Set only by refresh and consumed by the next showProgress, which then shows the full-screen
     * spinner.
     */
    boolean forRefresh=false;


    /**
     * Encrypted body of the most recent request; refresh resends it and onResponse compares
     * against it.
     */
    String LAST_PAYLOAD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.braledor.sas4manager2.HomeScreenService.Utils.CHECK_FLOATING(this,false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_activations);
        initComponents();
        // Must run before the first getLogList, because the request map includes columns.
        initColumns();

        // CURRENT_PAGE is still 0 here, so showProgress picks the full-screen spinner for this
        // first load.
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
        // The search view comes from the menu inflated onto the toolbar just above, so the inflate
        // must come first.
        searchView = (SearchView) searchItem.getActionView();
        lay_page = findViewById(R.id.lay_page);

        initActions();

    }

    private void initActions() {

        lay_page.setOnClickListener(v -> {

            // The typed number goes to the server as text; CURRENT_PAGE only changes when the
            // reply arrives.
            Dialog.REQUEST_INPUT(SystemActivationsActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, number -> {
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getLogList(number, "10", SEARCH);
            });

        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a user drag arms the load-more check, so layout passes that fire onScrolled
                // without a drag request nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();

                if (isScrolling) {
                    // Example: 5 rows visible starting at position 5 of 10 gives 5 + 5 == 10, so
                    // the last row is on screen.
                    if ((currentItems + scrollOutItems) == totalItems) {
                        isScrolling = false;

                        // After the last page loads, NEXT_PAGE is TOTAL_PAGES + 1 (e.g. 4 of 3),
                        // so scrolling to the end sends no further request. A visible bottom
                        // spinner means the next page is still on its way, so it is not asked twice.
                        if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE) {
                            getLogList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                        }

                    }
                }

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resetting CURRENT_PAGE to 0 makes showProgress use the full-screen spinner; the
                // list is not cleared because the page 1 reply replaces it.
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke sends a request; the LAST_PAYLOAD check in onResponse keeps only
                // the reply to the newest one.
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
                // Closing the search drops the filter and reloads page 1 unfiltered.
                SEARCH = "";
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getLogList("1", "10", SEARCH);
                return false;
            }
        });

        toolbar.setOnMenuItemClickListener(item -> {

            if (item.getItemId()==R.id.nav_refresh){
                forRefresh=true;
                // Refresh resends the exact last encrypted payload, so it repeats the same page
                // and search; the list is emptied first, as the page jump does, so that page
                // replaces the rows shown instead of being appended again.
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                postToGetLogList(LAST_PAYLOAD,SystemActivationsActivity.this);
            }

            return false;
        });

    }

    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {

        // forRefresh is reset here so only the refresh call itself gets the full-screen spinner.
        if (forRefresh){
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh=false;
            return;
        }

        // 0 means no page has loaded since start or since the last search reset; otherwise the
        // bottom spinner shows while rows stay visible.
        if (CURRENT_PAGE == 0) {
            progress_loading.setVisibility(View.VISIBLE);
        } else {
            progress_load_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 1 replaces the list and rebuilds the adapter; any later page is appended and the
     * existing adapter is notified. A jump straight to page 5 from the page dialog appends to the
     * cleared list; when no adapter was built yet (the first load failed), it replaces the list.
     */
    private void checkIfAddedItemsOrNew() {
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            dataList.addAll(model.getData());
            mAdapter.notifyDataSetChanged();
        } else {
            dataList = model.getData();
            applyAdapter();
        }
    }

    private void applyAdapter() {
        // A new layout manager is made on each rebuild; the scroll listener reads mLayoutManager,
        // so it always measures the current one.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new SystemActivationsListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void getLogList(String PAGE_NUMBER, String PAGE_COUNT, String SEARCH) {
        // The map is shared through ApiUtils, so it is cleared to keep keys from any earlier
        // request out of this one.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", PAGE_NUMBER);
        ApiUtils.PAYLOAD_MAP.put("count", PAGE_COUNT);
        ApiUtils.PAYLOAD_MAP.put("search", SEARCH);
        ApiUtils.PAYLOAD_MAP.put("sortBy", "created_at");
        ApiUtils.PAYLOAD_MAP.put("direction", "desc");
        ApiUtils.PAYLOAD_MAP.put("columns", columns);

        String JSON_PAYLOAD = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", JSON_PAYLOAD);
        // The encrypted string, not the JSON, is what gets posted, stored in LAST_PAYLOAD and
        // resent on refresh or token renewal.
        String payload = CryptoJV.encrypt(JSON_PAYLOAD, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        postToGetLogList(payload, this);
    }

    private void postToGetLogList(String payload, Activity activity) {
        // The spinner choice depends on CURRENT_PAGE and forRefresh as they stand before this
        // request's reply.
        showProgress();

        LAST_PAYLOAD=payload;

        // A Retrofit instance is built per request, using the shared OkHttp client and the base
        // URL from ApiUtils.
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService apiService = retrofit.create(APIService.class);
        apiService.getActivationsLog(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).
                enqueue(new Callback<ActivationsLogModel>() {
                    @Override
                    public void onResponse(Call<ActivationsLogModel> call, Response<ActivationsLogModel> response) {
                        // A reply to an older request (a newer search or page was asked since) is
                        // dropped; the spinners stay for the newer one.
                        if (!payload.equals(LAST_PAYLOAD)) return;
                        hideProgress();
                        if (response.isSuccessful()) {
                            model = response.body();
                            if (model != null) {
                                // Paging follows the page the server reports, not the page that
                                // was asked for.
                                CURRENT_PAGE = model.getCurrentPage();
                                NEXT_PAGE = model.getCurrentPage() + 1;
                                total_records = model.getTotal().longValue();
                                perPage = model.getPerPage().longValue();
                                txt_total_records.setText(String.valueOf((int) total_records));
                                // Example: 23 records at 10 per page gives 2.3, rounded up to 3
                                // pages.
                                TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                                txt_page_number.setText((int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES);
                                checkIfAddedItemsOrNew();
                            }
                        } else {

                            // On 401 the token is renewed and the same payload is posted again;
                            // that sets LAST_PAYLOAD to it once more, so the retry's reply still
                            // passes the stale check.
                            if (response.code() == 401) {
                                AuthService.renewToken(activity, () -> {
                                    postToGetLogList(payload, activity);
                                });
                            } else {
                                // Other HTTP errors show their code and message; the list is left
                                // as it was.
                                MessageDialog.showDialog(activity, "Error Number " + response.code() + " " + response.message(), 0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ActivationsLogModel> call, Throwable t) {
                        // Unlike onResponse there is no LAST_PAYLOAD check, so any failed request
                        // hides both spinners and shows no message.
                        hideProgress();
                    }
                });
    }

    private void initColumns() {

        // Seven column names are sent in this order with each request.
        columns = new String[7];
        columns[0]="created_at";
        columns[1]="username";
        columns[2]="firstname";
        columns[3]="lastname";
        columns[4]="name";
        columns[5]="old_expiration";
        columns[6]="new_expiration";
    }


    @Override
    public void RecyclerViewOnItemClick(int position) {
        // Positions from the adapter index dataList directly, since both share the same list.
        showLogDetails(position);
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    private void showLogDetails(int position) {

        ActivationsLogModel.Datum data = dataList.get(position);

        // String.valueOf turns a null name into the text "null", which replace then removes,
        // leaving an empty string.
        String userFirstName = String.valueOf(data.getUserDetails().getFirstname()).replace("null", "");
        String userLastName = String.valueOf(data.getUserDetails().getLastname()).replace("null", "");

        startActivity(new Intent(SystemActivationsActivity.this, ActivationDataActivity.class)
                .putExtra("profile", (data.getProfileDetails()==null) ? "----------" : String.valueOf(data.getProfileDetails().getName()))
                .putExtra("price", String.valueOf(GetOnlyNumbers.GET(data.getPrice()) + " " + ApiUtils.BASE_BOUND))
                .putExtra("old_exp", String.valueOf(data.getOldExpiration()))
                .putExtra("new_exp", String.valueOf(data.getNewExpiration()))
                .putExtra("date", String.valueOf(data.getCreatedAt()))
                .putExtra("manager_username", String.valueOf(data.getManagerDetails().getUsername()))
                .putExtra("manager_name", String.valueOf(data.getManagerDetails().getFirstname()).replace("null", ""))
                .putExtra("user_username", String.valueOf(data.getUserDetails().getUsername()))
                .putExtra("user_name", userFirstName + userLastName)
                .putExtra("manager_id", String.valueOf(data.getManagerId()))
                .putExtra("user_id", String.valueOf(data.getUserDetails().getId()))
        );
    }

    @Override
    public void onBackPressed() {

        // While the search field is open, back closes it instead of leaving; setQuery("", true)
        // fires the query listener, which reloads page 1 with an empty filter.
        if (searchView.isIconified()==false) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("",true);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
