package com.braledor.sas4manager2.ExtraServices;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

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
}
