/*
 * Starts the launcher the way the system would, by resolving the HOME intent from the manifest and
 * building the activity it names. It waits for the background loaders to bind the workspace, the
 * dock and the app list, then checks what they bound. Finally, it lays the window out at 480 by
 * 800 pixels and draws it into a PNG file.
 */
package com.sylavel.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the HOME intent resolved through the manifest, the activity it names started under
 * the manifest's Application with the local server running, and a screenshot of the home screen
 * written to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-port-hdpi")
public class HomeStartTest extends LauncherTestBase {
    @Test
    public void homeIntentStartsTheLauncherAndBindsItsScreen() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A non-null result shows that the manifest declares an activity with a HOME filter; its
        // class name is then loaded with Class.forName, so the test starts whatever class the
        // manifest names.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertNotNull(info);
        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, home).setup().get();
        assertEquals(MLauncherApplication.class, activity.getApplication().getClass());
        MLauncher launcher = (MLauncher) activity;
        // The model, dock and theme loaders run off the main thread and bind through its looper.
        for (int i = 0; i < 100 && (i < 20 || !MLauncher.allAppsLoaded || launcher.dockBar.cells.isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Four workspace pages are bound.
        assertEquals(4, launcher.workspace.getChildCount());
        // The first dock item is the call slot, marked by its isDefaultType extra, and has an
        // icon; item 2 is the type 3 all-apps slot; every dock item gets a cell.
        assertEquals("call", launcher.dockBar.items.get(0).intent.getStringExtra("isDefaultType"));
        assertNotNull(launcher.dockBar.items.get(0).icon);
        assertEquals(3, launcher.dockBar.items.get(2).type);
        assertEquals(launcher.dockBar.items.size(), launcher.dockBar.cells.size());
        assertTrue(MLauncher.allAppsLoaded);
        // The first entry in the app list launches this launcher's own component.
        assertEquals(launcher.getComponentName(),
                ((AppListShortcutInfo) launcher.allApps.appListManager.getItem(0)).intent.getComponent());
        View root = activity.getWindow().getDecorView();
        // The config qualifier gives 320 by 533 dp at hdpi, which is 1.5 pixels per dp, so 320 ×
        // 1.5 = 480 and 533 × 1.5 ≈ 800 pixels match this exact measure and layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The window (Theme.Wallpaper) shows the system wallpaper, which Robolectric does not draw.
        canvas.drawColor(Color.DKGRAY);
        root.draw(canvas);
        // The file goes under the build.dir system property, or under target when that property is
        // not set, and the parent directories are created first.
        File out = new File(System.getProperty("build.dir", "target"), "home-screen.png");
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        // PNG is lossless, so the quality argument of 100 has no effect on the image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
    }
}
