/*
 * Runnable that only calls startApplyTask on the activity when it runs.
 */
package com.sylavel.app.home;

final class ReloadRunnable implements Runnable {
    final MarketActivity activity;

    ReloadRunnable(MarketActivity a) {
        this.activity = a;
    }

    public final void run() {
    	activity.startApplyTask();
    }
}
