package com.braledor.sas4manager2.Services;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.braledor.sas4manager2.ExtraServices.Storage;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.Workers.BackupWorker;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

/** The periodic automatic backup (BackupWorker), scheduled from the stored backup settings. */
public class JobsService {

    /**
     * Schedules BackupWorker every getBackupEvery() hours with the settings as its input ("backup_settings"),
     * on any network when mobile data may be used, else on unmetered ones only. Does nothing when no
     * settings are stored (automatic backup is off). policy: KEEP leaves a scheduled job as it is, REPLACE
     * swaps it for this one.
     */
    public static void scheduleBackupJob(Context context, ExistingPeriodicWorkPolicy policy) {
        if (!Storage.HAS_BACKUP_SETTINGS(context)) return;
        BackupSettings settings = Storage.GET_BACKUP_SETTINGS(context);
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BackupWorker.class, settings.getBackupEvery(), TimeUnit.HOURS)
                .setInputData(new Data.Builder().putString("backup_settings", new Gson().toJson(settings)).build())
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(settings.isUseData() ? NetworkType.CONNECTED : NetworkType.UNMETERED)
                        .build())
                .addTag(BackupWorker.WORKER_TAG)
                .build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(BackupWorker.WORKER_TAG, policy, request);
    }

    public static void cancelBackupJob(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(BackupWorker.WORKER_TAG);
    }
}
