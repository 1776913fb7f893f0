/*
 * Tests the message screen. With an id extra the message goes to that user, and without one it
 * goes to "all"; both cases are checked in the vendor's inbox.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;

public class MessageActivityTest extends ScreenTest {

    /**
     * Types the text and taps send; callers wait on the inbox size because the send completes
     * later.
     */
    private void send(MessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.txt_message)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void sendsToTheUserInIdOrToAll() throws Exception {
        send(open(MessageActivity.class, "id", "3"), "pay your bill");
        idleUntil(() -> vendor.inbox().size() == 1);
        assertEquals("3", vendor.inbox().get(0).sentTo);
        assertEquals("pay your bill", vendor.inbox().get(0).messageEn);

        send(open(MessageActivity.class), "maintenance tonight");
        idleUntil(() -> vendor.inbox().size() == 2);
        // The second message is appended after the first, so index 1 holds it.
        assertEquals("all", vendor.inbox().get(1).sentTo);
    }
}
