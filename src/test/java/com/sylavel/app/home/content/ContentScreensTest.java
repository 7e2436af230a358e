/*
 * Robolectric tests that drive the launcher's content screens against background package 7001
 * installed under the download directory. Portrait and landscape content activities load the
 * package's HTML pages through the in-app HTTP server on 127.0.0.1. Each page call on the
 * VIKINI_WEBVIEW JavaScript interface is checked by the dialog it raises, the preference it stores
 * and the javascript: URL sent back to the page. Other tests unpack archives with ZipExtractor and
 * read the media back through the server, play a prefixed movie in the video activity, and list
 * media-store videos in the picker. Tests that build a content activity call chooseBackground
 * first.
 */
package com.sylavel.app.home.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.R;
import com.sylavel.app.home.ThemeTestBase;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.server.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The extra shadow from ThemeTestBase applies to every test here, so the content WebViews run
 * under it while loaded URLs and JavaScript interfaces are read from their shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeTestBase.WebViewHandler.class)
public class ContentScreensTest extends ThemeTestBase {
	/** Background 7001 (a page for both orientations) downloaded and chosen. */
	private static void chooseBackground() throws Exception {
		// The package is installed before it is chosen, so setBackgroundId names an installed item
		// whose pages lie under 7001/contents/bg/.
		install("7001");
		app().getCacheManager().setBackgroundId(7001);
	}

	/**
	 * Gives either a page URL or a javascript: call the app sent back to the page, and null until
	 * something was loaded, which the tests await.
	 */
	private static String loaded(ShakeWebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// ISO-8859-1 maps each byte to one char, so a served body and page() of the same file
			// compare equal byte for byte, whatever their real encoding.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	private static String page(String name) throws Exception {
		// Reads the file as stored on disk, decoded as fetch decodes, to compare with what the
		// server returns.
		return new String(Files.readAllBytes(new File(ShakeStorage.getDownloadDirectory() + "7001/contents/bg/" + name).toPath()), StandardCharsets.ISO_8859_1);
	}

	@Test
	public void portraitContentLoadsItsPageFromTheInAppServerBehindTheLauncher() throws Exception {
		chooseBackground();
		PortraitModeActivity portrait = Robolectric.buildActivity(PortraitModeActivity.class).setup().get();
		// Building the portrait activity starts the launcher on top of it.
		assertEquals(MLauncher.class.getName(), shadowOf(portrait).getNextStartedActivity().getComponent().getClassName());
		// The launcher, on top, has the backdrop reload its content.
		portrait.reloadContent();
		// The portrait content is looked up as the app's WebView at index 0, not through the
		// activity.
		ShakeWebView view = app().getWebView(0);
		await(() -> loaded(view) != null);
		// The URL path is the file's absolute path, so the URL is the loopback address and server
		// port followed by the download directory and 7001/contents/bg/portrait.html.
		String url = "http://127.0.0.1:" + HttpServer.port + ShakeStorage.getDownloadDirectory() + "7001/contents/bg/portrait.html";
		assertEquals(url, loaded(view));
		assertEquals(page("portrait.html"), fetch(url));
		// The page gets a parameter string of the form header=...&mute=1, and the view must be
		// attached to a parent.
		assertTrue(view.htmlParam.matches("header=.*&mute=1"));
		assertTrue(view.getParent() != null);
	}

	@Test
	public void portraitPageDialogsAreHostedByTheLauncher() throws Exception {
		// The launcher is started before the content activity, so it is the activity that hosts
		// the dialogs the page raises.
		MLauncher launcher = startLauncher().get();
		chooseBackground();
		PortraitModeActivity portrait = Robolectric.buildActivity(PortraitModeActivity.class).setup().get();
		portrait.reloadContent();
		ShakeWebView view = app().getWebView(0);
		// The object the app exposes to page scripts; the tests call it as the page would, through
		// fromPage.
		ShakeWebView.ShakeWebViewInterface page = (ShakeWebView.ShakeWebViewInterface) shadowOf(view).getJavascriptInterface("VIKINI_WEBVIEW");
		// Code 2 asks for location; the launcher shows it as dialog 1000 with the location
		// message.
		fromPage(() -> page.getContentConsent("2"));
		await(() -> shadowOf(launcher).getLastShownDialogId() != null);
		Dialog consent = shadowOf(launcher).getDialogById(1000);
		assertEquals(launcher.getString(R.string.content_popup_message_location), ((TextView) consent.findViewById(R.id.dialog_message)).getText().toString());
		// Accepting stores content_location_preference and answers the page with success through
		// sendToActionScript.
		consent.findViewById(R.id.dialog_positive).performClick();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("content_location_preference", false));
		assertEquals("javascript:sendToActionScript('ContentConsentResult', 'success')", loaded(view));

