/*
 * Lists card series page by page from the server, and lets the user search, jump to a page,
 * refresh, and open a series to view its cards or print it. Each list request is built in
 * getSeriesList, encrypted, and posted by PostToGetSeriesList. A successful response sets the page
 * counters and starts a second request to another host for per-series usage counts. Only after
 * that usage call ends, in any outcome, does checkIfAddedItemsOrNew append the page or replace the
 * list. The shared static ApiUtils.PAYLOAD_MAP is cleared and refilled for each request, and
 * LAST_PAYLOAD keeps the last list request so refresh can resend it.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braledor.sas4manager2.Activities.A_Printer.PrintCardsActivity;
import com.braledor.sas4manager2.Activities.A_Printer.PrinterLogActivity;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.SeriesListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesData;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesModel;
import com.braledor.sas4manager2.Models.SeriesModels.SeriesUsageModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SeriesActivity extends BaseActivity implements RecyclerViewClickInterface {

    /**
     * Null until the first page arrives; checkIfAddedItemsOrNew uses that to choose between
     * appending rows and rebuilding the adapter.
     */
    RecyclerView.Adapter mAdapter;

    View lay_page;
    TextView txt_page_number, txt_total_records;
    RecyclerView recycler_view;
    LinearLayoutManager mLayoutManager;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    FloatingActionButton btn_add;
    Toolbar toolbar;
    SearchView searchView;
    MenuItem searchItem;
    MatProgressDialog progressDialog;
    SeriesModel model;
    /**
     * Refilled from the layout manager on every scroll event to detect that the last row is on
     * screen.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Set only when the user starts dragging, so scroll callbacks caused by layout alone never
     * trigger a page load; it is cleared once the last row is reached.
     */
    Boolean isScrolling = false;
    /**
     * CURRENT_PAGE and NEXT_PAGE come from the last list response, and 0 marks a new search, which
     * makes showProgress use the full-screen indicator; TOTAL_PAGES bounds scroll loading.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, totalFound = 0, TOTAL_PAGES = 0;
    String SEARCH = "";
    /**
     * Kept as doubles so total_records / perPage divides without truncation before the ceiling is
     * taken.
     */
    double perPage, total_records;
    List<SeriesData> dataList = new ArrayList<>();
    /**
     * One-shot flag set by the refresh menu item; showProgress reads it and resets it.
     */
    boolean forRefresh = false;

    /**
     * Column names sent with every list request, filled once by initColumns before the first load.
     */
    String[] columns;
    String LAST_PAYLOAD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_series);
        initComponents();
        initColumns();
        // initColumns must run before this first request, otherwise the payload would carry a null
        // columns array.
        getSeriesList("1", "10", SEARCH);
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        progressDialog = new MatProgressDialog(this);
        btn_add = findViewById(R.id.btn_add);

        toolbar = findViewById(R.id.toolbar);
        // The menu is inflated before the search item is looked up, since findItem returns null
        // for items not yet in the menu.
        toolbar.inflateMenu(R.menu.series_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();

        progressDialog = new MatProgressDialog(this);
        lay_page = findViewById(R.id.lay_page);

        // Listeners are attached only after the views above are found, because they reference
        // btn_add, searchView and lay_page.
        initActions();
        initPermissions();
    }

    private void initPermissions() {
        //checking permissions for cards page
        if (!PermissionChecker.HAS_PERMISSION("prm_cards_generate_refill") && !PermissionChecker.HAS_PERMISSION("prm_cards_generate_user")) {
            btn_add.setVisibility(View.GONE);
        }
    }

    private void initActions() {
        // Page jump: the typed number goes straight into the request. The list is emptied first,
        // so the rows of the chosen page are the only ones shown, whether they are appended or
        // replace the list.
        lay_page.setOnClickListener(view -> Dialog.REQUEST_INPUT(this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, page -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getSeriesList(page, "10", SEARCH);
        }));
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    isScrolling = true;

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();
                // The last row is on screen when visible rows plus rows scrolled past equal the
                // total; for example, 4 visible rows starting at position 6 of 10 give 4 + 6 = 10.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;

                    // A visible load-more indicator means a list or usage request is still
                    // running, so no second load starts; NEXT_PAGE above TOTAL_PAGES means the
                    // last page is already loaded.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getSeriesList(String.valueOf(NEXT_PAGE), "10", SEARCH);

                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Every submit or keystroke restarts at page 1 with the current text; resetting
                // CURRENT_PAGE to 0 selects the full-screen indicator, and the page-1 response
                // replaces the list.
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getSeriesList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getSeriesList("1", "10", SEARCH);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search drops the filter and reloads page 1 without it.
                SEARCH = "";
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getSeriesList("1", "10", SEARCH);
                return false;
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.nav_refresh) {
                    // Refresh resends LAST_PAYLOAD unchanged; because it equals the stored value,
                    // PostToGetSeriesList first removes that page's rows.
                    forRefresh = true;
                    PostToGetSeriesList(LAST_PAYLOAD);
                } else if (item.getItemId() == R.id.nav_print_history) {
                    startActivity(new Intent(SeriesActivity.this, PrinterLogActivity.class));
                }
                return false;
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SeriesActivity.this, GenerateCardsActivity.class));
            }
        });

    }

    private void initColumns() {
        columns = new String[8];
        columns[0] = "series";
        columns[1] = "type";
        columns[2] = "value";
        columns[3] = "qty";
        columns[4] = "used";
        columns[5] = "username";
        columns[6] = "name";
        columns[7] = "expiration";
    }

    /**
     * Hides both indicators, whichever one showProgress chose.
     */
    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // A refresh always uses the full-screen indicator, even in the middle of the list.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
            return;
        }

        // After the first response CURRENT_PAGE is nonzero, so later loads, including the usage
        // request that follows each list response, show the smaller bottom indicator.
        if (CURRENT_PAGE != 0) {
            progress_load_more.setVisibility(View.VISIBLE);
        } else {
            progress_loading.setVisibility(View.VISIBLE);
        }
    }

    private void checkIfAddedItemsOrNew() {
        // Pages after the first are appended and only the new range is notified. Page 1 (a new
        // search, a page jump or the initial load), or any page while no adapter exists yet,
        // replaces the list and rebuilds the adapter.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            int mSize = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(mSize, model.getData().size());
        } else {
            dataList = model.getData();
            applyAdapter();
        }
    }

    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        // A new layout manager is created on every rebuild, so replacing the list returns the view
        // to the top.
        mLayoutManager = new LinearLayoutManager(this);
        // The for_print extra puts the adapter in print mode whenever it is present, whatever its
        // value; RecyclerViewOnItemClick checks the same extra.
        if (getIntent().getStringExtra("for_print") != null) {
            mAdapter = new SeriesListAdapter(dataList, this, true);
        } else {
            mAdapter = new SeriesListAdapter(dataList, this, false);
        }

        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void getSeriesList(String currentPage, String count, String mSEARCH) {
        // PAYLOAD_MAP is a shared static map, so it is cleared before filling, which drops keys
        // left by an earlier request such as the usage call.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", currentPage);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        // Results are always sorted with the newest series first.
        ApiUtils.PAYLOAD_MAP.put("sortBy", "series_date");
        ApiUtils.PAYLOAD_MAP.put("direction", "desc");
        ApiUtils.PAYLOAD_MAP.put("search", mSEARCH);
        ApiUtils.PAYLOAD_MAP.put("columns", columns);
        String payload = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", payload);
        // The JSON is encrypted with ApiUtils.SECRET; LAST_PAYLOAD stores and refresh resends this
        // encrypted text, not the map.
        payload = CryptoJV.encrypt(payload, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        PostToGetSeriesList(payload);
    }

    /**
     * Sends an already encrypted payload and tracks it in LAST_PAYLOAD, so a refresh can resend
     * the same request without rebuilding it.
     */
    private void PostToGetSeriesList(String payload) {
        showProgress();
        // Resending the same request (such as a refresh) returns the same page again, so that
        // page's rows are removed first; otherwise appending them again would duplicate them.
        if (payload.equals(LAST_PAYLOAD)) {
            clearLastAddedSeries();
        }

        LAST_PAYLOAD = payload;

        // A Retrofit client is built for each request against the base URL for this context,
        // sharing APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);

        // The encrypted payload goes in the body and ApiUtils.KEY goes in the header as a bearer
        // token.
        apiService.get_series_list(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).enqueue(new Callback<SeriesModel>() {
            @Override
            public void onResponse(Call<SeriesModel> call, Response<SeriesModel> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    model = response.body();

                    if (model != null) {
                        // Page counters come from the server's answer rather than from the
                        // requested page. For example, a total of 25 at 10 per page gives
                        // TOTAL_PAGES = ceil(2.5) = 3, so page 2 is labelled 2 and 3 around the
                        // slash string, with NEXT_PAGE 3.
                        CURRENT_PAGE = model.getCurrentPage();
                        NEXT_PAGE = model.getCurrentPage() + 1;
                        total_records = model.getTotal().longValue();
                        perPage = model.getPerPage().longValue();
                        txt_total_records.setText(String.valueOf((int) total_records));
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                        String page = (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES;
                        txt_page_number.setText(page);

                        // The rows are not shown yet; they are added only after the usage request
                        // finishes.
                        startToGetUsage();
                    }
                } else if (response.code() == 401) {
                    // On 401 the token is renewed and the same encrypted payload is posted again.
                    // No rows of this payload were added, so LAST_PAYLOAD is dropped first and the
                    // rows shown are kept.
                    AuthService.renewToken(SeriesActivity.this, () -> {
                        LAST_PAYLOAD = null;
                        PostToGetSeriesList(payload);
                    });
                } else {
                    // Other HTTP errors show the response message and leave the list and page
                    // counters untouched.
                    MessageDialog.showDialog(SeriesActivity.this, "Error Number " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<SeriesModel> call, Throwable t) {
                // On a network failure only the indicator is hidden; the list and page counters
                // stay as they were.
                hideProgress();
            }
        });
    }

    private void clearLastAddedSeries() {
        // Returns without change before any list response has arrived.
        if (model == null || model.getData() == null)
            return;

        // Removes the rows of the last received page, matched by SeriesData equality.
        dataList.removeAll(model.getData());
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private void startToGetUsage() {

        // Series ids are collected in the same order as the page's rows.
        String[] mSeries = new String[model.getData().size()];

        for (int i = 0; i < model.getData().size(); i++) {
            mSeries[i] = model.getData().get(i).getSeries();
        }

        // ask the host how many cards of each series have been used
        ApiUtils.PAYLOAD_MAP.clear();
        // The map was just cleared, so none of the list request's keys leak into this request,
        // which carries only the licence and the series array.
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        ApiUtils.PAYLOAD_MAP.put("arr_series", mSeries);
        String payload = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", payload);
        payload = CryptoJV.encrypt(payload, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        getSeriesUsage(payload, this);
    }

    private void getSeriesUsage(String payload, Activity context) {
        showProgress();
        // Usage comes from ApiUtils.HOST_URL, not from the list base URL, and is posted without
        // the bearer token.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        apiService.get_series_usage(new PayloadBody(payload)).enqueue(new Callback<SeriesUsageModel>() {
            @Override
            public void onResponse(Call<SeriesUsageModel> call, Response<SeriesUsageModel> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    // This local model shadows the field, so the page data is reached through
                    // SeriesActivity.this.model.
                    SeriesUsageModel model = response.body();
                    if (model != null && model.getData() != null) {
                        for (SeriesUsageModel.Datum datum : model.getData()) {
                            // Each usage entry is matched by series id against every row of the
                            // current page and stored as that row's printed count; rows with no
                            // entry keep their value.
                            for (int i = 0; i < SeriesActivity.this.model.getData().size(); i++) {
                                if (SeriesActivity.this.model.getData().get(i).getSeries().equals(datum.getSeries())) {
                                    SeriesActivity.this.model.getData().get(i).setPrinted(datum.getUsed());
                                    Log.d("printed", datum.getSeries() + " usage : " + datum.getUsed());
                                }
                            }
                        }
                    }
                    // The page is added whether usage succeeded, failed with an HTTP error or
                    // failed on the network; in the error cases it lacks fresh printed counts.
                    checkIfAddedItemsOrNew();

                } else {
                    checkIfAddedItemsOrNew();
                    Toast.makeText(SeriesActivity.this, "Can not get Cards Usage message : " + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SeriesUsageModel> call, Throwable t) {
                hideProgress();
                checkIfAddedItemsOrNew();
            }
        });

    }

    @Override
    public void RecyclerViewOnItemClick(int clickedItemPosition) {
        // In print mode a tap goes straight to printing and finishes this screen, so back returns
        // to the caller.
        if (getIntent().getStringExtra("for_print") != null) {
            // Series whose suspended flag is 1 cannot be printed.
            if (dataList.get(clickedItemPosition).getSuspended() == 1) {
                Toast.makeText(this, R.string.you_cany_print_suspended, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(this, PrintCardsActivity.class);
            intent.putExtra("series", dataList.get(clickedItemPosition).getSeries());
            intent.putExtra("count", dataList.get(clickedItemPosition).getQty());
            intent.putExtra("used", dataList.get(clickedItemPosition).getUsed());
            intent.putExtra("value", String.valueOf(dataList.get(clickedItemPosition).getValue()));
            startActivity(intent);
            this.finish();
        } else {
            showSelectDialog(clickedItemPosition);
        }

    }

    private void showSelectDialog(final int pos) {

        // Option index 0 opens the cards list and index 1 prints; the click handler below depends
        // on this order.
        final CharSequence[] options = {getString(R.string.view_cards_list), getString(R.string.print)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_option))
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(SeriesActivity.this, CardsActivity.class);
                            // CardsActivity receives the series id under the key id.
                            intent.putExtra("id", dataList.get(pos).getSeries());
                            startActivity(intent);
                        } else if (which == 1) {
                            // This is the same suspended check as in print mode, but here this
                            // screen stays open after PrintCardsActivity starts.
                            if (dataList.get(pos).getSuspended() == 1) {
                                Toast.makeText(SeriesActivity.this, R.string.you_cany_print_suspended, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Intent intent = new Intent(SeriesActivity.this, PrintCardsActivity.class);
                            intent.putExtra("series", dataList.get(pos).getSeries());
                            intent.putExtra("count", dataList.get(pos).getQty());
                            intent.putExtra("used", dataList.get(pos).getUsed());
                            intent.putExtra("value", String.valueOf(dataList.get(pos).getValue()));
                            startActivity(intent);
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // An expanded search is collapsed instead of leaving the screen; if a filter was typed,
        // clearing the text lets the query listener reset SEARCH and reload page 1.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void RecyclerViewOnLongItemClick(int clickedItemPosition) {

    }

}
