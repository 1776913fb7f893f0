/*
 * Tests the two per-user action screens: cards hide when the manager lacks their permission, and a
 * tap opens the matching screen. Each test removes a permission from the store's admin manager
 * before logging in, so the app receives the reduced set. The online screen also locks the user to
 * the MAC of the open session after the confirm dialog.
 */
package com.braledor.sas4manager2.Activities.Actions;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.braledor.sas4manager2.Activities.UserService.ActivateActivity;
import com.braledor.sas4manager2.Activities.UserService.ChangeMacActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.TestSupport;

import org.junit.Test;

public class ActionsActivityTest extends ScreenTest {

    @Test
    public void theCardsFollowThePermissionsAndOpenTheirScreens() throws Exception {
        // Without prm_users_extend, the extend card must be gone while the end-package card stays
        // visible.
        server.store().manager("admin").permissions.remove("prm_users_extend");
        TestSupport.loginAs(server, "admin", "admin123");
        // open() takes the extras as alternating keys and values. User id "1" must reach the
        // activate screen unchanged.
        ActionsActivity activity = open(ActionsActivity.class, "id", "1", "user_name", "Ahmed Salem", "user_balance", "0", "active", true);
        assertEquals(View.GONE, activity.findViewById(R.id.card_extend).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_end_package).getVisibility());
        activity.findViewById(R.id.card_activate).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("id"));
        // Opening an action also finishes the actions screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theOnlineMenuFollowsTheTrafficPermissionAndLocksTheMacAfterConfirming() throws Exception {
        // Without prm_users_add_traffic, the traffic card must be hidden.
        server.store().manager("admin").permissions.remove("prm_users_add_traffic");
        TestSupport.loginAs(server, "admin", "admin123");
        // cctid is the radacctid of ahmed's first open session in the store, so the screen acts on
        // a session that exists.
        ActionsOnlineActivity activity = open(ActionsOnlineActivity.class, "id", "1", "user_name", "Ahmed Salem", "username", "ahmed",
                "cctid", String.valueOf(server.store().openSessions("ahmed").get(0).radacctid), "active", true);
        assertEquals(View.GONE, activity.findViewById(R.id.card_traffic).getVisibility());
        activity.findViewById(R.id.card_change_mac).performClick();
        assertEquals(ChangeMacActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A second screen is opened, this time without user_name, to test the MAC lock.
        ActionsOnlineActivity again = open(ActionsOnlineActivity.class, "id", "1", "username", "ahmed",
                "cctid", String.valueOf(server.store().openSessions("ahmed").get(0).radacctid), "active", true);
        again.findViewById(R.id.card_mac_lock).performClick();
        // The lock is only sent after the confirm dialog's positive button. The screen finishes
        // once the request is done, which idleUntil waits for.
        clickPositive();
        idleUntil(again::isFinishing);
        // The store must show user 1 with macAuth set to 1 and the session's calling station id
        // among the user's MACs.
        assertEquals(1, server.store().user(1).macAuth);
        assertTrue(server.store().macs(1).contains(server.store().openSessions("ahmed").get(0).callingstationid));
    }
}
