package com.braledor.sas4manager2.ExtraServices;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** The app's language, chosen in the settings and kept; every screen (BaseActivity) shows in it. */
public class LocaleService {

    /** The application, known from the first screen on. */
    private static Context app;

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("locale", Context.MODE_PRIVATE);
    }

    /** Keeps the language: screens opened from now on show in it. */
    public static void setLocale(Locale locale) {
        Locale.setDefault(locale);
        if (app != null) prefs(app).edit().putString("language", locale.getLanguage()).apply();
    }

    /** The screen's context in the kept language (none kept: the device's), for attachBaseContext. */
    public static Context wrap(Context base) {
        app = base.getApplicationContext();
        String language = prefs(base).getString("language", null);
        if (language == null) return base;
        Locale locale = new Locale(language);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }
}
