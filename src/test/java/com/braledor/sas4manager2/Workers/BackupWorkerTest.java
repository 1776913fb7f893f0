/*
 * Tests the backup worker against the server and vendor the test inherits. In the first test the
 * licence request is refused and the run stops there. In the second the run starts past the
 * licence check, requests the newest backup through the DownloadManager and prunes the local
 * backup folder to the maximum. Both tests build the worker from settings written to Storage, so
 * storeSettings must run before worker. The worker's private state and next step are reached by
 * reflection, and idleUntil drives the main looper while the worker's answers arrive there.
 */
package com.braledor.sas4manager2.Workers;

import static com.braledor.sas4manager2.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.braledor.sas4manager2.ExtraServices.FileService;
import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.ScreenTest;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class BackupWorkerTest extends ScreenTest {

    /** The settings as BackupSettingsActivity stores them. */
    private void storeSettings(int maxBackups) {
        Application app = RuntimeEnvironment.getApplication();
        BackupSettings settings = Storage.GET_BACKUP_SETTINGS(app);
        settings.setUser(Storage.GET_USER(app));
        settings.setUseData(true);
        // maxBackups is the cap that the second test checks against the three files it plants.
        settings.setMaxBackups(maxBackups);
        Storage.SET_BACKUP_SETTINGS(settings, app);
    }

    /** The worker as WorkManager makes it, with its input as JobsService gives it. */
    private static BackupWorker worker(Application app) {
        // The input is the stored settings as JSON under the key backup_settings, so it reflects
        // whatever storeSettings wrote just before.
        Data input = new Data.Builder().putString("backup_settings", new Gson().toJson(Storage.GET_BACKUP_SETTINGS(app))).build();
        // Runnable::run as the executor runs handed-off work inline on the calling thread. The
        // nulls are collaborators WorkManager would supply, since the test calls the worker
        // itself.
        return new BackupWorker(app, new WorkerParameters(UUID.randomUUID(), input, List.of(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));
    }

    @Test
    public void theRunAsksTheLicenceServerWhichRefusesSoItStopsThere() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeSettings(2);
        // The log count is taken before the run, so the check after it can show that the refused
        // run added no log entry.
        int logs = server.store().logs().size();
        // WorkManager runs the work on a thread of its own; the chain's answers come on the main thread
        FutureTask<ListenableWorker.Result> run = new FutureTask<>(worker(app)::doWork);
        new Thread(run).start();
        // Calling run.get() before this would block the test thread while the answers the run
        // needs wait on the main looper.
        idleUntil(run::isDone);
        assertEquals(ListenableWorker.Result.failure(), run.get());
        assertTrue(vendor.refusals().contains("licence/code"));
        long settle = System.currentTimeMillis() + 500; // time for a next step, if there were one
        idleUntil(() -> System.currentTimeMillis() > settle);
        // Nothing follows the refusal: no new log, the two seeded backups are unchanged and no
        // download is queued.
        assertEquals(logs, server.store().logs().size());
        assertEquals(2, server.store().backups().size());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void behindTheLicenceCheckTheNewestBackupIsFetchedAndAtMostTheMaximumIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        storeSettings(2);
        File folder = FileService.backupFolder();
        folder.mkdirs();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            File old = new File(folder, "old-" + i + ".json");
            old.createNewFile();
            // The modification times are 9, 8 and 7 minutes ago for i = 1, 2 and 3, so old-1 is
            // the oldest and the one a maximum of 2 should drop.
            old.setLastModified(now - (10 - i) * 60_000L);
        }
        BackupWorker worker = worker(app);
        // Behind the licence check: the code data a granted licence gives, then the worker's next step.
        Field codeData = BackupWorker.class.getDeclaredField("codeDataModel");
        codeData.setAccessible(true);
        codeData.set(worker, ApiUtils.CODE_MODEL);
        Method next = BackupWorker.class.getDeclaredMethod("getBestConnection");
        next.setAccessible(true);
        // The next step is invoked on the test thread, and its answers come through the main
        // looper that idleUntil turns below.
        next.invoke(worker);

        // The wait covers both signs that the run finished: a third backup on the server and the
        // backup_for_later_details toast.
        idleUntil(() -> server.store().backups().size() == 3
                && app.getString(R.string.backup_for_later_details).equals(ShadowToast.getTextOfLatestToast()));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // There must be exactly one download, and its URL must point at the server's backup
        // download path for the second seeded backup.
        assertEquals(1, downloads.getRequestCount());
        String url = shadowOf(downloads.getRequest(0)).getUri().toString();
        assertTrue(url, url.startsWith(server.baseUrl() + "admin/api/index.php/api/backup/download/")
                && url.endsWith("/backup-2-seed.json"));
        // Fetching the URL checks that it serves the same bytes as backup 2 in the store, not just
        // a file name that looks right.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertArrayEquals(server.store().backup(2).content(), file.body().bytes());
        }
        // The worker keeps its outcome in the private result field, which is read here because
        // doWork was not the entry point.
        Field result = BackupWorker.class.getDeclaredField("result");
        result.setAccessible(true);
        assertEquals(ListenableWorker.Result.success(), result.get(worker));
        // The shadow DownloadManager only records requests, so the folder holds just the planted
        // files, pruned to the two newest.
        String[] kept = folder.list();
        // The order of folder.list() is unspecified, hence the sort before comparing.
        Arrays.sort(kept);
        assertArrayEquals(new String[]{"old-2.json", "old-3.json"}, kept);
    }
}
