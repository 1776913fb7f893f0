/*
 * Checks that the send and history cards of InboxServiceActivity start SendMessageActivity and
 * MessagesLogActivity. It also checks that picking a type in the clear-messages dialog deletes the
 * matching entries from the vendor server's inbox.
 */
package com.braledor.sas4manager2.Activities.InboxActivities;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InboxServiceActivityTest extends ScreenTest {

    @Test
    public void opensSendAndHistoryAndClearsTheChosenType() throws Exception {
        InboxServiceActivity activity = open(InboxServiceActivity.class);
        activity.findViewById(R.id.card_send).performClick();
        assertEquals(SendMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.card_history).performClick();
        assertEquals(MessagesLogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.card_clear_messages).performClick();
        androidx.appcompat.app.AlertDialog types = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the type list must remove entries 7 and 1 while entry 2 stays. The wait is on
        // entry 7, and entries 1 and 2 are checked after it.
        types.getListView().performItemClick(null, 0, 0);
        idleUntil(() -> vendor.inboxEntry(7) == null);
        assertNull(vendor.inboxEntry(1));
        assertNotNull(vendor.inboxEntry(2));
    }
}
