/*
 * Tests the quick user creation screen. With three profile entries loaded, a save with only a
 * username creates nothing. Adding a password creates the user on profile 1, and the screen
 * finishes, returning the username as the result's data URI. With the base profiles removed from
 * the store, a save asks for a profile in a dialog instead.
 */
package com.braledor.sas4manager2.Activities.UserService;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static com.braledor.sas4manager2.TestSupport.idleUntilAnswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;

import server.Store;

public class FastAddUserTest extends ScreenTest {

    @Test
    public void createsTheUserAndReturnsItsUsernameButNotWithoutAPassword() throws Exception {
        FastAddUser activity = open(FastAddUser.class);
        MaterialSpinner profiles = activity.findViewById(R.id.spinner_profiles);
        // No profile is picked, yet the user ends on profile 1, so the spinner's default selection
        // maps to it.
        idleUntil(() -> profiles.getItems() != null && profiles.getItems().size() == 3);
        ((EditText) activity.findViewById(R.id.txt_username)).setText("newuser");
        activity.findViewById(R.id.btn_save).performClick();
        // Drains the main looper so whatever the click queued has run before the store is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(server.store().user("newuser"));

        ((EditText) activity.findViewById(R.id.txt_password)).setText("secret1");
        activity.findViewById(R.id.btn_save).performClick();
        // The save is complete once the screen starts finishing.
        idleUntil(activity::isFinishing);
        assertNotNull(server.store().user("newuser"));
        assertEquals(1, server.store().profileId(server.store().user("newuser").id));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The username travels back as the result intent's data, read here with toString.
        assertEquals("newuser", shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void withNoProfilesItAsksForOneInsteadOfSaving() throws Exception {
        // Removing every profile for which base() is true leaves the spinner nothing to select.
        server.store().profiles.removeIf(Store.Profile::base);
        FastAddUser activity = open(FastAddUser.class);
        idleUntilAnswered();
        ((EditText) activity.findViewById(R.id.txt_username)).setText("newuser");
        ((EditText) activity.findViewById(R.id.txt_password)).setText("secret1");
        activity.findViewById(R.id.btn_save).performClick();
        // Here the refusal is a dialog, not a toast as on the other screens.
        assertTrue(dialogShown(activity.getString(R.string.please_select_profile)));
        assertNull(server.store().user("newuser"));
    }
}
