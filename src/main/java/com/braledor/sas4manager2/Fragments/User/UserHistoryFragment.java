/*
 * Shows a paged, searchable list of history entries for one record, whose id comes from the host
 * activity's "id" extra, fetched ten at a time and newest first by created_at. getData builds a
 * request map and stores it as LAST_PAYLOAD, then postToGetData sends it with Retrofit and a
 * bearer key. The reply sets the page counters and either rebuilds the adapter or appends to
 * dataList. Scrolling to the end, a page-number dialog, the search box and a refresh menu item all
 * feed back into getData or postToGetData. Replies whose payload is no longer LAST_PAYLOAD are
 * dropped, and tapping a row opens SystemLogDataActivity with that entry's fields.
 */
package com.braledor.sas4manager2.Fragments.User;

import android.app.Activity;
import android.content.Intent;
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

import com.braledor.sas4manager2.Activities.LOG.SystemLogDataActivity;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.UserHistoryAdapter;
import com.braledor.sas4manager2.Dialogs.MessageDialog;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.UserModels.UserHistoryModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.APIService;
import com.braledor.sas4manager2.Services.Api.AuthService;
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

public class UserHistoryFragment extends Fragment {

    View view;


    //region Variables
    RecyclerView recycler_view;
    /**
     * The last accepted reply body; checkIfAddedItemsOrNew reads its data list, so it must be set
     * before that call.
     */
    UserHistoryModel model;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    ProgressBar progress_loading;
    LinearLayout progress_load_more;
    TextView txt_total_records, txt_page_number;
    View lay_page;
    /**
     * Kept as double so the page count divides without truncation: 25 records at 10 per page give
     * 2.5, rounded up to 3 pages.
     */
    double total_records;
    double perPage;
    MenuItem searchItem;
    SearchView searchView;
    Toolbar toolbar;
    /**
     * Scratch values of the scroll listener, refreshed on every scroll event.
     */
    int currentItems, totalItems, scrollOutItems;
    /**
     * Set only by a finger-driven scroll and cleared when the end is reached, so one gesture
     * triggers at most one next-page request.
     */
    Boolean isScrolling = false;
    /**
     * CURRENT_PAGE is the page of the last accepted reply, with 0 meaning none since the last
     * reset; NEXT_PAGE is one past it, and TOTAL_PAGES is derived from the reply's total and page
     * size.
     */
    long CURRENT_PAGE = 0, NEXT_PAGE = 0, TOTAL_PAGES = 0;
    String SEARCH = "";

    /**
     * The list the adapter shows; page 1 replaces it with the reply's list, and later pages are
     * appended to it in place.
     */
    List<UserHistoryModel.Datum> dataList = new ArrayList<>();

    String ID;

    /**
     * One-shot flag read by showProgress to force the full-screen spinner on a refresh.
     */
    boolean forRefresh = false;

    //endregion

    Map<String, Object> LAST_PAYLOAD = null;

