package com.sylavel.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Shared set-up of the home-view tests: a phone's environment and a running MLauncher. */
@org.robolectric.annotation.Config(qualifiers = "w320dp-h533dp-port-hdpi")
abstract class WorkspaceBase extends LauncherTestBase {
	org.robolectric.android.controller.ActivityController<MLauncher> c;
	MLauncher m;
	Workspace w;
	long t;

	void start() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		new android.app.Instrumentation().setInTouchMode(true);
		c = Robolectric.buildActivity(MLauncher.class, home).setup();
		m = c.get();
		w = m.getWorkspace();
		settle();
		while (shadowOf(m).getNextStartedActivity() != null) {
		}
		t = SystemClock.uptimeMillis();
	}

	/**
	 * Runs the clock on by three seconds in steps. The pagers' runnables repost themselves until
	 * their Scroller is finished, which computeScroll tells it, so that is called before idling.
	 */
	void settle() {
		for (int i = 0; i < 3; i++) {
			try {
				MLauncherModel.worker.submit(() -> { }).get();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
			w.computeScroll();
			m.dockBar.computeScroll();
			m.allApps.workspace.computeScroll();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		}
		View root = m.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** A quick horizontal swipe at height y. */
	void swipe(int x0, int x1, int y) {
		touch(MotionEvent.ACTION_DOWN, x0, y);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y);
		}
		touch(MotionEvent.ACTION_UP, x1, y);
		settle();
	}

	static ShortcutInfo shortcut(String title) {
		ShortcutInfo si = new ShortcutInfo();
		si.title = title;
		si.intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + title + "/"));
		si.setIcon(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
		si.type = 1;
		return si;
	}

	/** Adds a stored shortcut at a cell of a page, as the loader binds one. */
	View place(ShortcutInfo si, int page, int x, int y) {
		MLauncherModel.addItemToDatabase(m, si, -100L, page, x, y);
		View v = m.createShortcutIcon((CellLayout) w.getChildAt(page), si);
		w.addViewToPage(v, page, x, y, 1, 1, false);
		settle();
		return v;
	}

	/** An installed application with a launcher activity. */
	static ShortcutInfo app(String pkg) {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.activityInfo.applicationInfo.sourceDir = apk(pkg).getPath();
		ri.nonLocalizedLabel = pkg;
		ri.activityInfo.nonLocalizedLabel = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(main, ri);
		ShortcutInfo si = shortcut(pkg);
		si.type = 0;
		si.intent = new Intent(main).setClassName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(si.intent, ri);
		return si;
	}

	/** The package's installed file; its time tells the newest-first order. */
	static java.io.File apk(String pkg) {
		return new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
	}

	/** Presses the menu key and taps the menu item with the given id. */
	void menu(int id) throws Exception {
		m.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		m.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		settle();
		((android.widget.PopupWindow) field(m, "menu")).getContentView().findViewById(id).performClick();
		settle();
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static int[] centre(View v) {
		int[] a = new int[2];
		v.getLocationOnScreen(a);
		return new int[] { a[0] + v.getWidth() / 2, a[1] + v.getHeight() / 2 };
	}

	void touch(int action, int x, int y) {
		t += 10;
		m.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		w.computeScroll();
		m.dockBar.computeScroll();
		m.allApps.workspace.computeScroll();
	}

	/** Finger down on the view, long press handled by the listener, moves to (x, y) and up. */
	void drag(View from, View.OnLongClickListener l, int x, int y) {
		int[] a = centre(from);
		from.getRootView().requestFocus();
		touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
		l.onLongClick(from);
		touch(MotionEvent.ACTION_MOVE, (a[0] + x) / 2, (a[1] + y) / 2);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + 1);
		touch(MotionEvent.ACTION_UP, x, y + 1);
		settle();
	}

	void drag(View from, View to) {
		int[] b = centre(to);
		drag(from, m, b[0], b[1]);
	}
}
