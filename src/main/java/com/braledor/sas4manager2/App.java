package com.braledor.sas4manager2;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.squareup.picasso.PicassoProvider;

/**
 * The app, as far as WorkManager needs it. Library manifests are not merged in this build, and androidx.startup's
 * InitializationProvider cannot be copied in instead: under Robolectric every test starts a new Application while
 * WorkManager's instance is static, so a provider would bind it to the first test's Application. With this
 * provider WorkManager initialises itself on the first WorkManager.getInstance(context) (JobsService).
 */
public class App extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        // Picasso.get() takes its context from its provider, which the host here does not create: install it
        new PicassoProvider().attachInfo(this, null);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }
}
