/*
 * Shows a paged, searchable list of stored card-generation processes fetched from the server, and
 * lets the user rerun, delete or rename each one. onCreate binds the views, wires the listeners
 * and requests page 1 with 10 rows. Each list request fills the shared ApiUtils.PAYLOAD_MAP, turns
 * it into JSON, passes that through CryptoJV.encrypt and posts the result through
 * PostToGetOperations. The response sets CURRENT_PAGE, NEXT_PAGE and TOTAL_PAGES, updates the
 * counters and then replaces or extends dataList through checkIfAddedItemsOrNew. Scrolling to the
 * bottom, jumping to a page, searching and refreshing all use that one request path, and a
 * successful delete or rename reloads page 1.
 */
package com.braledor.sas4manager2.Activities.Cards;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import com.braledor.sas4manager2.Adapters.GeneratedCardsProcessesAdapter;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.GeneratingProcessesModels.GeneratedProcessesModel;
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
 * Registers itself as the adapter's click interface, so row taps arrive in
 * RecyclerViewOnItemClick.
 */
public class CardsGeneratorHistoryActivity extends BaseActivity implements RecyclerViewClickInterface {

    /**
     * Encoded body of the latest list request. Refresh resends it, and PostToGetOperations
     * compares each new body against it to detect a repeat of the same page and search.
     */
    String LAST_PAYLOAD = null;
    RecyclerView recycler_view;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    Toolbar toolbar;
    ProgressBar progress_loading;
    TextView txt_total_records, txt_page_number;
    /**
     * Latest list response. clearLastAddedProcesses removes its rows from dataList before a
     * repeated request is sent.
     */
    GeneratedProcessesModel model;
    /**
     * Kept as doubles so the page count divides with a fraction; for example 23 / 10 gives 2.3,
     * which Math.ceil raises to 3 pages.
     */
    double total_records, perPage;
    /**
     * Set by the refresh item so that showProgress uses the full-screen spinner once; showProgress
     * then clears it.
     */
    boolean forRefresh =false;
    LinearLayout progress_load_more;
    View lay_page;
    MatProgressDialog progressDialog;
    MenuItem searchItem;
    SearchView searchView;

    /**
     * Set when a drag starts and cleared when a load-more is triggered, so one drag fires at most
     * one page request.
     */
    Boolean isScrolling = false;
    int currentItems, scrollOutItems, totalItems;
    /**
     * CURRENT_PAGE 0 means no page has been loaded since the last reset, and showProgress then
     * picks the full spinner. NEXT_PAGE is the server's current page plus one.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    /**
     * Search text sent with every list request. The search listeners replace it and the close
     * listener empties it.
     */
    String SEARCH = "";

    /**
     * Backing list handed to the adapter. checkIfAddedItemsOrNew may swap the reference for the
     * response's list, and applyAdapter then gives that new list to a new adapter.
     */
    List<GeneratedProcessesModel.ProcessData> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(CardsGeneratorHistoryActivity.this, false);
        setContentView(R.layout.activity_cards_generator_history);

        initComponents();

