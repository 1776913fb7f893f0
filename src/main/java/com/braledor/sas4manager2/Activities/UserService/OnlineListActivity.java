/*
 * Shows a paged, searchable and filterable list of online users and lets a permitted user
 * disconnect one with a left swipe. Each list request puts page, count, search, the public static
 * filter fields and a fixed column list into a shared map, encodes it to JSON, encrypts it and
 * posts it. The reply then does one of three things: it refreshes the single row held in
 * selectedPosition, it is appended as the next page, or it replaces the list. LAST_PAYLOAD keeps
 * the newest encrypted request, both to drop replies that arrive late and to resend that request
 * on refresh or after a disconnect.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Actions.ActionsService;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.OnlineUsersListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.ActivateModels.ResponseModel;
import com.braledor.sas4manager2.Models.OnlineUsers.OnlineUsersModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;
import com.braledor.sas4manager2.Services.PermissionChecker;

import it.xabaras.android.recyclerview.swipedecorator.RecyclerViewSwipeDecorator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Receives row taps from the adapter through RecyclerViewClickInterface, and swipes through an
 * ItemTouchHelper attached in initActions.
 */
public class OnlineListActivity extends BaseActivity implements RecyclerViewClickInterface {
    RecyclerView recycler_view;
    RecyclerView.Adapter mAdapter;
    MenuItem searchItem;
    SearchView searchView;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    Toolbar toolbar;
    MatProgressDialog progressDialog;
    LinearLayoutManager mLayoutManager;
    /**
     * Filled on each scroll event and compared to decide whether the last row is on screen.
     */
    int currentItems;
    int totalItems;
    int scrollOutItems;
    /**
     * Set when the user starts a drag and cleared once a page load is triggered, so one drag asks
     * for at most one page.
     */
    Boolean isScrolling = false;
    /**
     * CURRENT_PAGE is 0 only before the first reply or after a search reset. showProgress uses
     * that to choose the full-screen spinner over the footer one.
     */
    long CURRENT_PAGE = 0;
    long NEXT_PAGE = 0;
    long TOTAL_PAGES = 0;
    /**
     * These are doubles, so total_records / perPage divides as floating point before it is rounded
     * up.
     */
    double total_records;
    double perPage;
    TextView txt_total_records;
    TextView txt_page_number;
    String SEARCH = "";
    String[] columns;
    OnlineUsersModel model;
    List<OnlineUsersModel.OnlineUserData> dataList = new ArrayList<>();
    View lay_page;
    public static int REQUEST_ADD_USER = 22;
    /**
     * The encrypted body of the newest list request. Replies to any other body are ignored, and
     * refresh or disconnect sends it again unchanged.
     */
    String LAST_PAYLOAD = null;
    public static int FILTER_REQUEST_CODE = 10;
    TextView btn_clear_filter;

