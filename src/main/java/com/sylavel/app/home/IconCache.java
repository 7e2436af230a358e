package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Icons and titles of activities, kept per component, with the platform default icon for
 * intents that resolve to nothing.
 */
public final class IconCache {
	private final PackageManager packageManager;
	private final int iconSize;
	private final Bitmap defaultIcon;
	private final HashMap<ComponentName, Object[]> cache = new HashMap<ComponentName, Object[]>();

	IconCache(Context context) {
		packageManager = context.getPackageManager();
		iconSize = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		defaultIcon = toBitmap(packageManager.getDefaultActivityIcon());
	}

	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, iconSize, iconSize);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Returns {title, icon} of the component, loading it on first use. */
	private synchronized Object[] entry(ComponentName component, ResolveInfo info) {
		Object[] entry = cache.get(component);
		if (entry == null) {
			entry = new Object[] { info.loadLabel(packageManager).toString(),
					toBitmap(info.activityInfo.loadIcon(packageManager)) };
			cache.put(component, entry);
		}
		return entry;
	}

	/** The icon of the activity the intent resolves to, else the default icon. */
	public Bitmap getIcon(Intent intent) {
		ResolveInfo info = intent == null ? null : packageManager.resolveActivity(intent, 0);
		if (info == null || intent.getComponent() == null) {
			return defaultIcon;
		}
		return (Bitmap) entry(intent.getComponent(), info)[1];
	}

	public Bitmap getIcon(ComponentName component, ResolveInfo info) {
		return component == null || info == null ? null : (Bitmap) entry(component, info)[1];
	}

	/** Sets the application's title and icon from the resolved activity. */
	void fillInfo(ApplicationInfo application, ResolveInfo info) {
		Object[] entry = entry(application.componentName, info);
		application.title = (String) entry[0];
		application.icon = (Bitmap) entry[1];
	}

	synchronized void remove(ComponentName component) {
		cache.remove(component);
	}

	synchronized void flush() {
		cache.clear();
	}

	boolean isDefaultIcon(Bitmap icon) {
		return icon == defaultIcon;
	}
}
