package com.braledor.sas4manager2.ExtraServices;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/** The downloaded backup files: Downloads/BACKUP_FOLDER on the shared storage. */
public class FileService {

    public static final String BACKUP_FOLDER = "Subscribers manager backups";

    public static File backupFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), BACKUP_FOLDER);
    }

    /** Keeps the newest max backup files (by last change) and deletes the older ones. */
    public static void setMaxFilesInBackup(int max) {
        File[] files = backupFolder().listFiles(File::isFile);
        if (files == null) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (int i = Math.max(max, 0); i < files.length; i++) {
            files[i].delete();
        }
    }
}
