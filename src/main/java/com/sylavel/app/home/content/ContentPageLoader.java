/*
 * Turns cached content item 1 into a PageSpec that tells a screen what to draw: a background
 * image, a local HTML page with query parameters, or a video with its shake settings. One shared
 * instance pulls the item from the application's cache manager and keeps it in currentItem for
 * PageSpec.loadPosition to read. It also adds the device ID and a mute value taken from default
 * preferences. Besides this, it stores the wallpaper-mode flag and, through getOrientationFlag,
 * reports whether landscape content applies.
 */
package com.sylavel.app.home.content;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.contentinit.ContentInfo;
import com.sylavel.app.home.contentinit.ContentResourceCache;

public final class ContentPageLoader {
    private final IconProvider contentRepository;
    private final SharedPreferences preferences;
    private final MLauncherApplication application;
    private String deviceId;
    ContentResourceCache currentItem;
    /**
     * The single instance is created lazily: getInstance builds it on the first call, and every
     * later call returns it and ignores the argument.
     */
    private static ContentPageLoader sharedInstance;

    private ContentPageLoader(MLauncherApplication app) {
        application = app;
        contentRepository = application.getCacheManager();
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
        readDeviceId();
    }

    public static ContentPageLoader getInstance(MLauncherApplication app) {
        if (sharedInstance == null) {
            sharedInstance = new ContentPageLoader(app);
        }
        return sharedInstance;
    }

    private void readDeviceId() {
        // "phone" is Context.TELEPHONY_SERVICE. getDeviceId can return null, and buildPageSpec
        // then reads it again before using the ID.
        deviceId = ((TelephonyManager) application.getSystemService("phone")).getDeviceId();
    }

    private String getSoundParam() {
        // A true preference gives "0", and false or unset gives "1". The value goes into the mute
        // query parameter.
        return preferences.getBoolean("sound_checkbox_preference", false) ? "0" : "1";
    }

    private ContentResourceCache loadCurrentItem() {
        return contentRepository.getItem(1);
    }

    /**
     * Builds a PageSpec describing how to render the current content for the given orientation.
     * State codes: 0=image/plain, 1=HTML, 2=video, -1=nothing.
     */
    protected final PageSpec buildPageSpec(int orientation) {
        // currentItem is replaced on every call, and PageSpec.loadPosition reads it through owner,
        // so it must be set before loadPosition runs.
        currentItem = loadCurrentItem();
        PageSpec spec = new PageSpec(this);
        if (currentItem != null) {
            ContentInfo config = currentItem.getConfig();
            // For example, root "/data/c" gives "/data/c/contents/bg/".
            String assetPath = currentItem.getRootPath() + "/contents/bg/";
            if (deviceId == null) {
                readDeviceId();
            }
            spec.url = currentItem.getMid();
            spec.index = currentItem.getFeature();
            String description = config.getDescription().toString();
            // Items other than "mybg" and "ucc" are HTML or shake pages. Those two descriptions
            // use the duration-coded style switch below.
            if (!description.equals("mybg") && !description.equals("ucc")) {
                if (config.getPageCount() == 101) {
                    // Shake/video type content
                    if (orientation == 0) {
                        String shakePath = currentItem.getRootPath().toString() + "/" + "contents/bg/mov/portrait.shake2";
                        spec.path = shakePath;
                        spec.bitmap = currentItem.getBackground();
                        spec.loadPosition();
                        spec.state = 2; // video state
                        // This early return means the portrait shake page skips the foreground
                        // bitmap, state 1 and loadState that are set below.
                        return spec;
                    }
                    spec.path = assetPath + "landscape.html";
                    // For example, device ID D with the sound preference off gives
                    // "header=D&mute=1&type=landscape".
                    spec.params = "header=" + deviceId + "&mute=" + getSoundParam() + "&type=landscape";
                } else {
                    // HTML content type
                    if (orientation == 0) {
                        spec.path = assetPath + "portrait.html";
                        spec.params = "header=" + deviceId + "&mute=" + getSoundParam();
                    } else {
                        spec.path = assetPath + "landscape.html";
                        spec.params = "header=" + deviceId + "&mute=" + getSoundParam() + "&type=landscape";
                    }
                }
                spec.bitmap = currentItem.getForegroundBackground();
                spec.state = 1; // HTML state
                // spec.owner is this loader, so this is the current item's version.
                spec.loadState = spec.owner.currentItem.getConfig().getVersion();
            } else {
                // The config's duration value selects the style: 100 is image, 101 is portrait
                // HTML and 102 is a local video file.
                int style = config.getDuration();
                String videoPath = "";
                if (config.getDescription().equals("ucc")) {
                    videoPath = currentItem.getRootPath().toString() + "/";
                }
                // Any other style leaves state at -1, with only url and index filled.
                switch (style) {
                    case 100:
                        spec.bitmap = currentItem.getBackground();
                        spec.state = 0; // image only
                        break;
                    case 101:
                        spec.bitmap = currentItem.getBackground();
                        spec.path = assetPath + "portrait.html";
                        spec.state = 1; // HTML state
                        break;
                    case 102:
                        spec.path = "file://" + videoPath + config.getModifiedAt();
                        spec.bitmap = currentItem.getBackground();
                        spec.loadPosition();
                        spec.state = 2; // video state
                        break;
                }
            }
        }
        return spec;
    }

    public final void setWallpaperMode(boolean enabled) {
        // commit() writes synchronously before returning.
        preferences.edit().putBoolean("android_wallpaper_mode", enabled).commit();
    }

    public final boolean isWallpaperMode() {
        return preferences.getBoolean("android_wallpaper_mode", false);
    }

    /**
     * Returns 1 only if the landscape preference is on (default true), the item is not "mybg", and
     * its orientation is "L". Otherwise, or with no item, it returns 0. Also replaces currentItem.
     */
    public final int getOrientationFlag() {
        int mode = 0;
        if (preferences.getBoolean("landscape_checkbox_preference", true)) {
            currentItem = loadCurrentItem();
            ContentInfo config = currentItem == null ? null : currentItem.getConfig();
            if (config != null && !config.getDescription().equals("mybg") && config.getOrientation().equals("L")) {
                mode = 1;
            }
        }
        return mode;
    }
}
