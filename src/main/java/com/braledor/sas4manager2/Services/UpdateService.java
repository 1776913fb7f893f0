package com.braledor.sas4manager2.Services;

import android.app.Activity;

/**
 * App updates. This build is not installed from an app store, so there is no store to ask for a newer version and
 * no update flow is started: both checks do nothing. UPDATE_REQUEST_CODE is the request code an update flow's
 * result would come back with (the screens check for it in onActivityResult).
 */
public class UpdateService {

    public static final int UPDATE_REQUEST_CODE = 530;

    public static void CHECK_FOR_UPDATE(Activity activity) {
    }

    public static void CHECK_UPDATE_NOTES(Activity activity) {
    }
}
