package com.braledor.sas4manager2.HomeScreenService;

import android.app.Activity;

import com.braledor.sas4manager2.R;
import com.braledor.sas4manager2.Services.ThemeService;

/** Per-screen window mode, applied before setContentView, in the chosen theme's colours. */
public class Utils {

    /** A floating screen (menus, filters) shows as a dialog over the one below it. */
    public static void CHECK_FLOATING(Activity activity, boolean floating) {
        int theme = ThemeService.GET_CURRENT_THEME(activity);
        if (floating) activity.setTheme(theme == R.style.AppTheme_Red ? R.style.AppTheme_Floating_Red : R.style.AppTheme_Floating);
        else activity.setTheme(theme);
    }
}
