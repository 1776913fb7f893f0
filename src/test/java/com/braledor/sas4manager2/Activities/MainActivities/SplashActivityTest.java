/*
 * Covers the two start paths of the splash screen. With no stored login it asks the vendor about
 * the device's licence automatically. With a stored user it checks the licence code instead.
 * Either refusal leads to the login screen, and the refusal log shows which single call was made.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends ScreenTest {

    /** The launcher, as the start command runs it: no login kept, the device's licence refused, the login screen. */
    @Test
    public void theLauncherOpensTheLoginScreenWhenNoLicenceIsGranted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logging out first removes any stored user, so the splash takes the automatic licence
        // path.
        Storage.LOGOUT(app);
        // The intent comes from the package manager, so the test also proves that the splash
        // activity is the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash works asynchronously; once it is finishing, it has already started its next
        // activity.
        idleUntil(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Exactly one refusal, on the automatic path, shows that no code check was attempted.
        assertEquals(List.of("licence/auto"), vendor.refusals());
    }

    @Test
    public void withAStoredUserTheRefusedCodeLeadsToTheLoginScreen() throws Exception {
        // Here a stored user exists, so the splash checks the licence code rather than taking the
        // automatic path.
        SplashActivity splash = open(SplashActivity.class);
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("licence/code"), vendor.refusals());

        // There the stored login is tried again, and refused again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen retries the stored login on its own and shows the code error dialog
        // when that is refused.
        idleUntil(() -> dialogShown(login.getString(R.string.code_message_error)));
        assertEquals("admin", ((EditText) login.findViewById(R.id.txt_username)).getText().toString());
        // Two identical entries show that the login repeated the code check just once.
        assertEquals(List.of("licence/code", "licence/code"), vendor.refusals());
    }
}
