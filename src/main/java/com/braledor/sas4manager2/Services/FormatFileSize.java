package com.braledor.sas4manager2.Services;

import java.util.Locale;

/** A traffic amount given in MB, as MB, GB or TB. */
public class FormatFileSize {

    public static String formatFileSizeInMB(long mb) {
        if (Math.abs(mb) < 1024) return mb + " MB";
        if (Math.abs(mb) < 1024 * 1024) return String.format(Locale.ENGLISH, "%.2f GB", mb / 1024.0);
        return String.format(Locale.ENGLISH, "%.2f TB", mb / (1024.0 * 1024.0));
    }
}
