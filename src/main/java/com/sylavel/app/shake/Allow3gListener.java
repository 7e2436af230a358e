/*
 * Click handler for a confirm dialog: it stores true under "3g_checkbox_preference" in the app's
 * default shared preferences and then dismisses the dialog passed to its constructor.
 */
package com.sylavel.app.shake;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

public final class Allow3gListener implements View.OnClickListener {

    final Activity activity;

    private final ConfirmDialog dialog;

    public Allow3gListener(Activity a, ConfirmDialog d) {
        activity = a;
        dialog = d;
    }

    @Override
    public final void onClick(View v) {
        // commit() writes synchronously, so the flag is persisted before the dialog closes.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        editor.putBoolean("3g_checkbox_preference", true);
        editor.commit();
        dialog.dismiss();
    }
}