    //==============================filter
    public static int status = -1;
    /**
     * A value of -1 means "no filter". sub_users defaults to true. These fields are static, so
     * they outlive this activity and can be read from outside it. onActivityResult and the clear
     * button rely on these defaults.
     */
    public static int connection = -1;
    public static int parent_id = -1;
    public static int profile_index = 0;
    public static int parent_index = 0;
    public static int profile_id = -1;
    public static boolean sub_users = true;
    public static int active_profile_id = -1;
    public static int active_profile_index = 0;
    //==============================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this, false);
        // initComponents must run before initActions because the listeners are set on the views it
        // finds. initColumns must run before the first request because its array goes into the
        // payload.
        setContentView(R.layout.activity_online_list);
        initComponents();
        initActions();
        initColumns();
        // The first load asks for page 1 with ten rows per page, which is the same count every
        // later request uses.
        getUsersList("1", "10", SEARCH);
    }

    private void getUsersList(String page, String count, String search) {
        // The reply to a new list request is a page, never the refresh of a row tapped or swiped
        // before it.
        selectedPosition = null;
        // The map is a shared static. Clearing it makes sure optional keys from an earlier filter
        // are not sent once that filter is reset.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("sortBy", null);
        ApiUtils.PAYLOAD_MAP.put("direction", "asc");
        ApiUtils.PAYLOAD_MAP.put("search", search);
        // status is always sent, even as -1. The other filters are added only when set, and
        // sub_users only when it is false.
        ApiUtils.PAYLOAD_MAP.put("status", status);
        if (connection != -1)
            ApiUtils.PAYLOAD_MAP.put("connection", connection);
        if (profile_id != -1)
            ApiUtils.PAYLOAD_MAP.put("profile_id", profile_id);
        if (parent_id != -1)
            ApiUtils.PAYLOAD_MAP.put("parent_id", parent_id);
        if (!sub_users)
            ApiUtils.PAYLOAD_MAP.put("sub_users", sub_users);
        if (active_profile_id != -1)
            ApiUtils.PAYLOAD_MAP.put("active_profile_id", active_profile_id);
        ApiUtils.PAYLOAD_MAP.put("columns", columns);
        String json = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", json);
        // The result is logged only when it is not null, but it is posted either way.
        String ciphertextAndNonce = CryptoJV.encrypt(json, ApiUtils.SECRET);
        if (ciphertextAndNonce != null)
            Log.d("playyyyyyy", ciphertextAndNonce);
        PostToGetUsersList(ciphertextAndNonce);
    }

    private void PostToGetUsersList(String payloadString) {
        showProgress();
        // Stored before the call is queued, so a slower reply to an earlier body no longer matches
        // when it arrives.
        LAST_PAYLOAD = payloadString;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        // The encrypted string travels in the body, and the stored key goes in a Bearer
        // authorization header.
        Call<OnlineUsersModel> call = apiService.getOnlineUsersList(new PayloadBody(payloadString), "Bearer " + ApiUtils.KEY);
        call.enqueue(new Callback<OnlineUsersModel>() {
            @Override
            public void onResponse(Call<OnlineUsersModel> call, Response<OnlineUsersModel> response) {
                // A reply to a request sent before the latest one (fast typing in the search) is
                // dropped, so pages of different queries do not mix.
                if (!payloadString.equals(LAST_PAYLOAD)) return;
                hideProgress();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401 the token is renewed, then the same encrypted body is posted
                        // again, and that resets LAST_PAYLOAD to it.
                        AuthService.renewToken(OnlineListActivity.this, () -> PostToGetUsersList(payloadString));
                    } else
                        MessageDialog.showDialog(OnlineListActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                model = response.body();
                // An empty page returns before the counters change, so the rows and page label
                // stay as they were.
                if (model.getData().size() < 1)
                    return;
                if (model != null) {
                    //set pages items
                    CURRENT_PAGE = model.getCurrentPage();
                    NEXT_PAGE = model.getCurrentPage() + 1;
                    total_records = model.getTotal();
                    perPage = model.getPerPage();
                    txt_total_records.setText(String.valueOf((int) total_records));
                    // For example, 25 records at 10 per page gives 2.5, which rounds up to 3
                    // pages, and the label reads "2 / 3" on page 2.
                    TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                    txt_page_number.setText((int) CURRENT_PAGE + " " + getString(R.string.slash) + " " + (int) TOTAL_PAGES);
                    checkIfAddedItemsOrNew();
                }
            }

            @Override
            public void onFailure(Call<OnlineUsersModel> call, Throwable t) {
                // A network failure only hides the spinners. No message is shown, and the
                // stale-reply check does not apply here.
                hideProgress();
                t.printStackTrace();
            }
        });
    }

    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // Because filter changes and page jumps leave CURRENT_PAGE as it is, their reloads show
        // the footer spinner, not the full-screen one.
        if (CURRENT_PAGE != 0)
            progress_load_more.setVisibility(View.VISIBLE);
        else progress_loading.setVisibility(View.VISIBLE);
    }


    /**
     * While a row is selected, the next response refreshes that row instead of adding a page. The
     * row's id is compared with each response row, and a match replaces the selected row. With no
     * match, the row is removed. The selection is always cleared, and true stops
     * checkIfAddedItemsOrNew from appending.
     */
    private boolean refreshOneItem() {
        boolean afterPostToRefresh = false;
        if (selectedPosition != null) {
            afterPostToRefresh = true;
            boolean notFound = true;
            for (int i = 0; i < model.getData().size(); i++) {
                if (dataList.get(selectedPosition).getUserDetails().getId().equals(model.getData().get(i).getUserDetails().getId())) {
                    notFound = false;
                    dataList.set(selectedPosition, model.getData().get(i));
                    mAdapter.notifyItemChanged(selectedPosition);
                    break;
                }
            }
            if (notFound) {
                dataList.remove(selectedPosition.intValue());
                mAdapter.notifyItemRemoved(selectedPosition);
            }
            selectedPosition = null;
        }
        return afterPostToRefresh;
    }

    private void checkIfAddedItemsOrNew() {
        try {
            if (refreshOneItem()) {
                return;
            }
            // With more than one row shown, the page is appended. For example, with 10 rows and 10
            // new ones, the adapter is told about an insert at 10 with a count of 10.
            if (dataList.size() > 1) {
                int curSize = dataList.size();
                dataList.addAll(model.getData());
                mAdapter.notifyItemRangeInserted(curSize, model.getData().size());
            } else {
                //first time to load items
                dataList = model.getData();
                applyAdapter();
            }
        } catch (Exception ignored) {
        }
    }

    private void applyAdapter() {
        // A new layout manager is made with every new adapter. The scroll listener reads
        // mLayoutManager, so it always measures the current one.
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mAdapter = new OnlineUsersListAdapter(dataList, this);
        mAdapter.setHasStableIds(true);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void initActions() {
        // Jumping to a typed page empties the list, so the reply takes the replace path and that
        // page becomes the whole list.
        lay_page.setOnClickListener(v -> Dialog.REQUEST_INPUT(OnlineListActivity.this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, string -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getUsersList(string, "10", SEARCH);
        }));

        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a drag started by the user arms the load. Scroll events that arrive without
                // one are ignored.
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

                // The last row is visible when the visible count plus the first visible position
                // equals the item count. For example, 7 rows shown from position 3 of 10 gives 10.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // For example, after page 3 of 3, NEXT_PAGE is 4, so nothing is requested. A
                    // visible footer spinner means a request is still pending, so no second one is
                    // sent.
                    if (NEXT_PAGE <= TOTAL_PAGES && progress_load_more.getVisibility() != View.VISIBLE)
                        getUsersList(String.valueOf(NEXT_PAGE), "10", SEARCH);
                }
            }
        });

        // Both a submit and every text change reset paging and reload page 1. Replies from earlier
        // keystrokes are dropped by the LAST_PAYLOAD check. Returning false leaves the
        // SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SEARCH = query;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getUsersList("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                getUsersList("1", "10", SEARCH);
                return false;
            }
        });

        // Closing the search clears the query and reloads page 1 without it.
        searchView.setOnCloseListener(() -> {
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getUsersList("1", "10", SEARCH);
            return false;
        });

        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.nav_refresh) {
                // The reply replaces the rows shown, and no row tapped before it takes it.
                selectedPosition = null;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                // The exact last body is resent without a new encryption step. So the page it
                // asked for, not always page 1, becomes the whole list.
                PostToGetUsersList(LAST_PAYLOAD);
            }
            if (menuItem.getItemId() == R.id.nav_filter) {
                // The result is handled in onActivityResult, which reloads the list and shows or
                // hides the clear button.
                startActivityForResult(new Intent(OnlineListActivity.this, FilterOnlineUsersActivity.class), FILTER_REQUEST_CODE);
            }
            return false;
        });

        btn_clear_filter.setOnClickListener(v -> {
            // These values are the "no filter" defaults, and they match the test in
            // onActivityResult. The current search text is kept for the reload.
            status = -1;
            connection = -1;
            parent_id = -1;
            profile_id = -1;
            active_profile_id = -1;
            sub_users = true;
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getUsersList("1", "10", SEARCH);
            btn_clear_filter.setVisibility(View.GONE);
        });

        // Adds the swipe handling defined by simpleCallback.
        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recycler_view);
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        btn_clear_filter = findViewById(R.id.btn_clear_filter);

        progressDialog = new MatProgressDialog(this);
        toolbar = findViewById(R.id.toolbar);
        // The menu must be inflated before the search item and its SearchView can be looked up.
        toolbar.inflateMenu(R.menu.users_list_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();
        progressDialog = new MatProgressDialog(this);
        lay_page = findViewById(R.id.lay_page);
    }

    private void initColumns() {
        // These ten names are sent as "columns" in every list request.
        columns = new String[10];
        columns[0] = "id";
        columns[1] = "username";
        columns[2] = "firstname";
        columns[3] = "lastname";
        columns[4] = "acctoutputoctets";
        columns[5] = "user_profile_name";
        columns[6] = "framedipaddress";
        columns[7] = "callingstationid";
        columns[8] = "acctsessiontime";
        columns[9] = "oui";
    }


    private void confirm_disconnect(String accountId, String username) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancel only closes the dialog, so selectedPosition stays set until the next list request
        // or refresh clears it.
        builder.setCancelable(true);
        builder.setTitle(username);
        builder.setMessage(getString(R.string.do_you_want_to_disconnect_user) + getString(R.string.question_mark));
        builder.setPositiveButton(R.string.disconnect, (dialog, which) -> disconnect(this, accountId));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void disconnect(Activity context, String accountId) {
        progressDialog.showDialog(getString(R.string.disconnecting));
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build();
        APIService apiService = retrofit.create(APIService.class);
        // accountId is the row's radacctid as text, taken by the swipe handler.
        Call<ResponseModel> call = apiService.disconnect("Bearer " + ApiUtils.KEY, accountId);
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                progressDialog.dismiss();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // After a 401, the token is renewed and the same disconnect is tried
                        // again.
                        AuthService.renewToken(context, () -> disconnect(context, accountId));
                    } else
                        MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                    return;
                }
                ResponseModel responseModel = response.body();
                if (responseModel != null) {
                    // Success is judged by the status inside the body, not only by the HTTP code
                    // checked above.
                    if (responseModel.getStatus() == 200) {
                        // intValue() selects List.remove(int index) rather than remove(Object).
                        // Then the last request is sent again as refresh sends it: the rows after
                        // the removed one have moved up on the server, so the reply replaces the
                        // rows shown.
                        dataList.remove(selectedPosition.intValue());
                        mAdapter.notifyItemRemoved(selectedPosition);
                        selectedPosition = null;
                        dataList.clear();
                        mAdapter.notifyDataSetChanged();
                        PostToGetUsersList(LAST_PAYLOAD);
                    } else if (responseModel.getError() != null)
                        MessageDialog.showDialog(context, responseModel.getError(), 1);
                    else if (responseModel.getMessage() != null)
                        MessageDialog.showDialog(context, responseModel.getMessage(), 1);
                    else MessageDialog.showDialog(context, "error", 1);
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // Two dialogs are shown here: the plain message, and a dialog whose button starts
                // the same disconnect again.
                MessageDialog.showDialog(context, getString(R.string.con_not_connect_to_server), 0);
                showTryAgainDialog();
            }

            private void showTryAgainDialog() {
                AlertDialog.Builder b = new AlertDialog.Builder(context);
                b.setTitle(getResources().getString(R.string.something_went_wrong));
                b.setMessage(getString(R.string.con_not_connect_to_server));
                b.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        disconnect(context, accountId);
                    }
                });
                b.setCancelable(true);
                b.show();
            }
        });
    }

    /**
     * Holds the position of the row last tapped or swiped, or null for none. disconnect reads it,
     * and refreshOneItem reads and clears it.
     */
    Integer selectedPosition = null;
    /**
     * No drag directions are given, so only swipes are handled, in both directions.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Returning false keeps rows from being reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int position = viewHolder.getAdapterPosition();
            if (direction == ItemTouchHelper.RIGHT) {
                // A right swipe takes no action. Notifying the change redraws the row in place.
                mAdapter.notifyItemChanged(position);
            }
            if (direction == ItemTouchHelper.LEFT) {
                if (PermissionChecker.HAS_PERMISSION("prm_users_disconnect")) {
                    // The row is redrawn in place first, and the confirmation dialog then decides
                    // whether the disconnect runs.
                    mAdapter.notifyItemChanged(position);
                    selectedPosition = position;
                    // The account id and the username both come from the swiped row. The username
                    // becomes the dialog title.
                    confirm_disconnect(String.valueOf(dataList.get(position).getRadacctid()), String.valueOf(dataList.get(position).getUserDetails().getUsername()));
                }
            }

        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Only the left swipe gets a red background, an icon and a label, so the colour warns
            // what releasing will do. A right swipe draws nothing extra.
            new RecyclerViewSwipeDecorator.Builder(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                    .addSwipeLeftActionIcon(R.drawable.remove_white)
                    .addSwipeLeftBackgroundColor(getResources().getColor(R.color.red2))
                    .addSwipeLeftLabel(getString(R.string.disconnect))
                    .setSwipeLeftLabelColor(getResources().getColor(R.color.txt_color))
                    .setSwipeLeftLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 22)
                    .create()
                    .decorate();

            // The base call still moves the row with the finger after the decoration is drawn.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    };

    @Override
    public void RecyclerViewOnItemClick(int position) {
        // Remembered as the row acted on; the next list request or refresh forgets it.
        selectedPosition = position;
        // The literal text "null" is removed from the joined name. For example, a first name "A"
        // with a null last name gives "A null", which becomes "A ".
        new ActionsService(String.valueOf(dataList.get(position).getUserDetails().getId()),
                String.valueOf(dataList.get(position).getUserDetails().getFirstname() + " " + dataList.get(position).getUserDetails().getLastname()).replace("null", ""),
                dataList.get(position).getStatus().getExpiration(), OnlineListActivity.this,
                dataList.get(position).getUsername(), () -> {
        }).prepare(true);
    }

    /**
     * Long presses do nothing on this screen.
     */
    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer: it clears filters first, then closes an open search,
        // and only then leaves the screen. The reload here sends an empty search but leaves SEARCH
        // unchanged.
        if (btn_clear_filter.getVisibility() == View.VISIBLE) {
            btn_clear_filter.setVisibility(View.GONE);
            status = -1;
            connection = -1;
            parent_id = -1;
            profile_id = -1;
            active_profile_id = -1;
            sub_users = true;
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getUsersList("1", "10", "");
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen changes nothing. For example, if status is now 1, the list
        // reloads and the clear button is shown.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getUsersList("1", "10", SEARCH);
            if ((status == -1 && connection == -1 && parent_id == -1 && profile_id == -1 && active_profile_id == -1 && sub_users))
                btn_clear_filter.setVisibility(View.GONE);
            else
                btn_clear_filter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Nothing beyond the base class runs here, so returning to this screen does not reload the
        // list.
        super.onResume();
    }
}
