/*
 * Tests the login screen in two steps: the licence-code check, which the test's licence server
 * always refuses, and the login that follows a granted code. Each test opens LoginActivity with no
 * stored login. The code field then shows the kept code, and Storage holds no user.
 * loginBehindTheLicenceCheck gets past the refused check by calling the activity's private login
 * method through reflection, inside Connection.setBestConnection's callback. nextScreen waits for
 * the activity to finish and returns what it started. The cases cover empty fields, a wrong
 * password, a good login that stores the user and a new token, and a manager asked for a one-time
 * code.
 */
package com.braledor.sas4manager2.Activities.MainActivities;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.dialogShown;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.Api.Connection;
import com.braledor.sas4manager2.Services.ApiUtils;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ScreenTest {
    ActivityController<LoginActivity> controller;
    LoginActivity activity;

    @Before
    public void openWithNoLoginKept() {
        // Clearing the stored login first means every test starts logged out, whatever an earlier
        // test saved.
        Storage.LOGOUT(RuntimeEnvironment.getApplication());
        // The controller is kept so that a test can later pause and resume the same activity.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
    }

    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /**
     * What a granted licence code leads to (the licence server here refuses every code): with the subscriber
     * server's addresses that TestSupport.loginAs set, the screen's own next step, the login.
     */
    private void loginBehindTheLicenceCheck(String username, String password) {
        Connection.setBestConnection(activity, true, () -> {
            try {
                // login is private, so it is reached by reflection, with null passed as its second
                // argument.
                Method login = LoginActivity.class.getDeclaredMethod("login", User.class, String.class);
                login.setAccessible(true);
                login.invoke(activity, new User(username, password, "1000"), null);
            } catch (ReflectiveOperationException e) {
                // A reflection failure becomes an AssertionError, so the test fails with the cause
                // attached.
                throw new AssertionError(e);
            }
        });
    }

    private Intent nextScreen() throws Exception {
        idleUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void emptyFieldsAreRefusedAndARefusedCodeGetsTheAppsMessage() throws Exception {
        assertEquals("1000", ((EditText) activity.findViewById(R.id.txt_code)).getText().toString()); // kept
        type(R.id.txt_username, "admin");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        // The missing password stops the form before any request, so the licence server records no
        // refusal.
        assertTrue(vendor.refusals().isEmpty());

        type(R.id.txt_password, "admin123");
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> dialogShown(activity.getString(R.string.code_message_error)));
        // Exactly one request was refused, the licence code check, and no user was stored.
        assertEquals(List.of("licence/code"), vendor.refusals());
        assertFalse(Storage.HAS_USER(activity));
    }

    @Test
    public void behindTheCheckTheLoginKeepsTheUserAndTokenAndOpensTheHome() throws Exception {
        // The old token is saved to show that the successful login replaces it.
        String oldToken = ApiUtils.KEY;
        loginBehindTheLicenceCheck("admin", "wrong");
        idleUntil(() -> dialogShown(activity.getString(R.string.wrong_user_or_pass)));
        assertFalse(Storage.HAS_USER(activity));

        loginBehindTheLicenceCheck("admin", "admin123");
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("admin", Storage.GET_USER(activity).getUsername());
        assertNotEquals(oldToken, ApiUtils.KEY);
    }

    @Test
    public void aManagerWithAOneTimeCodeIsAskedForItAndMayCopyIt() throws Exception {
        loginBehindTheLicenceCheck("manager2", "pass2"); // -10: the code is needed
        idleUntil(() -> activity.getString(R.string.please_copy_google_code).equals(ShadowToast.getTextOfLatestToast()));
        // This code is one the server answers as wrong, which brings up the wrong-code dialog.
        dialogInput().setText("654321");
        clickPositive(); // -11: a wrong code
        idleUntil(() -> dialogShown(activity.getString(R.string.wrong_auth_code)));

        // The manager copies the code in the authenticator app and comes back.
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", "123456"));
        // Coming back to the screen, modelled by pause and resume, makes it use the copied code;
        // the login then completes and opens MainActivity.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("manager2", Storage.GET_USER(activity).getUsername());
    }
}
