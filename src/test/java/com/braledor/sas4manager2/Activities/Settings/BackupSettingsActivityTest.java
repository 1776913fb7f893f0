/*
 * Robolectric screen tests for the backup settings: they switch auto-backup on and try to save
 * with an empty maximum, then save a six-hour schedule and read the queued periodic work back from
 * the WorkManager database to check its interval, network constraint and serialized settings. The
 * screen is then reopened to confirm it restores the saved choices. Auto-backup is switched off,
 * and the scheduling call used at start-up is replayed to show the unique work ends up cancelled.
 * Setup and teardown bracket each test with a test WorkManager that the screen's scheduling calls
 * use.
 */
package com.braledor.sas4manager2.Activities.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.JobsService;
import com.braledor.sas4manager2.TestSupport;
import com.braledor.sas4manager2.Workers.BackupWorker;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BackupSettingsActivityTest extends ScreenTest {

    /**
     * Runs before each test so the activity's scheduling calls find an initialised WorkManager.
     */
    @Before
    public void startWorkManager() {
        TestSupport.initTestWorkManager();
    }

    /**
     * Pairs with the setup above and closes the test WorkManager after each test.
     */
    @After
    public void closeWorkManager() {
        TestSupport.closeTestWorkManager();
    }

    @Test
    public void savingOnSchedulesTheBackupWithItsIntervalAndMaximumAndOffCancelsIt() throws Exception {
        BackupSettingsActivity activity = open(BackupSettingsActivity.class);
        activity.findViewById(R.id.switch_auto_backup).performClick();
        activity.findViewById(R.id.radio_6).performClick();
        EditText max = activity.findViewById(R.id.txt_max_backups);
        max.setText("");
        // An empty maximum must block the save: the please-enter-all-data toast appears and no
        // backup settings are stored.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.please_enter_all_data), ShadowToast.getTextOfLatestToast());
        assertFalse(Storage.HAS_BACKUP_SETTINGS(activity));

        max.setText("4");
        activity.findViewById(R.id.btn_save).performClick();
        // A finishing screen signals a successful save, and the lookup by unique work name must
        // then find exactly one entry.
        assertTrue(activity.isFinishing());
        List<WorkInfo> work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork(BackupWorker.WORKER_TAG).get();
        assertEquals(1, work.size());
        // WorkInfo does not expose the interval or the input data, so the raw WorkSpec is loaded
        // from the WorkManager database by the work id.
        WorkSpec spec = WorkManagerImpl.getInstance().getWorkDatabase().workSpecDao().getWorkSpec(work.get(0).getId().toString());
        // radio_6 must map to a six-hour interval, which is 6 × 3 600 000 = 21 600 000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(6), spec.intervalDuration);
        assertEquals(NetworkType.UNMETERED, spec.constraints.getRequiredNetworkType());
        // The worker input carries the whole settings object as JSON under backup_settings, so
        // decoding it exposes the maximum of 4 and the logged-in user.
        BackupSettings input = new Gson().fromJson(spec.input.getString("backup_settings"), BackupSettings.class);
        assertEquals(4, input.getMaxBackups());
        assertEquals("admin", input.getUser().getUsername());

        BackupSettingsActivity again = open(BackupSettingsActivity.class);
        // The reopened screen must restore the switch and the six-hour choice from storage.
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_auto_backup)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_6)).isChecked());
        again.findViewById(R.id.switch_auto_backup).performClick();
        again.findViewById(R.id.btn_save).performClick();
        assertFalse(Storage.HAS_BACKUP_SETTINGS(again));
        // With the settings removed, replaying the KEEP scheduling must leave the single entry
        // CANCELLED rather than queue new work.
        JobsService.scheduleBackupJob(again, ExistingPeriodicWorkPolicy.KEEP); // as the home screen does on every start
        work = WorkManager.getInstance(again).getWorkInfosForUniqueWork(BackupWorker.WORKER_TAG).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.CANCELLED, work.get(0).getState());
    }
}
