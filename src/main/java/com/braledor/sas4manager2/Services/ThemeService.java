package com.braledor.sas4manager2.Services;

import android.app.Activity;
import android.content.Context;

import com.braledor.sas4manager2.R;

/** The app's chosen theme (a style), kept in the "theme" settings; every screen takes it on (Utils.CHECK_FLOATING). */
public class ThemeService {

    public static int GET_CURRENT_THEME(Context context) {
        String name = context.getSharedPreferences("theme", Context.MODE_PRIVATE).getString("theme", null);
        int theme = name == null ? 0 : context.getResources().getIdentifier(name, "style", context.getPackageName());
        return theme == 0 ? R.style.AppTheme : theme;
    }

    public static void CHANGE_THEME(Activity activity, int theme) {
        activity.getSharedPreferences("theme", Context.MODE_PRIVATE).edit()
                .putString("theme", activity.getResources().getResourceEntryName(theme)).apply();
    }
}
