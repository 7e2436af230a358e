package com.sylavel.app.home;

import android.os.AsyncTask;

/**
 * Reads the stored locale configuration off the main thread, then runs the locale check again
 * with it.
 */
final class LocaleLoadTask extends AsyncTask<Void, Void, CellTag> {
    final MLauncher launcher;

    LocaleLoadTask(MLauncher launcher) {
        this.launcher = launcher;
    }

    protected final CellTag doInBackground(Void... unused) {
        CellTag config = new CellTag();
        MLauncher.readConfiguration(launcher, config);
        return config;
    }

    protected final void onPostExecute(CellTag config) {
        MLauncher.localeConfig = config;
        launcher.syncLocaleConfig();
    }
}
