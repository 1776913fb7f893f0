package com.braledor.sas4manager2.ExtraServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Other.BackupSettings;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.gson.Gson;

import java.io.File;

/** The stored login and token. */
public class Storage {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("storage", Context.MODE_PRIVATE);
    }

    /** Keeps the token of a login and makes it the one that requests carry. */
    public static void SET_TOKEN(Context context, LoginModel model) {
        ApiUtils.KEY = model.getToken();
        prefs(context).edit().putString("token", model.getToken()).apply();
    }

    public static void SET_USER(Context context, User user) {
        prefs(context).edit().putString("user", new Gson().toJson(user)).apply();
    }

    public static User GET_USER(Context context) {
        return new Gson().fromJson(prefs(context).getString("user", null), User.class);
    }

    /** Whether automatic backup is on: settings are stored. */
    public static boolean HAS_BACKUP_SETTINGS(Context context) {
        return prefs(context).contains("backup_settings");
    }

    /** The stored backup settings, or the defaults when none are stored. */
    public static BackupSettings GET_BACKUP_SETTINGS(Context context) {
        BackupSettings settings = new Gson().fromJson(prefs(context).getString("backup_settings", null), BackupSettings.class);
        return settings == null ? new BackupSettings() : settings;
    }

    public static void SET_BACKUP_SETTINGS(BackupSettings settings, Context context) {
        prefs(context).edit().putString("backup_settings", new Gson().toJson(settings)).apply();
    }

    public static void REMOVE_BACKUP_SETTINGS(Context context) {
        prefs(context).edit().remove("backup_settings").apply();
    }

    /** The licences granted on this device, each with its hardware id (ehwid); kept by the licence's grant. */
    private static SharedPreferences licences(Context context) {
        return context.getSharedPreferences("licences", Context.MODE_PRIVATE);
    }

    public static boolean isLicenceSaved(Context context, String licence) {
        return licences(context).contains(licence);
    }

    public static String getEhwid(Context context, String licence) {
        return licences(context).getString(licence, null);
    }

    /** The licence's logo when one is kept (logo.png in the app's files), else the given drawable. */
    public static Bitmap GET_LOGO(Context context, int fallback) {
        File logo = new File(context.getFilesDir(), "logo.png");
        Bitmap bitmap = logo.exists() ? BitmapFactory.decodeFile(logo.getPath()) : null;
        return bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), fallback);
    }
}
