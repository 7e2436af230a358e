package com.sylavel.app.home.content;

import java.util.ArrayList;

/**
 * State shared by the consent listeners: the page's web view, portrait or landscape.
 * consentKeys starts null and must be set before Accept is pressed.
 */
public final class ConsentDialogState {
    public ArrayList<String> consentKeys;
    final ShakeWebView webView;

    public ConsentDialogState(ShakeWebView webView) {
        this.webView = webView;
        consentKeys = null;
    }
}
