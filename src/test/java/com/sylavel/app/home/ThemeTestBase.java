package com.sylavel.app.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylavel.app.home.contentinit.ThemeManager;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Shared set-up of the theme tests: waiting, and the market's packages. */
public abstract class ThemeTestBase extends LauncherTestBase {
	/**
	 * An Android web view hands out its UI thread's handler; Robolectric's gives null. Like the
	 * phone's, it refuses page loads and history calls from any other thread.
	 */
	@Implements(android.webkit.WebView.class)
	public static class WebViewHandler extends org.robolectric.shadows.ShadowWebView {
		@Implementation
		protected android.os.Handler getHandler() {
			return new android.os.Handler(Looper.getMainLooper());
		}

		@Implementation
		protected void loadUrl(String url) {
			uiThreadOnly();
			super.loadUrl(url);
		}

		@Implementation
		protected boolean canGoBack() {
			uiThreadOnly();
			return super.canGoBack();
		}

		private static void uiThreadOnly() {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
			}
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds (background threads do the rest). */
	protected static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** The HOME intent starts the launcher, which registers the bundled and stored packages. */
	protected static org.robolectric.android.controller.ActivityController<MLauncher> startLauncher() throws Exception {
		org.robolectric.android.controller.ActivityController<MLauncher> c = org.robolectric.Robolectric.buildActivity(MLauncher.class,
				new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_HOME)).setup();
		await(() -> app().getCacheManager().getStatus() == ThemeManager.STATUS_IDLE && app().getCacheManager().findItem("422") != null);
		return c;
	}

	/** A package downloaded earlier: placed and registered as the market's unpack step does. */
	protected static void install(String mid) throws Exception {
		assertTrue(app().getCacheManager().importTheme(place(mid, ShakeStorage.getDownloadDirectory())));
	}

	/** Writes a package folder <root><mid>/ with a config.xml of that category and the named (empty) files. */
	protected static File pack(String root, String mid, String category, String... files) throws Exception {
		File dir = new File(root + mid);
		new File(dir, "resources").mkdirs();
		Files.write(new File(dir, "config.xml").toPath(), ("<contents><mid>" + mid + "</mid><category>" + category
				+ "</category><name>Package " + mid + "</name><feature>100</feature><bgtype>100</bgtype></contents>").getBytes("UTF-8"));
		for (String f : files) {
			new File(dir, f).getParentFile().mkdirs();
			new File(dir, f).createNewFile();
		}
		return dir;
	}
}
