/*
 * Wraps a ThemeManager to serve themed content: it picks icon bitmaps for launch intents, builds
 * the dock bar background and a fallback icon, and forwards theme registration, import, removal
 * and id settings to the manager and its ThemeSettings. Themes are looked up by numeric type
 * through getItem or getThemeForType. The platform default icon is rendered once and cached in
 * defaultIcon until release recycles it. release and cleanPreviews free theme bitmaps and then
 * hint a garbage collection.
 */
package com.sylavel.app.home;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.contentinit.ThemeManager;
import com.sylavel.app.home.contentinit.ThemeSettings;

import java.io.File;
import java.util.ArrayList;

public final class IconProvider {
	private final ThemeManager model;
	private final Context context;
	private Bitmap defaultIcon;

	IconProvider(Context context) {
		this.context = context;
		this.model = new ThemeManager(context);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null)
			bitmap.recycle();
	}

	/**
	 * Returns the themed icon for the intent, or null when no mapping applies, as for an intent
	 * with neither a component nor the isDefault extra.
	 */
	public final Bitmap getIconForIntent(Intent intent) {
		// Every lookup below reads from the theme returned for type 3, and a branch whose key
		// doesn't match leaves bitmap null.
		ContentResourceCache theme = getItem(3);
		ComponentName component = intent.getComponent();
		Bitmap bitmap = null;
		// An intent with a component never takes this branch even if it carries isDefault; a
		// default intent with a missing or unknown isDefaultType returns null.
		if (component == null && intent.getBooleanExtra("isDefault", false)) {
			String str = intent.getStringExtra("isDefaultType");
			if (str != null) {
				if (str.equals("call")) {
					bitmap = theme.getIcon("phone", "icon_phone");
				} else if (str.equals("msg")) {
					bitmap = theme.getIcon("messages", "icon_messages");
				} else if (str.equals("contacts")) {
					bitmap = theme.getIcon("contacts", "icon_contacts");
				} else if (str.equals("browser")) {
					bitmap = theme.getIcon("browser", "icon_browser");
				}
			}
		} else if (component != null) {
			String packageName = component.getPackageName();
			String className = component.getClassName();
			// Matching is by exact package name, so any package not listed here yields null.
			if (packageName.equals("com.android.calculator2") || packageName.equals("com.sec.android.app.calculator")) {
				bitmap = theme.getIcon("calculator", "icon_calculator");
			} else if (packageName.equals("com.google.android.calendar") || packageName.equals("com.android.calendar")) {
				bitmap = theme.getIcon("calendar", "icon_calendar");
			} else if (packageName.equals("com.google.android.camera") || packageName.equals("com.sec.android.app.camera") || packageName.equals("com.android.camera")) {
				bitmap = theme.getIcon("camera", "icon_camera");
			} else if (packageName.equals("com.google.android.deskclock") || packageName.equals("com.sec.android.app.clockpackage") || packageName.equals("com.android.deskclock")) {
				bitmap = theme.getIcon("clock", "icon_clock");
			} else if (packageName.equals("com.google.android.gallery3d") || packageName.equals("com.cooliris.media")) {
				bitmap = theme.getIcon("gallery", "icon_gallery");
			} else if (packageName.equals("com.google.android.gm")) {
				bitmap = theme.getIcon("gmail", "icon_gmail");
			} else if (packageName.equals("com.google.android.talk")) {
				bitmap = theme.getIcon("gtalk", "icon_gtalk");
			} else if (packageName.equals("com.google.android.music") || packageName.equals("com.android.music")) {
				bitmap = theme.getIcon("music", "icon_music");
			} else if (packageName.equals("com.google.android.voicesearch")) {
				bitmap = theme.getIcon("voice", "icon_voice");
			} else if (packageName.equals("com.google.android.youtube")) {
				bitmap = theme.getIcon("youtube", "icon_youtube");
			} else if (packageName.equals("com.google.android.apps.maps")) {
				// This package is themed only for this one activity class; its other activities
				// get null.
				if (className.equals("com.google.android.maps.MapsActivity")) {
					bitmap = theme.getIcon("map", "icon_map");
				}
			} else if (packageName.equals("com.android.settings")) {
				bitmap = theme.getIcon("settings", "icon_settings");
			}
		}

		return bitmap;
	}

	/**
	 * Returns whatever the manager registers for the type index; getIconForIntent passes 3 and
	 * IconUtils passes 7.
	 */
	public final ContentResourceCache getItem(int index) {
		return model.getThemeForType(index);
	}

	public final void reload() {
		model.loadFromDatabase();
	}

	/** Registers the bundled, current, downloaded, my-skin and external contents. */
	public final void load() {
		model.initializeIfNeeded();
	}

	/** Lets the bundled contents register again after they were extracted anew. */
	public final void reset() {
		// Removes only that one key from the preferences file, and commit writes it synchronously
		// before reset returns.
		context.getSharedPreferences("MLauncher_Other", 0).edit().remove("DEFAULT_INITIALZE_DB").commit();
	}

	/**
	 * Like the other set*Id methods, this only forwards the id to the manager's ThemeSettings;
	 * nothing is loaded or applied here.
	 */
	public final void setThemeId(long id) {
		model.getSettings().setTheme(id);
	}

	public final void applyTheme(String id) {
		model.applyTheme(id);
	}

	public final void removeItems(ArrayList<String> list) {
		model.removeThemes(list);
	}

	public final boolean importTheme(File f) {
		return model.importTheme(f);
	}

	public final void clearAll() {
		model.clearThemes();
	}

	public final void updateTheme(String name) {
		model.updateTheme(name);
	}

	public final void setBackgroundId(long id) {
		model.getSettings().setBackground(id);
	}

	public final ContentResourceCache findItem(String id) {
		return model.getTheme(id);
	}

	public final void release() {
		// Recycling and nulling the cached icon makes the next getDefaultIcon call render a fresh
		// one.
		if (defaultIcon != null) {
			defaultIcon.recycle();
			defaultIcon = null;
		}
		ArrayList<ContentResourceCache> list = model.getAllThemes();
		// Every registered theme drops all its cached resources, in use or not; cleanPreviews is
		// the selective variant.
		for (ContentResourceCache item : list) {
			item.clearAllResources();
		}
		System.gc();
	}

	public final void setIconId(long id) {
		model.getSettings().setIcon(id);
	}

	public final void cleanPreviews() {
		// Does nothing unless the external storage state is exactly mounted.
		if (!Environment.getExternalStorageState().equals("mounted"))
			return;
		ThemeSettings settings = model.getSettings();
		long skinId = settings.getActiveSkin();
		long dockbarId = settings.getDockbar();
		long iconId = settings.getIcon();
		ArrayList<ContentResourceCache> list = model.getAllThemes();
		for (ContentResourceCache theme : list) {
			// Each theme's mid must parse as a long, or NumberFormatException escapes the loop and
			// the remaining themes are left untouched.
			long id = Long.parseLong(theme.getMid());
			// A theme in use as neither skin, dock bar nor icon set loses all resources; one in
			// use drops only the five preview-type resources named below. With skin 5, dockbar 8
			// and icon 5, a theme with mid 8 only drops its previews.
			if (id != skinId && id != dockbarId && id != iconId) {
				theme.clearAllResources();
			} else {
				Log.i("themelog", "--------------------------------------");
				Log.i("themelog", "currentContents : " + theme.getMid() + " type : " + theme.getCategory() + " bgType : " + theme.getCategoryCode());
				String types[] = new String[5];
				types[0] = "preview1";
				types[1] = "preview2";
				types[2] = "templateBg";
				types[3] = "templagePreview";
				types[4] = "thumbnail";
				theme.recycleResources(types);
			}
		}
		System.gc();
	}

	public final void setIconBackgroundId(long id) {
		model.getSettings().setIconBackground(id);
	}

	public final int getStatus() {
		return model.getStatus();
	}

	public final void setDockbarId(long id) {
		model.getSettings().setDockbar(id);
	}

	public final ArrayList<ContentResourceCache> getTypeTwoThemes() {
		return model.getTypeTwoThemes();
	}

	public final void setSkinId(long id) {
		model.getSettings().setSkin(id);
	}

	public final ArrayList<ContentResourceCache> getTypeFourThemes() {
		return model.getTypeFourThemes();
	}

	public final void setUccThemeId(long id) {
		model.getSettings().setUccTheme(id);
	}

	public final ArrayList<ContentResourceCache> getTypeThreeThemes() {
		return model.getTypeThreeThemes();
	}

	public final ArrayList<ContentResourceCache> getTypeSevenThemes() {
		return model.getTypeSevenThemes();
	}

	public final ArrayList<ContentResourceCache> getTypeSixThemes() {
		return model.getTypeSixThemes();
	}

	public final ArrayList<ContentResourceCache> getHomeThemes() {
		return model.getHomeThemes();
	}

	public final ThemeSettings getSettings() {
		return model.getSettings();
	}

	public final Drawable getDockbarBackground() {
		ContentResourceCache theme = model.getThemeForType(4);
		// The dock bar bitmap always comes from the type 4 theme and is wrapped as a DrawableIcon.
		Bitmap bitmap = theme.getDockbarBackground();
		return new DrawableIcon(bitmap);
	}

	public final Bitmap getDefaultIcon() {
		if (defaultIcon == null) {
			Drawable drawable = context.getPackageManager().getDefaultActivityIcon();
			// Intrinsic sizes are -1 for drawables with no fixed size, and createBitmap rejects
			// sides below 1, so each side is clamped to at least 1.
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Bounds match the bitmap so the drawable fills it completely when drawn.
			drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			drawable.draw(canvas);
			defaultIcon = bitmap;
		}
		return defaultIcon;
	}

	/**
	 * Deletes the upload marker <root>/upload.<upload id> if it exists, then hands the theme root to
	 * importTheme. For example, root "t" with upload id "900001" deletes "t/upload.900001".
	 */
	public final void deleteContent(ContentResourceCache theme) {
		String rootPath = theme.getRootPath();
		String filePath = rootPath + "/upload." + theme.getConfig().getRootPath();
		File file = new File(filePath);
		if (file.isFile())
			file.delete();
		File rootFile = new File(theme.getRootPath());
		model.importTheme(rootFile);
	}
}
