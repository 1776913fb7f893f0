/*
 * Static builders for the app's alert dialogs. Each one creates and shows its dialog at once and
 * reports the user's choice through a callback or a Runnable. TRY_AGAIN, REQUEST_INPUT and
 * REQUEST_CONFIRM hand control back to the caller only from a button click. SHOW_PROGRESS and
 * REQUEST_INPUT return their dialog so the caller can close it, and dismissDialog does that with
 * checks for a finishing activity or a null dialog.
 */
package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;

import com.braledor.sas4manager2.R;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

/** The app's common dialogs: messages, retry after a network failure, input, confirm, progress. */
public class Dialog {

    /**
     * Receives the text typed in REQUEST_INPUT, which may be empty.
     */
    public interface OnInput {
        void onInput(String text);
    }

    /**
     * Receives true for yes and false for no from REQUEST_CONFIRM.
     */
    public interface OnConfirm {
        void onConfirm(boolean confirmed);
    }

    public static void SHOW_MESSAGE(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                .show();
    }

    /** A message with an icon (a drawable). */
    public static void SHOW_MESSAGE(Context context, String title, String message, int icon) {
        new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                .show();
    }

    /** The server could not be reached: the button runs the call again. */
    public static void TRY_AGAIN(Context context, Runnable retry) {
        // Only the try again button runs retry, after closing this dialog, on the main thread.
        // Cancel just closes it, so the caller gets no notice.
        new AlertDialog.Builder(context)
                .setTitle(R.string.something_went_wrong)
                .setMessage(R.string.con_not_connect_to_server)
                .setPositiveButton(R.string.try_again, (dialog, i) -> {
                    dialog.dismiss();
                    retry.run();
                })
                .setNegativeButton(R.string.cancel, (dialog, i) -> dialog.dismiss())
                .show();
    }

    /** Asks for one text; the callback gets it when confirmed, and nothing runs on cancel. */
    public static AlertDialog REQUEST_INPUT(Activity context, String title, int inputType, OnInput onInput) {
        // A new EditText is made for each call. inputType takes android.text.InputType flags, such
        // as number input.
        EditText input = new EditText(context);
        input.setInputType(inputType);
        input.setGravity(Gravity.CENTER);
        // The positive button hands over the text as typed, even when it is empty. Closing the
        // dialog with back or an outside touch runs no callback.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, i) -> onInput.onInput(input.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, i) -> dialog.dismiss())
                .show();
    }

    /**
     * Yes and no both reach the callback. Closing the dialog with back or an outside touch calls
     * neither.
     */
    public static void REQUEST_CONFIRM(Context context, String title, String message, OnConfirm onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, i) -> onConfirm.onConfirm(true))
                .setNegativeButton(R.string.no, (dialog, i) -> onConfirm.onConfirm(false))
                .show();
    }

    /**
     * Not cancelable, so back cannot close it. The caller must keep the returned dialog and
     * dismiss it, for example through dismissDialog.
     */
    @SuppressWarnings("deprecation")
    public static ProgressDialog SHOW_PROGRESS(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Does nothing while the activity is finishing, or when the dialog is null or already closed.
     */
    public static void dismissDialog(android.app.Dialog dialog, Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** The image at the address, on its own in a dialog. */
    public static void IMAGE_VIEW_DIALOG(Activity activity, String imageUrl) {
        // PhotoView lets the user zoom. Glide loads the image in the background, tied to the
        // activity's lifecycle, so the dialog can open before the image appears.
        PhotoView image = new PhotoView(activity);
        image.setAdjustViewBounds(true);
        Glide.with(activity).load(imageUrl).into(image);
        new AlertDialog.Builder(activity)
                .setView(image)
                .setPositiveButton(android.R.string.ok, (dialog, i) -> dialog.dismiss())
                .show();
    }
}
