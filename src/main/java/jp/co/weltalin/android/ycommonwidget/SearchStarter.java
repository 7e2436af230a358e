/*
 * Dialog click listener that, for any button, starts a new thread at maximum priority running
 * SearchRunnable, so resetHistory runs off the calling thread.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.DialogInterface;

final class SearchStarter implements DialogInterface.OnClickListener {
    final YCommonWidgetSettingsActivity activity;

    SearchStarter(YCommonWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Thread thread = new Thread(new SearchRunnable(this));
        thread.setPriority(10);
        thread.start();
    }
}
