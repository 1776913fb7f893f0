package com.braledor.sas4manager2.Services;

/** Traffic amounts for display: a remaining amount in MB, or a report's amount in bytes as GB. */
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

    /** A traffic amount in bytes as whole GB (rounded down). */
    public static long convertToGB(long bytes) {
        return bytes / (1024L * 1024 * 1024);
    }
}
