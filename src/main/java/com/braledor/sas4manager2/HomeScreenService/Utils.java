package com.braledor.sas4manager2.HomeScreenService;

import android.app.Activity;

import com.braledor.sas4manager2.R;

/** Per-screen window mode, applied before setContentView. */
public class Utils {

    /** A floating screen (menus, filters) shows as a dialog over the one below it. */
    public static void CHECK_FLOATING(Activity activity, boolean floating) {
        if (floating) activity.setTheme(R.style.AppTheme_Floating);
    }
}
