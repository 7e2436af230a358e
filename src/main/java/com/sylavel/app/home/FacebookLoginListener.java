/*
 * On click, dismisses the confirm dialog and then starts PreferenceSettings with the extra "FROM"
 * set to "FACEBOOK_LOGIN", using the launcher as the Context.
 */
package com.sylavel.app.home;

import android.content.Intent;
import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

/**
 * Dialog 1003: opens the settings screen at its Facebook login.
 */
final class FacebookLoginListener implements View.OnClickListener {
    final MLauncher launcher;
    private final ConfirmDialog dialog;

    FacebookLoginListener(MLauncher launcher, ConfirmDialog dialog) {
        this.launcher = launcher;
        this.dialog = dialog;
    }

    public final void onClick(View v) {
        dialog.dismiss();
        launcher.startActivity(new Intent(launcher, PreferenceSettings.class).putExtra("FROM", "FACEBOOK_LOGIN"));
    }
}
