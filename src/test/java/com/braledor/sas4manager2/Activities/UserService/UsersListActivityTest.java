/*
 * Tests the users list screen: paging by scroll and by the page dialog, search, reloading on
 * resume, recovery after a failed first load, the filter screen and fast add. The test server
 * holds 14 users, shown 10 to a page, so page 2 has 4 rows. UsersListActivity keeps its filter in
 * static fields, which survive from one test to the next. The @Before therefore resets them before
 * opening the list and waits for the first page. Scrolling to the end appends the next page, while
 * a page jump replaces the list with that page.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.loginAs;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Models.UsersListModels.UsersListModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.SubscriberServer;

public class UsersListActivityTest extends ScreenTest {
    /**
     * Assigned in openTheList for each test.
     */
    UsersListActivity activity;
    /**
     * The opened screen's recycler view, assigned together with activity.
     */
    RecyclerView list;

    @Before
    public void openTheList() throws Exception {
        // These statics are the filter; "-1" means no filter on that field.
        UsersListActivity.status = UsersListActivity.connection = UsersListActivity.parent_id = "-1";
        UsersListActivity.profile_id = UsersListActivity.group_id = "-1";
        UsersListActivity.sub_users = "true";
        activity = open(UsersListActivity.class);
        list = activity.findViewById(R.id.recyclerView);
        // The first page: 10 of the 14 users.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
    }

    /**
     * Reads the username text of a row in list, not of another screen's list.
     */
    private String username(int row) {
        return ((TextView) row(list, row).findViewById(R.id.txt_username)).getText().toString();
    }

    /**
     * Tapping a row opens a sheet as the latest dialog. Dismissing it leaves that row counted as
     * opened while the list stays on screen.
     */
    private void openRowAndCloseTheSheet(RecyclerView rows, int position) {
        row(rows, position).performClick();
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Types the page number into the page dialog's EditText and confirms it.
     */
    private void pageJump(UsersListActivity screen, String page) {
        screen.findViewById(R.id.lay_page).performClick();
        AlertDialog dialog = shownDialog();
        ((EditText) shadowOf(dialog).getView()).setText(page);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void pagesByScrollAndByJumpAndSearchesWithArabicDigits() throws Exception {
        assertEquals("14", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        // Scrolling to the last row loads page 2 and appends it: 10 + 4 = 14.
        list.scrollToPosition(9);
        idleUntil(() -> list.getAdapter().getItemCount() == 14);

        activity.findViewById(R.id.lay_page).performClick();
        AlertDialog page = shownDialog();
        ((EditText) shadowOf(page).getView()).setText("2");
        page.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The jump replaces the list with page 2's 4 rows.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);

        // The search text is in Arabic-Indic digits. It still finds exactly one user, omar.
        UsersListActivity searching = open(UsersListActivity.class, "search", "٠٧٧٠٠٠٠٠٠٣");
        RecyclerView found = searching.findViewById(R.id.recyclerView);
        idleUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        assertEquals("omar", ((TextView) row(found, 0).findViewById(R.id.txt_username)).getText().toString());
    }

    @Test
    public void aRowOpenedAndLeftDoesNotTakeTheNextPages() throws Exception {
        // Opening and leaving a row must not stop scrolling from appending page 2, nor break a
        // later jump.
        openRowAndCloseTheSheet(list, 0);
        list.scrollToPosition(9);
        idleUntil(() -> list.getAdapter().getItemCount() == 14);

        openRowAndCloseTheSheet(list, 0);
        pageJump(activity, "2");
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void comingBackRefreshesTheOpenedRowOrThePageShown() throws Exception {
        // Built with its own controller so the test can drive pause and resume. The intent carries
        // no extras.
        ActivityController<UsersListActivity> screen = Robolectric.buildActivity(UsersListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsersListActivity.class)).setup();
        RecyclerView rows = screen.get().findViewById(R.id.recyclerView);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        rows.scrollToPosition(9);
        idleUntil(() -> rows.getAdapter().getItemCount() == 14);
        // The screen's backing list. The assertions below read screen.get().dataList again after
        // each reload.
        List<UsersListModel.Datum> shown = screen.get().dataList;
        String third = shown.get(2).getUsername();

        // a row of page 2 opened, changed elsewhere: that row takes the change, no other
        openRowAndCloseTheSheet(rows, 12);
        // Renames the user behind row 12 only in the server store. On resume, that row alone takes
        // the change and row 2 keeps its user.
        server.store().user(shown.get(12).getUsername()).firstname = "Renamed";
        screen.pause().resume();
        idleUntilAnswered();
        assertEquals("Renamed", screen.get().dataList.get(12).getFirstname());
        assertEquals(third, screen.get().dataList.get(2).getUsername());

        // a row opened, deleted elsewhere: it leaves the list
        openRowAndCloseTheSheet(rows, 13);
        String deleted = screen.get().dataList.get(13).getUsername();
        // Removes the opened user from the store. On resume that row leaves the list, so 14
        // becomes 13.
        server.store().users.removeIf(u -> u.username.equals(deleted));
        screen.pause().resume();
        idleUntilAnswered();
        assertEquals(13, rows.getAdapter().getItemCount());
        assertFalse(screen.get().dataList.stream().anyMatch(u -> u.getUsername().equals(deleted)));

        // no row opened: page 2 is shown once, not added again
        screen.pause().resume();
        idleUntilAnswered();
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    @Test
    public void afterAFailedFirstLoadAFilterOrAPageJumpShowsTheList() throws Exception {
        // Both screens are opened while the server is down, so both first loads fail.
        server.stop();
        UsersListActivity filtered = open(UsersListActivity.class);
        UsersListActivity jumped = open(UsersListActivity.class);
        idleUntilAnswered();
        // A fresh server is started and logged into before retrying.
        server = SubscriberServer.start(0);
        loginAs(server, "admin", "admin123");

        ((Toolbar) filtered.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(filtered).getNextStartedActivityForResult();
        // An OK result from the filter screen with no data makes the first screen load its first
        // page of 10.
        shadowOf(filtered).receiveResult(started.intent, Activity.RESULT_OK, null);
        RecyclerView filteredRows = filtered.findViewById(R.id.recyclerView);
        idleUntil(() -> filteredRows.getAdapter() != null && filteredRows.getAdapter().getItemCount() == 10);

        // A page jump on the second screen loads page 2's 4 rows even though page 1 never loaded.
        pageJump(jumped, "2");
        RecyclerView jumpedRows = jumped.findViewById(R.id.recyclerView);
        idleUntil(() -> jumpedRows.getAdapter() != null && jumpedRows.getAdapter().getItemCount() == 4);
    }

    @Test
    public void filtersThroughTheFilterScreenAndClearsIt() throws Exception {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The filter screen is built from the intent the list started. Choosing status index 2 and
        // filtering finishes it, and its result is handed back to the list.
        ActivityUsersFilter filter = Robolectric.buildActivity(ActivityUsersFilter.class, started.intent).setup().get();
        choose(filter.findViewById(R.id.spinner_status), 2);
        filter.findViewById(R.id.btn_filter).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Under that status filter the list shows 8 users, and the clear button appears.
        idleUntil(() -> list.getAdapter().getItemCount() == 8);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_clear_filter).getVisibility());

        openRowAndCloseTheSheet(list, 0);
        // Clearing, even after a row was opened, reloads the first 10 users and resets the static
        // status to "-1".
        activity.findViewById(R.id.btn_clear_filter).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("-1", UsersListActivity.status);
    }

    @Test
    public void theAddButtonOpensFastAddAndTheNewUserIsListed() throws Exception {
        activity.findViewById(R.id.btn_add).performClick();
        // The add button shows an options dialog. Its first item starts FastAddUser for a result.
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FastAddUser.class.getName(), started.intent.getComponent().getClassName());

        FastAddUser add = Robolectric.buildActivity(FastAddUser.class, started.intent).setup().get();
        // Saving waits until the profiles spinner has items, since the profiles load from the
        // server.
        idleUntil(() -> ((com.jaredrummler.materialspinner.MaterialSpinner) add.findViewById(R.id.spinner_profiles)).getItems() != null);
        ((EditText) add.findViewById(R.id.txt_username)).setText("fresh");
        ((EditText) add.findViewById(R.id.txt_password)).setText("fresh1");
        add.findViewById(R.id.btn_save).performClick();
        idleUntil(add::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // After the result, the list shows just the new user, "fresh", as its single row.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && username(0).equals("fresh"));
    }
}
