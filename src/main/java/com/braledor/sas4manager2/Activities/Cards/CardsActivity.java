/*
 * Shows a paged, searchable list of cards for the id passed in the launching intent, loading each
 * page from the server. Each load fills the shared ApiUtils.PAYLOAD_MAP, encodes it to JSON,
 * encrypts it with CryptoJV and posts it through Retrofit. The response's page counters drive the
 * page label, the infinite scroll and whether rows are appended or replace the list. The search
 * box, the page-number prompt, the refresh item and scrolling to the end all lead into
 * getCardsList or PostToGetCardsList, which share LAST_PAYLOAD and model to spot a resent request.
 * Tapping a row offers details, copy or share for that card.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.content.ClipData;
import android.content.ClipboardManager;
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

import com.braledor.sas4manager2.Adapters.CardsListAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.CardsModels.CardData;
import com.braledor.sas4manager2.Models.CardsModels.CardsModel;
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

public class CardsActivity extends BaseActivity implements RecyclerViewClickInterface {

    String[] columns;
    /**
     * Doubles so that the TOTAL_PAGES division is not truncated: 25 records at 10 per page gives
     * 2.5, which ceil turns into 3 pages.
     */
    double total_records;
    double perPage;
    String SEARCH = "";
    Toolbar toolbar;
    MenuItem searchItem;
    SearchView searchView;
    MatProgressDialog progressDialog;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    RecyclerView recycler_view;
    View lay_page;

    List<CardData> dataList = new ArrayList<>();
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Refilled from mLayoutManager on every scroll event to tell when the last item has come into
     * view.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Set only when the user starts a drag, so onScrolled calls caused by layout changes alone
     * never load a page.
     */
    Boolean isScrolling = false;
    /**
     * CURRENT_PAGE stays 0 until a page arrives, and search or close resets it to 0; showProgress
     * uses it to pick the full-screen or footer spinner. After each response NEXT_PAGE is
     * CURRENT_PAGE + 1.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, totalFound = 0, TOTAL_PAGES = 0;

    /**
     * Body of the last successful response; clearLastAddedCards uses its rows to remove them
     * before the same request is sent again.
     */
    CardsModel model;
    String ID;
    boolean forRefresh = false;

    /**
     * Encrypted body of the most recent post, null before the first one; the refresh item posts it
     * again.
     */
    String LAST_PAYLOAD = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_cards);
        initComponents();
        initColumns();
        // initColumns must run before this first request for page 1 with 10 rows, because the
        // payload carries the columns array.
        getCardsList("1", "10", SEARCH);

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
        // Sent with every list request to choose whose cards are listed; null if the intent has no
        // "id" extra.
        ID = getIntent().getStringExtra("id");
        initActions();
    }

    private void initActions() {
        lay_page.setOnClickListener(v -> {
            // The typed text is sent unchanged as the page. Clearing first matters because for a
            // page above 1 the response is appended to dataList, so only the chosen page is left
            // showing.
            Dialog.REQUEST_INPUT(this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, text -> {
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getCardsList(text, "10", SEARCH);
            });
        });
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

                // The end is reached when the visible count plus the first visible position equals
                // the item count: 6 visible, first at 4, 10 items, and 6 + 4 = 10 loads the next
                // page.
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();

                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    //fetch next page when the end of the list is reached
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE) {
                        // The footer spinner check stops a second request while a page is loading.
                        // On page 3 of 3, NEXT_PAGE is 4, which exceeds TOTAL_PAGES, so nothing is
                        // fetched.
                        getCardsList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                    }
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SEARCH = query;
                // Resetting to 0 gives the full-screen spinner, and the page-1 response then
                // replaces the list instead of being appended.
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getCardsList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change of the text sends a new page-1 request with the current text as the
                // search.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getCardsList("1", "10", SEARCH);
                return false;
            }
        });

        searchView.setOnCloseListener(() -> {
            // Closing the search drops the filter and reloads the first unfiltered page.
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getCardsList("1", "10", SEARCH);
            return false;
        });

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                // forRefresh makes showProgress use the full-screen spinner once. Because the
                // resent payload equals LAST_PAYLOAD, its earlier rows are removed before the
                // response is added.
                forRefresh = true;
                PostToGetCardsList(LAST_PAYLOAD);
            }
            return false;
        });
    }

    private void initColumns() {
        // These names are sent as the "columns" entry of every list request.
        columns = new String[8];
        columns[0] = "serialnumber";
        columns[1] = "pin";
        columns[2] = "username";
        columns[3] = "password";
        columns[4] = "used_at";
        columns[5] = "expiration";
        columns[6] = "username";
    }


    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // A refresh takes precedence and is used up here; otherwise any page after a loaded one
        // shows only the footer spinner.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
        } else if (CURRENT_PAGE != 0) {
            progress_load_more.setVisibility(View.VISIBLE);
        } else {
            progress_loading.setVisibility(View.VISIBLE);
        }
    }

    private void checkIfAddedItemsOrNew() {
        // Pages after the first are appended and only the new range is announced. Page 1 (or any
        // page while no adapter exists yet) replaces the list and builds a new adapter, because the
        // adapter holds the list reference it was given.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            int oldSize = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(oldSize, model.getData().size());
        } else {
            dataList = model.getData();
            applyAdapter();
        }
    }

    private void applyAdapter() {
        // A new layout manager and adapter are made on each replace, so the list returns to the
        // top.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new CardsListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void getCardsList(String page, String count, String search){

        // The map is a static shared between requests, so it is cleared to keep keys from an
        // earlier request out of this one.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("sortBy", "id");
        ApiUtils.PAYLOAD_MAP.put("direction", "asc");
        ApiUtils.PAYLOAD_MAP.put("search", search);

        ApiUtils.PAYLOAD_MAP.put("columns", columns);


        String JSON = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", JSON);

        // The encrypted string, not the JSON, is the request body and the value compared with
        // LAST_PAYLOAD.
        String PAY_LOAD = CryptoJV.encrypt(JSON, ApiUtils.SECRET);
        Log.d("playyyyyyy", PAY_LOAD);
        PostToGetCardsList(PAY_LOAD);
    }

    private void PostToGetCardsList(String payload){
        // The spinner choice reads CURRENT_PAGE and forRefresh before the response changes them.
        showProgress();

        // Resending the exact payload of the previous request (such as a refresh) first removes
        // the cards from the last response, so the reloaded page replaces them instead of being
        // appended a second time.
        if (payload.equals(LAST_PAYLOAD)) {
            clearLastAddedCards();
        }
        LAST_PAYLOAD = payload;

        // A Retrofit instance is built for each request from the current base URL, reusing the
        // shared APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();
        APIService apiService = retrofit.create(APIService.class);

        Call<CardsModel> call = apiService.get_cards_list(new PayloadBody(payload), "Bearer " + ApiUtils.KEY, ID);

        call.enqueue(new Callback<CardsModel>() {
            @Override
            public void onResponse(Call<CardsModel> call, Response<CardsModel> response) {
                // Both spinners are hidden on every response, before the status is checked.
                hideProgress();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {

                        // After the token is renewed, the same encrypted payload is posted again,
                        // with the same page and search. No rows of this payload were added, so
                        // LAST_PAYLOAD is dropped first and the rows shown are kept.
                        AuthService.renewToken(CardsActivity.this, () -> {
                            LAST_PAYLOAD = null;
                            PostToGetCardsList(payload);
                        });

                    } else {
                        // Any other failed status shows the HTTP message in a dialog, and the list
                        // is left as it was.
                        MessageDialog.showDialog(CardsActivity.this, "Error Number " + response.message(), 0);
                    }
                } else {
                    model = response.body();
                    if (model != null) {

                        // Page counters come from the server reply, not from the page that was
                        // asked for.
                        CURRENT_PAGE = model.getCurrentPage();
                        NEXT_PAGE = model.getCurrentPage() + 1;
                        total_records = model.getTotal().longValue();
                        perPage = model.getPerPage().longValue();
                        txt_total_records.setText(String.valueOf((int) (total_records)));
                        // For example, 95 records at 10 per page gives 9.5, which becomes 10
                        // pages; the label then reads like "1", the R.string.slash text, then
                        // "10".
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                        String page = (int) (CURRENT_PAGE) + " " + getString(R.string.slash) + " " + (int) (TOTAL_PAGES);
                        txt_page_number.setText(page);
                        // Runs after CURRENT_PAGE is updated, because that value decides between
                        // append and replace.
                        checkIfAddedItemsOrNew();
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsModel> call, Throwable t) {
                // A network failure only hides the spinners. LAST_PAYLOAD is already set, so
                // refresh can send the same request again.
                hideProgress();
            }
        });
    }

    private void clearLastAddedCards() {
        if (model != null && model.getData() != null) {
            // List.removeAll matches rows by equals against the last response's rows.
            dataList.removeAll(model.getData());
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void RecyclerViewOnItemClick(int position) {
        showSelectDialog(position);
    }

    private void showSelectDialog(int position) {
        // The order of these options must match switch cases 0 to 2 below.
        CharSequence[] options = {getString(R.string.show_card_details), getString(R.string.copy_card_number), getString(R.string.share_card_data)};
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.select_option)).setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // Details open only for cards with a pin, which is passed to
                        // CheckCardActivity as the string extra "pin".
                        if (dataList.get(position).getPin() != null) {
                            startActivity(new Intent(CardsActivity.this, CheckCardActivity.class).putExtra("pin", String.valueOf(dataList.get(position).getPin())));
                        } else {
                            Toast.makeText(CardsActivity.this, "Only Pin Cards", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        copyCardData(dataList.get(position));
                        break;
                    case 2:
                        shareCardData(dataList.get(position));
                        break;

                }

            }
        });
        b.create().show();
    }

    private void shareCardData(CardData data){
        String text = "";
        // A card without a pin is shared as its username and password; otherwise the card number
        // is used.
        if (data.getPin() == null){
            text = getString(R.string.username2) + data.getUsername() + '\n';
            text += getString(R.string.password2) + data.getPassword() + '\n';
        }else {
            text = getString(R.string.card_number2) + data.getPin() + '\n';

        }


        // A used card also gets the name of the user who used it, taken from getUserDetails, and
        // the time it was used; any other card is marked available.
        if (data.getUsedAt() != null){
            text += getString(R.string.card_status2) + getString(R.string.used_card);
            text += getString(R.string.used_by2) + data.getUserDetails().getUsername();
            text += getString(R.string.used_at2) + data.getUsedAt();
        }else {
            text += getString(R.string.card_status2) + getString(R.string.available_card);

        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.card));
        share.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(share, "Share"));

    }

    /**
     * Copies the same credential or card-number text as shareCardData, without the status lines,
     * to the clipboard under the label "card".
     */
    private void copyCardData(CardData data) {

        String text = "";
        if (data.getPin() == null){
            text = getString(R.string.username2) + data.getUsername() + '\n';
            text += getString(R.string.password2) + data.getPassword() + '\n';
        }else {
            text = getString(R.string.card_number2) + data.getPin() + '\n';

        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("card", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * A long press does nothing on this screen.
     */
    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    @Override
    public void onBackPressed() {
        // While the search is open, back first clears and collapses it; clearing any text fires
        // the text listener, which reloads the first unfiltered page. Only a closed search lets
        // the activity finish.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

}
