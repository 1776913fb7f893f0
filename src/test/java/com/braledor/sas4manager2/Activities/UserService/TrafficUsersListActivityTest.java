/*
 * Tests the list of users without traffic. It loads 8 users, which a search for sara narrows to
 * one. With is_loan it lists the 2 indebted users and a debt total of 240.0. All 8 are kept when a
 * search is typed while pages still load, and a dialog is shown when the server is stopped.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;

import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class TrafficUsersListActivityTest extends ScreenTest {

    /**
     * Waits until the adapter exists and holds exactly the given number of items, then returns the
     * list.
     */
    private RecyclerView listed(TrafficUsersListActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void listsTheUsersWithoutTrafficAndTheSearchFiltersThem() throws Exception {
        TrafficUsersListActivity activity = open(TrafficUsersListActivity.class);
        RecyclerView list = listed(activity, 8);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        search.setQuery("sara", false);
        // The search filters without a new load, so the count is checked at once.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void withIsLoanItListsTheIndebtedUsersWithTheirDebtTotal() throws Exception {
        TrafficUsersListActivity activity = open(TrafficUsersListActivity.class, "is_loan", true);
        listed(activity, 2);
        // The total is shown with one decimal and a trailing space.
        assertEquals("240.0 ", ((TextView) activity.findViewById(R.id.txt_total_debts)).getText().toString());
    }

    @Test
    public void searchTypedWhilePagesLoadLeavesThemWhole() throws Exception {
        TrafficUsersListActivity activity;
        // Holding the store's lock delays the replies, so the query is set before any page lands.
        synchronized (server.store()) { // the stand-in answers once the store is let go
            activity = open(TrafficUsersListActivity.class);
            ((SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView()).setQuery("sara", false);
        }
        // Pages that arrive after the query must still all be listed: 8 rows.
        listed(activity, 8);
    }

    @Test
    public void aFailedLoadOffersToTryAgain() throws Exception {
        // Stopping the server makes the first load fail; the test passes once any dialog appears.
        server.stop();
        open(TrafficUsersListActivity.class);
        idleUntil(() -> shownDialog() != null);
    }
}
