package com.braledor.sas4manager2.Services;

/** A remaining traffic amount in MB, for display. */
public class BandwidthConverter {

    public static String convertFromMB(Long mb) {
        return FormatFileSize.formatFileSizeInMB(mb == null ? 0 : mb);
    }
}
