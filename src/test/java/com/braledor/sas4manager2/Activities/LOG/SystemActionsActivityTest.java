/*
 * Drives the system-actions list screen end to end under Robolectric. It opens the activity and
 * waits for the RecyclerView to fill. It then works the page-jump dialog, the toolbar search and
 * the refresh item, checking the rows and the "page / pages" label. jumpTo wraps the three-step
 * jump: tap the page label, type the number, confirm. dragToTheEnd feeds raw touch events so that
 * a scroll can land while a refresh is still loading. The second test starts with
 * ApiUtils.HOST_URL pointing where nothing answers, so the first load fails, and restores vendor's
 * URL before any jump.
 */
package com.braledor.sas4manager2.Activities.LOG;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import org.junit.Test;

public class SystemActionsActivityTest extends ScreenTest {

    @Test
    public void pagesAndSearchesTheSystemActions() throws Exception {
        SystemActionsActivity activity = open(SystemActionsActivity.class);
        RecyclerView actions = activity.findViewById(R.id.recycler_view);
        TextView page = activity.findViewById(R.id.txt_page_number);
        // The adapter can still be null before the first answer arrives, which is why the wait
        // checks it first.
        idleUntil(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() == 10);
        assertEquals("23", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        // 23 records at 10 a page give 3 pages, so the first page reads "1 / 3".
        assertEquals("1 / 3", page.getText().toString());
        assertEquals("manager_login", ((TextView) row(actions, 0).findViewById(R.id.txt_event)).getText().toString());

        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("3");
        clickPositive();
        idleUntil(() -> page.getText().toString().equals("3 / 3"));
        // The last page holds what is left after two full pages: 23 - 20 = 3 rows.
        assertEquals(3, actions.getAdapter().getItemCount());

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        // Submitting the query starts a new search from page 1; "backup" matches 2 actions, which
        // fit on one page.
        search.setQuery("backup", true);
        idleUntil(() -> page.getText().toString().equals("1 / 1") && actions.getAdapter().getItemCount() == 2);
        assertEquals("backup_created", ((TextView) row(actions, 1).findViewById(R.id.txt_event)).getText().toString());
    }

    /** A finger drag up the list to its end, after a short drag back. */
    private static void dragToTheEnd(RecyclerView list) {
        // All four events share one down time, as one gesture must. The move to y 700 drags back
        // first, and the jump to -20000 drags far past the list's height toward its end.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, -20000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, -20000, 0));
    }

    private void jumpTo(SystemActionsActivity activity, String page) {
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText(page);
        clickPositive();
    }

    @Test
    public void aJumpAfterAFailedLoadShowsThatPageAndADragWhileARefreshLoadsKeepsTheList() throws Exception {
        // Nothing answers at this address, so the screen's first load fails and it has no adapter
        // until the jump below loads page 3.
        ApiUtils.HOST_URL = "http://127.0.0.1:1/";
        SystemActionsActivity activity = open(SystemActionsActivity.class);
        RecyclerView actions = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        // The host is restored before the jump, so only the first load fails.
        ApiUtils.HOST_URL = vendor.baseUrl();
        jumpTo(activity, "3");
        idleUntil(() -> actions.getAdapter() != null && actions.getAdapter().getItemCount() == 3);

        jumpTo(activity, "1");
        idleUntil(() -> actions.getAdapter().getItemCount() == 10);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        dragToTheEnd(actions);
        idleUntil(() -> actions.getAdapter().getItemCount() == 10);
    }
}
