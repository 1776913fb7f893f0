/*
 * Tests the user screen's tabs (data, sessions, history and usage) against the test server. The
 * tab helper waits until a fragment of the given type has its view and returns that view. The
 * listOf helper waits until a tab's recycler view holds an exact row count, which serves both as a
 * wait and as a check of the page size. Both helpers read the shared activity field, so a test
 * assigns it before using them. Reassigning it, as the second test does, switches which screen
 * they search.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.LOG.SystemLogDataActivity;
import com.braledor.sas4manager2.Fragments.User.UserHistoryFragment;
import com.braledor.sas4manager2.Fragments.User.UserSessionsFragment;
import com.braledor.sas4manager2.Fragments.User.UserTrafficFragment;
import com.braledor.sas4manager2.Fragments.User.UserViewFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class UserActivityTest extends ScreenTest {
    /**
     * Read by tab() on every poll. It must point at the screen under test before tab() is called.
     */
    UserActivity activity;

    /**
     * Polls the fragment manager until an instance of the type has a view. Because of that wait,
     * the findFirst().get() below always finds one.
     */
    private View tab(Class<? extends Fragment> type) throws Exception {
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /**
     * The exact count matters: a page with more or fewer rows never satisfies the wait.
     */
    private RecyclerView listOf(View tab, int rows) throws Exception {
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    @Test
    public void theDataTabShowsTheOverviewAndItsActions() throws Exception {
        activity = open(UserActivity.class, "id", "4");
        View data = tab(UserViewFragment.class);
        TextView username = data.findViewById(R.id.txt_username);
        // User 4's data on the test server: username layla, password layla1.
        idleUntil(() -> username.getText().toString().equals("layla"));
        assertEquals("layla1", ((TextView) data.findViewById(R.id.txt_password)).getText().toString());

        ((Toolbar) data.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_copy_id, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy-id toolbar action puts the user's id, "4", on the clipboard.
        assertEquals("4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        data.findViewById(R.id.btn_open_user).performClick();
        // The open-user button starts a share intent whose text includes the password.
        assertTrue(sharedText(shadowOf(activity).getNextStartedActivity()).contains("layla1"));
        data.findViewById(R.id.txt_phone).performClick();
        // Tapping the phone field starts a dial intent carrying a tel: URI of the number.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0770000004", dial.getDataString());

        // The data tab's list holds 2 rows. Tapping the first and confirming adds one addon to
        // user 4 on the server.
        row(listOf(data, 2), 0).performClick();
        clickPositive();
        idleUntil(() -> server.store().addons(4).size() == 1);
    }

    @Test
    public void sessionsAndHistoryPageAndSearchAndAHistoryRowOpensTheLogEntry() throws Exception {
        activity = open(UserActivity.class, "id", "4");
        View sessions = tab(UserSessionsFragment.class);
        // The first sessions page holds 10 rows. Jumping to page 2 shows 5, and a refresh keeps
        // page 2 at 5 rows.
        listOf(sessions, 10);
        sessions.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        listOf(sessions, 5);
        // The search view is the action view of the toolbar's search item. It is taken from the
        // same toolbar that refresh() uses.
        SearchView search = (SearchView) ((Toolbar) sessions.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        refresh(sessions);
        listOf(sessions, 5);
        // Submitting an IP address narrows the sessions to the one matching row.
        search.setQuery("10.20.0.40", true);
        listOf(sessions, 1);

        activity = open(UserActivity.class, "id", "1");
        View historyTab = tab(UserHistoryFragment.class);
        RecyclerView history = listOf(historyTab, 10);
        // A history row opens the log-entry screen, passing the entry as a non-empty "event"
        // extra.
        row(history, 0).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemLogDataActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue(entry.getStringExtra("event").length() > 0);
        historyTab.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        // History page 2 holds 4 rows, and the refresh below must leave it on that page.
        listOf(historyTab, 4);
        refresh(historyTab);
        assertEquals(4, history.getAdapter().getItemCount());
    }

    /** Refreshes a list tab (the page it shows) and waits for the answer. */
    private void refresh(View tab) throws Exception {
        ((Toolbar) tab.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        // The answer counts as arrived once the loading indicator is GONE.
        idleUntil(() -> tab.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
    }

    @Test
    public void theActionsWaitForTheUsersData() throws Exception {
        // With the server stopped, the user's data never arrive and a connection-error dialog
        // appears.
        server.stop();
        activity = open(UserActivity.class, "id", "4");
        View data = tab(UserViewFragment.class);
        idleUntil(() -> dialogShown(activity.getString(R.string.con_not_connect_to_server)));
        data.findViewById(R.id.btn_actions).performClick();
        // Until the data have loaded, the actions button must not open its bottom sheet.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof BottomSheetDialog));
    }

    @Test
    public void theUsageTabShowsTheUsersTrafficPerDay() throws Exception {
        activity = open(UserActivity.class, "id", "1");
        ViewGroup days = tab(UserTrafficFragment.class).findViewById(R.id.lay_days);
        idleUntil(() -> days.getChildCount() > 0);
        // Reads the last day row, so the check depends on the order in which the day rows are
        // added.
        assertTrue(((TextView) days.getChildAt(days.getChildCount() - 1)).getText().toString().contains("2025-11-28"));
    }
}
