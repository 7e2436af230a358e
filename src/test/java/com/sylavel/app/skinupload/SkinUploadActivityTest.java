/*
 * Robolectric tests of the skin upload screen against the local test server. page() opens the
 * screen, fetches the URL the WebView would load, copies the session cookie into CookieManager,
 * and returns the JavaScript interface the page calls. Each test then drives upload or cancel as
 * the page would. Results are read from LocalServer.SHAKE.uploads for parameters, zip entries and
 * status, and from the skin folder for the marker file, the rewritten config and the empty temp
 * directory.
 */
package com.sylavel.app.skinupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;

import com.sylavel.app.home.R;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.shake.ContentDetailActivity;
import com.sylavel.app.shake.ShakeTestBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.ShakeServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SkinUploadActivityTest extends ShakeTestBase {
	/** Opens the upload page for a skin, loads it as the WebView would, and returns the page's interface. */
	private static UploadView.CustomWebViewInterface page(String mid, SkinUploadActivity[] out) throws Exception {
		return page(new Intent(app(), SkinUploadActivity.class).putExtra("mid", mid).putExtra("StateCommonUseUrl", "1"), mid, out);
	}

	private static UploadView.CustomWebViewInterface page(Intent i, String mid, SkinUploadActivity[] out) throws Exception {
		SkinUploadActivity a = Robolectric.buildActivity(SkinUploadActivity.class, i).setup().get();
		UploadView view = (UploadView) a.findViewById(R.id.upload_view);
		String url = shadowOf(view).getLastLoadedUrl();
		// The test mids ending in 1 are picture skins (ccid 49), the others video skins (30).
		assertEquals("http://store.example:8080/contentsMarket/market/uploadContents.do?ccid=" + (mid.endsWith("1") ? 49 : 30) + "&mybgmid=" + mid, url);
		// The page is fetched directly, because the WebView under Robolectric records the URL
		// without loading it; the HTML must hold the upload call for this mid.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("UPLOAD_INTERFACE.upload('" + mid + "'"));
		// Storing the response's cookie for this URL lets the later upload carry the session,
		// which the first test checks starts with SHAKESESSION=s.
		CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
		out[0] = a;
		return (UploadView.CustomWebViewInterface) shadowOf(view).getJavascriptInterface("UPLOAD_INTERFACE");
	}

	@Test
	public void thePagesUploadCallZipsUploadsOpensAndMarksTheSkin() throws Exception {
		File skin = mySkin("1700000000011", 100, null);
		SkinUploadActivity[] a = new SkinUploadActivity[1];
		// The server's uploads map lives for the whole JVM, so counts are taken relative to its
		// size before the test.
		int before = LocalServer.SHAKE.uploads.size();
		ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class,
				new Intent(app(), ContentDetailActivity.class).putExtra("status", 0).putExtra("mid", "1700000000011")).setup().get();
		View button = detail.findViewById(R.id.contentDetailShareUpload);
		button.performClick();
		// The detail screen starts the upload screen for a result, and that request is kept so the
		// reply can be fed back.
		IntentForResult start = shadowOf(detail).getNextStartedActivityForResult();
		page(start.intent, "1700000000011", a).upload("1700000000011", "My sky", "Sky", "Blue <sky>", "");
		await(() -> a[0].isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
		// A RESULT_OK reply makes the detail button switch its tag from upload to share.
		shadowOf(detail).receiveResult(start.intent, Activity.RESULT_OK, null);
		assertEquals("share", button.getTag());
		assertEquals(before + 1, LocalServer.SHAKE.uploads.size());
		// The new upload's id is the key at index before, which relies on the map keeping
		// insertion order.
		String id = List.copyOf(LocalServer.SHAKE.uploads.keySet()).get(before);
		ShakeServices.Upload up = LocalServer.SHAKE.uploads.get(id);
		assertEquals("open", up.status);
		assertTrue(up.cookie.startsWith("SHAKESESSION=s"));
		assertEquals("My sky", up.params.get("name"));
		// The description is HTML-escaped before sending, so "Blue <sky>" arrives as "Blue
		// &lt;sky&gt;".
		assertEquals("Blue &lt;sky&gt;", up.params.get("description"));
		assertEquals("49", up.params.get("ccid"));
		// The server builds the config itself.
		assertEquals(List.of("contents/bg/bg.png", "resources/preview1.png", "resources/thumbnail.png"), up.entries.stream().sorted().toList());
		// An "upload.<id>" marker file is left in the skin folder.
		assertTrue(new File(skin, "upload." + id).isFile());
		String config = Files.readString(new File(skin, "config.xml").toPath());
		// The local config.xml is replaced by the one the server returns: the author becomes
		// robolectric while left stays 20.
		assertTrue(config, config.contains("<author>robolectric</author>") && config.contains("<parameters name=\"left\">20</parameters>"));
		assertEquals(id, app().getCacheManager().findItem("1700000000011").getUploadMid());
		// Packaging leaves nothing behind in the temp directory.
		assertEquals(0, new File(ShakeStorage.getTempPath()).list().length);
	}

	@Test
	public void aVideoSkinIsSentWithItsVideoAndPage() throws Exception {
		File video = new File(ShakeStorage.getShakeDirectory() + "clip.mp4");
		// The 1000-byte video is far under the 10 MiB limit.
		Files.write(video.toPath(), new byte[1000]);
		mySkin("1700000000012", 102, video.getPath());
		SkinUploadActivity[] a = new SkinUploadActivity[1];
		page("1700000000012", a).upload("1700000000012", "Clip", "Clip", "A clip", "3");
		await(() -> a[0].isFinishing());
		// The newest upload is the last value, which again relies on insertion order.
		ShakeServices.Upload up = List.copyOf(LocalServer.SHAKE.uploads.values()).get(LocalServer.SHAKE.uploads.size() - 1);
		// Inside the package the video is renamed clip.shake under contents/bg/mov, and that path
		// is what videocontents carries.
		assertEquals("contents/bg/mov/clip.shake", up.params.get("videocontents"));
		assertEquals("102", up.params.get("bgtype"));
		assertTrue(up.entries.containsAll(List.of("contents/bg/mov/clip.shake", "contents/bg/portrait.html")));
	}

	@Test
	public void cancellingThePageOrThePackagingUploadsNothing() throws Exception {
		// A large skin, so the packaging is still running when the dialog is cancelled.
		byte[] noise = new byte[8 << 20];
		// The fixed seed makes the noise the same on every run.
		new Random(1).nextBytes(noise);
		Files.write(new File(mySkin("1700000000021", 100, null), "contents/bg/noise.bin").toPath(), noise);
		int before = LocalServer.SHAKE.uploads.size();
		SkinUploadActivity[] a = new SkinUploadActivity[1];
		UploadView.CustomWebViewInterface js = page("1700000000021", a);
		js.upload("1700000000021", "n", "t", "d", "");
		// Cancelling the progress dialog while packaging runs must abort before anything is sent.
		ShadowDialog.getLatestDialog().cancel();
		await(() -> a[0].getString(R.string.ucc_upload_fail).equals(ShadowToast.getTextOfLatestToast()));
		// 100 ms more of looper time lets work posted after the failure toast run before the temp
		// directory is checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(0, new File(ShakeStorage.getTempPath()).list().length);
		// A cancelled packaging keeps the page open; only the page's own cancel call closes the
		// screen with RESULT_CANCELED.
		assertFalse(a[0].isFinishing());
		js.cancel("1700000000021");
		assertTrue(a[0].isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a[0]).getResultCode());
		assertEquals(before, LocalServer.SHAKE.uploads.size());
	}

	@Test
	public void aVideoWithoutAnExtensionIsSentWithItsVideo() throws Exception {
		// The video has no extension, and the next test checks that it is still packed as
		// clip.shake.
		File video = new File(ShakeStorage.getShakeDirectory() + "clip");
		Files.write(video.toPath(), new byte[1000]);
		mySkin("1700000000032", 102, video.getPath());
		SkinUploadActivity[] a = new SkinUploadActivity[1];
		page("1700000000032", a).upload("1700000000032", "Clip", "Clip", "A clip", "3");
		await(() -> a[0].isFinishing());
		ShakeServices.Upload up = List.copyOf(LocalServer.SHAKE.uploads.values()).get(LocalServer.SHAKE.uploads.size() - 1);
		assertEquals("contents/bg/mov/clip.shake", up.params.get("videocontents"));
		assertTrue(up.entries.contains("contents/bg/mov/clip.shake"));
	}
}
