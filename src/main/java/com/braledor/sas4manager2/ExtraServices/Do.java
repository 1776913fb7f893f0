package com.braledor.sas4manager2.ExtraServices;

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
}
