/*
 * Shows the printed-card log as a paged list of groups fetched from the server, and turns a tapped
 * group into a set of cards for the card screen. Each load builds a request map with page, count,
 * search, licence and manager id, JSON-encodes it, encrypts it and posts it through Retrofit. The
 * reply sets the page counters, and then its rows either replace the list or are appended to it.
 * Scrolling to the bottom, the page-number dialog, the search box and the refresh item all go
 * through getGroupList or PostToGetCardsLog. They share state through SEARCH, CURRENT_PAGE,
 * NEXT_PAGE, TOTAL_PAGES, LAST_PAYLOAD and forRefresh.
 */
package com.braledor.sas4manager2.Activities.A_Printer;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Cards.UseCardsActivity;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.LogPrintedListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.PrintedCardsModels.LogGroupData;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedCardDataModel;
import com.braledor.sas4manager2.Models.PrintedCardsModels.PrintedLogModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PrinterLogActivity extends BaseActivity implements RecyclerViewClickInterface {
    /**
     * Rows given to the adapter; the click handlers index into it by adapter position, so it must
     * match what the adapter shows.
     */
    List<LogGroupData> dataList = new ArrayList<>();
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    RecyclerView recycler_view;
    /**
     * Body of the latest accepted reply, read by checkIfAddedItemsOrNew right after it is stored.
     */
    PrintedLogModel model;
    MatProgressDialog progressDialog;
    Toolbar toolbar;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    MenuItem searchItem;
    SearchView searchView;
    TextView txt_total_records, txt_page_number;
    View lay_page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_printer_log);
        initComponents();
        // First load: page 1, ten rows per page, empty search, so the full-screen loader is shown
        // because CURRENT_PAGE is still 0.
        getGroupList("1", "10", SEARCH);
    }

    private void initComponents() {

        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        progressDialog = new MatProgressDialog(PrinterLogActivity.this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);

        // The search box is the action view of the toolbar's search item; initActions attaches its
        // listeners, so it must be found first.
        searchView = (SearchView) searchItem.getActionView();
        progressDialog = new MatProgressDialog(PrinterLogActivity.this);
        lay_page = findViewById(R.id.lay_page);
        initActions();
    }

    private void initActions() {
        // Jumping to a typed page empties the list first, because CURRENT_PAGE is usually above 1
        // by then and the reply would otherwise be appended after the rows already shown.
        lay_page.setOnClickListener(view -> Dialog.REQUEST_INPUT(PrinterLogActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, s -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getGroupList(s, "10", SEARCH);
        }));
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only a user drag arms loading, so layout passes or programmatic scrolls that
                // call onScrolled never fetch a page.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The last row is on screen when visible count plus first visible index equals the
                // item count, e.g. 4 visible from index 6 of 10 gives 10; the flag is then cleared
                // so one drag asks for at most one page.
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();

                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {

                    isScrolling = false;
                    // fetch Next Data
                    // A visible footer loader means the next page is still on its way, so it is not
                    // asked for twice.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getGroupList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Resetting both counters makes showProgress use the full-screen loader, and page
                // 1 makes checkIfAddedItemsOrNew replace the list rather than append.
                SEARCH = s;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getGroupList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every keystroke, so several requests may be in flight; only the reply
                // whose payload matches LAST_PAYLOAD is used.
                SEARCH = s;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getGroupList("1", "10", SEARCH);

                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing the search box reloads page 1 with no filter.
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getGroupList("1", "10", "");
            return false;
        });
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                // Makes the next showProgress use the full-screen loader whatever page is current.
                forRefresh = true;
                // Emptied as the page jump does, so the resent page replaces the rows shown
                // instead of being appended to them again.
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                // Resends the exact encrypted payload of the last request, so the same page and
                // search come back.
                PostToGetCardsLog(LAST_PAYLOAD, this);
            }
            return false;
        });


    }


    private void hideProgress() {
        // Both loaders are hidden because which one showProgress chose is not recorded.
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // The refresh flag is used once and then cleared, so later page loads go back to the
        // page-based choice.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
        } else {

            // CURRENT_PAGE holds the page of the last accepted reply, so any request after a first
            // load shows the footer loader until a search resets it to 0.
            if (CURRENT_PAGE != 0)
                progress_load_more.setVisibility(View.VISIBLE);
            else
                progress_loading.setVisibility(View.VISIBLE);
        }
    }


    private void checkIfAddedItemsOrNew() {
        // Pages after the first are appended to the shown list. Page 1 (or 0), or any page while
        // no adapter exists yet (the first load failed), replaces the list and builds a new
        // adapter and layout manager.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            // The old size is the first inserted position, e.g. 10 rows shown plus a 10-row page
            // gives notifyItemRangeInserted(10, 10).
            int count = dataList.size();
            dataList.addAll(model.getGroups().getData());
            mAdapter.notifyItemRangeInserted(count, model.getGroups().getData().size());
        } else {

            // The reply's list becomes the data, and a new adapter is built around it.
            dataList = model.getGroups().getData();
            applyAdapter();
        }

    }


    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        // A new layout manager is made with each adapter; the scroll listener reads
        // mLayoutManager, so it always refers to the current one.
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new LogPrintedListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    /*THIS Service For Get Logs API*/
    private void getGroupList(String page, String count, String search) {
        // The map is shared through ApiUtils, so it is emptied first to keep keys from other
        // requests out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("search", search);
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        ApiUtils.PAYLOAD_MAP.put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId());
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The JSON is encrypted with ApiUtils.SECRET, and only this encrypted string is sent and
        // kept as LAST_PAYLOAD.
        String payload = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", payload);
        PostToGetCardsLog(payload, this);

    }


    /**
     * Encrypted payload of the most recent request; refresh resends it, and replies whose payload
     * differs are ignored.
     */
    String LAST_PAYLOAD = null;

    private void PostToGetCardsLog(String payload, Activity context) {
        showProgress();
        LAST_PAYLOAD = payload;

        // A Retrofit instance is built on each call over the shared OkHttp client, with Gson
        // turning the reply into PrintedLogModel.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();

        APIService apiMethods = retrofit.create(APIService.class);
        // NEXT_PAGE is passed alongside the body; after a search or close it is 0, while the
        // wanted page is inside the payload.
        apiMethods.get_group(new PayloadBody(payload), String.valueOf(NEXT_PAGE)).enqueue(new Callback<PrintedLogModel>() {
            @Override
            public void onResponse(Call<PrintedLogModel> call, Response<PrintedLogModel> response) {
                // A reply to an older request (a newer search or page was asked since) is dropped;
                // the spinner stays for the newer one.
                if (!payload.equals(LAST_PAYLOAD)) return;
                hideProgress();
                if (!response.isSuccessful()) {
                    // On 401 the token is renewed and the same payload is posted again, which
                    // shows the loader and sets LAST_PAYLOAD once more.
                    if (response.code() == 401) {
                        // refresh token and load data
                        AuthService.renewToken(context, () -> PostToGetCardsLog(payload, context));
                    } else {

                        // Any other HTTP error shows the status message in a dialog, and the list
                        // is left as it was.
                        MessageDialog.showDialog(context, "Error Number " + response.message(), 0);

                    }
                } else {
                    // A successful reply with an empty body only hides the loaders.
                    model = response.body();

                    if (model != null) {

                        // The next page is always the current page plus one, e.g. current 3 gives
                        // NEXT_PAGE 4.
                        CURRENT_PAGE = model.getGroups().getCurrentPage().intValue();
                        NEXT_PAGE = model.getGroups().getCurrentPage().intValue() + 1;
                        total_records = model.getGroups().getTotal().intValue();
                        perPage = model.getGroups().getPerPage().intValue();
                        txt_total_records.setText(String.valueOf((int) total_records));
                        // Both values are doubles, so the division keeps its fraction before
                        // rounding up: 23 records at 10 per page gives 2.3 and then 3 pages. A
                        // perPage of 0 divides to infinity, which the cast turns into the largest
                        // long.
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                        String pages = (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES;
                        txt_page_number.setText(pages);
                        // Runs after the counters are set, because it reads CURRENT_PAGE to choose
                        // between append and replace.
                        checkIfAddedItemsOrNew();
                    }
                }


            }

            @Override
            public void onFailure(Call<PrintedLogModel> call, Throwable t) {

                // A network failure only hides the loaders; LAST_PAYLOAD is kept, so refresh can
                // resend the same request.
                hideProgress();

            }
        });

    }

    /**
     * Values filled by onScrolled for the bottom-of-list check.
     */
    int currentItems, totalItems, scrollOutItems;
    Boolean isScrolling = false;

    /**
     * Page counters from the server; 0 means no page has been accepted since start or since the
     * last search reset.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    double total_records;
    double perPage;
    String SEARCH = "";
    boolean forRefresh = false;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {
    }


    /**
     * Recycler view items actions
     */
    @Override
    public void RecyclerViewOnItemClick(int position) {
        // A click on an empty list is ignored, so get(position) is not reached.
        if (!dataList.isEmpty()) {
            startCollectingCards(position);
        }
    }

    private void startCollectingCards(int position) {
        progressDialog.showDialog(getString(R.string.collecting_available_cards));
        // The static list read by the card screen is cleared first, so only this group's pins are
        // passed on.
        PrintCardsActivity.PRINTABLE_LIST.clear();
        // One timestamp with the English locale is used for every card of the group, so all share
        // the same printed time in ASCII digits.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String DATE = simpleDateFormat.format(new Date());

        List<String> pins = dataList.get(position).getPin();
        String value = dataList.get(position).getValue();

        // Each pin becomes a card with the logged-in user's name, the shared timestamp and the
        // group's value; a group with no pins opens the screen with an empty list.
        for (int i = 0; i < pins.size(); i++) {

            PrintCardsActivity.PRINTABLE_LIST.add(new PrintedCardDataModel(pins.get(i), ApiUtils.AUTH_MODEL.getClient().getUsername(), DATE, value));

        }
        // The pin count and value go as string extras, and is_user_cards is true only when the
        // group type is 1.
        startActivity(new Intent(this, UseCardsActivity.class).
                putExtra("count", String.valueOf(dataList.get(position).getPinCount())).
                putExtra("value", value).putExtra("is_user_cards", dataList.get(position).getType() == 1));
        // The progress dialog closes in the same call that opened it, as all the work above runs
        // on the UI thread.
        progressDialog.dismiss();
    }


    /**
     * This for Options Dialog
     */
    private void showSelectDialog(int position, Activity activity) {
        // Option order sets the index that arrives as which in the click handler below.
        CharSequence[] options = {getString(R.string.show_card_details), getString(R.string.preview_user), getString(R.string.share)};

        AlertDialog.Builder options_builder = new AlertDialog.Builder(this);
        options_builder.setTitle(getString(R.string.select_option)).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each option only shows a toast with the group's creation time.
                switch (which) {

                    case 0:
                        Toast.makeText(activity, "show Card Details" + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(activity, "Go To User " + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        Toast.makeText(activity, "Share Card Data" + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }

        });
        options_builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // An open search box is collapsed and its query emptied instead of leaving the screen;
        // only a closed one lets back finish the activity.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else {

            super.onBackPressed();
        }
    }

}
