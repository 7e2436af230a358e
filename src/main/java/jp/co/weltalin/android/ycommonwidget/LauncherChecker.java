/*
 * Reports whether this app's own package declares an activity for the HOME intent category, by
 * querying the PackageManager with an intent limited to the package. It returns true for any match
 * and false when there is no match or the result is null.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class LauncherChecker {
    public static boolean isOwnLauncher(Context context) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory("android.intent.category.HOME");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        if (activities != null && activities.size() != 0) {
            activities.clear();
            result = true;
        }

        return result;
    }
}
