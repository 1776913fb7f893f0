package com.braledor.sas4manager2.Services.Api;

import static com.braledor.sas4manager2.TestSupport.dialogInput;
import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.ExtraServices.FastMap;
import com.braledor.sas4manager2.Models.UserModels.UserSessionModel;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.TestSupport;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SubscriberServer;

@RunWith(RobolectricTestRunner.class)
public class UserApisTest {
    SubscriberServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SubscriberServer.start(0);
        TestSupport.loginAs(server, "admin", "admin123");
        // A BaseActivity is the context every call needs for its progress and message dialogs.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestSupport.settle();
        server.stop();
    }

    @Test
    public void getUserSessionsHandsBackAPageOfTheUsersSessions() throws Exception {
        AtomicReference<UserSessionModel> got = new AtomicReference<>();
        // Page 1 with count 10 of user 4's sessions, newest first. The assertions expect a full
        // page of 10 out of a total of 15.
        UserApis.getUserSessions(activity, "4", new FastMap().put("page", "1").put("count", "10")
                .put("sortBy", "acctstarttime").put("direction", "desc").map, got::set);
        idleUntil(() -> got.get() != null);
        assertEquals(10, got.get().getData().size());
        assertEquals(15, got.get().getTotal().intValue());
    }

    @Test
    public void cancelAddonRemovesTheAddon() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Cancelling addon 1 of user 4 must remove only "Extra 50GB" and leave "Static IP".
        UserApis.cancelAddon(activity, new FastMap().put("addon_id", 1).put("user_id", "4").map, () -> done.set(true));
        idleUntil(done::get);
        assertFalse(server.store().addons(4).contains("Extra 50GB"));
        assertTrue(server.store().addons(4).contains("Static IP"));

        done.set(false);
        // The same addon is now already gone, so the answer must not call done. Waiting on done
        // would time out here, so the test waits for the call to finish.
        UserApis.cancelAddon(activity, new FastMap().put("addon_id", 1).put("user_id", "4").map, () -> done.set(true));
        answered();
        assertFalse(done.get());
    }

    /** Waits until the call's progress dialog is gone (these calls use a client of their own). */
    private static void answered() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void changeUsernameRenamesAndAnEmptyNameSendsNothing() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        UserApis.changeUsername(activity, "1", "ahmed", () -> done.set(true));
        // changeUsername first asks for the new name in a dialog, which is already on screen
        // without running the looper.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogInput().setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name sends no request, so running the main looper once is enough. Waiting on
        // done would time out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("ahmed", server.store().username(1));
        assertFalse(done.get());

        UserApis.changeUsername(activity, "1", "ahmed", () -> done.set(true));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogInput().setText("ahmed.new");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(done::get);
        assertEquals("ahmed.new", server.store().username(1));

        // a name another user holds, and a user the server does not know: no "name changed", no done
        done.set(false);
        // "sara" is expected to be taken by another user and 999 to be unknown, so both answers
        // must fail.
        UserApis.postToChangeUsername(activity, new FastMap().put("new_username", "sara").map, "1", () -> done.set(true));
        answered();
        UserApis.postToChangeUsername(activity, new FastMap().put("new_username", "nobody").map, "999", () -> done.set(true));
        answered();
        assertFalse(done.get());
        // Exactly one "name changed" dialog means only the rename to ahmed.new reported success.
        assertEquals(1, TestSupport.dialogsShown(activity.getString(R.string.name_changed)));
        assertEquals("ahmed.new", server.store().username(1));
    }
}