		// The error code picks the message, E002 giving content_error_message_e002 in launcher
		// dialog 1002, whose positive button only closes it.
		fromPage(() -> page.contentErrorShowDialog("E002"));
		await(() -> shadowOf(launcher).getLastShownDialogId() == 1002);
		Dialog error = shadowOf(launcher).getDialogById(1002);
		assertEquals(launcher.getString(R.string.content_error_message_e002), ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
		error.findViewById(R.id.dialog_positive).performClick();
		assertFalse(error.isShowing());
	}

	@Test
	public void portraitPageOpensOnlyInAppPagesInItsViewAndGetsThePhoneNumberOnlyWithConsent() throws Exception {
		chooseBackground();
		PortraitModeActivity portrait = Robolectric.buildActivity(PortraitModeActivity.class).setup().get();
		portrait.reloadContent();
		ShakeWebView view = app().getWebView(0);
		await(() -> loaded(view) != null);
		ShakeWebView.ShakeWebViewInterface page = (ShakeWebView.ShakeWebViewInterface) shadowOf(view).getJavascriptInterface("VIKINI_WEBVIEW");
		String next = "http://127.0.0.1:" + HttpServer.port + ShakeStorage.getDownloadDirectory() + "7001/contents/bg/landscape.html";
		// A URL on the in-app server opens in the same view; any other URL leaves the view on its
		// page and is passed to another activity as intent data.
		fromPage(() -> page.openUrlSelf(next));
		assertEquals(next, loaded(view));
		fromPage(() -> page.openUrlSelf("http://pages.example/offer.html"));
		assertEquals(next, loaded(view));
		assertEquals("http://pages.example/offer.html", shadowOf(app()).getNextStartedActivity().getDataString());

		// The number is reported only once content_user_information_preference is true; before
		// that the page gets the string null.
		shadowOf((android.telephony.TelephonyManager) app().getSystemService(android.content.Context.TELEPHONY_SERVICE)).setLine1Number("0101234");
		fromPage(() -> page.getPhoneNumber());
		assertEquals("javascript:sendToActionScript('PhoneNumber', 'null')", loaded(view));
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("content_user_information_preference", true).commit();
		fromPage(() -> page.getPhoneNumber());
		assertEquals("javascript:sendToActionScript('PhoneNumber', '0101234')", loaded(view));
	}

