package com.sylavel.app.home.content;

import java.util.ArrayList;

/**
 * State shared by the consent listeners. consentKeys starts null and must be set before Accept is
 * pressed.
 */
final class ConsentDialogState {
    ArrayList<String> consentKeys;
    final LandscapeModeActivity activity;

    ConsentDialogState(LandscapeModeActivity activity) {
        this.activity = activity;
        consentKeys = null;
    }
}
