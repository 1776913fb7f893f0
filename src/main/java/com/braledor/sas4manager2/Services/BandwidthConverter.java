package com.braledor.sas4manager2.Services;

/** A remaining traffic amount in MB, for display. */
public class BandwidthConverter {

    public static String convertFromMB(Long mb) {
        return FormatFileSize.formatFileSizeInMB(mb == null ? 0 : mb);
    }

    public static String convert(Long mb) {
        return convertFromMB(mb);
    }

    /** The amount itself (MB), 0 when unknown. */
    public static long convertNumbers(Long mb) {
        return mb == null ? 0 : mb;
    }
}
