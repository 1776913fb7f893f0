/*
 * Tests the system log screen. The list pages and searches, and an entry opens
 * SystemLogDataActivity with its fields as extras; that screen then shares the entry as text. The
 * second test starts with both base URLs pointing where nothing answers, so the first load fails.
 * It then restores server's URL, jumps to page 2 and refreshes, requiring the same row count
 * afterwards.
 */
package com.braledor.sas4manager2.Activities.LOG;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemLogActivityTest extends ScreenTest {

    @Test
    public void pagesAndSearchesTheLogAndAnEntryIsSharedAsText() throws Exception {
        SystemLogActivity activity = open(SystemLogActivity.class);
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> log.getAdapter() != null && log.getAdapter().getItemCount() == 10);

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.nav_search).getActionView();
        search.setQuery("delete_mac", true);
        // The search result is smaller than a page, so the wait asks for some rows, but fewer than
        // a full page of 10, instead of a fixed count.
        idleUntil(() -> log.getAdapter().getItemCount() > 0 && log.getAdapter().getItemCount() < 10);

        row(log, 0).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals("delete_mac", entry.getStringExtra("event"));
        SystemLogDataActivity data = Robolectric.buildActivity(SystemLogDataActivity.class, entry).setup().get();
        data.findViewById(R.id.btn_share).performClick();
        // sharedText reads the text from the started share intent, which must carry the entry's
        // event name.
        assertTrue(sharedText(shadowOf(data).getNextStartedActivity()).contains("delete_mac"));
    }

    @Test
    public void aJumpAfterAFailedLoadAndARefreshShowThatPageOnce() throws Exception {
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = "http://127.0.0.1:1/";
        SystemLogActivity activity = open(SystemLogActivity.class);
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        idleUntilAnswered();
        ApiUtils.BASE_URL_IN = ApiUtils.BASE_URL_OUT = server.baseUrl();
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        idleUntil(() -> log.getAdapter() != null && log.getAdapter().getItemCount() > 0);
        // Only the current page is checked, since the total page count depends on how many entries
        // the server holds.
        assertTrue(((TextView) activity.findViewById(R.id.txt_page_number)).getText().toString().startsWith("2 / "));
        int rows = log.getAdapter().getItemCount();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        idleUntilAnswered();
        // Comparing with the count before the refresh catches a refresh that adds the page twice.
        assertEquals(rows, log.getAdapter().getItemCount());
    }
}
