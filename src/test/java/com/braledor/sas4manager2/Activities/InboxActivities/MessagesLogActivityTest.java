/*
 * Exercises MessagesLogActivity, whose tabs are fragments each holding its own list, against the
 * vendor server's inbox. tab waits for a fragment of the wanted class to have a view and for its
 * list to reach a row count. option taps a row and picks one entry of the dialog that opens.
 * Robolectric records started activities without launching them, so the test builds
 * InboxViewActivity and InboxViewsList itself from the captured intents.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.ActionOnUserFragment;
import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.DataUsageFragment;
import com.braledor.sas4manager2.Activities.InboxActivities.Fragments.MessagesFragment;
import com.braledor.sas4manager2.Activities.UserService.UserActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MessagesLogActivityTest extends ScreenTest {
    MessagesLogActivity log;

    private RecyclerView tab(Class<? extends Fragment> type, int rows) throws Exception {
        // Fragments attach after open returns, so this waits for one of the class with a view. The
        // findFirst().get() below relies on that wait.
        idleUntil(() -> log.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        RecyclerView list = log.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
        // Calling tab again for the same class finds the same fragment and waits for the new
        // count, as the deletion test does.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * In the row's dialog, option 0 opens the message, 1 lists its viewers and 2 deletes after a
     * confirm, as the tests below use them.
     */
    private void option(RecyclerView list, int row, int option) {
        row(list, row).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
    }

    @Test
    public void theTabsListEachKindAndAMessageShowsWithItsViewers() throws Exception {
        log = open(MessagesLogActivity.class);
        // The inbox starts with 2 messages, 2 actions on users and 3 data usage rows.
        RecyclerView messages = tab(MessagesFragment.class, 2);
        tab(ActionOnUserFragment.class, 2);
        tab(DataUsageFragment.class, 3);

        option(messages, 0, 0);
        Intent view = shadowOf(log).getNextStartedActivity();
        InboxViewActivity message = Robolectric.buildActivity(InboxViewActivity.class, view).setup().get();
        TextView title = message.findViewById(R.id.txt_message_title);
        // The message screen fills its title after setup, so the title is polled.
        idleUntil(() -> title.getText().toString().equals("Payment reminder"));

        option(messages, 1, 1);
        InboxViewsList viewers = Robolectric.buildActivity(InboxViewsList.class, shadowOf(log).getNextStartedActivity()).setup().get();
        RecyclerView who = viewers.findViewById(R.id.recycler_view);
        idleUntil(() -> who.getAdapter() != null && who.getAdapter().getItemCount() == 2);
        row(who, 0).performClick();
        Intent user = shadowOf(viewers).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
    }

    @Test
    public void deletingAfterConfirmingRemovesTheMessage() throws Exception {
        log = open(MessagesLogActivity.class);
        RecyclerView usage = tab(DataUsageFragment.class, 3);
        // Option 2 only asks for confirmation. After clickPositive, entry 7 leaves the vendor and
        // the tab drops to two rows.
        option(usage, 0, 2);
        clickPositive();
        tab(DataUsageFragment.class, 2);
        assertNull(vendor.inboxEntry(7));
    }
}
