/*
 * Checks the first-run help overlays that HelpPopup shows through a single shared instance. On the
 * home screen, the menu key shows the workspace help and records it in the MLauncher_Other
 * preferences, so later presses show nothing. On the all-apps screen, the menu shows the edit-mode
 * help, and choosing edit mode then shows the folder help. menuKey sends a full menu key press and
 * idles, and allAppsMenu opens all apps from the dock before pressing the menu key.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sylavel.app.home.util.HelpPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run help overlays: each shown once, closed by a touch. */
@RunWith(RobolectricTestRunner.class)
public class HelpPopupTest extends LauncherTestBase {
    static void menuKey(Activity activity) {
        // Sends a full press, down then up, then idles so that whatever the key opens is showing
        // before the caller's assertions.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        SettingsTest.idle();
    }

    private static PopupWindow latestPopup() {
        // The application's shadow keeps the most recently shown PopupWindow, which here is the
        // help overlay.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void homeMenuShowsTheWorkspaceHelpOnceAndATouchClosesIt() {
        MLauncher home = SettingsTest.launcher();
        menuKey(home);
        assertTrue(HelpPopup.getInstance().isShowing());
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // Showing the help stores 1 under its key; the -1 default would come back if nothing had
        // been written.
        assertEquals(1, SettingsTest.prefs("MLauncher_Other").getInt("help_workspace_previewscreen", -1));
        // One ACTION_UP touch at (100, 100) on the popup's root view closes both the window and
        // HelpPopup's state.
        popup.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(popup.isShowing());
        assertFalse(HelpPopup.getInstance().isShowing());
        menuKey(home);
        // Two more presses, and the help does not come back because its key is already set.
        menuKey(home);
        assertFalse(HelpPopup.getInstance().isShowing());
    }

    /** The dock's all-apps button, once the dock is bound. */
    private static View allAppsButton(View view) {
        // Searches depth first for a shown BitmapIconView whose item type is 3, the type the
        // dock's all-apps slot carries, and returns the first match or null while the dock is not
        // yet bound.
        if (view instanceof BitmapIconView && ((BitmapIconView) view).getItemInfo() != null && ((BitmapIconView) view).getItemInfo().type == 3 && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = allAppsButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The home screen, its all-apps screen opened from the dock, and its menu. */
    static MLauncher allAppsMenu() throws InterruptedException {
        MLauncher home = SettingsTest.launcher();
        View decor = home.getWindow().getDecorView();
        // The dock binds after startup, so await polls until the button can be found.
        SettingsTest.await(() -> allAppsButton(decor) != null);
        allAppsButton(decor).performClick();
        SettingsTest.await(home::isAllAppsOpen);
        menuKey(home);
        return home;
    }

    @Test
    public void allAppsMenuShowsTheEditHelpAndEditModeThenTheFolderHelp() throws Exception {
        MLauncher home = allAppsMenu();
        assertTrue(HelpPopup.getInstance().isShowing());
        // The all-apps menu's help records its own key, help_applist_editmode, separately from the
        // workspace help.
        assertEquals(1, SettingsTest.prefs("MLauncher_Other").getInt("help_applist_editmode", -1));
        latestPopup().getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        assertFalse(HelpPopup.getInstance().isShowing());
        // The menu item with id 8 puts the all-apps list into edit mode, which in turn shows the
        // folder-creation help and stores its key.
        home.menu.getContentView().findViewById(8).performClick();
        assertTrue(home.allApps.isEditMode());
        assertTrue(HelpPopup.getInstance().isShowing());
        assertEquals(1, SettingsTest.prefs("MLauncher_Other").getInt("help_applist_create_folder", -1));
    }
}
