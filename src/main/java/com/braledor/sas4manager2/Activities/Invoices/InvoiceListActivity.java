/*
 * Shows a searchable list of invoices fetched from the API ten at a time, and adds later pages as
 * the user scrolls to the bottom. Every load starts in getInvoiceList, which fills the shared
 * ApiUtils.PAYLOAD_MAP, encrypts its JSON and passes it to PostToGetInvoiceList. That method
 * stores the payload as LAST_PAYLOAD, posts it with Retrofit, and on reply updates CURRENT_PAGE,
 * NEXT_PAGE and TOTAL_PAGES before appending to or replacing dataList. The scroll listener, search
 * box, page-jump dialog and refresh item all reload through this same path and read the same
 * paging fields. Tapping a row or scanning a code opens InvoiceActivity with the invoice id.
 */
package com.braledor.sas4manager2.Activities.Invoices;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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

import com.braledor.sas4manager2.Activities.Tools.ScannerActivity;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.InvoiceListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.InvoicesModels.InvoiceListModel;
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

public class InvoiceListActivity extends BaseActivity implements RecyclerViewClickInterface {
    RecyclerView recycler_view;

    //Request code for scanning an invoice QR
    public static int SCAN_FOR_INVOICE_ID = 77;

    //Adapters
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;


    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records;
    ImageView img_qr_scan;

    //Pagination booleans and values
    Boolean isScrolling = false;
    /**
     * Filled on every scroll event from mLayoutManager: visible rows, rows in the adapter, and the
     * index of the first visible row.
     */
    int currentItems, scrollOutItems, totalItems;
    /**
     * CURRENT_PAGE is 0 before the first reply and after a search reset, and showProgress relies
     * on that to choose the full-screen loader. The other two values come from each reply.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    /**
     * Kept as doubles so the division for TOTAL_PAGES is not integer division: 25 records at 10
     * per page gives ceil(2.5) = 3.
     */
    double total_records, perPage;
    TextView txt_page_number;

    //search
    MenuItem searchItem;
    SearchView searchView;
    /**
     * Sent with every request, including scroll loads, so later pages stay within the current
     * search.
     */
    String SEARCH = "";

    //Model Loading from api
    InvoiceListModel model;

    //Base InvoiceData List
    List<InvoiceListModel.InvoiceData> dataList = new ArrayList<>();

    //Set when the refresh menu item triggers a reload
    boolean forRefresh = false;

