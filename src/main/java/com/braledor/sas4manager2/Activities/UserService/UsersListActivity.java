/*
 * Shows a searchable, filterable list of users that is fetched ten rows at a time through
 * ListsService.getUsersList. Every load goes getList, then startGetList, then the callback's done,
 * then applyAdapters. applyAdapters either updates the one row opened earlier, replaces the whole
 * list, or appends the next page. Scrolling to the last row loads the next page. Swipe-refresh,
 * search text and a filter result reset the list to page 1. The filter values are public static
 * fields, so they outlast this screen and are sent with every request. Opening a row sets
 * selectedPosition, which changes how the next response is applied.
 */
package com.braledor.sas4manager2.Activities.UserService;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.braledor.sas4manager2.Activities.Actions.ActionsService;
import com.braledor.sas4manager2.Adapters.Interfaces.RecyclerViewClickInterface;
import com.braledor.sas4manager2.Adapters.UsersListAdapter;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.Dialog;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.HomeScreenService.Utils;
import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.ListsService;
import com.braledor.sas4manager2.Services.PermissionChecker;
import com.braledor.sas4manager2.Services.ReplaceArabicNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsersListActivity extends BaseActivity implements RecyclerViewClickInterface{

    TextView txt_total_records,txt_page_number,btn_clear_filter;
    Toolbar toolbar;
    MenuItem searchItem;
    SearchView searchView;
    /**
     * Request codes that onActivityResult uses to tell the filter screen's result from the
     * add-user screens' result.
     */
    public static int FILTER_REQUEST_CODE=10;
    public static int REQUEST_ADD_USER=22;
    /**
     * Filter values sent with every request; "-1" on all five filters is what checkIfFiltered and
     * the back handler treat as no filter. Being static, they stay set when this screen is
     * reopened.
     */
    public static String
            status="-1",connection="-1",
            parent_id="-1",group_id="-1",
            profile_id="-1",sub_users="true";

    View lay_page;
    ProgressBar progress_loading,progress_more;
    RecyclerView recyclerView;
    RecyclerView.Adapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Rows currently shown; applyAdapters may replace this reference with the page list from the
     * response, which the new adapter is built on.
     */
    List<UsersListModel.Datum> dataList=new ArrayList<>();
    String[] columns;
    String search="";
    UsersListModel model;
    /**
     * Index of the row last opened; when non-null, the next response only refreshes that row (see
     * refreshOneItem).
     */
    Integer selectedPosition=null;
    FloatingActionButton btn_add;
    public static int
            group_index=0,
            profile_index=0,
            parent_index=0;
    SwipeRefreshLayout swipe_refresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.CHECK_FLOATING(this,false);
        setContentView(R.layout.activity_users_list);
        initComponents();
        initColumns();
        // When launched with a "search" extra, the query is normalised and page 1 loaded. setQuery
        // with submit set to true then fires the query listeners registered in initActions, which
        // run search() again.
        if(getIntent().getStringExtra("search")!=null){
            search=ReplaceArabicNumbers.REPLACE(getIntent().getStringExtra("search"));
            getList(1);
            searchView.performClick();
            searchView.requestFocus();
            searchView.setQuery(getIntent().getStringExtra("search"),true);
        }else {
            getList(1);
        }
    }

    private void initComponents(){

        txt_total_records=findViewById(R.id.txt_total_records);
        txt_page_number=findViewById(R.id.txt_page_number);
        btn_clear_filter=findViewById(R.id.btn_clear_filter);

        toolbar= findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.users_list_menu);

        searchItem = toolbar.getMenu().findItem(R.id.nav_search);
        searchView = (SearchView) searchItem.getActionView();

        lay_page=findViewById(R.id.lay_page);
        progress_loading=findViewById(R.id.progress_loading);
        recyclerView=findViewById(R.id.recyclerView);
        progress_more=findViewById(R.id.progress_more);
        swipe_refresh=findViewById(R.id.swipe_refresh);
        btn_add=findViewById(R.id.btn_add);

        // Runs before the listeners are set so the clear-filter button is visible if static
        // filters survived from an earlier visit.
        checkIfFiltered();
        initActions();
    }

    /**
     * Resets to page 1. The old size is read before clearing so the adapter is told how many rows
     * went away. model is nulled so setLoading shows the full-screen loader and the scroll
     * listener cannot request more pages until the new response arrives.
     */
    private void search() {
        int size=dataList.size();
        dataList.clear();
        if (mAdapter != null) {
            mAdapter.notifyItemRangeRemoved(0, size);
        }
        model=null;
        selectedPosition=null;
        getList(1);
    }

    private void initActions(){
        setOnScrollListeners();
        swipe_refresh.setOnRefreshListener(()-> {
            search();
        });
        // Page jump: the numeric input is parsed and that page is fetched into an emptied list.
        // Because mAdapter already exists and model is kept, applyAdapters takes its append branch
        // for any page but 1, so the page appears alone starting at position 0.
        lay_page.setOnClickListener(view ->
                Dialog.REQUEST_INPUT(this, getString(R.string.enter_page_number), InputType.TYPE_CLASS_NUMBER, s-> {
                    dataList.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    selectedPosition=null;
                    getList(Integer.parseInt(s));
                }));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search= ReplaceArabicNumbers.REPLACE(query);
                search();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                search=ReplaceArabicNumbers.REPLACE(newText);
                search();
                return false;
            }
        });
        // Closing the search box clears the text and reloads page 1; filters stay as they are.
        searchView.setOnCloseListener(()->{
            search="";
            getList(1);
            return false;
        });
        toolbar.setOnMenuItemClickListener(item -> {
            if(item.getItemId()==R.id.nav_filter){
                startActivityForResult(new Intent(this, ActivityUsersFilter.class),FILTER_REQUEST_CODE);
            }
            return false;
        });
        // Resets the five filters but keeps the search text and sub_users. Page 1 always replaces
        // the list in applyAdapters, so the rows need no clearing here.
        btn_clear_filter.setOnClickListener(view -> {
            status="-1";
            connection="-1";
            parent_id="-1";
            profile_id="-1";
            group_id="-1";
            selectedPosition=null;
            getList(1);
            btn_clear_filter.setVisibility(View.GONE);
        });
        btn_add.setOnClickListener(view -> {
            showSelectDialog();
        });
    }

    /**
     * Field names sent as "columns" in every request, in this fixed order.
     */
    private void initColumns(){
        columns=new String[13];
        columns[0]="idx";
        columns[1]="username";
        columns[2]="firstname";
        columns[3]="lastname";
        columns[4]="expiration";
        columns[5]="parent_username";
        columns[6]="name";
        columns[7]="balance";
        columns[8]="loan_balance";
        columns[9]="remaining_days";
        columns[10]="last_online";
        columns[11]="available_traffic";
        columns[12]="contract_id";
    }

    private void checkIfFiltered(){
        if(
                !status.equals("-1") ||
                        !connection.equals("-1") ||
                        !parent_id.equals("-1") ||
                        !profile_id.equals("-1") ||
                        !group_id.equals("-1")
        ){
            btn_clear_filter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request: ten rows per page, sorted by username ascending, with the current search
     * text and filters. FastMap's map field is the finished map handed on.
     */
    public void getList(long page){
        Map<String,Object> map=new FastMap()
                .put("search",search)
                .put("page",page)
                .put("count",10)
                .put("sortBy","username")
                .put("direction","asc")
                .put("status",status)
                .put("connection",connection)
                .put("profile_id",profile_id)
                .put("parent_id",parent_id)
                .put("group_id",group_id)
                .put("sub_users",sub_users)
                .put("columns",columns)
                .map;
        startGetList(map);
    }
    /**
     * The loader is shown before the call and hidden in complete(); done() receives the parsed
     * UsersListModel.
     */
    private void startGetList(Map<String,Object> map){
        setLoading(true);
        ListsService.getUsersList(this, map, new ListsService.Callback() {
            @Override
            public void complete() {
                setLoading(false);
            }

            @Override
            public void done(Object o) {
                model=(UsersListModel) o;
                // Without prm_users_pos the header shows the total and "current / total". With it,
                // the total is shown only when present and the page text is fixed at "0/0"; that
                // branch also always replaces the list in applyAdapters.
                if(!PermissionChecker.HAS_ABSOLUTE_PERMISSION("prm_users_pos")) {
                    Log.d("dataaaaaa",new Gson().toJson(model));
                    txt_total_records.setText(String.valueOf(model.getTotal()));
                    txt_page_number.setText(model.getCurrentPage() + " " +
                            getString(R.string.slash) + " " +
                            model.getTotal());
                }else {
                    if(model.getTotal()!=null){
                        txt_total_records.setText(String.valueOf(model.getTotal()));
                    }
                    txt_page_number.setText("0/0");
                }
                applyAdapters();

            }
        });
    }

    /**
     * Runs when a row was opened (selectedPosition set); the next response then updates just that
     * row by matching ids instead of rebuilding the list. If no row with the same id is found, the
     * row is removed. selectedPosition is cleared, so only one response is used this way.
     */
    private boolean refreshOneItem(){
        if(selectedPosition!=null){
            boolean
                    shouldWeKeepIt=false;
            // Looks for the opened row's id in the new page; a match replaces the row in place and
            // stops the search.
            for (int i = 0; i < model.getData().size(); i++) {
                if(dataList.get(selectedPosition).getId().equals(model.getData().get(i).getId())){
                    shouldWeKeepIt=true;
                    dataList.set(selectedPosition, model.getData().get(i));
                    mAdapter.notifyItemChanged(selectedPosition);
                    break;
                }
            }
            if(!shouldWeKeepIt){
                // intValue() selects List.remove(int index); passing the boxed Integer would call
                // remove(Object) and remove nothing.
                dataList.remove(selectedPosition.intValue());
                mAdapter.notifyItemRemoved(selectedPosition);
            }
            selectedPosition=null;
            return true;
        }
        return false;
    }

    private void applyAdapters(){
        try{
            if(refreshOneItem())return;
            // Page 1, the prm_users_pos permission, or a first page shown (a page jump after a failed
            // load) replaces the whole list and builds a new adapter; any later page is appended
            // after the rows already shown.
            if(model.getCurrentPage()==1||PermissionChecker.HAS_ABSOLUTE_PERMISSION("prm_users_pos")||mAdapter==null) {
                dataList = model.getData();
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
                mLayoutManager = new LinearLayoutManager(this);
                mAdapter = new UsersListAdapter(dataList, this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(mAdapter);
            }else {
                // The old size is the insertion start. For example, with 10 rows shown and a page
                // of 10, rows 10 to 19 are announced as inserted.
                int size = dataList.size();
                dataList.addAll(model.getData());
                mAdapter.notifyItemRangeInserted(size, model.getData().size());
            }

        }catch (Exception e){

        }

    }

    private void loadMore(){
        // The next page is appended, not taken as the refresh of a row opened before it.
        selectedPosition=null;
        getList(model.getCurrentPage()+1);
    }

    /**
     * A null model means a fresh load, so the full-screen progress bar is used; otherwise the
     * smaller bottom one. Hiding clears both and stops the swipe-refresh spinner.
     */
    private void setLoading(boolean show){
        if(show){
            if(model==null){
                Do.SHOW(progress_loading);
            }else {
                Do.SHOW(progress_more);
            }
        }else {
            Do.REMOVE(progress_loading);
            Do.REMOVE(progress_more);
            if(swipe_refresh.isRefreshing()){
                swipe_refresh.setRefreshing(false);
            }
        }
    }
    /**
     * Loading state is read from the progress bars' visibility; the scroll listener uses it so one
     * scroll burst does not request the same page several times.
     */
    private boolean isLoading(){
        return Do.IS_SHOWN(progress_loading)||Do.IS_SHOWN(progress_more);
    }

    private void setOnScrollListeners(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // More pages are requested only when no load is running, a response exists and it
                // has a next-page URL; the last page has none.
                if(!isLoading() && model!=null && model.getNextPageUrl()!=null) {
                    // Triggers when the last row is fully visible, e.g. position 19 of 20 rows.
                    if (mLayoutManager != null && mLayoutManager.findLastCompletelyVisibleItemPosition() == dataList.size() - 1) {
                        loadMore();
                    }
                }
            }
        });
    }

    /**
     * The first option opens the quick add screen; the other opens the edit screen with "new" set.
     * Both report back under REQUEST_ADD_USER.
     */
    private void showSelectDialog() {
        CharSequence[] options = {getString(R.string.fast_add), getString(R.string.advanced_add)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_option))
                .setItems(options, (dialog, which) -> {
                    if(which==0){
                        startActivityForResult(new Intent(this, FastAddUser.class), REQUEST_ADD_USER);
                    }else {
                        startActivityForResult(new Intent(this, EditUserActivity.class).putExtra("new", true), REQUEST_ADD_USER);
                    }

                });
        builder.create().show();
    }


    @Override
    public void RecyclerViewOnItemClick(int _position) {
        selectedPosition=_position;
        new ActionsService(String.valueOf(dataList.get(_position).getId()),
                String.valueOf(dataList.get(_position).getFirstname()+" "+
                        dataList.get(_position).getLastname()).replace("null",""),
                String.valueOf(dataList.get(_position).getBalance()),
                dataList.get(_position).getStatus().getExpiration(),
                this,
                dataList.get(_position).getUsername(),
                ()->{
                    search();
                }).prepare(true);
    }

    @Override
    public void RecyclerViewOnLongItemClick(int _position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==FILTER_REQUEST_CODE&&resultCode==RESULT_OK){
            dataList.clear();
            // The list is emptied before the filtered page 1 is fetched, as search() does, so
            // onResume fetches nothing more.
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
            model=null;
            selectedPosition=null;
            getList(1);
            if(status.equals("-1") &&
                    connection.equals("-1") &&
                    parent_id.equals("-1") &&
                    profile_id.equals("-1") &&
                    group_id.equals("-1")){
                btn_clear_filter.setVisibility(View.GONE);
            }else {
                btn_clear_filter.setVisibility(View.VISIBLE);
            }
        }
        // The new user's username comes back as the result Intent's data Uri. Submitting it into
        // the search box runs a search that shows that user.
        if(requestCode==REQUEST_ADD_USER&&resultCode==RESULT_OK){
            String userName = data.getData().toString();
            searchView.performClick();
            searchView.requestFocus();
            searchView.setQuery(userName,true);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is consumed in stages: an active filter is cleared first, then an open search box
        // is collapsed. Only after both does the screen close.
        if(btn_clear_filter.getVisibility()==View.VISIBLE){
            btn_clear_filter.setVisibility(View.GONE);
            status="-1";
            connection="-1";
            parent_id="-1";
            profile_id="-1";
            group_id="-1";
            selectedPosition=null;
            getList(1);
        }else if(!searchView.isIconified()){
            searchView.onActionViewCollapsed();
            // Emptying the query fires onQueryTextChange, which reloads the unsearched list.
            searchView.setQuery("", true);
            searchView.setIconified(true);
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the page the user was on to pick up changes made in other screens. If a row
        // was opened, refreshOneItem handles the response; else the list is emptied first, so the
        // page replaces the rows shown instead of being added again. model is still null on the
        // first resume, so this does not repeat the load from onCreate.
        if(model!=null&&model.getCurrentPage()!=null){
            if(selectedPosition==null){
                dataList.clear();
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
            }
            // getCurrentPage is passed back unchanged, so paging resumes where it was rather than
            // at page 1.
            getList(model.getCurrentPage());
        }
    }
}
