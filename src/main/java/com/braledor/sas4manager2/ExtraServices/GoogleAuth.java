package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The one-time code that the manager copied from the authenticator app. */
public class GoogleAuth {

    /**
     * The code on the clipboard (6 to 8 digits), or null. A code is handed out once: the clipboard is emptied, so
     * returning to the screen again does not send the same code again.
     */
    public static String getCode(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) return null;
        String text = clip.getItemAt(0).getText().toString().replaceAll("\\s", "");
        if (!text.matches("\\d{6,8}")) return null;
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        return text;
    }
}
