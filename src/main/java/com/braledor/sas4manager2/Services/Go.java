package com.braledor.sas4manager2.Services;

import android.app.Activity;
import android.content.Intent;

/** Moving between screens. */
public class Go {

    /** Opens the screen in place of this one: this one is finished, so Back does not return to it. */
    public static void of(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
        activity.finish();
    }

    /** Opens the screen over this one. */
    public static void to(Activity activity, Class<?> screen) {
        activity.startActivity(new Intent(activity, screen));
    }
}
