package com.sylavel.app.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MLauncher.onCreate; a sticky started service keeps the launcher process running in
 * the background.
 */
public final class MLauncherService extends Service {
    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
