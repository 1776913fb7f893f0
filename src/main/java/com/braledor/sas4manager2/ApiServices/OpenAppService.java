package com.braledor.sas4manager2.ApiServices;

import android.app.Activity;
import android.content.Intent;

/** Opens another app installed on the device. */
public class OpenAppService {

    /** Starts the app with that package name; nothing happens when it is not installed. */
    public static void OpenApp(Activity activity, String packageName) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) activity.startActivity(launch);
    }
}
