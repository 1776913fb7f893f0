/*
 * Robolectric tests for the settings screen. A theme chosen on the themes screen and returned as a
 * result changes the primary colour of the next settings screen. The dashboard type and the
 * language picked in single-choice dialogs persist across reopening, and the language change
 * restarts the screen and carries over to later screens. The three links start their screens, back
 * starts the main screen, and after logging in as a second account the monitoring, dashboard and
 * backup sections are hidden.
 */
package com.braledor.sas4manager2.Activities.Settings;

import static com.braledor.sas4manager2.TestSupport.clickPositive;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.Activities.MainActivities.LoginActivity;
import com.braledor.sas4manager2.Activities.MainActivities.MainActivity;
import com.braledor.sas4manager2.Activities.Tools.ThemesActivity;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.braledor.sas4manager2.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingsActivityTest extends ScreenTest {

    /** Picks an entry of the settings' single-choice dialog and confirms it. */
    private static void choose(int entry) {
        // The latest dialog is the one the click just opened; performItemClick checks the entry by
        // its position before clickPositive confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, entry, entry);
        clickPositive();
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Resolves colorPrimary with reference resolution on, so value.data holds the final colour int
     * the theme applies.
     */
    private static int primaryColour(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void theThemeChangesAndStays() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.txt_change_theme).performClick();
        // The themes screen is started for a result, and the request code must equal
        // CHANGE_THEME_REQUEST for the result to be handled.
        ShadowActivity.IntentForResult chosen = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.CHANGE_THEME_REQUEST, chosen.requestCode);
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class, chosen.intent).setup().get();
        themes.findViewById(R.id.lay_red).performClick();
        // The two activities are built separately, so the themes screen's result code is handed to
        // the settings screen by hand with the intent it started.
        shadowOf(settings).receiveResult(chosen.intent, shadowOf(themes).getResultCode(), null);
        int red = settings.getColor(R.color.colorPrimaryRed);
        // A freshly opened settings screen must resolve the red primary colour, which shows the
        // choice was stored.
        assertEquals(red, primaryColour(open(SettingsActivity.class)));
    }

    @Test
    public void theDashboardTypeAndTheLanguageChangeAndStay() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        // The advanced dashboard is shown by default, and entry 0 of the dialog picks the normal
        // one, which must survive reopening.
        assertEquals(settings.getString(R.string.advanced_dashboard), text(settings, R.id.txt_current_dashboard));
        settings.findViewById(R.id.txt_change_dashboard).performClick();
        choose(0);
        assertEquals(settings.getString(R.string.normal_dashboard), text(settings, R.id.txt_current_dashboard));
        assertEquals(settings.getString(R.string.normal_dashboard), text(open(SettingsActivity.class), R.id.txt_current_dashboard));

        settings.findViewById(R.id.txt_change_language).performClick();
        choose(0); // Arabic
        // Choosing Arabic also switches the static ApiUtils.BASE_BOUND to its Arabic value.
        assertEquals("جنيه", ApiUtils.BASE_BOUND);
        // The language change restarts the settings screen, and building the screen from that
        // intent shows the ar locale in effect.
        Intent restarted = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restarted.getComponent().getClassName());
        SettingsActivity arabic = Robolectric.buildActivity(SettingsActivity.class, restarted).setup().get();
        assertEquals("ar", arabic.getString(R.string.local));
        assertEquals("ar", open(LoginActivity.class).getString(R.string.local)); // every screen from now on
    }

    @Test
    public void theLinksOpenTheirScreensAndASubManagerSeesOnlyItsOwn() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        int[] links = {R.id.txt_open_printer_settings, R.id.txt_system_monitoring, R.id.txt_auto_backup};
        Class<?>[] screens = {PrinterSettingsActivity.class, SystemMonitorSettingsActivity.class, BackupSettingsActivity.class};
        // Each link must start its matching screen, taken in the same order from both arrays.
        for (int i = 0; i < links.length; i++) {
            settings.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // Back leads to the main screen by starting it.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // loginAs switches the session to another account on the test server, and the screen
        // opened afterwards must hide the three sections.
        TestSupport.loginAs(server, "noor", "noor1");
        SettingsActivity noor = open(SettingsActivity.class);
        assertEquals(View.GONE, noor.findViewById(R.id.lay_system_monitor).getVisibility());
        assertEquals(View.GONE, noor.findViewById(R.id.lay_dashboard).getVisibility());
        assertEquals(View.GONE, noor.findViewById(R.id.lay_backup_settings).getVisibility());
    }
}
