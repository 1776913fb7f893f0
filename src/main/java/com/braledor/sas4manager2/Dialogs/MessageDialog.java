package com.braledor.sas4manager2.Dialogs;

import android.app.AlertDialog;
import android.content.Context;

import com.braledor.sas4manager2.R;

/** A message with its kind as title: 0 error, 1 warning, 2 success, 3 not enough balance. */
public class MessageDialog {

    private static final int[] TITLES = {R.string.error, R.string.warning, R.string.success, R.string.no_enaugh_balance};

    public static void showDialog(Context context, String message, int type) {
        new AlertDialog.Builder(context)
                .setTitle(TITLES[type])
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                .show();
    }
}
