/*
 * Receives the outcome of the SDK authorize dialog that FacebookManager.login starts and reports
 * it through the manager's listener as a success flag and a message. Only completion saves the
 * session to preferences. Cancel, dialog errors and Facebook errors report false with a prefixed
 * message. Nothing is reported when no listener is attached.
 */
package com.sylavel.app.home.facebook;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

final class LoginDialogListener implements Facebook.DialogListener {
    final FacebookManager owner;

    LoginDialogListener(FacebookManager manager) {
        owner = manager;
    }

    @Override
    public final void onCancel() {
        if (owner.listener != null) {
            owner.listener.onResult(false, "onCancel!");
        }
    }

    @Override
    public final void onComplete(Bundle bundle) {
        // Saving before notifying means a later login restores this token without the dialog. The
        // success flag returned by saveCredentials is ignored.
        FacebookManager.saveCredentials(owner.facebook, owner.activity);
        if (owner.listener != null) {
            owner.listener.onResult(true, "onComplete!");
        }
    }

    @Override
    public final void onError(DialogError dialogError) {
        if (owner.listener != null) {
            owner.listener.onResult(false, "DialogError - " + dialogError.getMessage());
        }
    }

    @Override
    public final void onFacebookError(FacebookError facebookError) {
        if (owner.listener != null) {
            owner.listener.onResult(false, "FacebookError - " + facebookError.getMessage());
        }
    }
}