	@Test
	public void inAppServerAnswersAPageWhileAVideoIsStillBeingSent() throws Exception {
		chooseBackground();
		// The server starts in the background, so the test waits for its running flag before
		// connecting.
		await(() -> HttpServer.running);
		String base = "http://127.0.0.1:" + HttpServer.port + ShakeStorage.getDownloadDirectory() + "7001/contents/bg/";
		try (java.io.RandomAccessFile video = new java.io.RandomAccessFile(ShakeStorage.getDownloadDirectory() + "7001/contents/bg/long.shake2", "rw")) {
			// 64L << 20 is 67,108,864 bytes, far more than socket buffers hold, so the server's
			// write stalls while the player reads nothing.
			video.setLength(64L << 20);
		}
		// A player that asks for the video and reads it slowly, here not at all.
		try (java.net.Socket player = new java.net.Socket("127.0.0.1", HttpServer.port)) {
			// A raw HTTP/1.0 request on its own socket; reading the first byte H shows the server
			// has begun its answer before the second request is made.
			player.getOutputStream().write(("GET " + new URL(base + "long.shake2").getPath() + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			assertEquals('H', player.getInputStream().read());
			// The page must be answered while the first connection is stalled; the 5 s read
			// timeout turns a server that handles one connection at a time into a
			// SocketTimeoutException instead of a hang.
			java.net.URLConnection request = new URL(base + "portrait.html").openConnection();
			request.setReadTimeout(5000);
			try (InputStream in = request.getInputStream()) {
				assertEquals(page("portrait.html"), new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
	}

	@Test
	public void landscapeContentLoadsItsPageAndHostsConsentAndErrorDialogs() throws Exception {
		chooseBackground();
		LandscapeModeActivity landscape = Robolectric.buildActivity(LandscapeModeActivity.class).setup().get();
		// The landscape activity may create its webView after setup, so both the field and a
		// loaded URL are awaited.
		await(() -> landscape.webView != null && loaded(landscape.webView) != null);
		ShakeWebView view = landscape.webView;
		assertEquals("http://127.0.0.1:" + HttpServer.port + ShakeStorage.getDownloadDirectory() + "7001/contents/bg/landscape.html", loaded(view));
		assertTrue(view.htmlParam.endsWith("&type=landscape"));
		ShakeWebView.ShakeWebViewInterface page = (ShakeWebView.ShakeWebViewInterface) shadowOf(view).getJavascriptInterface("VIKINI_WEBVIEW");

		// The page asks for network and user information, not yet agreed to.
		fromPage(() -> page.getContentConsent("1,3"));
		// Codes 1 and 3 ask for network and user information; with neither agreed to, the page is
		// answered fail at once and the dialog follows.
		assertEquals("javascript:sendToActionScript('ContentConsentResult', 'fail')", loaded(view));
		await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog consent = ShadowDialog.getLatestDialog();
		// Both requests share one dialog, their messages joined by a blank line.
		assertEquals(landscape.getString(R.string.content_popup_message_network) + "\n\n" + landscape.getString(R.string.content_popup_message_user_information),
				((TextView) consent.findViewById(R.id.dialog_message)).getText().toString());
		consent.findViewById(R.id.dialog_positive).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// Accepting stores both preferences, answers success and shows content_popup_toast_msg as
		// a toast.
		assertTrue(prefs.getBoolean("3g_checkbox_preference", false) && prefs.getBoolean("content_user_information_preference", false));
		assertEquals("javascript:sendToActionScript('ContentConsentResult', 'success')", loaded(view));
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(landscape.getString(R.string.content_popup_toast_msg), ShadowToast.getTextOfLatestToast());

		// Location refused: the page is told so and nothing is stored.
		fromPage(() -> page.getContentConsent("2"));
		// The same dialog object is shown again for location, so the test waits on its visibility.
		await(() -> consent.isShowing());
		consent.findViewById(R.id.dialog_negative).performClick();
		assertEquals("javascript:sendToActionScript('ContentConsentResult', 'fail')", loaded(view));
		assertFalse(prefs.getBoolean("content_location_preference", false));

		fromPage(() -> page.contentErrorShowDialog("E001"));
		// The error dialog is a new object, so the test waits until the latest dialog differs from
		// the consent one.
		await(() -> ShadowDialog.getLatestDialog() != consent);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(landscape.getString(R.string.content_error_message_e001), ((TextView) error.findViewById(R.id.dialog_message)).getText().toString());
		error.findViewById(R.id.dialog_positive).performClick();
		assertFalse(error.isShowing());
	}

	@Test
	public void previewVideoPlaysTheLandscapeMovieWithoutItsDeviceIdAndEndsOnPause() throws Exception {
		chooseBackground();
		// Stored as the app stores media: six spaces and the device id before the data, so MOVIE
		// starts at byte 15 of the 20-byte file.
		File movie = new File(ShakeStorage.getDownloadDirectory() + "7001/contents/bg/mov/landscape.shake2");
		movie.getParentFile().mkdirs();
		Files.write(movie.toPath(), "      351234567MOVIE".getBytes(StandardCharsets.US_ASCII));
		// The player is handed the file from an offset; it names its source by the bytes it would read there.
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ByteBuffer bytes = ByteBuffer.allocate(64);
			try {
				new java.io.FileInputStream(fd).getChannel().read(bytes, offset);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
			// position() is the count actually read, so from offset 15 the string is MOVIE.
			return new String(bytes.array(), 0, bytes.position(), StandardCharsets.US_ASCII);
		});
		// Every source reports a 1000 ms duration and no preparation delay, so prepare and start
		// can complete.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));

		LandscapeModeActivity landscape = Robolectric.buildActivity(LandscapeModeActivity.class).setup().get();
		await(() -> landscape.webView != null);
		((ShakeWebView.ShakeWebViewInterface) shadowOf(landscape.webView).getJavascriptInterface("VIKINI_WEBVIEW")).openVideo("landscape");
		// openVideo starts the video activity with the full path of mov/landscape.shake2 in the
		// videofilename extra.
		Intent intent = shadowOf(landscape).getNextStartedActivity();
		assertEquals(movie.getPath(), intent.getStringExtra("videofilename"));

		org.robolectric.android.controller.ActivityController<ShakeVideoActivity> c = Robolectric.buildActivity(ShakeVideoActivity.class, intent).setup();
		// The video view is the first child of the activity's content frame.
		ShakeVideoView video = (ShakeVideoView) ((android.view.ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		// The window shows the view: its surface is created.
		for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
			// No real surface exists here, so the callbacks are called by hand; playback starts
			// from them.
			cb.surfaceCreated(video.getHolder());
		}
		await(() -> video.mediaPlayer != null && video.mediaPlayer.isPlaying());
		ShadowMediaPlayer player = shadowOf(video.mediaPlayer);
		// The player is given the file past its header, so its source is MOVIE, not the prefixed
		// bytes.
		assertEquals(DataSource.toDataSource("MOVIE"), player.getDataSource());
		// Pausing finishes the activity and releases the player, leaving it in END.
		c.pause();
		assertTrue(c.get().isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void mediaIsStoredBehindTheDeviceIdAndServedWithoutIt() throws Exception {
		File zip = new File(ShakeStorage.getShakeDirectory() + "m.zip");
		zip.getParentFile().mkdirs();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			for (String name : new String[] { "contents/bg/mov/portrait.mp4", "contents/bg/mov/clip.flv", "contents/bg/a.html" }) {
				out.putNextEntry(new java.util.zip.ZipEntry(name));
				out.write("DATA".getBytes(StandardCharsets.US_ASCII));
			}
		}
		// This device id is what ZipExtractor writes in front of each video entry.
		shadowOf((android.telephony.TelephonyManager) app().getSystemService("phone")).setDeviceId("351234567");
		String dir = ShakeStorage.getDownloadDirectory() + "9001/";
		new com.sylavel.app.home.ZipExtractor(app(), zip.getPath(), dir).unzip();
		// Videos are renamed, .mp4 to .shake2 and .flv to .shake, and prefixed with six spaces and
		// the device id; the page is written unchanged.
		assertArrayEquals("      351234567DATA".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(dir + "contents/bg/mov/portrait.shake2").toPath()));
		assertArrayEquals("      351234567DATA".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(dir + "contents/bg/mov/clip.shake").toPath()));
		assertEquals("DATA", new String(Files.readAllBytes(new File(dir + "contents/bg/a.html").toPath()), StandardCharsets.US_ASCII));

		await(() -> HttpServer.running);
		String base = "http://127.0.0.1:" + HttpServer.port;
		// The server strips the stored prefix, so the .shake2 file comes back as DATA, like the
		// page.
		assertEquals("DATA", fetch(base + dir + "contents/bg/mov/portrait.shake2"));
		assertEquals("DATA", fetch(base + dir + "contents/bg/a.html"));
		// Only the content folders are served.
		File outside = new File(zip.getParentFile().getParent(), "private.txt");
		Files.write(outside.toPath(), "DATA".getBytes(StandardCharsets.US_ASCII));
		try {
			fetch(base + outside.getPath());
			org.junit.Assert.fail();
		} catch (java.io.FileNotFoundException expected) {
		}
	}

	@Test
	public void aFolderNamedLikeAVideoDoesNotStopTheRestOfThePackageUnpacking() throws Exception {
		File zip = new File(ShakeStorage.getShakeDirectory() + "f.zip");
		zip.getParentFile().mkdirs();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			// The first entry's folder name ends in .flv, but only the file inside it is a video.
			for (String name : new String[] { "clips.flv/a.flv", "contents/bg/a.html" }) {
				out.putNextEntry(new java.util.zip.ZipEntry(name));
				out.write("DATA".getBytes(StandardCharsets.US_ASCII));
			}
		}
		shadowOf((android.telephony.TelephonyManager) app().getSystemService("phone")).setDeviceId("351234567");
		String dir = ShakeStorage.getDownloadDirectory() + "9002/";
		new com.sylavel.app.home.ZipExtractor(app(), zip.getPath(), dir).unzip();
		assertEquals("DATA", new String(Files.readAllBytes(new File(dir + "contents/bg/a.html").toPath()), StandardCharsets.US_ASCII));
		// The folder keeps its name; only the file's extension changes, .flv to .shake, with the
		// device id prefix added.
		assertArrayEquals("      351234567DATA".getBytes(StandardCharsets.US_ASCII), Files.readAllBytes(new File(dir + "clips.flv/a.shake").toPath()));
	}

	@Test
	public void portraitContentStoppedSoonAfterLoadingDoesNotCrash() throws Exception {
		chooseBackground();
		org.robolectric.android.controller.ActivityController<PortraitModeActivity> c = Robolectric.buildActivity(PortraitModeActivity.class).setup();
		c.get().reloadContent();
		assertTrue(c.get().webView != null);
		// Content is loaded, then paused and stopped at once; idling 2 s runs whatever the load
		// has posted meanwhile, which must not throw and must leave webView null.
		c.pause().stop();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertTrue(c.get().webView == null);
	}

	/** The phone's media store, holding the videos a test adds. */
	public static class MediaStoreProvider extends android.content.ContentProvider {
		/**
		 * In-memory database created in onCreate, so its rows last only for the test.
		 */
		private android.database.sqlite.SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = android.database.sqlite.SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, mime_type TEXT)");
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri uri, String[] columns, String where, String[] args, String order) {
			// The URI is ignored; every query runs on the one video table with the caller's
			// columns, selection and order.
			return db.query("video", columns, where, args, null, null, order);
		}

		@Override
		public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
			db.insert("video", null, values);
			// Returns the URI it was given, not a row URI.
			return uri;
		}

		@Override
		public String getType(android.net.Uri uri) {
			return null;
		}

		@Override
		public int delete(android.net.Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(android.net.Uri uri, android.content.ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void videoPickerListsStoredVideosButContentMediaAndReturnsThePickedPath() throws Exception {
		// MediaStore.Video.Media.EXTERNAL_CONTENT_URI uses the authority media, so the inserts and
		// the picker's queries reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		String[][] videos = { { "/sdcard/DCIM/clip.mp4", "video/mp4" }, { "/sdcard/DCIM/beach.3gp", "video/3gpp" },
				{ "/sdcard/old.flv", "video/x-flv" }, { ShakeStorage.getDownloadDirectory() + "7/contents/bg/mov/portrait.shake2", "video/mp4" } };
		for (String[] v : videos) {
			android.content.ContentValues row = new android.content.ContentValues();
			row.put("_data", v[0]);
			row.put("_display_name", new File(v[0]).getName());
			row.put("mime_type", v[1]);
			app().getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
		}
		com.sylavel.app.home.VideoListActivity picker = Robolectric.buildActivity(com.sylavel.app.home.VideoListActivity.class).setup().get();
		android.widget.ListAdapter list = picker.getListAdapter();
		// Only two of the four rows appear in the list, and position 1 is clip.mp4.
		await(() -> list.getCount() == 2);
		android.view.View row = list.getView(1, null, picker.getListView());
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
		// Applying a row returns RESULT_OK with its file path under uri in the data bundle, and
		// finishes the picker.
		row.findViewById(R.id.apply_btn).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("/sdcard/DCIM/clip.mp4", shadowOf(picker).getResultIntent().getBundleExtra("data").getString("uri"));
		assertTrue(picker.isFinishing());
	}
}
