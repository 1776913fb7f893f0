package com.braledor.sas4manager2.Activities.LOG;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static com.braledor.sas4manager2.TestSupport.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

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
        idleUntil(() -> log.getAdapter().getItemCount() > 0 && log.getAdapter().getItemCount() < 10);

        row(log, 0).performClick();
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals("delete_mac", entry.getStringExtra("event"));
        SystemLogDataActivity data = Robolectric.buildActivity(SystemLogDataActivity.class, entry).setup().get();
        data.findViewById(R.id.btn_share).performClick();
        assertTrue(sharedText(shadowOf(data).getNextStartedActivity()).contains("delete_mac"));
    }
}
