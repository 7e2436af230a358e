/*
 * Shows a ShakeWebView's JavaScript alert and confirm calls as app ConfirmDialogs, and answers
 * geolocation prompts from a stored preference. The dialogs live in package fields so the button
 * listeners can dismiss them. Both callbacks return true, so the page stays blocked until a
 * listener confirms or cancels the JsResult.
 */
package com.sylavel.app.home.content;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.R;

public final class ShakeWebChromeClient extends WebChromeClient {
    ConfirmDialog alertDialog;
    ConfirmDialog confirmDialog;
    private JsResult pendingResult;
    final ShakeWebView webView;

    public ShakeWebChromeClient(ShakeWebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Granted only where the user allowed location in the content consent. false means the
        // answer is not retained.
        callback.invoke(origin, PreferenceManager.getDefaultSharedPreferences(this.webView.getContext())
                .getBoolean("content_location_preference", false), false);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        this.pendingResult = result;
        // Each alert builds a new dialog and replaces alertDialog, which JsAlertOkListener reads
        // at click time.
        this.alertDialog = new ConfirmDialog(this.webView.getContext());
        this.alertDialog.setMessage(message);
        this.alertDialog.setTitle(R.string.market_noti_message);
        // The dialog is not cancelable, so the page only gets its answer through the button.
        this.alertDialog.setCancelable(false);
        this.alertDialog.setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result));
        this.alertDialog.show();
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Same pattern as alerts: confirmDialog is replaced on each call, and both button
        // listeners dismiss it.
        this.confirmDialog = new ConfirmDialog(this.webView.getContext());
        this.confirmDialog.setMessage(message);
        this.confirmDialog.setTitle(R.string.market_noti_message);
        this.confirmDialog.setCancelable(false);
        this.confirmDialog.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result));
        this.confirmDialog.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result));
        this.confirmDialog.show();
        return true;
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // Only delegates to the default WebChromeClient behaviour.
        super.onShowCustomView(view, callback);
    }
}
