package com.braledor.sas4manager2.ExtraServices;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braledor.sas4manager2.R;

import pub.devrel.easypermissions.EasyPermissions;

/** Small view helpers. */
public class Do {

    public static void SHOW(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void HIDE(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void REMOVE(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean IS_SHOWN(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Opens the address in the browser (or the app that handles it). */
    public static void launchUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Downloads the address with the system's download manager into the backup folder
     * (FileService.backupFolder()) under fileName; a notification shows it and its end.
     */
    public static void downloadFile(Context context, String title, String description, String fileName, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDescription(description)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FileService.BACKUP_FOLDER + "/" + fileName);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** The storage permission that downloading backups needs (only up to Android 9; later ones need none). */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasStoragePermissions(Activity activity) {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.P || EasyPermissions.hasPermissions(activity, STORAGE);
    }

    /** Whether storage may be written; when not, asks for it (request code 290, answered to the screen). */
    public static boolean isStoragePermissionGranted(Activity activity) {
        if (hasStoragePermissions(activity)) return true;
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.storage_permission_needed), 290, STORAGE);
        return false;
    }

    /** Asks for the permission to show notifications where Android needs one (13 and later) and it is not given. */
    public static void checkNotificationPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 291);
    }
}
