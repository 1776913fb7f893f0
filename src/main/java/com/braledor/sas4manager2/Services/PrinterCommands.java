package com.braledor.sas4manager2.Services;

/** The ESC/POS commands that the card printer is sent. */
public class PrinterCommands {

    /** ESC a 1 / ESC a 0: centre / left alignment. */
    public static final byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
    public static final byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
    /** ESC r 0: print in the first (black) colour. */
    public static final byte[] ESC_FONT_COLOR_DEFAULT = {0x1B, 0x72, 0x00};
    /** FS ! 0: Chinese characters mode off (single-byte text). */
    public static final byte[] FS_FONT_ALIGN = {0x1C, 0x21, 0x00};
    /** ESC E 0: emphasis (bold) off. */
    public static final byte[] ESC_CANCEL_BOLD = {0x1B, 0x45, 0x00};
}
