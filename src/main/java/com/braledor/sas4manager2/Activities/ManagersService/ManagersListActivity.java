/*
 * Shows a paged, searchable and filterable list of managers fetched from the server, ten per
 * request, and lets the user open, rename or act on each row. Each load goes through
 * getManagersList, which fills the shared ApiUtils.PAYLOAD_MAP, encrypts it as JSON and passes it
 * to PostToGetManagersList. The reply updates the page counters and then appends to dataList,
 * replaces it with a new adapter, or refreshes a single row. Scrolling to the end, the page
 * dialog, the search view, the filter result, the back key and every onResume all re-enter
 * getManagersList, while refresh calls PostToGetManagersList directly. The fields shared between
 * these calls decide how each reply is merged, and so does btn_clear_filter, whose visibility
 * stands for an active filter.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.ManagersListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.Managers.ManagersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Row taps also arrive here from ManagersListAdapter through RecyclerViewClickInterface, since
 * applyAdapter passes this activity to it.
 */
public class ManagersListActivity extends BaseActivity implements RecyclerViewClickInterface {
    RecyclerView recycler_view;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    View lay_page;
    MenuItem searchItem;
    SearchView searchView;

    TextView btn_clear_filter;

    /**
     * Set when the user starts a drag and cleared once the end of the list is reached, so each
     * drag triggers at most one next-page request.
     */
    Boolean isScrolling = false;
    /**
     * Layout figures read in onScrolled to detect that the last row is visible.
     */
    int currentItems, totalItems, scrollOutItems;
    LinearLayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;
    /**
     * Kept as double so that total_records / perPage is not integer division before Math.ceil.
     */
    double total_records;
    double perPage;
    /**
     * Paging state from the last reply. CURRENT_PAGE stays 0 until a reply arrives and each new
     * search resets it to 0, which makes showProgress use the full-screen spinner instead of the
     * bottom bar.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;


    /**
     * Current search term, sent with every paged request so that later pages match the first.
     */
    String SEARCH = "";

    /**
     * Rows shown by the adapter; on a first page it is replaced by the reply's own list, which the
     * new adapter then holds.
     */
    List<ManagersListModel.Datum> dataList = new ArrayList<>();
    /**
     * Last list reply; its rows are what clearLastAddedUsers removes and what refreshOneItem
     * searches.
     */
    ManagersListModel model;
    MatProgressDialog progressDialog;
    FloatingActionButton btn_add;
    Toolbar toolbar;

    /**
     * Set by the refresh menu item and consumed by the next showProgress call.
     */
    boolean forRefresh = false;
    /**
     * Encrypted body of the last list request, compared with the next one to detect a repeat and
     * re-sent by the refresh menu item.
     */
    String LAST_PAYLOAD = null;

    /**
     * Request codes matched in onActivityResult.
     */
    public static int REQUEST_ADD_USER = 22;
    public static int FILTER_REQUEST_CODE = 10;

    public static int parent_index;//STATIC TO HOLD VALUE

    //FILTER VARS
    public static int parent_id = -1;
    /**
     * Static filter values, so they outlive this activity instance. -1 and true are the defaults,
     * and any other value marks the list as filtered.
     */
    public static boolean sub_managers = true;
    /**
     * Row whose detail, actions or rename screen was opened; the next list reply updates or
     * removes only that row.
     */
    Integer selectedPosition = null;//DEFINE TO KNOW WHICH ITEM CLICKED

