/*
 * Builds the ACTION_VIEW intent for a URL. The context is optional, either in the constructor or
 * through setContext. Without it, buildIntent never checks for the portal app and leaves the
 * package unset, so the system picks the browser. isNetworkConnected is a separate static helper
 * that uses no builder state.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Browser;

/**
 * Builds the intent that opens a URL in a browser: the portal's app when it is installed, else the
 * default browser, reusing the window of the given application id.
 */
public final class BrowserIntentBuilder {
    private final String url;
    private Context context;
    private String browserPackage;

    public BrowserIntentBuilder(String url) {
        this.url = url;
    }

    public BrowserIntentBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public final void setBrowserPackage(String applicationId) {
        this.browserPackage = applicationId;
    }

    public final Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // NEW_TASK lets callers such as a widget or service start the browser from a context that
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (browserPackage != null) {
            // With the extra set, a browser can reuse the window it opened earlier for the same id
            // instead of opening a new one.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, browserPackage);
        }
        // The package is fixed only when a context is present and the package lookup finds the
        // portal app.
        if (context != null && SearchUtil.isYjtopInstalled(context)) {
            intent.setPackage(SearchUtil.YJTOP_PACKAGE);
        }
        return intent;
    }

    public static boolean isNetworkConnected(Context context) {
        // Returns false when there is no active network, and also when one exists but is not
        // connected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
