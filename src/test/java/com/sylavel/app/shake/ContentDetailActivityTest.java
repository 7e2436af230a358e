/*
 * Robolectric tests of the content detail screen, which detail() opens with a status and a mid in
 * the Intent extras. One button changes role by its tag: for an imported theme it shares a market
 * link, and for a "my background" skin it starts an upload once the skin's video passes the checks
 * for existence, size and type. The last test confirms the apply dialog and checks that the
 * background becomes the active skin and the screen finishes. Each test relies on ShakeTestBase to
 * prepare storage and the registered contents first.
 */
package com.sylavel.app.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.R;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.skinupload.SkinUploadActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentDetailActivityTest extends ShakeTestBase {
	/**
	 * setup() runs create, start and resume, so the returned activity has laid-out views that
	 * respond to clicks.
	 */
	static ContentDetailActivity detail(int status, String mid) {
		Intent i = new Intent(app(), ContentDetailActivity.class).putExtra("status", status).putExtra("mid", mid);
		return Robolectric.buildActivity(ContentDetailActivity.class, i).setup().get();
	}

	@Test
	public void shareSendsTheMarketLinkOfTheShownPackage() throws Exception {
		// The package must be imported into the cache manager before the screen opens, or the
		// screen has no title or share data to show for mid 7001.
		assertTrue(app().getCacheManager().importTheme(place("7001", ShakeStorage.getDownloadDirectory())));
		ContentDetailActivity a = detail(0, "7001");
		assertEquals("Blue Page", ((TextView) a.findViewById(R.id.contentDetailTitle)).getText().toString());
		View button = a.findViewById(R.id.contentDetailShareUpload);
		assertEquals("share", button.getTag());
		button.performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the share title, then the market URL, then the mid, so mid 7001 gives
		// title + url + "7001".
		assertEquals(a.getString(R.string.content_share_title) + a.getString(R.string.market_share_url) + "7001", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void uploadNeedsAnExistingVideoUnder10MbThatIsNoFlashFile() throws Exception {
		File video = new File(ShakeStorage.getShakeDirectory() + "clip.mp4");
		// The skin points at clip.mp4, but the file is not created yet, so the first click meets
		// the missing-content toast.
		mySkin("1700000000001", 102, video.getPath());
		ContentDetailActivity a = detail(0, "1700000000001");
		View button = a.findViewById(R.id.contentDetailShareUpload);
		assertEquals("upload", button.getTag());
		button.performClick();
		assertEquals(a.getString(R.string.toast_connot_find_contents), ShadowToast.getTextOfLatestToast());
		try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
			// A file of exactly 10 * 1024 * 1024 = 10485760 bytes is refused, while 10485759 bytes
			// passes below, so the limit is strictly under 10 MiB.
			f.setLength(10 * 1024 * 1024);
		}
		button.performClick();
		assertEquals(a.getString(R.string.toast_too_large_content), ShadowToast.getTextOfLatestToast());
		try (RandomAccessFile f = new RandomAccessFile(video, "rw")) {
			f.setLength(10 * 1024 * 1024 - 1);
		}
		// The long click comes first and must leave the following click free to start the upload
		// screen.
		button.performLongClick();
		button.performClick();
		Intent upload = shadowOf(a).getNextStartedActivity();
		assertEquals(SkinUploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("1700000000001", upload.getStringExtra("mid"));
		// This path passes "2" as StateCommonUseUrl, while SkinUploadActivityTest's page() helper
		// passes "1".
		assertEquals("2", upload.getStringExtra("StateCommonUseUrl"));

		// The upper-case ".FLV" extension still gets the flash refusal, so the extension check
		// here does not depend on case.
		File flash = new File(ShakeStorage.getShakeDirectory() + "clip.FLV");
		Files.write(flash.toPath(), new byte[10]);
		mySkin("1700000000002", 101, flash.getPath());
		a = detail(0, "1700000000002");
		a.findViewById(R.id.contentDetailShareUpload).performClick();
		assertEquals("swf, flv 서비스 중지", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void applyingABackgroundStoresItAndClosesTheContentScreens() throws Exception {
		// Applying needs the home screen and its portrait content running, which home() provides.
		home();
		assertTrue(app().getCacheManager().importTheme(place("7001", ShakeStorage.getDownloadDirectory())));
		ContentDetailActivity a = detail(0, "7001");
		a.findViewById(R.id.btn_accept_change_gui).performClick();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.isbgrestart), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_positive).performClick();
		assertTrue(a.isFinishing());
		// The active skin is kept as a number, so mid "7001" reads back as 7001.
		assertEquals(7001, app().getCacheManager().getSettings().getActiveSkin());
	}
}
