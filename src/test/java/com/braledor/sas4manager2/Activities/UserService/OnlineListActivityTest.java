/*
 * Tests the online sessions list, whose filters are static fields of OnlineListActivity.
 * openTheList resets them before each test, then waits for the first page of 10 rows out of 12
 * sessions. The tests cover paging through a number dialog, refresh, the filter screen's result,
 * the search box, the row action sheet and swipe-to-disconnect. They also check that late or
 * overlapping answers never leave stale rows, including a search typed before the first page
 * lands.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class OnlineListActivityTest extends ScreenTest {
    OnlineListActivity activity;
    RecyclerView list;

    @Before
    public void openTheList() throws Exception {
        // The static filters keep the previous test's values, so each is reset here; -1 acts as
        // "any", as filter(-1, 2) below shows.
        OnlineListActivity.status = OnlineListActivity.connection = OnlineListActivity.parent_id = -1;
        OnlineListActivity.profile_id = OnlineListActivity.active_profile_id = -1;
        OnlineListActivity.sub_users = true;
        activity = open(OnlineListActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        // 12 sessions at 10 per page gives 10 rows on page 1 and 2 on page 2.
        rows(10);
    }

    private void rows(int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    private SearchView search(OnlineListActivity screen) {
        return (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
    }

    /** The filter screen's answer once it has set these filters. */
    private void filter(int status, int connection) {
        toolbar().getMenu().performIdentifierAction(R.id.nav_filter, 0);
        // The filter screen is not run here: its started intent is captured, the static filters
        // are written directly, and an OK result is delivered straight to the list.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        OnlineListActivity.status = status;
        OnlineListActivity.connection = connection;
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    /**
     * Opens a row's action sheet and closes it, so a test can check that later loads still replace
     * the rows.
     */
    private void tapRowAndCloseTheSheet() {
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void pagesSearchesFiltersClearsAndRefreshes() throws Exception {
        // The total counts all 12 sessions though page 1 lists 10.
        assertEquals("12", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        // Page 2 of 12 sessions at 10 per page holds the last 2.
        rows(2);

        toolbar().getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        // Refresh keeps the current page, so 2 rows remain.
        rows(2);

        toolbar().getMenu().performIdentifierAction(R.id.nav_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Collections.swap(server.store().profiles, 0, 1); // profile 2 listed first: ids no longer follow the positions
        // Unlike filter(), this builds the real filter screen from the captured intent and sets
        // its spinners.
        FilterOnlineUsersActivity filter = Robolectric.buildActivity(FilterOnlineUsersActivity.class, started.intent).setup().get();
        choose(filter.findViewById(R.id.spinner_connection), 1);
        MaterialSpinner byProfile = filter.findViewById(R.id.spinner_connection_profile);
        idleUntil(() -> byProfile.getItems() != null && byProfile.getItems().size() > 1);
        choose(byProfile, 1); // sessions on profile 2 (nadia's, on reduced speed)
        filter.findViewById(R.id.btn_filter).performClick();
        // The filter screen's own result code and intent are handed back to the list.
        shadowOf(activity).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        rows(1);
        activity.findViewById(R.id.btn_clear_filter).performClick();
        // Clearing the filter returns to the full first page of 10.
        rows(10);

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.nav_search).getActionView();
        // Submitting nadia leaves the single matching session.
        search.setQuery("nadia", true);
        rows(1);
    }

    @Test
    public void aRowOpensTheActionsAndSwipingLeftDisconnects() throws Exception {
        row(list, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.recycler_actions));
        sheet.dismiss();

        // The swiped session's id is kept so its absence can be checked after the reload.
        long session = list.getAdapter().getItemId(0);
        // onSwiped is called directly on the callback instead of simulating a gesture; the
        // confirmation dialog follows.
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        clickPositive();
        // page 1 is fetched again: the eleventh session has moved up into it
        idleUntilAnswered();
        rows(10);
        for (int i = 0; i < 10; i++) assertNotEquals(session, list.getAdapter().getItemId(i));
        // Besides leaving the list, the session must be closed in the store.
        assertFalse(server.store().open(session));
    }

    @Test
    public void searchTypedFastShowsOnlyTheLastQuery() throws Exception {
        // Neither query is submitted; the answer for "a" may arrive late, yet only the nadia
        // result, one row, may stay shown.
        search(activity).setQuery("a", false);
        search(activity).setQuery("nadia", false);
        idleUntilAnswered();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchTypedBeforeTheFirstPageLands() throws Exception {
        OnlineListActivity early;
        // Holding the store's lock delays the server's replies, so the query is set before the
        // first page arrives.
        synchronized (server.store()) { // the stand-in answers once the store is let go
            early = open(OnlineListActivity.class);
            search(early).setQuery("nadia", false);
        }
        RecyclerView found = early.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        // The first page must not overwrite the search result: one row.
        assertEquals(1, found.getAdapter().getItemCount());
    }

    @Test
    public void filtersAndBackReplaceTheRowsShown() throws Exception {
        // Status -1 and connection 2 leave 11 sessions, which fill a first page of 10.
        filter(-1, 2); // not on reduced speed: 11 sessions
        idleUntilAnswered();
        rows(10);
        // Back reloads the list, which again shows a full page of 10.
        activity.onBackPressed();
        idleUntilAnswered();
        assertEquals(10, list.getAdapter().getItemCount());

        filter(3, 1); // disabled and on reduced speed: none
        idleUntilAnswered();
        // No session matches, so the list must end with no child views instead of keeping the old
        // rows.
        idleUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void aTappedRowDoesNotTakeTheNextLoads() throws Exception {
        tapRowAndCloseTheSheet();
        toolbar().getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        rows(10);

        tapRowAndCloseTheSheet();
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        rows(2);

        // Every session gets a stop time, so the refresh finds none online; the list must empty
        // even after earlier taps.
        server.store().sessions.forEach(s -> s.acctstoptime = "2024-01-01 00:00:00");
        toolbar().getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntilAnswered();
        idleUntil(() -> list.getChildCount() == 0);
    }
}
