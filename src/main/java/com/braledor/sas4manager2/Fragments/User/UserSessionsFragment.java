/*
 * Lists the sessions of one record, whose id comes from the host activity's "id" extra, ten per
 * page and newest first by acctstarttime, with search, page jump, refresh and load-on-scroll.
 * getData stores a request map in LAST_PAYLOAD, and postToGetData posts it through Retrofit with a
 * bearer key. A reply that still matches LAST_PAYLOAD sets the page counters and labels, then
 * either rebuilds the adapter on page 1 or appends the rows. Rows are display-only, with no click
 * handler attached.
 */
package com.braledor.sas4manager2.Fragments.User;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Adapters.UserSessionsAdapter;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.UserApis;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.Services.Payload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserSessionsFragment extends Fragment {

    View view;


    //region Variables
    RecyclerView recycler_view;
    /**
     * Body of the latest accepted reply; both postToGetData and startGettingData read page data
     * from it.
     */
    UserSessionModel model;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    View lay_page;
    /**
     * Doubles, so total divided by page size keeps its fraction before rounding up: 31 records at
     * 10 give 3.1, so 4 pages.
     */
    double total_records;
    double perPage;
    MenuItem searchItem;
    SearchView searchView;
    Toolbar toolbar;
    int currentItems, totalItems, scrollOutItems;
    /**
     * Armed by a touch scroll and disarmed after the end is reached, which limits each drag to one
     * next-page request.
     */
    Boolean isScrolling = false;
    /**
     * A CURRENT_PAGE of 0 means nothing has loaded since a reset; showProgress and
     * checkIfAddedItemsOrNew both branch on it.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    String SEARCH = "";

    /**
     * Backing list of the adapter; page 1 swaps in a new list, and later pages grow this one.
     */
    List<UserSessionModel.Datum> dataList = new ArrayList<>();

    String ID;

    /**
     * Set just before a refresh so showProgress shows the full-screen spinner once.
     */
    boolean forRefresh = false;

    //endregion

    Map<String, Object> LAST_PAYLOAD = null;

    public UserSessionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_sessions, container, false);
        initComponents();
        // initColumns runs before getData because the payload takes the columns array at build
        // time; initComponents only registers listeners that fire later.
        initColumns();
        getData("1", "10", SEARCH);

        return view;
    }

    private void initComponents() {

        recycler_view = view.findViewById(R.id.recycler_view);
        progress_loading = view.findViewById(R.id.progress_loading);
        progress_load_more = view.findViewById(R.id.progress_load_more);
        txt_total_records = view.findViewById(R.id.txt_total_records);
        txt_page_number = view.findViewById(R.id.txt_page_number);
        lay_page = view.findViewById(R.id.lay_page);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();

        // Taken from the activity's intent; a missing extra leaves ID null.
        ID = getActivity().getIntent().getStringExtra("id");
        initActions();
    }

    private void initActions() {
        // After the dialog returns a number, the list is cleared so the chosen page's rows replace
        // what was shown rather than follow it.
        lay_page.setOnClickListener(v -> Dialog.REQUEST_INPUT(getActivity(), getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, num -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getData(num, "10", SEARCH);
        }));
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A fling or an idle state does not set the flag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    isScrolling = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();
                // True when the last item is on screen: 3 visible rows starting at position 7 of
                // 10 items give 3 + 7 = 10.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // Past the last page NEXT_PAGE exceeds TOTAL_PAGES: 31 records at 10 per page
                    // give 4 pages, and after page 4 NEXT_PAGE is 5.
                    if (NEXT_PAGE <= TOTAL_PAGES) {
                        getData(String.valueOf(NEXT_PAGE), "10", SEARCH);

                    }
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                SEARCH = query;
                // Zeroed counters send the request to the full-screen spinner and the reply to the
                // rebuild path.
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getData("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Fires on every keystroke, each time replacing LAST_PAYLOAD; only the reply for
                // the newest text is applied.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getData("1", "10", SEARCH);
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing the search view reloads page 1 with an empty filter.
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getData("1", "10", "");
            return false;
        });
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.nav_refresh) {
                // This resends LAST_PAYLOAD unchanged, so the same page is fetched again with the
                // full-screen spinner. The list is emptied first, as for a page jump, so a later
                // page lands in it instead of after its own earlier copy.
                forRefresh = true;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                postToGetData(getActivity());
            }
            return false;
        });

    }

    private void hideProgress() {
        // Both spinners are hidden because the caller does not track which one was shown.
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // forRefresh takes priority and is reset here, so the next ordinary load falls back to the
        // page check.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
            return;
        }
        // CURRENT_PAGE still holds the last loaded page here, so any load after data exists uses
        // the bottom spinner.
        if (CURRENT_PAGE != 0) {
            progress_load_more.setVisibility(View.VISIBLE);
        } else {
            progress_loading.setVisibility(View.VISIBLE);
        }
    }

    private void checkIfAddedItemsOrNew() {
        // Page 1 or lower rebuilds the adapter, as does a later page while no adapter exists yet
        // (the first load failed). Later pages are appended, and only the inserted range is
        // announced.
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            // The insert position is the old size: 20 rows plus 10 new ones announce the range 20
            // to 29.
            int insertIndex = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(insertIndex, model.getData().size());
        } else {
            // A new list reference means the old adapter no longer sees the data, hence the
            // rebuild.
            dataList = model.getData();
            applyAdapter();
        }
    }

    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        // A fresh layout manager per rebuild; the scroll listener reads the field, so it always
        // measures the current one.
        mLayoutManager = new LinearLayoutManager(view.getContext());
        // Built without a click interface, so rows only display.
        mAdapter = new UserSessionsAdapter(dataList);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }


    private void getData(String page, String count, String searchText) {
        // This map is both the request body and the marker that postToGetData compares replies
        // against; the sort puts the newest acctstarttime first.
        LAST_PAYLOAD = new FastMap()
                .put("page", page)
                .put("count", count)
                .put("search", searchText)
                .put("sortBy", "acctstarttime")
                .put("direction", "desc")
                .put("columns", columns)
                .map;
        postToGetData(getActivity());
    }

    /**
     * Fetches through UserApis with the current LAST_PAYLOAD; the callback body checks and reads
     * the field this.model rather than its own parameter, then applies the same counter and list
     * updates as postToGetData.
     */
    void startGettingData() {
        UserApis.getUserSessions(getActivity(), ID, LAST_PAYLOAD, model -> {
            if (this.model != null) {
                CURRENT_PAGE = this.model.getCurrentPage();
                NEXT_PAGE = this.model.getCurrentPage() + 1;
                total_records = this.model.getTotal().longValue();
                perPage = this.model.getPerPage().longValue();
                txt_total_records.setText(String.valueOf((int) total_records));
                // Same ceiling division as in postToGetData; 0 records give 0 pages.
                TOTAL_PAGES = (long) Math.ceil(total_records / perPage);
                String pageFormat = ((int) CURRENT_PAGE) + " " + getString(R.string.slash) + " " + ((int) TOTAL_PAGES);
                txt_page_number.setText(pageFormat);
                checkIfAddedItemsOrNew();
            }
        });
    }

    /**
     * Column names for the request; null until initColumns sets them.
     */
    String[] columns;

    private void initColumns() {
        columns = new String[]{
                "acctstarttime",
                "acctstoptime",
                "framedipaddress",
                "acctoutputoctets",
                "acctinputoctets",
                "callingstationid",
                "calledstationid",
                "nasipaddress",
                "name",
                "acctterminatecause"
        };

    }

    private void postToGetData(Activity context) {
        showProgress();
        // Held so the callback can compare it with LAST_PAYLOAD when the reply arrives.
        Map<String, Object> payload = LAST_PAYLOAD;
        // A new Retrofit client per call; the base URL depends on the activity passed in.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        service.getUserSessions(ID, Payload.FROM_JSON(LAST_PAYLOAD), "Bearer " + ApiUtils.KEY).enqueue(new Callback<UserSessionModel>() {
            @Override
            public void onResponse(Call<UserSessionModel> call, Response<UserSessionModel> response) {
                // A reply to a request that a newer one replaced (typing, a page load) is dropped;
                // the newer reply hides the spinners.
                if (!payload.equals(LAST_PAYLOAD)) return;
                hideProgress();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // Renews the token and then repeats the whole call, which reads
                        // LAST_PAYLOAD afresh and shows a spinner again.
                        AuthService.renewToken(context, () -> postToGetData(context));
                        return;
                    }
                    // Non-401 errors show a dialog with the status code and message; the list and
                    // counters stay as they were.
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    model = response.body();

                    if (model != null) {
                        CURRENT_PAGE = model.getCurrentPage();
                        // Derived from the page the reply reports rather than the page requested.
                        NEXT_PAGE = model.getCurrentPage() + 1;
                        total_records = model.getTotal().longValue();
                        perPage = model.getPerPage().longValue();

                        txt_total_records.setText(String.valueOf((int) total_records));

                        // Rounds up: 31 records at 10 per page give 4, and 0 records give 0, which
                        // stops further loads.
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);

                        // getString throws if the fragment is no longer attached
                        try {
                            String pageFormat = ((int) CURRENT_PAGE) + " " + getString(R.string.slash) + " " + ((int) TOTAL_PAGES);
                            txt_page_number.setText(pageFormat);
                        } catch (Exception ignored) {
                        }

                        // Runs even if the label update above failed.
                        checkIfAddedItemsOrNew();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserSessionModel> call, Throwable t) {
                // Transport failures only clear the spinners; the list, counters and LAST_PAYLOAD
                // are left as they were.
                hideProgress();
            }
        });
    }
}
