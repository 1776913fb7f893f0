package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
        OnlineListActivity.status = OnlineListActivity.connection = OnlineListActivity.parent_id = -1;
        OnlineListActivity.profile_id = OnlineListActivity.active_profile_id = -1;
        OnlineListActivity.sub_users = true;
        activity = open(OnlineListActivity.class);
        list = activity.findViewById(R.id.recycler_view);
        rows(10);
    }

    private void rows(int count) throws Exception {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    @Test
    public void pagesSearchesFiltersClearsAndRefreshes() throws Exception {
        assertEquals("12", ((TextView) activity.findViewById(R.id.txt_total_records)).getText().toString());
        activity.findViewById(R.id.lay_page).performClick();
        dialogInput().setText("2");
        clickPositive();
        rows(2);

        toolbar().getMenu().performIdentifierAction(R.id.nav_refresh, 0);
        rows(2);

        toolbar().getMenu().performIdentifierAction(R.id.nav_filter, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Collections.swap(server.store().profiles, 0, 1); // profile 2 listed first: ids no longer follow the positions
        FilterOnlineUsersActivity filter = Robolectric.buildActivity(FilterOnlineUsersActivity.class, started.intent).setup().get();
        choose(filter.findViewById(R.id.spinner_connection), 1);
        MaterialSpinner byProfile = filter.findViewById(R.id.spinner_connection_profile);
        idleUntil(() -> byProfile.getItems() != null && byProfile.getItems().size() > 1);
        choose(byProfile, 1); // sessions on profile 2 (nadia's, on reduced speed)
        filter.findViewById(R.id.btn_filter).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        rows(1);
        activity.findViewById(R.id.btn_clear_filter).performClick();
        rows(10);

        SearchView search = (SearchView) toolbar().getMenu().findItem(R.id.nav_search).getActionView();
        search.setQuery("nadia", true);
        rows(1);
    }

    @Test
    public void aRowOpensTheActionsAndSwipingLeftDisconnects() throws Exception {
        row(list, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.recycler_actions));
        sheet.dismiss();

        long session = list.getAdapter().getItemId(0);
        activity.simpleCallback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        clickPositive();
        rows(9);
        assertFalse(server.store().open(session));
    }
}
