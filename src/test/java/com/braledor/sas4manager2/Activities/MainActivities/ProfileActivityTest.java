/*
 * Tests the profile screen and its logout. It waits for the manager's name to load and checks the
 * name and balance texts. It then taps logout and builds a real login screen from the intent that
 * logout started. Logout must finish the profile and clear the stored user. The login screen must
 * keep the licence code, leave the username empty and make no vendor call.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends ScreenTest {

    @Test
    public void showsTheManagerAndTheBalanceAndLogsOut() throws Exception {
        ProfileActivity profile = open(ProfileActivity.class);
        TextView name = profile.findViewById(R.id.txt_manger_name);
        // The name arrives asynchronously, so nothing is read until the text is non-empty.
        idleUntil(() -> name.getText().length() > 0);
        assertEquals("System", name.getText().toString());
        // The expected balance text has a trailing space after the amount, so an exact match needs
        // "1500 " as written.
        assertEquals("1500 ", ((TextView) profile.findViewById(R.id.txt_balance)).getText().toString());

        profile.findViewById(R.id.btn_logout).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(Storage.HAS_USER(profile));
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen keeps the licence code but logs in no more by itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("1000", ((EditText) login.findViewById(R.id.txt_code)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.txt_username)).getText().toString());
        // An empty refusal log shows that the login screen started no licence call by itself.
        assertTrue(vendor.refusals().isEmpty());
    }
}
