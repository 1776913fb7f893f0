/*
 * Tests the profile change screen. openFor waits for the current profile name and the four-item
 * profile list, then picks position 2, which these tests expect to be Plus 8M. Confirming moves
 * user 1 from profile 1 to 2. An unknown user id leaves the change button without a confirmation.
 * Without the active-user permission, the change is refused with a toast.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.choose;
import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.TestSupport;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangeServiceActivityTest extends ScreenTest {

    private ChangeServiceActivity openFor(String id) throws Exception {
        ChangeServiceActivity activity = open(ChangeServiceActivity.class, "id", id);
        TextView current = activity.findViewById(R.id.txt_current_service);
        MaterialSpinner profiles = activity.findViewById(R.id.spinner_services);
        // The current name and the profile list arrive separately, so both are awaited before a
        // pick; choosing earlier could land on a list not yet filled.
        idleUntil(() -> current.getText().length() > 0 && profiles.getItems() != null && profiles.getItems().size() == 4);
        choose(profiles, 2);
        return activity;
    }

    @Test
    public void changesTheProfileAfterConfirming() throws Exception {
        ChangeServiceActivity activity = openFor("1");
        assertEquals("Basic 4M", ((TextView) activity.findViewById(R.id.txt_current_service)).getText().toString());
        activity.findViewById(R.id.btn_change).performClick();
        // The change happens only after the confirmation dialog's positive button.
        clickPositive();
        // The store is checked first, then the screen, which shows the new name only after it
        // reloads.
        idleUntil(() -> server.store().profileId(1) == 2);
        TextView current = activity.findViewById(R.id.txt_current_service);
        idleUntil(() -> current.getText().toString().equals("Plus 8M"));
        // the profiles are reloaded with the prompt selected: no change until a new pick
        idleUntilAnswered();
        assertFalse(activity.findViewById(R.id.btn_change).isEnabled());
    }

    @Test
    public void withNoUserDetailsTheChangeDoesNothing() throws Exception {
        // User 999 has no details, so after the answers the pick still works but the change button
        // must not ask to confirm.
        ChangeServiceActivity activity = open(ChangeServiceActivity.class, "id", "999");
        idleUntilAnswered();
        choose(activity.findViewById(R.id.spinner_services), 2);
        activity.findViewById(R.id.btn_change).performClick();
        // The confirmation text names the picked profile; its absence shows the click did nothing.
        assertFalse(dialogShown(activity.getString(R.string.you_will_change_service_to) + " Plus 8M"));
    }

    @Test
    public void anActiveUserIsRefusedWithoutThePermission() throws Exception {
        server.store().manager("admin").permissions.remove("prm_users_change_profile_active");
        // Logging in again after the removal makes the session start with the reduced permission
        // set.
        TestSupport.loginAs(server, "admin", "admin123");
        ChangeServiceActivity activity = openFor("1");
        activity.findViewById(R.id.btn_change).performClick();
        assertEquals(activity.getString(R.string.user_sill_active), ShadowToast.getTextOfLatestToast());
        // The store still holds profile 1, so the refusal came before any change request.
        assertEquals(1, server.store().profileId(1));
    }
}
