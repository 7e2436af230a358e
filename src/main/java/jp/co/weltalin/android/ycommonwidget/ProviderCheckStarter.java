/*
 * Runs ProviderEnabler on a new minimum-priority thread so the package manager and widget manager
 * queries stay off the caller's thread.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;

public final class ProviderCheckStarter {

    public static void start(Context context) {
        ProviderEnabler runner = new ProviderEnabler(context);
        Thread thread = new Thread(runner);
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
}
