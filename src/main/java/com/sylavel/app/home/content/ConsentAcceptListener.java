/*
 * Handles the consent dialog's Accept button. It stores every consent key as granted, reports
 * success to the page's script, and then closes the dialog.
 */
package com.sylavel.app.home.content;

import android.content.SharedPreferences;
import android.view.View;

import com.sylavel.app.dialog.ConfirmDialog;

public final class ConsentAcceptListener implements View.OnClickListener {
    final ConsentDialogState state;
    private final ConfirmDialog dialog;
    private final SharedPreferences preferences;

    public ConsentAcceptListener(ConsentDialogState state, SharedPreferences preferences, ConfirmDialog dialog) {
        this.state = state;
        this.preferences = preferences;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        for (String consentKey : state.consentKeys) {
            // commit() writes synchronously with one editor per key, so the values are saved
            // before the page hears success. A duplicate key just rewrites true.
            preferences.edit().putBoolean(consentKey, true).commit();
        }
        state.webView.loadUrl("javascript:sendToActionScript('ContentConsentResult', 'success')");
        dialog.dismiss();
    }
}
