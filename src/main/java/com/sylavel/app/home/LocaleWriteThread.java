/*
 * Writes one locale configuration through MLauncher.writeConfiguration on its own named thread, so
 * the caller does not wait for the store.
 */
package com.sylavel.app.home;

/**
 * Stores the new locale configuration in mlauncher.preferences.
 */
final class LocaleWriteThread extends Thread {
    final MLauncher launcher;
    private final CellTag config;

    LocaleWriteThread(MLauncher launcher, String name, CellTag config) {
        super(name);
        this.launcher = launcher;
        this.config = config;
    }

    public final void run() {
        MLauncher.writeConfiguration(launcher, config);
    }
}
