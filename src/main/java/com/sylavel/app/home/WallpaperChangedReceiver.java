package com.sylavel.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by startWallpaperPicker: a wallpaper set from the picker switches the home screen to
 * wallpaper mode and restarts the portrait content.
 */
final class WallpaperChangedReceiver extends BroadcastReceiver {
    final MLauncher launcher;

    WallpaperChangedReceiver(MLauncher launcher) {
        this.launcher = launcher;
    }

    public final void onReceive(Context context, Intent intent) {
        if (!launcher.contentLoader.isWallpaperMode()) {
            launcher.contentLoader.setWallpaperMode(true);
            launcher.finishPortraitMode();
        }
    }
}
