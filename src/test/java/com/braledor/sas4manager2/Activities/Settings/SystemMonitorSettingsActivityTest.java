/*
 * Robolectric test of the system-monitoring screen against the test server's advanced settings. It
 * waits for the initial read, turns webhook monitoring on and checks the stored flag and URL,
 * turns admin notification on, flips the local notifications switch, turns monitoring off and
 * checks the newest log event. On reopening, monitoring shows as off while the local switch is
 * still on. A last screen, opened while the server already has monitoring and admin notification
 * on, must show that state without writing anything back.
 */
package com.braledor.sas4manager2.Activities.Settings;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Switch;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SystemMonitorSettingsActivityTest extends ScreenTest {

    /**
     * Types findViewById as Switch so the checked state can be read without casts at each call.
     */
    private static Switch find(SystemMonitorSettingsActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsAndChangesTheWebhookMonitoringAndKeepsTheLocalSwitch() throws Exception {
        SystemMonitorSettingsActivity activity = open(SystemMonitorSettingsActivity.class);
        View settings = activity.findViewById(R.id.lay_settings);
        // The settings panel is hidden once the server's state, with monitoring off, has been
        // read.
        idleUntil(() -> settings.getVisibility() == View.GONE);
        assertFalse(find(activity, R.id.switch_system_monitoring).isChecked());

        find(activity, R.id.switch_system_monitoring).performClick();
        idleUntil(() -> settings.getVisibility() == View.VISIBLE);
        assertEquals(1, (int) server.store().advanced.advWebhookNotifications);
        // The expected URL is the vendor base URL with licence 1000, and notify_admin stays false
        // until the admin switch is turned on.
        String url = vendor.baseUrl() + "webhooks_notify/index.php?licence=1000&notify_admin=";
        assertEquals(url + "false", server.store().advanced.advWebhookNotificationsUrl);

        find(activity, R.id.switch_admin_monitor).performClick();
        // the change is stored, and the screen has read the settings back (a read still on its way could turn them on again)
        idleUntil(() -> (url + "true").equals(server.store().advanced.advWebhookNotificationsUrl)
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // This is the local switch: the reopened screen later expects it still checked after
        // monitoring is off.
        find(activity, R.id.switch_disable_enable_notifications).performClick();

        find(activity, R.id.switch_system_monitoring).performClick();
        idleUntil(() -> settings.getVisibility() == View.GONE);
        assertEquals(0, (int) server.store().advanced.advWebhookNotifications);
        // Turning monitoring off must be recorded as change_advanced_settings, the newest log
        // entry.
        assertEquals("change_advanced_settings", server.store().logs().get(server.store().logs().size() - 1).event);

        SystemMonitorSettingsActivity again = open(SystemMonitorSettingsActivity.class);
        // Waits for both the server read and the local switch, since either may settle later.
        idleUntil(() -> again.findViewById(R.id.lay_settings).getVisibility() == View.GONE
                && find(again, R.id.switch_disable_enable_notifications).isChecked());
        assertFalse(find(again, R.id.switch_system_monitoring).isChecked());

        // opened while monitoring is on and tells the admin: showing that sends no change
        server.store().advanced.advWebhookNotifications = 1;
        server.store().advanced.advWebhookNotificationsUrl = url + "true";
        // The log count taken before opening is the baseline; an unchanged count and URL after
        // every request is answered show that displaying the state wrote nothing.
        int logs = server.store().logs().size();
        SystemMonitorSettingsActivity shown = open(SystemMonitorSettingsActivity.class);
        idleUntil(() -> find(shown, R.id.switch_admin_monitor).isChecked());
        TestSupport.idleUntilAnswered();
        assertEquals(url + "true", server.store().advanced.advWebhookNotificationsUrl);
        assertEquals(logs, server.store().logs().size());
    }
}
