/*
 * Shared setup for the shake tests. Before each test it points external storage at a temporary
 * card for this process and empties it. It then creates the download, cache and temp directories,
 * unpacks the bundled default contents, and waits for the cache manager's background load to
 * finish. await() drives the main looper in step with real time until a condition holds. mySkin()
 * writes and imports a my-background folder, and home() starts the home screen with its portrait
 * content, and the tests build on all three.
 */
package com.sylavel.app.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.ZipExtractor;
import com.sylavel.app.home.content.PortraitModeActivity;
import com.sylavel.app.home.contentinit.ThemeManager;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.home.util.StatisticsReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import localserver.LocalServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A phone as MLauncher leaves it: its own card, statistics on, the bundled contents registered. */
public abstract class ShakeTestBase extends com.sylavel.app.home.LauncherTestBase {
	@Before
	public void phone() throws Exception {
		// One card for the whole run, as on a phone: SkinFiles keeps its paths in constants.
		File card = new File(System.getProperty("java.io.tmpdir"), "tshake-sdcard-" + ProcessHandle.current().pid());
		// Only the first test of a run finds no folder, so the cleanup hook is registered once per
		// JVM.
		if (!card.exists()) {
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try (Stream<Path> files = Files.walk(card.toPath())) {
					// Reverse order visits children before their parent, so each directory is
					// already empty when its turn comes to be deleted.
					files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				} catch (IOException e) {
					// nothing left to clean
				}
			}));
		}
		// Files left by the previous test are removed, so each test starts from an empty card.
		ShakeStorage.deleteRecursive(card);
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		StatisticsReporter.getInstance().init(app());
		// MLauncher's copyDefaultContents, then its iconProvider.load().
		for (String dir : new String[] { ShakeStorage.getDownloadDirectory(), ShakeStorage.getCachePath(), ShakeStorage.getTempPath() }) {
			ShakeStorage.ensureDirectory(dir);
		}
		// The asset is copied to a real file first, because ZipExtractor is given a path rather
		// than a stream.
		File zip = new File(app().getFilesDir(), "default_contents.zip");
		try (InputStream in = app().getAssets().open("default_contents.zip")) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		new ZipExtractor(app(), zip.getPath(), "/data/data/com.sylavel.app.home/default_conetnts/").unzip();
		app().getCacheManager().load();
		// The load runs as an AsyncTask held in the manager's private model field, and reflection
		// reaches it so setup can wait for it to finish.
		AsyncTask<?, ?, ?> load = ReflectionHelpers.getField(ReflectionHelpers.getField(app().getCacheManager(), "model"), "loadTask");
		await(() -> load.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper, its clock going with real time, until the condition holds (background threads do the rest). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The wait gives up after 15000 ms; each round advances the looper clock 20 ms and sleeps
		// 20 ms, so looper time keeps pace with wall time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A final idle runs work the condition's last change posted for the current time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A "my background" as ContentMakeActivity saves it, registered as it does. */
	public static File mySkin(String mid, int bgType, String video) throws Exception {
		// The folder is named after the mid, and each of the three images is a copy of the same
		// bg1.png.
		File dir = new File(ShakeStorage.getSkinDirectory() + mid);
		Path png = LocalServer.data("shake/images/bg1.png").toPath();
		for (String f : new String[] { "contents/bg/bg.png", "resources/preview1.png", "resources/thumbnail.png" }) {
			new File(dir, f).getParentFile().mkdirs();
			Files.copy(png, new File(dir, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// A null video gives a picture skin ending in ccid 49; a video path adds videocontents and
		// ccid 30.
		Files.writeString(new File(dir, "config.xml").toPath(), "<contents><mid>" + mid + "</mid><ncd>en</ncd><category>mybg</category><bgtype>" + bgType
				+ "</bgtype><name>myskin</name><description>myskin</description><author>myskin</author><parameters name=\"top\">10</parameters>"
				+ "<parameters name=\"left\">20</parameters><parameters name=\"width\">300</parameters><parameters name=\"height\">400</parameters>"
				+ (video == null ? "<ccid>49</ccid>" : "<videocontents>" + video + "</videocontents><ccid>30</ccid>") + "</contents>");
		assertTrue(app().getCacheManager().importTheme(dir));
		return dir;
	}

	/** The home screen running, with the portrait content it starts behind itself (needed by apply and save). */
	public static MLauncher home() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		MLauncher home = Robolectric.buildActivity(MLauncher.class, intent).setup().get();
		// MLauncher starts the portrait content asynchronously, so the test waits until an Intent
		// has been started.
		await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent portrait = shadowOf(home).getNextStartedActivity();
		assertEquals(PortraitModeActivity.class.getName(), portrait.getComponent().getClassName());
		// The portrait activity is actually built and run, because apply and save expect it to be
		// alive.
		Robolectric.buildActivity(PortraitModeActivity.class, portrait).setup();
		// Returns only once the theme manager reports STATUS_IDLE, so callers do not meet a load
		// or apply still in progress.
		await(() -> app().getCacheManager().getStatus() == ThemeManager.STATUS_IDLE);
		return home;
	}
}