    public UserHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_history, container, false);

        initComponents();
        // getData puts the current columns value into the payload, so initColumns has to run
        // before it; initComponents only registers listeners that fire later.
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

        // The id is read from the host activity's intent, not from fragment arguments, and is sent
        // with every request.
        ID = getActivity().getIntent().getStringExtra("id");
        initActions();
    }

    private void initActions() {
        // A page jump empties the list first, so the reply for, say, page 4 lands at index 0
        // through the append path instead of after the rows already shown.
        lay_page.setOnClickListener(v -> Dialog.REQUEST_INPUT(getActivity(), view.getContext().getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, num -> {
            dataList.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            getData(num, "10", SEARCH);
        }));
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a touch scroll arms the load; settling or fling states leave the flag as it
                // was.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                    isScrolling = true;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentItems = mLayoutManager.getChildCount();
                totalItems = mLayoutManager.getItemCount();
                scrollOutItems = mLayoutManager.findFirstVisibleItemPosition();
                // The last row is visible when visible rows plus the first visible position equal
                // the item count, e.g. 4 rows shown from position 6 of 10 items.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)) {
                    isScrolling = false;
                    // Stops past the last page: with 25 records at 10 per page TOTAL_PAGES is 3,
                    // so after page 3 NEXT_PAGE is 4 and nothing is requested.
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
                // Resetting the counters to 0 makes showProgress pick the full-screen spinner, and
                // the page 1 reply then replaces the list.
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getData("1", "10", SEARCH);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke sends a new page 1 request; earlier replies are discarded in
                // postToGetData because LAST_PAYLOAD has moved on.
                SEARCH = newText;
                CURRENT_PAGE = 0;
                NEXT_PAGE = 0;
                getData("1", "10", SEARCH);
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing the search clears the filter and reloads page 1 unfiltered.
            SEARCH = "";
            CURRENT_PAGE = 0;
            NEXT_PAGE = 0;
            getData("1", "10", "");
            return false;
        });
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.nav_refresh) {
                // This resends LAST_PAYLOAD unchanged, so the same page is fetched again. The flag
                // makes the full-screen spinner show once. The list is emptied first, as for a page
                // jump, so a later page lands in it instead of after its own earlier copy.
                forRefresh = true;
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                postToGetData(getActivity());
            }
            return false;
        });

    }

    /**
     * Hides both spinners, since either may be showing depending on which request started.
     */
    private void hideProgress() {
        progress_load_more.setVisibility(View.GONE);
        progress_loading.setVisibility(View.GONE);
    }

    private void showProgress() {
        // The refresh flag wins and is cleared at once, so only the first request after a refresh
        // gets this spinner.
        if (forRefresh) {
            progress_loading.setVisibility(View.VISIBLE);
            forRefresh = false;
            return;
        }
        // Uses the page already loaded, not the page being asked for: a load after page 1 shows
        // the small bottom spinner, while a first load or a reset search shows the full-screen
        // one.
        if (CURRENT_PAGE != 0) {
            progress_load_more.setVisibility(View.VISIBLE);
        } else {
            progress_loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page 1 or lower rebuilds the adapter over the new list, as does a later page while no adapter
     * exists yet (the first load failed). Later pages are appended, and only the new range is
     * announced, so rows already on screen stay in place.
     */
    private void checkIfAddedItemsOrNew() {
        if (CURRENT_PAGE > 1 && mAdapter != null) {
            // The old size is the insert position: appending 10 rows to a list of 10 announces
            // positions 10 to 19.
            int insertIndex = dataList.size();
            dataList.addAll(model.getData());
            mAdapter.notifyItemRangeInserted(insertIndex, model.getData().size());
        } else {
            // The reply's list replaces the field while the old adapter still holds the previous
            // list, so a new adapter is built around this one.
            dataList = model.getData();
            applyAdapter();
        }
    }

    /**
     * Also creates a new layout manager each time; the scroll listener reads the mLayoutManager
     * field, so it follows the current one.
     */
    private void applyAdapter() {
        recycler_view.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mAdapter = new UserHistoryAdapter(dataList, new RecyclerViewClickInterface() {
            @Override
            public void RecyclerViewOnItemClick(int position) {
                showData(position);
            }

            @Override
            public void RecyclerViewOnLongItemClick(int position) {
            }
        });
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setAdapter(mAdapter);
    }

    private void showData(int position) {
        // The position indexes dataList, the same list the adapter was built on.
        UserHistoryModel.Datum currentDatum = dataList.get(position);
        // Every value goes through String.valueOf, so a null field arrives as the text null; the
        // ip extra is always empty.
        startActivity(new Intent(getActivity(), SystemLogDataActivity.class)
                .putExtra("event", String.valueOf(currentDatum.getEvent()))
                .putExtra("data", String.valueOf(currentDatum.getDescription()))
                .putExtra("ip", "")
                .putExtra("username", String.valueOf(currentDatum.getManagerDetails().getUsername()))
                .putExtra("firstname", String.valueOf(currentDatum.getManagerDetails().getFirstname()))
                .putExtra("lastname", String.valueOf(currentDatum.getManagerDetails().getLastname()))
                .putExtra("manager_id", String.valueOf(currentDatum.getManagerDetails().getId()))
                .putExtra("date", String.valueOf(currentDatum.getCreatedAt()))
        );
    }

    private void getData(String page, String count, String searchText) {
        // The map built here becomes LAST_PAYLOAD and is what each reply is checked against;
        // entries come newest first by created_at.
        LAST_PAYLOAD = new FastMap()
                .put("page", page)
                .put("count", count)
                .put("search", searchText)
                .put("sortBy", "created_at")
                .put("direction", "desc")
                .put("columns", columns)
                .map;
        // The payload is sent as stored, so a later refresh resends exactly these values.
        postToGetData(getActivity());
    }

    /**
     * Column names sent with each request; null until initColumns runs.
     */
    String[] columns;

    private void initColumns() {
        columns = new String[]{
                "created_at",
                "event",
                "description",
                "username"
        };

    }

    private void postToGetData(Activity context) {
        showProgress();
        // Captured so the reply can tell whether a newer request has replaced this one.
        Map<String, Object> payload = LAST_PAYLOAD;
        // A new Retrofit client is built per request, with the base URL looked up for the given
        // activity.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUtils.GET_BASE_URL(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        APIService service = retrofit.create(APIService.class);
        service.getUserHistory(ID, Payload.FROM_JSON(LAST_PAYLOAD), "Bearer " + ApiUtils.KEY).enqueue(new Callback<UserHistoryModel>() {
            @Override
            public void onResponse(Call<UserHistoryModel> call, Response<UserHistoryModel> response) {
                // A reply to a request that a newer one replaced (typing, a page load) is dropped;
                // the newer reply hides the spinners.
                if (!payload.equals(LAST_PAYLOAD)) return;
                hideProgress();
                if (!response.isSuccessful()) {
                    if (response.code() == 401) {
                        // On 401 the token is renewed and this method runs again, resending
                        // LAST_PAYLOAD and showing a spinner again.
                        AuthService.renewToken(context, () -> postToGetData(context));
                        return;
                    }
                    // Other failed statuses show the code and message in a dialog and leave the
                    // list unchanged.
                    MessageDialog.showDialog(context, "Error Number " + response.code() + " " + response.message(), 0);
                } else {
                    model = response.body();

                    if (model != null) {
                        CURRENT_PAGE = model.getCurrentPage();
                        // NEXT_PAGE follows the page the server reports, not the page that was
                        // requested.
                        NEXT_PAGE = model.getCurrentPage() + 1;
                        total_records = model.getTotal().longValue();
                        perPage = model.getPerPage().longValue();

                        txt_total_records.setText(String.valueOf((int) total_records));

                        // A total of 0 gives 0 pages, so NEXT_PAGE 2 never passes the check in the
                        // scroll listener.
                        TOTAL_PAGES = (long) Math.ceil(total_records / perPage);


                        // Shown as the current page, the slash string, then the total pages.
                        String pageFormat = ((int) CURRENT_PAGE) + " " + view.getContext().getString(R.string.slash) + " " + ((int) TOTAL_PAGES);
                        txt_page_number.setText(pageFormat);

                        checkIfAddedItemsOrNew();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserHistoryModel> call, Throwable t) {
                // A network failure only hides the spinners; no dialog is shown and the counters
                // keep their values.
                hideProgress();
            }
        });
    }

}
