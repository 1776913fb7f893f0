/*
 * Tests the managers list screen against the test server's store. Before each test a fresh list
 * opens with its static filters reset, and setup waits for the first page and all early answers.
 * The helpers wait for a given row count, read a row's username or reach the toolbar. The tests
 * cover paging, refresh, the filter screen's result, clearing, search, adding through the editor,
 * tap and swipe gestures, rename, and the reload on return that picks up changes made elsewhere.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditBasicManagerFragment;
import com.braledor.sas4manager2.Fragments.EditManagerFragments.EditPersonalManagerFragment;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ManagersListActivityTest extends ScreenTest {
    /**
     * The controller is kept so that a test can pause and resume the list, which triggers its
     * reload on return.
     */
    ActivityController<ManagersListActivity> controller;
    ManagersListActivity activity;
    RecyclerView list;

    @Before
    public void openTheList() throws Exception {
        // These filter values are static and outlive a test, so each test resets them: no parent,
        // sub-managers included. A filter left by one test would otherwise shape the next one's
        // list.
        ManagersListActivity.parent_id = -1;
        ManagersListActivity.sub_managers = true;
        controller = Robolectric.buildActivity(ManagersListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
        // Page 1 holds ten rows; eleven managers match, so page 2 gets the one left over.
        rows(10);
        // the list loads page 1 twice on opening (onCreate and onResume): a late second answer would take the place
        // of the reload that a test's return starts, so both land before a test goes on
        idleUntilAnswered();
    }

    /**
     * Only exactly count rows ends the wait. Callers therefore pass the size expected after the
     * step they just took, and an earlier page's size keeps it waiting.
     */
    private void rows(int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    /**
     * Reads the username text of the row at that adapter position.
     */
    private String username(int row) {
        return ((TextView) row(list, row).findViewById(R.id.txt_username)).getText().toString();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void pagesFiltersClearsRefreshesAndSearches() throws Exception {
        assertEquals("11", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        // The page area opens an input dialog; entering 2 and confirming loads the second page,
        // which holds the single remaining manager.
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        rows(1);
        assertEquals("wael", username(0));
        // The refresh reloads the current page, so the list still shows page 2's single row.
        toolbar().getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        rows(1);

        toolbar().getMenu().performIdentifierAction(R.id.nav_filter, 0);
        // The filter screen is started for a result. It is built from that same intent, and its
        // result is fed back to the list by hand through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FilterManagersActivity filter = Robolectric.buildActivity(FilterManagersActivity.class, started.intent).setup().get();
        // The parent spinner has no items until the parents load, so a choice made earlier would
        // have nothing to pick.
        idleUntil(() -> ((com.jaredrummler.materialspinner.MaterialSpinner) filter.findViewById(R.id.spinner_parent)).getItems() != null);
        choose(filter.findViewById(R.id.spinner_parent), 2);
        ((android.widget.CompoundButton) filter.findViewById(R.id.switch_sub_users)).setChecked(false);
        filter.findViewById(R.id.btn_filter).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        rows(2);
        assertEquals("dalia", username(0));
        // Clearing the filter reloads the full first page and hides the clear button again.
        activity.findViewById(R.id.btn_clear_filter).performClick();
        rows(10);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_clear_filter).getVisibility());

        android.widget.SearchView search = (android.widget.SearchView) toolbar().getMenu().findItem(R.id.nav_search).getActionView();
        // The second argument submits the query, which starts the search.
        search.setQuery("ghada", true);
        rows(1);
        // a search that matches no manager shows none
        idleUntilAnswered();
        // Pending answers were drained first, so a late reply to the earlier search cannot
        // overwrite this empty result.
        search.setQuery("nobody", true);
        rows(0);
        // The total record count follows the search and drops to zero.
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
    }

    @Test
    public void addOpensTheEditorWhichChecksTheRequiredFieldsAndTheNewManagerIsListed() throws Exception {
        // Add starts the editor for a result, so the list can react to its return.
        activity.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        EditManagerActivity editor = Robolectric.buildActivity(EditManagerActivity.class, started.intent).setup().get();
        View basic = EditManagerActivityTest.tab(editor, EditBasicManagerFragment.class);
        View personal = EditManagerActivityTest.tab(editor, EditPersonalManagerFragment.class);
        View save = editor.findViewById(R.id.btn_save);
        // Save checks the required fields in a fixed order: first name, username, password, last
        // name. Each click reports only the first missing field, which is why the test fills them
        // one at a time.
        save.performClick();
        assertEquals(editor.getString(R.string.enter_first_name), ShadowToast.getTextOfLatestToast());
        ((EditText) personal.findViewById(R.id.txt_first_name)).setText("Sami");
        save.performClick();
        assertEquals(editor.getString(R.string.enter_username), ShadowToast.getTextOfLatestToast());
        ((EditText) basic.findViewById(R.id.txt_username)).setText("sami");
        save.performClick();
        assertEquals(editor.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        ((EditText) basic.findViewById(R.id.txt_password)).setText("sami1");
        save.performClick();
        assertEquals(editor.getString(R.string.please_enter_last_name), ShadowToast.getTextOfLatestToast());
        // None of the rejected saves reached the server.
        assertNull(server.store().manager("sami"));

        ((EditText) personal.findViewById(R.id.txt_last_name)).setText("Aziz");
        save.performClick();
        idleUntil(editor::isFinishing);
        // The saved record has parent id 1 and enabled set to 1, though neither was typed.
        assertEquals(1, server.store().manager("sami").parentId.intValue());
        assertEquals(1, server.store().manager("sami").enabled);
        // Handing the editor's result back makes the list reload and show the new manager as its
        // only row.
        shadowOf(activity).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && username(0).equals("sami"));
    }

    @Test
    public void aTapOpensTheManagerSwipingRightTheActionsAndSwipingLeftRenames() throws Exception {
        // Rows are sorted by name; row 0 is manager id 4 and row 1 is id 5.
        row(list, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("id"));

        // The swipe is driven by calling the callback's onSwiped directly, as ItemTouchHelper
        // would after a gesture; right opens the actions screen.
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        Intent actions = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagerActionsActivity.class.getName(), actions.getComponent().getClassName());
        assertEquals("5", actions.getStringExtra("id"));

        // A left swipe asks for a new username in an input dialog, and confirming renames that
        // manager on the server.
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        dialogInput().setText("basem");
        clickPositive();
        idleUntil(() -> dialogShown(activity.getString(R.string.name_changed)));
        assertEquals("basem", server.store().manager(4).username);
        // After the rename, the list shows only the renamed manager.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && username(0).equals("basem"));

        // a rename left without a name: the next list (the search cleared) is shown whole
        idleUntilAnswered();
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ShadowDialog.getLatestDialog().cancel();
        android.widget.SearchView search = (android.widget.SearchView) toolbar().getMenu().findItem(R.id.nav_search).getActionView();
        // Passing false only changes the query text without submitting, yet the list returns to
        // ten rows.
        search.setQuery("", false);
        rows(10);
    }

    @Test
    public void aManagerChangedElsewhereIsUpdatedInItsRowAndOneDeletedLeavesTheListOnReturn() throws Exception {
        // The name is changed in the store directly, so only the list's reload on return can show
        // it.
        server.store().manager(4).username = "kamal"; // now 5th by name
        row(list, 0).performClick();
        // Pausing and resuming the list after the tap acts as coming back from the opened manager
        // screen.
        controller.pause();
        controller.resume();
        // The updated manager keeps row 0 even though its new name sorts fifth, and the fifth row
        // is unchanged.
        idleUntil(() -> username(0).equals("kamal"));
        assertEquals("jamal", username(4));

        assertEquals("jamal", username(4));
        // A right swipe on row 4 starts the actions screen for that manager, and the actions
        // screen is built from the started intent.
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(4), ItemTouchHelper.RIGHT);
        ManagerActionsActivity actions = Robolectric.buildActivity(ManagerActionsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The list is paused while the actions screen is in front, so the later resume counts as a
        // return.
        controller.pause();
        actions.findViewById(R.id.card_delete).performClick();
        clickPositive();
        idleUntil(() -> dialogShown(actions.getString(R.string.process_done)));
        assertNull(server.store().manager("jamal"));

        controller.resume();
        // On return the deleted manager's row is gone: nine rows remain, and row 4 now holds
        // another manager.
        idleUntil(() -> list.getAdapter().getItemCount() == 9 && !username(4).equals("jamal"));
        // The last of the nine positions still resolves to a row.
        assertNotNull(row(list, 8));
    }
}
