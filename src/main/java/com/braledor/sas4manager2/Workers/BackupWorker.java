/*
 * Runs a background backup job as a chain of asynchronous server calls. It looks up a code record,
 * picks the inner or outer address by testing whether the inner one is reachable, logs in for a
 * token, lists backups, prepares the one at index 0, starts its download, then asks the server for
 * a new backup. Each step starts only from the previous step's callback, and the fields it sets
 * are read by later steps. doWork blocks on a latch until some step ends the chain.
 */
package com.braledor.sas4manager2.Workers;

import android.content.Context;
import android.widget.Toast;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.braledor.sas4manager2.ExtraServices.Do;
import com.braledor.sas4manager2.ExtraServices.FileService;
import com.braledor.sas4manager2.Interfaces.OnDoneFail;
import com.braledor.sas4manager2.Models.BackupsModels.BackupListModel;
import com.braledor.sas4manager2.Models.BackupsModels.PrepareBackupModel;
import com.braledor.sas4manager2.Models.LicenceModel.CodeDataModel;
import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.Api.AuthService;
import com.braledor.sas4manager2.Services.Api.BackupApiService;
import com.braledor.sas4manager2.Services.Api.CodeApi;
import com.braledor.sas4manager2.Services.Api.Connection;

import java.util.concurrent.CountDownLatch;

public class BackupWorker extends Worker {
    String baseUrl;
    /**
     * Download URL is baseUrl + this path + real file name + "/" + user file name.
     */
    String backupPath = "admin/api/index.php/api/backup/download/";
    String fileRealName, filename;
    private String token;
    private BackupSettings backupSettings;
    private User user;
    private CodeDataModel codeDataModel;
    // Counted down where the chain ends; result turns to success only once the backup is fetched.
    private final CountDownLatch finished = new CountDownLatch(1);
    private Result result = Result.failure();

    public static final String WORKER_TAG = "backup_drive_tag";


    public BackupWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Settings arrive as JSON under the "backup_settings" input key; the user for login is
        // taken from them once here.
        backupSettings = new Gson().fromJson(workerParams.getInputData().getString("backup_settings"), BackupSettings.class);
        user = backupSettings.getUser();

    }

    /**
     * Each step runs in the previous step's callback (on the main thread), so this waits, on the
     * worker's own thread, until the chain has ended, and returns how it ended.
     */
    @Override
    public Result doWork() {
        // Returns as soon as the first request is issued; the rest of the chain continues in
        // callbacks.
        getCodeData();
        try {
            // An interrupt while waiting reports failure whatever state the chain reached.
            finished.await();
        } catch (InterruptedException e) {
            return Result.failure();
        }
        return result;
    }

    private void getCodeData() {
        // A failed lookup ends the chain with the default failure result.
        CodeApi.getSilenceCodeData(backupSettings.getCode(), (isSuccess, returnValue) -> {
            if (isSuccess) {
                codeDataModel = (CodeDataModel) returnValue;
                getBestConnection();
            } else finished.countDown();
        });
    }

    private void getBestConnection() {
        // Both outcomes go on to login; only the base URL differs, inner address when reachable,
        // outer otherwise.
        Connection.isConnectedToThisServer(getApplicationContext(), codeDataModel.getIpIn(), new OnDoneFail() {
            @Override
            public void done() {
                baseUrl = codeDataModel.getIpIn();
                loginToGetToken();
            }

            @Override
            public void fail() {
                baseUrl = codeDataModel.getIpOut();
                loginToGetToken();
            }
        });
    }

    private void loginToGetToken() {
        AuthService.getTokenByUser(baseUrl, user, (isSuccess, returnValue) -> {
            if (isSuccess) {
                LoginModel body = (LoginModel) returnValue;
                // A call that succeeds is still rejected unless its body status is exactly 200; a
                // null status counts as rejection.
                if (body.getStatus() != null && body.getStatus() == 200) {
                    token = body.getToken();
                    // The return skips the countDown below so the latch stays open for the next
                    // step.
                    getLatestBackups();
                    return;
                }
            }
            finished.countDown();
        });
    }

    private void getLatestBackups() {

        Toast.makeText(getApplicationContext(), R.string.getting_latest_backup, Toast.LENGTH_SHORT).show();
        BackupApiService.getBackupList(baseUrl, token, (isSuccess, returnValue) -> {
            if (isSuccess) {
                BackupListModel body = (BackupListModel) returnValue;
                // An empty list ends the chain; otherwise only the entry at index 0 is prepared.
                if (body.getData().size() > 0)
                    prepareBackup(body.getData().get(0).getId());
                else finished.countDown();
            } else finished.countDown();
        });


    }

    private void prepareBackup(long backupFileId) {
        Toast.makeText(getApplicationContext(), R.string.preparing_backup, Toast.LENGTH_SHORT).show();
        BackupApiService.getPreparedDownloadFile(backupFileId, baseUrl, token, (isSuccess, returnValue) -> {
            if (isSuccess) {
                Toast.makeText(getApplicationContext(), R.string.got_latest_backup, Toast.LENGTH_SHORT).show();
                PrepareBackupModel body = (PrepareBackupModel) returnValue;

                fileRealName = body.getData().getRealFilename();
                filename = body.getData().getUserFilename();
                // The download's outcome is not checked before moving on.
                Do.downloadFile(getApplicationContext(), getApplicationContext().getString(R.string.sas_auto_backup), filename, filename, baseUrl + backupPath + fileRealName + "/" + filename);
                // Ask the server to create a new backup
                BackupApiService.createBackup(baseUrl, token, (backupIsSuccess, backupReturnValue) -> {
                    Toast.makeText(getApplicationContext(), R.string.backup_for_later_details, Toast.LENGTH_SHORT).show();
                    // Success is set whatever createBackup reported, since backupIsSuccess is
                    // never read.
                    result = Result.success();
                    finished.countDown();
                });
                // Runs right after the createBackup request is issued, without waiting for its
                // callback.
                FileService.setMaxFilesInBackup(backupSettings.getMaxBackups());
            } else finished.countDown();
        });
    }
}