        // First load asks for page 1 with 10 rows and no search text.
        getOperationsList("1", "10", SEARCH);
    }


    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        progressDialog = new MatProgressDialog(CardsGeneratorHistoryActivity.this);
        toolbar = findViewById(R.id.toolbar);
        // The menu must be inflated before the search item and its SearchView can be looked up,
        // and before initActions attaches listeners to them.
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();


        progressDialog = new MatProgressDialog(CardsGeneratorHistoryActivity.this);
        lay_page = findViewById(R.id.lay_page);

        // Runs last because it attaches listeners to the views found above.
        initActions();
    }


    private void initActions() {
        // Page jump. The list is emptied and the adapter notified before the request. If the
        // server then reports a page above 1, checkIfAddedItemsOrNew appends to the empty list, so
        // only the chosen page is shown.
        lay_page.setOnClickListener(view -> Dialog.REQUEST_INPUT(CardsGeneratorHistoryActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, p -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getOperationsList(p, "10", SEARCH);
        }));

        // Infinite scroll: reaching the last row after a user drag requests NEXT_PAGE.
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {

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

                // These read the layout manager that applyAdapter creates once the first response
                // arrives.
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();

                // The bottom is reached when the visible rows plus the first visible position
                // equal the item count. For example, 6 visible rows starting at position 4 of 10
                // items gives 6 + 4 = 10.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // check if pages ended
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE) {
                        // After the last page no request is sent. With 3 pages, page 3 sets
                        // NEXT_PAGE to 4, which fails the test. The visibility check stops a
                        // second request while the load-more bar shows that one is running.
                        getOperationsList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                    }
                }
            }
        });

        // Every submit or text change resets both page counters, so showProgress uses the full
        // spinner and page 1 comes back to replace the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SEARCH = query;

                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getOperationsList("1", "10", SEARCH);

                // Returning false leaves the default handling to SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SEARCH = newText;

                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getOperationsList("1", "10", SEARCH);

                return false;
            }
        });

        // Closing the search clears the filter and reloads page 1 without it.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                SEARCH = "";

                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getOperationsList("1", "10", SEARCH);

                return false;
            }
        });


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Resends LAST_PAYLOAD unchanged. PostToGetOperations sees the repeat and removes
                // the previous response's rows, so the reloaded rows are not shown twice.
                if (menuItem.getItemId() == R.id.nav_refresh) {
                    forRefresh =true;
                    PostToGetOperations(LAST_PAYLOAD, CardsGeneratorHistoryActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * Hides both indicators, because either one may be showing.
     */
    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    /**
     * Refresh always uses the full spinner. Otherwise CURRENT_PAGE 0 marks a first load, which
     * gets the full spinner, and a later page gets the bottom bar. That bar's visibility also
     * gates the scroll listener.
     */
    private void showProgress() {
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh =false;
        }else {
            if (CURRENT_PAGE != 0) {
                progress_load_more.setVisibility(View.VISIBLE);
            } else {
                progress_loading.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkIfAddedItemsOrNew() {
        // Pages after the first are appended and only the new range is announced. Page 1, or page
        // 0 if the server reports it, or any page while no adapter exists yet, replaces the whole
        // list and builds a new adapter and layout manager.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            // The new rows are announced from the old size onward. With 10 rows and 10 new ones,
            // the inserted range starts at 10 and covers 10 items.
            int listSize = dataList.size();
            dataList.addAll(model.getOperations().getData());
            mAdapter.notifyItemRangeInserted(listSize, model.getOperations().getData().size());
        } else {
            // Swaps in the response's list object, so a new adapter has to be built around it.
            dataList = model.getOperations().getData();
            applyAdapter();
        }
    }

    /**
     * A fresh layout manager and adapter are built on every full replace, which also returns the
     * list to its top.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(CardsGeneratorHistoryActivity.this);

        mAdapter = new GeneratedCardsProcessesAdapter(dataList, this);

        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }


    /**
     * PAYLOAD_MAP is shared and static. It is cleared first so that keys left by a delete or
     * rename request are not sent with the list request.
     */
    private void getOperationsList(String page, String count , String search) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("search", search);
        ApiUtils.PAYLOAD_MAP.put("licence", ApiUtils.RECIVER_PACKAGE);
        // Needs ApiUtils.AUTH_MODEL and its client to be set before this screen opens.
        ApiUtils.PAYLOAD_MAP.put("manager_id", ApiUtils.AUTH_MODEL.getClient().getId());

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);

        // The string returned for the JSON and ApiUtils.SECRET becomes the request body. It is
        // also what LAST_PAYLOAD later compares against.
        String data = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", data);
        PostToGetOperations(data, CardsGeneratorHistoryActivity.this);
    }


    /**
     * Shows progress, handles a repeated body, records the body, then posts it to HOST_URL with a
     * Retrofit instance built for this call.
     */
    private void PostToGetOperations(String payloadData, Activity context) {
        showProgress();
        // An identical body means the same page, count and search as the previous request. The
        // rows from that previous response are dropped from dataList first, because the reply will
        // add them again.
        if (payloadData.equals(LAST_PAYLOAD)) {
            clearLastAddedProcesses();
        }
        this.LAST_PAYLOAD = payloadData;
        APIService apiService =
                new Retrofit.Builder()
                        .baseUrl(ApiUtils.HOST_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(APIService.okHttpClient)
                        .build().create(APIService.class);
        PayloadBody payloadBody = new PayloadBody(payloadData);
        // NEXT_PAGE is also sent as a separate argument beside the body.
        apiService.get_operation (payloadBody, String.valueOf(NEXT_PAGE)).enqueue(new Callback<GeneratedProcessesModel>() {
            @Override
            public void onResponse(Call<GeneratedProcessesModel> call, Response<GeneratedProcessesModel> response) {
                // Retrofit runs this callback on the main thread, so the views can be updated
                // directly.
                hideProgress();
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                } else {
                    model = response.body();

                    if (model != null) {
                        // The counters come from the page the server reports, not from the page
                        // that was requested.
                        CURRENT_PAGE = model.getOperations().getCurrentPage();
                        NEXT_PAGE = model.getOperations().getCurrentPage() + 1;
                        total_records = model.getOperations().getTotal();
                        perPage = model.getOperations().getPerPage();

                        txt_total_records.setText(String.valueOf((int) total_records));

                        // Gives the total number of pages; for example, 23 records at 10 per page
                        // gives 3.
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);

                        // Builds a label such as "2 / 3", using the slash string resource.
                        String page = (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES;
                        txt_page_number.setText(page);


                        // Must run after CURRENT_PAGE is updated, because it chooses between
                        // append and replace from it.
                        checkIfAddedItemsOrNew();
                    }
                }
            }

            @Override
            public void onFailure(Call<GeneratedProcessesModel> call, Throwable t) {
                hideProgress();
            }
        });
    }


    /**
     * Removes every row of the previous response from dataList, matched by the rows' equals, and
     * redraws the whole list.
     */
    private void clearLastAddedProcesses() {
        if (model != null && model.getOperations().getData() != null) {
            dataList.removeAll(model.getOperations().getData());
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void RecyclerViewOnItemClick(int position) {
        // Ignores taps while the list is empty.
        if (!dataList.isEmpty()) {
            showSelectDialog(position, CardsGeneratorHistoryActivity.this); // Show items dialog to select some option
        }
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {
        // nothing
    }


    /**
     * Option 0 reruns the process's stored payload, 1 asks to confirm a delete, and 2 opens the
     * rename dialog. position is read from dataList when the option is chosen.
     */
    private void showSelectDialog(int position, Activity context) {

        final CharSequence[] dialogList;

        dialogList = new CharSequence[]{
                getString(R.string.start_process),
                getString(R.string.delete_process),
                getString(R.string.change_name2)
        };

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(CardsGeneratorHistoryActivity.this);
        builderDialog.setTitle(getString(R.string.select_option))
                .setItems(dialogList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {
                            case 0:
                                // The stored payload is sent as it is, without being encoded
                                // again.
                                postToGenerate(dataList.get(position).getPayload(), CardsGeneratorHistoryActivity.this);
                                break;
                            case 1:
                                showConfirmDelete(dataList.get(position).getId());
                                break;
                            case 2:
                                showChangeNameDialog(dataList.get(position).getId(), dataList.get(position).getName());
                                break;
                            default:
                                // nothing
                                break;
                        }
                    }
                });
        builderDialog.create().show();
    }


    /**
     * Unlike the list, delete and rename calls, this one goes to GET_BASE_URL and carries
     * ApiUtils.KEY as a bearer token.
     */
    private void postToGenerate(String payloadData, Activity context) {

        progressDialog.showDialog(getString(R.string.generating_cards));

        APIService apiService =
                new Retrofit.Builder()
                        .baseUrl(ApiUtils.GET_BASE_URL(CardsGeneratorHistoryActivity.this))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(APIService.okHttpClient)
                        .build().create(APIService.class);

        PayloadBody payloadBody = new PayloadBody(payloadData);
        apiService.generate_cards ("Bearer " + ApiUtils.KEY, payloadBody).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    // check if token expired
                    if (response.code() == 401) {
                        // renew the token then retry generating
                        AuthService.renewToken(context, ()-> {
                            // Retries with the same payload once the token has been renewed. Each
                            // further 401 leads to another renewal and another retry.
                            postToGenerate(payloadData, context);
                        });
                    } else {
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    }
                } else {
                    ResponseModel model = response.body();
                    if (model != null) {
                        // check if request success
                        if (model.getStatus() == 200) { // success
                            MessageDialog.showDialog(context, getString(R.string.cards_generated_successfully), 2);
                        } else {
                            // An error text is shown in preference to a message. If the body has
                            // neither, nothing is shown.
                            if (model.getError() != null) {
                                MessageDialog.showDialog(context, model.getError(), 1);
                            } else if (model.getMessage() != null) {
                                MessageDialog.showDialog(context, model.getMessage(), 1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure offers a retry with the same payload.
                Dialog.TRY_AGAIN(context, () -> {
                    postToGenerate(payloadData, context);
                });
            }
        });
    }



    /**
     * delete runs only from the positive button. Cancelling or dismissing the dialog sends
     * nothing.
     */
    private void showConfirmDelete(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardsGeneratorHistoryActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.are_you_sure);
        builder.setMessage(getString(R.string.you_will_delete_this_process));
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(id);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * The field starts with the current name. An empty entry shows a toast and reopens the dialog
     * with the old name. Spaces alone still count as a name, because TextUtils.isEmpty checks only
     * the length.
     */
    private void showChangeNameDialog(Integer id, String old_name) {
        final EditText txt_process_name = new EditText(CardsGeneratorHistoryActivity.this);
        txt_process_name.setHint(R.string.process_name);
        txt_process_name.setGravity(Gravity.CENTER);
        txt_process_name.setText(old_name);
        new AlertDialog.Builder(CardsGeneratorHistoryActivity.this)
                .setTitle(getString(R.string.fast_generating_processes))
                .setMessage(R.string.enter_process_name)
                .setView(txt_process_name)
                .setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String newName = txt_process_name.getText().toString();

                        if (!TextUtils.isEmpty(newName)) {
                            change_name(id, newName);
                        } else {
                            Toast.makeText(CardsGeneratorHistoryActivity.this, getString(R.string.enter_process_name), Toast.LENGTH_SHORT).show();

                            showChangeNameDialog(id, old_name);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }


    /**
     * Uses the same encoding path as the list request but sends only id and new_name, after
     * clearing the shared map.
     */
    private void change_name(int id, String newName) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("id", id);
        ApiUtils.PAYLOAD_MAP.put("new_name", newName);

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);

        String data = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", data);
        PostToChangeName(data, CardsGeneratorHistoryActivity.this);
    }


    /**
     * Sends only the process id, encoded the same way as the list request.
     */
    private void delete(int id) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("id", id);

        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);

        String data = CryptoJV.encrypt(json, ApiUtils.SECRET);
        Log.d("playyyyyyy", data);
        PostToDelete(data, CardsGeneratorHistoryActivity.this);
    }


    /**
     * A body status of 200 resets the counters and reloads page 1, so the deleted row disappears.
     * Any other status in a successful response shows nothing.
     */
    private void PostToDelete(String payloadData, Activity context) {
        progressDialog.showDialog(getString(R.string.deleting_process));
        APIService apiService =
                new Retrofit.Builder()
                        .baseUrl(ApiUtils.HOST_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(APIService.okHttpClient)
                        .build().create(APIService.class);
        PayloadBody payloadBody = new PayloadBody(payloadData);
        apiService.delete_operation (payloadBody).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                } else {
                    ResponseModel model = response.body();
                    // check if request success
                    if (model != null && model.getStatus() == 200) {
                        // Both counters go to 0 so that showProgress uses the full spinner and the
                        // response replaces the whole list.
                        NEXT_PAGE = 0;
                        CURRENT_PAGE = 0;
                        getOperationsList("1", "10", SEARCH);


                        Toast.makeText(CardsGeneratorHistoryActivity.this, R.string.deleting_process_done, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> {
                    PostToDelete(payloadData, context);
                });
            }
        });
    }

    /**
     * Mirrors PostToDelete: a body status of 200 reloads page 1 under the current search and shows
     * a toast, and a network failure offers a retry with the same body.
     */
    private void PostToChangeName(String payloadData, Activity context) {
        progressDialog.showDialog(getString(R.string.changing_process_name));
        APIService apiService =
                new Retrofit.Builder()
                        .baseUrl(ApiUtils.HOST_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(APIService.okHttpClient)
                        .build().create(APIService.class);
        PayloadBody payloadBody = new PayloadBody(payloadData);
        apiService.update_operation_name (payloadBody).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    MessageDialog.showDialog(context, "Error Number " + response.message(), 0);
                } else {
                    ResponseModel model = response.body();
                    // check if request success
                    if (model != null && model.getStatus() == 200) {
                        // Reset so the reloaded first page replaces the list and shows the new
                        // name.
                        NEXT_PAGE = 0;
                        CURRENT_PAGE = 0;
                        getOperationsList("1", "10", SEARCH);

                        Toast.makeText(CardsGeneratorHistoryActivity.this, R.string.changing_name_done, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                Dialog.TRY_AGAIN(context, () -> {
                    PostToChangeName(payloadData, context);
                });
            }
        });
    }
}
