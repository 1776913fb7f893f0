package com.braledor.sas4manager2.ExtraServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.braledor.sas4manager2.R;

/** Hands texts to other apps through the system's share sheet. */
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
}