    /**
     * Column names sent in every list request, set by initColumns.
     */
    String[] columns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        setContentView(R.layout.activity_managers_list);
        // initComponents must run first because initActions attaches listeners to the views it
        // finds, and initColumns must run before the first request reads columns.
        initComponents();
        initActions();
        initColumns();
        // When a search term is passed in, the first request already uses it. setQuery with submit
        // true then also fires the query listeners, which store it in SEARCH and request page 1
        // again.
        if (getIntent().getStringExtra("search") != null) {//CHECK IF PASSED FROM OTHER SEARCH ACTIVITY
            getManagersList("1", "10", getIntent().getStringExtra("search"));
            searchView.performClick();
            searchView.requestFocus();
            searchView.setQuery(getIntent().getStringExtra("search"), true);
        } else {
            getManagersList("1", "10", SEARCH);
        }

    }

    /**
     * The shared map is cleared first so that nothing from another request, such as a rename body,
     * is sent. Then paging, a fixed sort by username ascending, the search term, both static
     * filters and the columns are added. page and count are strings, for example "2" and "10" for
     * the second page of ten.
     */
    private void getManagersList(String page, String count, String search) {
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("sortBy", "username");
        ApiUtils.PAYLOAD_MAP.put("direction", "asc");
        ApiUtils.PAYLOAD_MAP.put("search", search);

        //FILTERS
        ApiUtils.PAYLOAD_MAP.put("parent_id", parent_id);
        ApiUtils.PAYLOAD_MAP.put("sub_managers", sub_managers);
        ApiUtils.PAYLOAD_MAP.put("columns", columns);

        JsonEncoder jsonEncoder = new JsonEncoder(ApiUtils.PAYLOAD_MAP);
        String jsonString = jsonEncoder.getJson();
        Log.d("jsssssss", jsonString);
        // The JSON is encrypted with ApiUtils.SECRET, and that encrypted string becomes both the
        // request body and the value later compared with LAST_PAYLOAD.
        String encode = CryptoJV.encrypt(jsonString, ApiUtils.SECRET);
        if (encode != null) {
            Log.d("playyyyyyy", encode);
        }


        // Only shows the clear-filter button; hiding it is left to the clear-filter action,
        // onActivityResult and onBackPressed.
        checkIfFiltered();

        PostToGetManagersList(encode);

    }

    /**
     * Default filters are parent_id -1 and sub_managers true; anything else counts as filtered.
     */
    private void checkIfFiltered() {
        if (parent_id != -1 || !sub_managers) {//CHECK DEFAULT FILTER VALUES
            btn_clear_filter.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void PostToGetManagersList(String encode) {

        showProgress();

        if (encode.equals(LAST_PAYLOAD)) {//CHECK IF SAME LAST PAYLOAD
            if (!dataList.isEmpty()) {
                clearLastAddedUsers();
            }
        }

        LAST_PAYLOAD = encode;//STORE CURRENT PAYLOAD


        // A new Retrofit service is built for each call, using the base URL from ApiUtils and the
        // shared OkHttp client.
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build().create(APIService.class);

        PayloadBody payloadBody = new PayloadBody(encode);

        service.get_managers_list(payloadBody,
                "Bearer " + ApiUtils.KEY).enqueue(new Callback<ManagersListModel>() {
            @Override
            public void onResponse(Call<ManagersListModel> call, Response<ManagersListModel> response) {
                hideProgress();

                if (response.isSuccessful()) {
                    model = response.body();
                    //No data, no filter and no search applied
                    if (model.getData().size() < 1 && btn_clear_filter.getVisibility() != View.VISIBLE && SEARCH.isEmpty()) {
                        // Returning here leaves the rows and page counters of the previous reply
                        // on screen. With a search or filter active, an empty first page goes on
                        // and replaces the list with an empty one.
                        return;
                    }

                    if (model != null) {
                        //HANDLE PAGINATION NUMBERS START


                        CURRENT_PAGE = model.getCurrentPage();

                        // NEXT_PAGE is the page the scroll listener requests next.
                        NEXT_PAGE = model.getCurrentPage() + 1;
                        total_records = model.getTotal();
                        perPage = model.getPerPage();

                        txt_total_records.setText(String.valueOf((int) total_records));

                        // For example, 23 records at 10 per page give ceil(2.3) = 3 pages, so the
                        // label shows 1, the slash string and 3.
                        TOTAL_PAGES = (long) (Math.ceil(total_records / perPage));
                        String pages = (int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES;
                        txt_page_number.setText(pages);
                        //HANDLE PAGINATION NUMBERS END

                        checkIfAddedItemsOrNew();

                    }


                } else {
                    // A 401 renews the token and then re-sends the same encrypted payload; other
                    // error codes are shown with the HTTP message.
                    if (response.code() == 401) {
                        //Do not show error
                        AuthService.renewToken(ManagersListActivity.this, () -> PostToGetManagersList(encode));
                    } else {
                        MessageDialog.showDialog(ManagersListActivity.this,
                                "Error Number " + response.code() + " " + response.message(), 0);
                    }

                }


            }

            @Override
            public void onFailure(Call<ManagersListModel> call, Throwable t) {
                // Network failures only hide the spinners; no message is shown and the old list
                // stays.
                hideProgress();
            }
        });

    }

    /**
     * Removes the same row objects that the last reply put into dataList. For example, after pages
     * 1 to 3 are loaded, a refresh re-sends the page 3 payload, the ten page 3 rows are removed
     * here, and the reply appends fresh ones.
     */
    private void clearLastAddedUsers() {
        //REMOVE LAST ADDED USERS BEFORE REFRESH
        if (model != null) {
            if (model.getData() != null) {
                dataList.removeAll(model.getData());
            }
        }
    }

    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    /**
     * Shows the full-screen spinner for a refresh or while no page is loaded, and the bottom
     * load-more bar otherwise. The scroll listener reads that bar's visibility to avoid a second
     * next-page request.
     */
    private void showProgress() {
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
        } else {
            if (CURRENT_PAGE != 0) {
                progress_load_more.setVisibility(View.VISIBLE);
            } else {
                progress_loading.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Handles the reply that follows a return from a row's detail or actions screen. The row at
     * selectedPosition is replaced by the row with the same id from this reply, or removed if the
     * id is missing. Only this reply's rows are searched, so a row at position 25 whose id is not
     * among the ten rows of page 1 is removed. Returns true when it handled the reply, so the
     * caller skips the normal append or replace.
     */
    private boolean refreshOneItem() {
        if (selectedPosition != null) {
            boolean sameItem = false;
            for (int i = 0; i < model.getData().size(); i++) {
                if (dataList.get(selectedPosition).getId().equals(model.getData().get(i).getId())) {
                    sameItem = true;
                    dataList.set(selectedPosition, model.getData().get(i));
                    mAdapter.notifyItemChanged(selectedPosition);
                    break;
                }
            }
            if (!sameItem) {
                dataList.remove(selectedPosition.intValue());
                mAdapter.notifyItemRemoved(selectedPosition);
            }

            // Cleared so that only the first reply after a selection is handled this way.
            selectedPosition = null;
            return true;
        } else {
            return false;
        }

    }

    /**
     * With 10 rows loaded and no filter, page 2 adds rows at positions 10 to 19 and notifies only
     * that range. With a filter active, every page replaces the list, so filtered results show one
     * page at a time.
     */
    private void checkIfAddedItemsOrNew() {
        //handle refresh one item
        if (refreshOneItem()) {
            return;
        }

        if (CURRENT_PAGE > 1 && btn_clear_filter.getVisibility() != View.VISIBLE) {//NO FILTER
            //If not first page and no new list
            //Add to list and notify only new items
            int i = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(i, model.getData().size());

        } else {
            //if first page or new list
            dataList = model.getData();
            applyAdapter();

        }

    }


    /**
     * Creates a fresh layout manager and adapter for the current dataList. Stable ids are set
     * before setAdapter because RecyclerView rejects that change once the adapter has observers.
     * The scroll listener reads mLayoutManager, which is first assigned here.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new ManagersListAdapter(dataList, this);
        mAdapter.setHasStableIds(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);

    }


    @SuppressLint("ClickableViewAccessibility")
    private void initActions() {
        // The current rows are cleared first so that the chosen page shows alone. A typed page
        // later than 1 with no filter is appended to the empty list.
        lay_page.setOnClickListener(view -> {
            Dialog.REQUEST_INPUT(ManagersListActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, page -> {
                dataList.clear();
                getManagersList(page, "10", SEARCH);
            });
        });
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

                // The end is reached when the visible rows plus the rows scrolled past equal the
                // total, for example 4 visible after 6 scrolled out of 10.
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();


                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // Stops after the last page, where NEXT_PAGE exceeds TOTAL_PAGES, and skips
                    // while a load-more request is already showing its bar.
                    if (NEXT_PAGE <= TOTAL_PAGES) {
                        if (progress_load_more.getVisibility() != View.VISIBLE) {
                            getManagersList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                        }

                    }

                }

            }


        });

        // Submitting and every text change both reset the counters to 0 and request page 1, so
        // each keystroke sends a request. Returning false keeps the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getManagersList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getManagersList("1", "10", SEARCH);
                return false;
            }
        });
        // Returning false lets the SearchView clear and collapse itself as usual once the list is
        // reloaded without a search term.
        searchView.setOnCloseListener(() -> {
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getManagersList("1", "10", "");
            return false;
        });

        toolbar.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.nav_refresh) {
                // Shows the full-screen spinner; since the payload equals LAST_PAYLOAD, the rows
                // from the last response are removed before it is reloaded.
                forRefresh = true;
                PostToGetManagersList(LAST_PAYLOAD);
            }

            // The filter screen's result arrives in onActivityResult.
            if (item.getItemId() == R.id.nav_filter) {
                Intent intent = new Intent(this, FilterManagersActivity.class);
                startActivityForResult(intent, FILTER_REQUEST_CODE);
            }
            // Returning false leaves the menu click unconsumed.
            return false;
        });

        // Resets the static filters and reloads page 1 with the current search. The button is
        // hidden after the request is built, and the reply handler sees that hidden state when it
        // decides how to merge.
        btn_clear_filter.setOnClickListener(view -> {
            parent_id = -1;
            sub_managers = true;
            getManagersList("1", "10", SEARCH);
            btn_clear_filter.setVisibility(View.GONE);
        });


        // The new manager's username comes back in onActivityResult under REQUEST_ADD_USER.
        btn_add.setOnClickListener(view -> {
            Intent intent = new Intent(this, EditManagerActivity.class).putExtra("new", true);
            startActivityForResult(intent, REQUEST_ADD_USER);
        });

        // Attaches the swipe handling defined in simpleCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recycler_view);

    }

    /**
     * Rows can be swiped left or right but not dragged, and a swipe does not remove the row.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.LEFT) {
                // Rebinding the row puts it back in place, since ItemTouchHelper leaves a swiped
                // view off screen until the adapter reports a change.
                mAdapter.notifyItemChanged(position);
                // Recorded while the rename dialog is open. The dialog does not pause this screen,
                // so no reload in onResume follows; closing the dialog clears the row again.
                selectedPosition = position;
                showChangeNameInputDialog(String.valueOf(dataList.get(position).getId()),
                        dataList.get(position).getUsername());


            }
            if (direction == ItemTouchHelper.RIGHT) {
                mAdapter.notifyItemChanged(position);
                // On return from the actions screen, onResume reloads page 1 and refreshOneItem
                // updates or removes this row.
                selectedPosition = position;
                Intent intent = new Intent(ManagersListActivity.this, ManagerActionsActivity.class);
                intent.putExtra("id", String.valueOf(dataList.get(position).getId()));
                startActivity(intent);


            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            // Draws the icon and label for the swipe direction behind the row, then super moves
            // the row itself by dX.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    //Customize LEFT
                    .addSwipeLeftActionIcon(R.drawable.edit_white)
                    .addSwipeLeftLabel(getString(R.string.change_name))
                    .setSwipeLeftLabelColor(getResources().getColor(R.color.txt_color))
                    .setSwipeLeftLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 22)
                    //Customize RIGHT
                    .addSwipeRightActionIcon(R.drawable.tools_white)
                    .addSwipeRightLabel(getString(R.string.actions))
                    .setSwipeRightLabelColor(getResources().getColor(R.color.txt_color))
                    .setSwipeRightLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 22)
                    .create()
                    .decorate();

            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    };


    /**
     * The SearchView is the action view of the nav_search item, so the toolbar menu must be
     * inflated before it is read.
     */
    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        btn_clear_filter = findViewById(R.id.btn_clear_filter);
        progressDialog = new MatProgressDialog(this);

        btn_add = findViewById(R.id.btn_add);


        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.users_list_menu);

        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();

        progressDialog = new MatProgressDialog(this);
        lay_page = findViewById(R.id.lay_page);


    }

    /**
     * Only these six columns are requested by name in each list request.
     */
    private void initColumns() {
        columns = new String[6];

        columns[0] = "username";

        columns[1] = "firstname";

        columns[2] = "lastname";

        columns[3] = "balance";

        columns[4] = "name";

        columns[5] = "users_count";

    }


    /**
     * Opens a text box prefilled with the current username. An empty entry sends nothing, and any
     * way of closing the dialog clears selectedPosition.
     */
    private void showChangeNameInputDialog(String id, String old_name) {

        EditText edittext = new EditText(ManagersListActivity.this);
        edittext.setHint(R.string.new_username);
        edittext.setGravity(Gravity.CENTER);
        edittext.setText(old_name);


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ManagersListActivity.this);
        builder.setTitle(old_name);
        builder.setMessage(R.string.enter_new_username);
        builder.setView(edittext);
        builder.setPositiveButton(getString(R.string.start), (dialog, which) -> {
            String new_value = edittext.getText().toString();
            if (!TextUtils.isEmpty(new_value)) {
                changeUsername(id, new_value);
            }


        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        // Otherwise the next list response, of whatever request, would be taken for this row.
        builder.setOnDismissListener(dialog -> selectedPosition = null);

        builder.show();

    }


    /**
     * The shared payload map is cleared so that it holds only the new username before it is
     * encrypted like the list request; the manager id travels separately in the call.
     */
    private void changeUsername(String id, String new_value) {


        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("username", new_value);


        JsonEncoder jsonEncoder = new JsonEncoder(ApiUtils.PAYLOAD_MAP);
        String jsonString = jsonEncoder.getJson();
        Log.d("jsssssss", jsonString);
        String encode = CryptoJV.encrypt(jsonString, ApiUtils.SECRET);
        Log.d("playyyyyyy", encode);
        postToChangeUsername(encode, id, this, new_value);

    }

    /**
     * On success the new name is set as the search query, which fires the query listeners and
     * reloads page 1 searched by it. A status of -1 is shown as a duplicate username. Other
     * statuses show the error, else the message, and nothing if both are null.
     */
    private void postToChangeUsername(String encode, String id, Activity context, String username) {
        progressDialog.showDialog(getString(R.string.changing_username));
        APIService service = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient).build().create(APIService.class);

        PayloadBody payloadBody = new PayloadBody(encode);

        service.changeManagerName(
                "Bearer " + ApiUtils.KEY, payloadBody, id).
                enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            ResponseModel model = response.body();
                            if (model != null) {
                                if (model.getStatus() == 200) {
                                    MessageDialog.showDialog(context, getString(R.string.name_changed), 2);
                                    //Search item click to refresh edited item
                                    searchView.requestFocus();
                                    searchView.setQuery(username, true);
                                } else if (model.getStatus() == -1) {
                                    MessageDialog.showDialog(context, getString(R.string.manager_username_exists), 1);
                                } else {
                                    if (model.getError() != null) {
                                        MessageDialog.showDialog(context, model.getError(), 1);
                                    } else if (model.getMessage() != null) {
                                        MessageDialog.showDialog(context, model.getMessage(), 1);
                                    }
                                }
                            }
                        } else {
                            // As with the list, a 401 renews the token and re-sends the same
                            // encrypted payload.
                            if (response.code() == 401) {
                                //Do not show error
                                AuthService.renewToken(context, () -> postToChangeUsername(encode, id, context, username));
                            } else {
                                MessageDialog.showDialog(context,
                                        "Error Number " + response.code() + " "
                                                + response.message(),
                                        0);

                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        // A failure shows both a message and a dialog whose try-again button
                        // re-sends the same payload, id and username.
                        progressDialog.dismiss();
                        MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                        showTryAgainDialog();


                    }

                    private void showTryAgainDialog() {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        builder.setTitle(getResources().getString(R.string.something_went_wrong));
                        builder.setMessage(getString(R.string.con_not_connect_to_server));
                        builder.setPositiveButton(getString(R.string.try_again), (dialog, which) -> {
                            postToChangeUsername(encode, id, context, username);
                        });
                        builder.setCancelable(true);

                        builder.show();

                    }
                });

    }


    /**
     * Stores the tapped row so that the onResume reload after the detail screen refreshes just
     * that row; the id is passed as a string.
     */
    @Override
    public void RecyclerViewOnItemClick(int position) {
        selectedPosition = position;
        Intent intent = new Intent(this, ManagerActivity.class);
        intent.putExtra("id", String.valueOf(dataList.get(position).getId()));

        startActivity(intent);


    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After filtering, page 1 is reloaded with the current search, and the clear-filter button
        // is shown or hidden to match the static filter values.
        if (requestCode == FILTER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //filtered
                getManagersList("1", "10", SEARCH);
                if (parent_id != -1 || !sub_managers) {//CHECK DEFAULT FILTER VALUES
                    btn_clear_filter.setVisibility(View.VISIBLE);
                } else {
                    btn_clear_filter.setVisibility(View.GONE);
                }

            }
        }
        // The new username is read from the result's data Uri and put into the search view, whose
        // listeners then load page 1 searched by it.
        if (requestCode == REQUEST_ADD_USER) {
            if (resultCode == RESULT_OK) {
                String username = data.getData().toString();
                searchView.performClick();
                searchView.requestFocus();
                searchView.setQuery(username, true);
            }
        }


    }

    @Override
    public void onBackPressed() {
        if (btn_clear_filter.getVisibility() == View.VISIBLE) {
            btn_clear_filter.setVisibility(View.GONE);
            parent_id = -1;
            sub_managers = true;
            getManagersList("1", "10", "");
            return;
        }
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            searchView.setQuery("", true);
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Every return to the screen reloads page 1 with the current search. That replaces rows
        // loaded from later pages, unless a row was selected, in which case only that row is
        // updated.
        super.onResume();
        getManagersList("1", "10", SEARCH);
    }
}
