/*
 * Asks the package manager for the portal app's package info; a NameNotFoundException means it is
 * not installed and gives false.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SearchUtil {
    /** The portal's own top/browser app. */
    static final String YJTOP_PACKAGE = "jp.co.weltalin.android.yjtop";

    public static boolean isYjtopInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(YJTOP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
