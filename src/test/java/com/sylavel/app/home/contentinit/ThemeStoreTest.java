/*
 * Robolectric tests of how theme packages are registered and resolved. Packages placed in the
 * download or skin directory, or bundled under default_conetnts, are registered on launcher start,
 * by an MLAUNCHER intent or by importTheme, and the tests count their rows in the
 * CONTENTS_CONFIG_XML table of shake.db. The cache manager, seen through IconProvider, answers
 * findItem by mid and getItem by type, falling back to a bundled package. Other tests pin what
 * config.xml getters return and which categories are accepted.
 */
package com.sylavel.app.home.contentinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.R;
import com.sylavel.app.home.ThemeTestBase;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest extends ThemeTestBase {
	/**
	 * Root of the packages shipped with the app; bundled mids 422, 31, 41 and 5587 are expected
	 * under it.
	 */
	private static final String BUNDLED = "/data/data/com.sylavel.app.home/default_conetnts/";

	private static IconProvider store() {
		return app().getCacheManager();
	}

	private static int rows(String mid) {
		// Opens and closes its own helper and cursor on each call, so counts can be taken between
		// store operations.
		ContentsDatabase db = new ContentsDatabase(app(), "shake.db");
		android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM CONTENTS_CONFIG_XML WHERE MID = ?", new String[] { mid });
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void launcherStartRegistersBundledDownloadedAndMySkinPackages() throws Exception {
		place("7001", ShakeStorage.getDownloadDirectory());
		// 8001 is packed as mybg with an empty upload.900001 file; the number after upload.
		// becomes the config's root path.
		pack(ShakeStorage.getSkinDirectory(), "8001", "mybg", "upload.900001");
		startLauncher();
		for (String mid : new String[] { "422", "31", "41", "5587" }) {
			assertEquals(BUNDLED + mid, store().findItem(mid).getRootPath());
			assertEquals(1, store().findItem(mid).getConfig().getMediaType());
		}
		assertEquals(ShakeStorage.getDownloadDirectory() + "7001", store().findItem("7001").getRootPath());
		assertEquals("L", store().findItem("7001").getConfig().getOrientation());
		assertEquals(ShakeStorage.getSkinDirectory() + "8001", store().findItem("8001").getRootPath());
		assertEquals("900001", store().findItem("8001").getConfig().getRootPath());
		// The downloaded package has exactly one row.
		assertEquals(1, rows("7001"));
	}

	@Test
	@Config(qualifiers = "ja")
	public void anUpgradeStartInJapaneseOffersTheSearchShortcutAndRegistersTheBundledPackages() throws Exception {
		// A stored version name of 1.6.0 makes this start an upgrade; in the ja locale the
		// launcher then shows the ycw_shortcut_offer alert.
		app().getSharedPreferences("MLauncher_Other", 0).edit().putString("MLauncher_version_name", "1.6.0").commit();
		MLauncher launcher = startLauncher().get();
		assertEquals(launcher.getString(R.string.ycw_shortcut_offer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		for (String mid : new String[] { "422", "31", "41", "5587" }) {
			assertEquals(BUNDLED + mid, store().findItem(mid).getRootPath());
		}
	}

	@Test
	public void idsSentByTheMlauncherIntentAreRegistered() throws Exception {
		ActivityController<MLauncher> c = startLauncher();
		place("7002", ShakeStorage.getDownloadDirectory());
		pack(ShakeStorage.getSkinDirectory(), "8002", "mybg");
		// Sent with its action alone, as other apps send it; the manifest resolves it to the launcher.
		Intent sent = new Intent("com.sylavel.app.home.action.MLAUNCHER").putExtra("open", "setChangeContents").putExtra("mids", "7002\t8002\tnone");
		// Resolving by action alone checks that the manifest routes the intent to MLauncher; it is
		// then delivered with that explicit component.
		ActivityInfo to = app().getPackageManager().resolveActivity(sent, 0).activityInfo;
		assertEquals(MLauncher.class.getName(), to.name);
		c.newIntent(sent.setClassName(to.packageName, to.name));
		// The mids extra is tab-separated and its last id names no package; registration runs in
		// the background, so the test waits for STATUS_IDLE and for 8002.
		await(() -> store().getStatus() == ThemeManager.STATUS_IDLE && store().findItem("8002") != null);
		assertEquals(3, store().findItem("7002").getCategoryCode());
		assertEquals(ShakeStorage.getSkinDirectory() + "8002", store().findItem("8002").getRootPath());
	}

	@Test
	public void onePackageIsImportedThenRefreshedFromItsFolder() throws Exception {
		File dir = place("7002", ShakeStorage.getDownloadDirectory());
		assertTrue(store().importTheme(dir));
		assertEquals("Green Icons", store().findItem("7002").getName());
		assertEquals(1, rows("7002"));

		// Renaming the theme in config.xml and adding upload.900002 changes only the folder;
		// updateTheme rereads it, replacing name and root path in place with still one row.
		Files.write(new File(dir, "config.xml").toPath(), new String(Files.readAllBytes(new File(dir, "config.xml").toPath()), "UTF-8")
				.replace("Green Icons", "Blue Icons").getBytes("UTF-8"));
		new File(dir, "upload.900002").createNewFile();
		store().updateTheme("7002");
		assertEquals("Blue Icons", store().findItem("7002").getName());
		assertEquals("900002", store().findItem("7002").getConfig().getRootPath());
		assertEquals(1, rows("7002"));
	}

	@Test
	public void eachTypeResolvesToTheChosenPackageOrFallsBackToTheBundledOne() throws Exception {
		startLauncher();
		install("7001");
		install("7002");
		install("7003");
		// 8201 is an iconbg package holding contents/iconbg/icon_bg1.png.
		assertTrue(store().importTheme(pack(ShakeStorage.getDownloadDirectory(), "8201", "iconbg", "contents/iconbg/icon_bg1.png")));
		// Before any choice, type 1 resolves to bundled 422 and type 7 to nothing; the setters
		// below set types 1, 3, 4 and 7.
		assertEquals("422", store().getItem(1).getMid());
		assertNull(store().getItem(7));
		store().setBackgroundId(7001);
		store().setIconId(7002);
		store().setDockbarId(7003);
		store().setIconBackgroundId(8201);
		assertEquals("7001", store().getItem(1).getMid());
		assertEquals("7002", store().getItem(3).getMid());
		assertEquals("7003", store().getItem(4).getMid());
		assertEquals("8201", store().getItem(7).getMid());

		// A package lacking the folder of its part gives the bundled one, and the choice goes back to it.
		store().setIconId(7003);
		// Each choice now names a package lacking the folder its part needs: types 3 and 4 fall
		// back to 422, type 7 to null, and the stored settings revert to 422 and -1.
		store().setDockbarId(7002);
		store().setIconBackgroundId(7001);
		assertEquals("422", store().getItem(3).getMid());
		assertEquals("422", store().getItem(4).getMid());
		assertNull(store().getItem(7));
		assertEquals(422, store().getSettings().getIcon());
		assertEquals(-1, store().getSettings().getIconBackground());
		// Without storage only the bundled theme is used.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the chosen background 7001 is passed over for 422.
		assertEquals("422", store().getItem(1).getMid());
	}

	@Test
	public void removedThemesLeaveTheStoreTheDatabaseAndTheStorage() throws Exception {
		install("7001");
		install("7002");
		// Folders are deleted in the background, so the test waits for both to vanish before
		// checking store and table.
		store().removeItems(new ArrayList<String>(Arrays.asList("7001", "7002")));
		File dir = new File(ShakeStorage.getDownloadDirectory() + "7001");
		await(() -> !dir.exists() && !new File(ShakeStorage.getDownloadDirectory() + "7002").exists());
		assertNull(store().findItem("7001"));
		assertNull(store().findItem("7002"));
		assertEquals(0, rows("7001") + rows("7002"));
	}

	@Test
	public void configTagsAreReadUnderTheirFieldNames() throws Exception {
		// Each assertion pins which value of the 7001 config.xml a getter returns; getModifiedAt
		// gives an empty string for it.
		ContentInfo c = ThemeXmlReader.parseThemeFile(place("7001", ShakeStorage.getDownloadDirectory()) + "/config.xml");
		assertEquals("7001", c.getName());
		assertEquals("bg", c.getDescription());
		assertEquals(30, c.getVersion());
		assertEquals(100, c.getPageCount());
		assertEquals("Blue Page", c.getPagePath());
		assertEquals("store", c.getVideoPath());
		assertEquals(100, c.getDuration());
		assertEquals(480, c.getSoundType());
		assertEquals(762, c.getStartPage());
		assertEquals("", c.getModifiedAt());
		// Missing numbers read as -1000.
		assertEquals(-1000, ThemeXmlReader.parseThemeFile(pack(ShakeStorage.getDownloadDirectory(), "8301", "bg") + "/config.xml").getEndPage());
	}

	@Test
	public void categoriesMapToThemeTypesAndOthersAreRefused() throws Exception {
		// Categories map to codes by position, theme 0 up to iconbg 7, with mids 830 to 837.
		String[] categories = { "theme", "bg", "mybg", "ico", "dock", "ucc", "template", "iconbg" };
		for (int type = 0; type < categories.length; type++) {
			String mid = "83" + type;
			assertTrue(store().importTheme(pack(ShakeStorage.getDownloadDirectory(), mid, categories[type])));
			assertEquals(type, store().findItem(mid).getCategoryCode());
		}
		// getTypeTwoThemes lists the mybg package 832 first, and getHomeThemes holds three of the
		// eight.
		assertEquals(Arrays.asList("832"), Arrays.asList(store().getTypeTwoThemes().get(0).getMid()));
		assertEquals(3, store().getHomeThemes().size());
		// An unknown category or a mid that is no number is not registered.
		assertFalse(store().importTheme(pack(ShakeStorage.getDownloadDirectory(), "8390", "Theme")));
		// Matching is case-sensitive, so Theme is refused; mid x1 fails as no number, and neither
		// gets a row.
		assertNull(store().findItem("8390"));
		assertFalse(store().importTheme(pack(ShakeStorage.getDownloadDirectory(), "x1", "theme")));
		assertEquals(0, rows("8390") + rows("x1"));
	}
}
