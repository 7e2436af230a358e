package com.sylavel.app.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sylavel.app.home.content.ContentPageLoader;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Shared set-up of the theme tests: mounted storage, the local server, a fresh page loader, waiting. */
public abstract class ThemeTestBase {
	/** Android's showDialog(id, args) calls onCreateDialog(id, args) and onPrepareDialog(id, dialog, args); Robolectric's only the one-argument forms. */
	@Implements(Activity.class)
	public static class DialogArgs extends ShadowActivity {
		@RealObject Activity real;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				dialog = ReflectionHelpers.callInstanceMethod(Activity.class, real, "onCreateDialog",
						ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
				if (dialog == null) {
					return false;
				}
				dialogs.put(id, dialog);
			}
			ReflectionHelpers.callInstanceMethod(Activity.class, real, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, dialog), ClassParameter.from(Bundle.class, args));
			ReflectionHelpers.setField(this, "lastShownDialogId", id);
			dialog.show();
			return true;
		}

		/** Android's removeDialog also dismisses it. */
		@Implementation
		protected void removeDialog(int id) {
			Dialog dialog = ReflectionHelpers.<Map<Integer, Dialog>>getField(this, "dialogForId").remove(id);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/** An Android web view hands out its UI thread's handler; Robolectric's gives null. */
	@Implements(android.webkit.WebView.class)
	public static class WebViewHandler extends org.robolectric.shadows.ShadowWebView {
		@Implementation
		protected android.os.Handler getHandler() {
			return new android.os.Handler(Looper.getMainLooper());
		}
	}

	@BeforeClass
	public static void server() throws Exception {
		LocalServer.start();
	}

	/** A phone has its storage mounted; the page loader is a process-wide singleton holding the first app. */
	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(ContentPageLoader.class, "sharedInstance", null);
	}

	protected static MLauncherApplication app() {
		return (MLauncherApplication) RuntimeEnvironment.getApplication();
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
		await(() -> app().getCacheManager().getCount() == 0 && app().getCacheManager().findItem("422") != null);
		return c;
	}

	/** Copies a package of the market data to the download folder, where the market unpacks it. */
	protected static File place(String mid, String root) throws Exception {
		Path from = LocalServer.data("market/packages/" + mid).toPath();
		Path to = new File(root + mid).toPath();
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
			Path q = to.resolve(from.relativize(p).toString());
			if (Files.isDirectory(p)) {
				Files.createDirectories(q);
			} else {
				Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toFile();
	}

	/** A package downloaded earlier: placed and registered as the market's unpack step does. */
	protected static void install(String mid) throws Exception {
		assertTrue(app().getCacheManager().deleteFile(place(mid, ShakeStorage.getDownloadDirectory())));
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
