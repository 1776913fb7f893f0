package com.braledor.sas4manager2;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.braledor.sas4manager2.ExtraServices.LocaleService;

/** The base of every screen: it shows in the language chosen in the settings. */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleService.wrap(base));
    }
}
