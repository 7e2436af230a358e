/*
 * Test-side stand-in: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class in a
 * method signature, and android-all for SDK 35 lacks it, so WallpaperManager could not load.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
