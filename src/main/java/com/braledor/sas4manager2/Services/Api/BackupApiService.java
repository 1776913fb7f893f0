package com.braledor.sas4manager2.Services.Api;

import androidx.annotation.NonNull;

import com.braledor.sas4manager2.Interfaces.OnResult;
import com.braledor.sas4manager2.Services.APIService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The subscriber server's backups, called without a screen (from BackupWorker) at a given address with a
 * given token. Each callback gets (true, the answer's model) on success, else (false, null).
 */
public class BackupApiService {

    /** The backups, newest first (BackupListModel). */
    public static void getBackupList(String baseUrl, String token, OnResult onResult) {
        service(baseUrl).getBackupList("Bearer " + token).enqueue(callback(onResult));
    }

    /** Makes the backup ready for download (PrepareBackupModel: the names to download it under). */
    public static void getPreparedDownloadFile(long backupId, String baseUrl, String token, OnResult onResult) {
        service(baseUrl).prepareBackup("Bearer " + token, backupId).enqueue(callback(onResult));
    }

    /** Asks the server to create a new backup (ResponseModel). */
    public static void createBackup(String baseUrl, String token, OnResult onResult) {
        service(baseUrl).createBackup("Bearer " + token).enqueue(callback(onResult));
    }

    private static APIService service(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(APIService.okHttpClient)
                .build().create(APIService.class);
    }

    private static <T> Callback<T> callback(OnResult onResult) {
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                boolean ok = response.isSuccessful() && response.body() != null;
                onResult.onResult(ok, ok ? response.body() : null);
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
                onResult.onResult(false, null);
            }
        };
    }
}
