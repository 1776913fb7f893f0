package com.braledor.sas4manager2.ExtraServices;

import android.content.Context;
import android.content.SharedPreferences;

import com.braledor.sas4manager2.Models.LoginModels.LoginModel;
import com.braledor.sas4manager2.Models.Other.User;
import com.braledor.sas4manager2.Services.ApiUtils;
import com.google.gson.Gson;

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
}
