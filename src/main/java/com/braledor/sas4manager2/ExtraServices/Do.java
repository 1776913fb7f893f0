package com.braledor.sas4manager2.ExtraServices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Small view helpers. */
public class Do {

    public static void SHOW(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void HIDE(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public static void REMOVE(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean IS_SHOWN(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Opens the address in the browser (or the app that handles it). */
    public static void launchUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