    //last payload sent, reused on refresh
    String LAST_PAYLOAD = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_invoice_list);

        // Views must be bound before the first request, because the response handler writes to the
        // text views and the recycler.
        initComponents();
        getInvoiceList("1", "10", SEARCH);
    }

    Toolbar toolbar;
    View lay_page;

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        img_qr_scan = findViewById(R.id.img_qr_scan);

        //toolbar and items in
        toolbar = findViewById(R.id.toolbar);
        // The search item's action view found here is used by the query listeners and by
        // onBackPressed.
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();


        lay_page = findViewById(R.id.lay_page);
        initActions();
    }

    private void initActions() {

        lay_page.setOnClickListener(v -> {
            // The entered number is sent as typed. Jumping to page 5 empties the list first; the
            // reply has CURRENT_PAGE 5 and an adapter already exists, so checkIfAddedItemsOrNew
            // appends its rows at position 0 and scrolling goes on from page 6.
            Dialog.REQUEST_INPUT(this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, this_page_number -> {
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getInvoiceList(this_page_number, "10", SEARCH);

            });
        });

        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // isScrolling is set only by a user drag, so layout passes that also call
                // onScrolled cannot start a load on their own.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // mLayoutManager is created in applyAdapter together with the adapter, so it
                // always matches the recycler's current one.
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();


                // The bottom is reached when visible rows plus the first visible index equal the
                // row count, for example 6 visible from index 4 of 10.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // Stops paging past the end. On page 10 of 10, NEXT_PAGE is 11, so no request
                    // is sent. A visible bottom loader means the next page is still on its way, so
                    // it is not asked for twice.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getInvoiceList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                }

            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resetting CURRENT_PAGE to 0 makes showProgress use the full loader. The reply
                // then reports page 1, so the list is replaced, not extended.
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getInvoiceList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke sends a new page-1 request. Replies to earlier keystrokes are
                // dropped by the LAST_PAYLOAD check in onResponse.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getInvoiceList("1", "10", SEARCH);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search box reloads page 1 with an empty search value.
                SEARCH = "";
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getInvoiceList("1", "10", SEARCH);
                return false;
            }
        });

        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.nav_refresh) {
                // Makes showProgress use the full loader once; it resets the flag itself.
                forRefresh = true;
                // Emptied as the page jump does, so the resent page replaces the rows shown
                // instead of being appended to them again.
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                PostToGetInvoiceList(LAST_PAYLOAD, InvoiceListActivity.this);
            }
            return false;
        });

        img_qr_scan.setOnClickListener(v -> {
            // The scanned id comes back through onActivityResult.
            startActivityForResult(new Intent(InvoiceListActivity.this, ScannerActivity.class), SCAN_FOR_INVOICE_ID);
        });
    }


    /**
     * Hides both loaders, since which one is visible depends on the state showProgress saw.
     */
    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {

        // Refresh is checked first. Otherwise a nonzero CURRENT_PAGE (scroll load or page jump)
        // shows the bottom loader, and a first load or search shows the full one.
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
        //Append data for later pages, otherwise (or while no adapter exists yet) replace the list
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            int size = dataList.size();
            dataList.addAll(model.getInvoices().getData());
            // Rows are inserted after the old end: with 10 rows shown, page 2 is inserted from
            // index 10.
            mAdapter.notifyItemRangeInserted(size, model.getInvoices().getData().size());
        } else {
            dataList = model.getInvoices().getData();
            applyAdapter();
        }
    }

    private void applyAdapter() {
        // Builds a fresh layout manager and adapter each time the list is replaced.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new InvoiceListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void getInvoiceList(String page, String perPage, String search) {
        // The map is shared through ApiUtils, so it is cleared first to keep keys from other
        // requests out of this payload.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", perPage);
        ApiUtils.PAYLOAD_MAP.put("search", search);
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        // Reads the client id from ApiUtils.AUTH_MODEL, so a signed-in auth model must already be
        // set.
        ApiUtils.PAYLOAD_MAP.put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId());


        // The map goes to JSON, then the JSON is encrypted with ApiUtils.SECRET before posting.
        String myJson = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();

        Log.d("jsssssss", myJson);

        // Only the encrypted form is kept in LAST_PAYLOAD, so a refresh cannot change the page or
        // search.
        String payload = CryptoJV.encrypt(myJson, ApiUtils.SECRET);

        Log.d("playyyyyyy", payload);

        PostToGetInvoiceList(payload, this);
    }


    private void PostToGetInvoiceList(String payloadData, Activity context) {
        // The loader is chosen from the state before the reply arrives, since the reply overwrites
        // CURRENT_PAGE.
        showProgress();
        // Set at send time so only the newest request's reply passes the check in onResponse.
        LAST_PAYLOAD = payloadData;

        // A new Retrofit instance is built on each call, but it shares APIService.okHttpClient.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiUtils.HOST_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build();

        APIService request = retrofit.create(APIService.class);

        // NEXT_PAGE is read at send time and passed as a second argument beside the encrypted
        // body.
        Call<InvoiceListModel> call = request.getInvoice_list(new PayloadBody(payloadData), String.valueOf(NEXT_PAGE));
        call.enqueue(new Callback<InvoiceListModel>() {
            @Override
            public void onResponse(Call<InvoiceListModel> call, Response<InvoiceListModel> response) {
                // A reply to an older request (a newer search or page was asked since) is dropped;
                // the loaders stay for the newer one.
                if (!payloadData.equals(LAST_PAYLOAD)) return;
                hideProgress();

                if (!response.isSuccessful()) {
                    // On 401 the token is renewed and the same payload is resent. The retry sets
                    // LAST_PAYLOAD to the same value, so its reply still passes the check.
                    if (response.code() == 401) {
                        AuthService.renewToken(context, () -> {
                            PostToGetInvoiceList(payloadData, context);
                        });

                    } else {
                        // Any other error code shows the response message in a dialog; the list is
                        // left as it was.
                        MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                    }
                } else {
                    model = response.body();
                    // A null body is ignored; the loaders are already hidden.
                    if (model != null) {
                        CURRENT_PAGE = model.getInvoices().getCurrentPage();
                        NEXT_PAGE = model.getInvoices().getCurrentPage() + 1;
                        total_records = model.getInvoices().getTotal();
                        perPage = model.getInvoices().getPerPage();
                        txt_total_records.setText(String.valueOf((int) total_records));
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                        // Shows, for example, 2 and 3 with the slash string between them; the
                        // values are cast to int for display.
                        String page_number = (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES;
                        txt_page_number.setText(page_number);

                        // Runs after the counters are updated, because it decides append or
                        // replace from CURRENT_PAGE.
                        checkIfAddedItemsOrNew();
                    }

                }

            }

            @Override
            public void onFailure(Call<InvoiceListModel> call, Throwable t) {
                // A network failure only hides the loaders, with no message, and leaves the list
                // unchanged.
                hideProgress();
            }
        });

    }


    @Override
    public void RecyclerViewOnItemClick(int position) {
        // position indexes dataList, which is the list the adapter displays, so the row and the id
        // match.
        startActivity(new Intent(this, InvoiceActivity.class).putExtra("id", String.valueOf(dataList.get(position).getId())));
    }


    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }


    /**
     * Offers three options for a row; each one only shows a toast with that row's creation time.
     */
    private void showSelectDialog(final int position, final Activity context) {
        final CharSequence[] items = {getString(R.string.show_card_details), getString(R.string.preview_user), getString(R.string.share)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_option))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Toast.makeText(context, "show Card Details" + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                Toast.makeText(context, "Go To User " + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(context, "Share Card Data" + dataList.get(position).getCreatedAt(), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }


                });
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_FOR_INVOICE_ID && resultCode == RESULT_OK) {
            // The scanner's id extra is forwarded to InvoiceActivity under the same key.
            String id = data.getStringExtra("id");
            startActivity(new Intent(this, InvoiceActivity.class).putExtra("id", String.valueOf(id)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search. The empty query is submitted, so the query listener
        // reloads page 1 without a filter before the screen can be left.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
