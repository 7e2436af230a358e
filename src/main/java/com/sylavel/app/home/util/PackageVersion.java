/*
 * Looks up the installed version name of a package.
 */
package com.sylavel.app.home.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageVersion {
	public static String getVersionName(String packageName, Context cxt) {
		String retVal = null;
		PackageInfo info;

		try {
			info = cxt.getPackageManager().getPackageInfo(packageName, 0);
			retVal = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// Null when the package is not installed; versionName itself may also be null.
		return retVal;
	}
}
