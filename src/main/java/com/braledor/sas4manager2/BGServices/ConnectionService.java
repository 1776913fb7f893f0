package com.braledor.sas4manager2.BGServices;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.braledor.sas4manager2.Services.Api.Connection;

/**
 * Chooses again, in the background, which of the subscriber server's addresses the app uses (the inner one when it
 * answers, else the outer one), as the login did; then stops.
 */
public class ConnectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Connection.chooseBest(this, () -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
