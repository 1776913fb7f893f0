package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.braledor.sas4manager2.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Hands texts and pictures to other apps through the system's share sheet. */
public class ShareService {

    /** A user's login for the subscribers' app: the licence code, the username and the password. */
    public static void shareLoginUserApp(Context context, String username, String password, String code) {
        String text = context.getString(R.string.code) + " : " + code + "\n"
                + context.getString(R.string.username) + " : " + username + "\n"
                + context.getString(R.string.password) + " : " + password;
        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text)
                .setType("text/plain");
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share));
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** A picture, as a PNG in the app's cache handed out through the app's FileProvider (the manifest's
     * "<package>.files"). */
    public static void shareImage(Activity activity, Bitmap bitmap) {
        File file = new File(new File(activity.getCacheDir(), "shared"), "picture.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", file);
        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, uri)
                .setType("image/png")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
    }
}
