/*
 * Wraps an AlertDialog that is built once around a layout holding a spinner and a message.
 * showDialog sets the message and shows the dialog, and dismiss hides it. The same instance can be
 * shown again.
 */
package com.braledor.sas4manager2.Dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braledor.sas4manager2.R;

/** A loading dialog: a spinner and a message. */
public class MatProgressDialog {

    private final Activity activity;
    private final AlertDialog dialog;
    private final TextView message;

    public MatProgressDialog(Activity activity) {
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Paddings are raw pixels, not dp, so they look smaller on denser screens.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        message = new TextView(activity);
        message.setPadding(32, 0, 0, 0);
        layout.addView(message);
        // Created but not shown. Showing waits for showDialog.
        dialog = new AlertDialog.Builder(activity).setView(layout).create();
    }

    public void showDialog() {
        showDialog(activity.getString(R.string.please_wait));
    }

    public void showDialog(String text) {
        message.setText(text);
        // Showing is skipped while the activity is finishing. A second call on a dialog that is
        // already shown only changes its text.
        if (!activity.isFinishing() && !dialog.isShowing()) dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void dismiss() {
        // Calling this when the dialog is not shown does nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }
}
