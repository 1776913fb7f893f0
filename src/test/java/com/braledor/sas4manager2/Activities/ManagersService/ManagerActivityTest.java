/*
 * Checks the manager detail screen. It waits for one manager's loaded username and checks the
 * overview texts. For a second manager it follows three actions: a tap on the phone leads to a
 * dial intent, and a long press leads to the clipboard and a toast. The actions button opens the
 * actions screen with the same id.
 */
package com.braledor.sas4manager2.Activities.ManagersService;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManagerActivityTest extends ScreenTest {

    @Test
    public void showsTheOverviewDialsAndCopiesThePhoneAndOpensTheActions() throws Exception {
        ManagerActivity activity = open(ManagerActivity.class, "id", "2");
        TextView username = activity.findViewById(R.id.txt_username);
        // Waiting for this exact username proves that this manager's data has arrived.
        idleUntil(() -> username.getText().toString().equals("manager2"));
        assertEquals("Karim Haddad", ((TextView) activity.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("admin", ((TextView) activity.findViewById(R.id.txt_parent)).getText().toString());
        // The sub-manager and user counts are shown as plain number strings.
        assertEquals("3", ((TextView) activity.findViewById(R.id.txt_sub_managers)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_users_number)).getText().toString());

        ManagerActivity noor = open(ManagerActivity.class, "id", "3");
        TextView phone = noor.findViewById(R.id.txt_phone);
        idleUntil(() -> phone.getText().toString().equals("0780000003"));
        assertEquals("Resellers", ((TextView) noor.findViewById(R.id.txt_group)).getText().toString());
        phone.performClick();
        Intent dial = shadowOf(noor).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The phone number goes in as a tel: URI with ACTION_DIAL, which opens the dialler without
        // placing a call.
        assertEquals("tel:0780000003", dial.getDataString());
        phone.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) noor.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare number, without the tel: prefix.
        assertEquals("0780000003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(noor.getString(R.string.phone_is_copied), ShadowToast.getTextOfLatestToast());

        noor.findViewById(R.id.btn_actions).performClick();
        Intent actions = shadowOf(noor).getNextStartedActivity();
        assertEquals(ManagerActionsActivity.class.getName(), actions.getComponent().getClassName());
        // The id is passed on as a string extra, the same form in which this screen received it.
        assertEquals("3", actions.getStringExtra("id"));
    }
}
