/*
 * Loads all user pages from the server, keeps only the users that match the screen's mode, and
 * offers a text search over what is left. onCreate sets up the views and columns, then
 * getUsersList builds and encrypts a request for one page and PostToGetUsersList sends it. A
 * successful response that has rows appends them and asks for the next page until the last row
 * number equals the total. startCollecting then filters dataList in place, sums loan balances in
 * loan mode, saves the result into dataList_copy and attaches the adapter. Searching rebuilds
 * dataList from that saved copy, and the adapter shares the same dataList object.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.Actions.ActionsService;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.UsersListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Dialogs.MatProgressDialog;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.CryptoJV;
import com.braledor.sas4manager2.Services.JsonEncoder;
import com.braledor.sas4manager2.Services.PayloadBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TrafficUsersListActivity extends BaseActivity implements RecyclerViewClickInterface {

    RecyclerView recycler_view;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_collected, txt_total_records, txt_page_number, txt_total_debts;
    UsersListModel model;
    MatProgressDialog progressDialog;

    Toolbar toolbar;
    SearchView searchView;
    MenuItem searchItem;
    String SEARCH = "";
    /**
     * dataList is the list the adapter shows and that clicks index into. dataList_copy stays empty
     * until all pages are loaded and filtered, then holds the full filtered set that searches
     * start from.
     */
    List<UsersListModel.Datum> dataList = new ArrayList<>(), dataList_copy = new ArrayList<>();
    /**
     * Encrypted body of the latest request, kept so a failed call can be resent unchanged.
     */
    String LAST_PAYLOAD = null;
    boolean is_loan = false;
    /**
     * Sum of absolute loan balances, filled only in loan mode.
     */
    double totalDebts = 0;

    RecyclerView.Adapter mAdapter;

    LinearLayoutManager mLayoutManager;
    String[] columns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_users_list);

        initComponents();
        initActions();
        initColumns();
        // initColumns must run before this, because the payload carries the columns array and
        // would otherwise hold null.
        getUsersList(1, 1000, SEARCH);
    }

    private void getUsersList(long page, long count, String search) {
        // later pages are appended to the rows already loaded
        if (page == 1) {
            dataList.clear();
            dataList_copy.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
        // PAYLOAD_MAP is a shared static map, so it is cleared first to drop keys left over from
        // earlier requests.
        ApiUtils.PAYLOAD_MAP.clear();
        ApiUtils.PAYLOAD_MAP.put("page", page);
        ApiUtils.PAYLOAD_MAP.put("count", count);
        ApiUtils.PAYLOAD_MAP.put("sortBy", "username");
        ApiUtils.PAYLOAD_MAP.put("direction", "asc");
        ApiUtils.PAYLOAD_MAP.put("search", search);
        ApiUtils.PAYLOAD_MAP.put("columns", columns);
        String req = new JsonEncoder(ApiUtils.PAYLOAD_MAP).getJson();
        Log.d("jsssssss", req);
        // The JSON is encrypted with ApiUtils.SECRET, and the encrypted string is what goes into
        // the PayloadBody.
        String payload = CryptoJV.encrypt(req, ApiUtils.SECRET);
        if (payload != null) {
            Log.d("playyyyyyy", payload);
        }
        PostToGetUsersList(payload);
    }

    private void PostToGetUsersList(String payload) {
        showProgress();
        LAST_PAYLOAD = payload;
        // Both the read and connect timeouts are 100 seconds, because a page may hold up to 1000
        // rows.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .connectTimeout(100, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .client(okHttpClient)
                .build();
        APIService mAPIService = retrofit.create(APIService.class);
        mAPIService.getUsersList(new PayloadBody(payload), "Bearer " + ApiUtils.KEY).enqueue(new Callback<UsersListModel>() {
            @Override
            public void onResponse(Call<UsersListModel> call, Response<UsersListModel> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    model = response.body();
                    // An empty page stops the chain here, so startCollecting never runs, no
                    // adapter is attached and searching does nothing.
                    if (model.getData().size() < 1) return;
                    if (model != null) {
                        dataList.addAll(model.getData());
                        txt_total_records.setText(String.valueOf(dataList.size()));
                    }
                    txt_page_number.setText(model.getCurrentPage() + " / " + model.getLastPage());
                    // With 2500 users and a count of 1000, page 1 ends at row 1000, page 2 at 2000
                    // and page 3 at 2500, which equals the total, so filtering starts after the
                    // third page.
                    if (model.getTo().equals(model.getTotal())) {
                        startCollecting();
                    } else {
                        // Later pages are always requested with an empty search, whatever SEARCH
                        // holds.
                        getUsersList(model.getCurrentPage() + 1, 1000, "");
                    }
                } else if (response.code() == 401) {
                    // After the token is renewed, the same encrypted payload is resent without
                    // being rebuilt.
                    AuthService.renewToken(TrafficUsersListActivity.this, () -> {
                        PostToGetUsersList(payload);
                    });
                } else {
                    MessageDialog.showDialog(TrafficUsersListActivity.this, "Error Number " + response.code() + " " + response.message(), 0);
                }
            }

            @Override
            public void onFailure(Call<UsersListModel> call, Throwable t) {
                hideProgress();
                Toast.makeText(TrafficUsersListActivity.this, R.string.failed_once, Toast.LENGTH_SHORT).show();
                // Offers to resend the same page; the user chooses to try again.
                Dialog.TRY_AGAIN(TrafficUsersListActivity.this, () -> PostToGetUsersList(LAST_PAYLOAD));
            }
        });
    }

    private void startCollecting() {
        txt_page_number.setText(R.string.filtering_users);
        totalDebts = 0;
        // Rows are removed during the loop, and i-- steps back so the row that slides into index i
        // is checked too. For [A,B,C], removing A at i=0 sets i to -1, and the loop's i++ then
        // checks B at index 0.
        for (int i = 0; i < dataList.size(); i++) {
            if (is_loan) {
                // In loan mode, users with no loan balance or a zero balance are dropped. The
                // balance goes through String.valueOf before parsing, so any numeric type is
                // accepted.
                if (dataList.get(i).getLoanBalance() == null || Double.parseDouble(String.valueOf(dataList.get(i).getLoanBalance())) == 0) {
                    dataList.remove(i);
                    i--;
                    txt_total_records.setText(String.valueOf(dataList.size()));
                } else {
                    totalDebts += Math.abs(Double.parseDouble(String.valueOf(dataList.get(i).getLoanBalance())));
                }
            } else {
                // In the other mode, only users whose traffic flag is false are kept.
                if (dataList.get(i).getStatus().getTraffic()) {
                    dataList.remove(i);
                    i--;
                    txt_total_records.setText(String.valueOf(dataList.size()));
                }
            }
        }
        txt_total_records.setText(String.valueOf(dataList.size()));
        txt_collected.setText(getString(R.string.found));
        // Saved once, after filtering; searches restore from this list rather than refetching.
        dataList_copy.addAll(dataList);
        txt_total_debts.setText(totalDebts + " " + ApiUtils.BASE_BOUND);
        applyAdapter();
        hideProgress();
    }

    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
        txt_page_number.setVisibility(View.GONE);
    }

    private void showProgress() {
        progress_loading.setVisibility(View.VISIBLE);
        txt_page_number.setVisibility(View.VISIBLE);
    }

    @Override
    public void RecyclerViewOnItemClick(int position) {
        // The position refers to dataList as it is currently filtered by a search. The callback
        // reloads everything from page 1, which clears both lists again.
        new ActionsService(
                String.valueOf(dataList.get(position).getId()),
                String.valueOf(dataList.get(position).getFirstname() + " " +
                        dataList.get(position).getLastname()).replace("null", ""),
                String.valueOf(dataList.get(position).getBalance()),
                dataList.get(position).getStatus().getExpiration(),
                TrafficUsersListActivity.this,
                dataList.get(position).getUsername(),
                () -> getUsersList(1, 1000, SEARCH)
        ).prepare(true);
    }

    @Override
    public void onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            // Setting the query with submit true fires the query listener, which restores the full
            // list before the view closes.
            searchView.setQuery("", true);
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void RecyclerViewOnLongItemClick(int position) {

    }

    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        // The adapter holds dataList itself, so the in-place changes made in startFiltering show
        // up after notifyDataSetChanged.
        mAdapter = new UsersListAdapter(dataList, this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void initActions() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Both submitting and typing run the same filter, so results update on every
                // keystroke.
                startFiltering(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                startFiltering(s);
                return true;
            }
        });

        searchView.setOnCloseListener(() -> {
            startFiltering("");
            return false;
        });

        toolbar.setOnMenuItemClickListener(item -> {
            // The refresh and filter items only show a not-available toast. Returning false leaves
            // the event unconsumed.
            if (item.getItemId() == R.id.nav_refresh) {
                Toast.makeText(this, R.string.this_service_not_available, Toast.LENGTH_SHORT).show();
            }
            if (item.getItemId() == R.id.nav_filter) {
                Toast.makeText(this, R.string.this_service_not_available, Toast.LENGTH_SHORT).show();
            }
            return false;
        });

    }

    private void startFiltering(String s) {
        // Until every page is in and filtered, the snapshot is empty and dataList is still filling
        // with no adapter shown: there is nothing to filter yet.
        if (dataList_copy.isEmpty()) return;
        dataList.clear();
        s = s.toLowerCase();
        // A row matches when the lowercased query appears in its first name, last name, username
        // or phone. A null field becomes "null" through String.valueOf before the check.
        if (!s.isEmpty() && !s.equals("")) {
            for (UsersListModel.Datum item : dataList_copy) {
                if (String.valueOf(item.getFirstname()).toLowerCase().contains(s) ||
                        String.valueOf(item.getLastname()).toLowerCase().contains(s) ||
                        String.valueOf(item.getUsername()).toLowerCase().contains(s) ||
                        String.valueOf(item.getPhone()).toLowerCase().contains(s)) {
                    dataList.add(item);
                }
            }
        } else dataList.addAll(dataList_copy);
        // mAdapter is non-null here because a non-empty dataList_copy is only filled in
        // startCollecting, just before applyAdapter runs.
        mAdapter.notifyDataSetChanged();
    }

    private void initComponents() {
        recycler_view = findViewById(R.id.recycler_view);
        progress_loading = findViewById(R.id.progress_loading);
        progress_load_more = findViewById(R.id.progress_load_more);
        txt_collected = findViewById(R.id.txt_collected);
        txt_total_records = findViewById(R.id.txt_total_records);
        txt_page_number = findViewById(R.id.txt_page_number);
        txt_total_debts = findViewById(R.id.txt_total_debts);

        progressDialog = new MatProgressDialog(this);

        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.users_list_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        // The search view is the action view of the toolbar's search item, so the menu must be
        // inflated first.
        searchView = (SearchView) searchItem.getActionView();

        progressDialog = new MatProgressDialog(this);

        // The caller's is_loan extra selects loan-balance filtering. Without it the default is
        // traffic filtering, and the debts row stays hidden.
        is_loan = getIntent().getBooleanExtra("is_loan", false);
        if (is_loan) {
            Do.SHOW(findViewById(R.id.lay_debts));
        }
    }

    private void initColumns() {
        // Column names sent to the server with every page request.
        columns = new String[]{"idx", "username", "firstname", "lastname", "expiration", "parent_username", "name", "balance", "loan_balance", "remaining_days", "last_online", "available_traffic", "contract_id"};
    }

}
