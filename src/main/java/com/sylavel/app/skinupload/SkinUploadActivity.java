/*
 * Hosts the web page through which a locally cached skin is described and uploaded, and reacts to
 * the packaging and upload tasks it starts. onCreate looks up the cached contents by the mid in
 * the launching intent, fills uploadParams from its config, picks server URLs from the
 * StateCommonUseUrl extra and loads the upload page into UploadView. The page calls
 * uploadContents, which starts a SkinUploadTask; its result arrives in onContentsUploaded, and the
 * package upload's result arrives in onPackageUploaded, which finishes with RESULT_OK on success.
 * The static package methods zip a file list into SkinFiles.tempDir under the contents' mid.
 * Dialogs and both tasks are dropped on every resume and stop.
 */
package com.sylavel.app.skinupload;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylavel.app.dialog.ProgressDialog2;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.contentinit.ContentInfo;
import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SkinUploadActivity extends Activity {

	private final String emptyCode = "00000";
	/**
	 * Compared in onCreate with the config's duration, as text, to choose between the two category
	 * codes below.
	 */
	private final String marketTypeCode = "100";
	private final String packageTypeCode = "101";
	private final String shakeTypeCode = "102";

	// category
	private final String codeCategoryA = "49";
	private final String codeCategoryB = "30";

	private UploadView uploadView;

	/**
	 * Each task field is null while idle; startUpload and uploadContents start a task only then,
	 * and the completion callbacks reset the field to null.
	 */
	UploadTask uploadTask;
	SkinUploadTask contentsTask;

	String requestUrl;

	private ContentResourceCache selectedContents;

	private ProgressDialog2 progressDialog;

	// Upload
	String shakeUrl;
	String marketUrl;
	String mskinUrl;

	/**
	 * onCreate fills the config-derived fields and uploadContents the user-entered ones.
	 */
	SkinContents uploadParams;

	/**
	 * Posts the refresh and toast runnables to the thread that constructed the activity.
	 */
	private final Handler handler = new Handler();
	private final Runnable refreshRunnable = new RefreshActivityRunnable(this);
	private final Runnable successToast = new UploadSuccessToast(this);
	private final Runnable failToast = new UploadFailToast(this);

	public FrameLayout statusFrame;
	public ProgressBar statusBar;

	// Zips the files together with the movie file of the contents.
	static String packageMovieContents(SkinUploadActivity activity,
			ArrayList list, ContentResourceCache contents) throws IOException {
		// Makes sure the temp directory exists before any zip is written into it.
		File dir = new File(SkinFiles.tempDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		String mid = contents.getMid().toString();
		String moviePath = contents.getConfig().getModifiedAt();
		Vector files = new Vector(list);
		// Zipping takes two stages: the file list goes into mid_imperfectly.zip, then appendEntry
		// is given that zip, the final mid.zip path, the movie and its entry name. Example: mid 42
		// and movie /sdcard/a/clip.mp4 give 42.zip and entry contents/bg/mov/clip.mp4.
		String partialZip = SkinFiles.tempDir + mid + "_imperfectly.zip";
		String zipPath = SkinFiles.tempDir + mid + ".zip";
		String entry = "contents/bg/mov/"
				+ moviePath.substring(moviePath.lastIndexOf("/") + 1);
		ZipUtils zipper = new ZipUtils();
		ZipUtils.compressFiles(files, partialZip, mid);
		zipper.appendEntry(partialZip, zipPath, moviePath, entry);
		// The entry name, not the local movie path, becomes the video parameter sent with the
		// upload.
		activity.uploadParams.videoContentsParam = entry;
		return zipPath;
	}

	/**
	 * Zips only the listed files straight into mid.zip, with no second stage and no change to
	 * uploadParams.
	 */
	static String packageContents(ArrayList list, ContentResourceCache contents)
			throws IOException {
		File dir = new File(SkinFiles.tempDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		String mid = contents.getMid().toString();
		Vector files = new Vector(list);
		String zipPath = SkinFiles.tempDir + mid + ".zip";
		ZipUtils.compressFiles(files, zipPath, mid);
		return zipPath;
	}

	// Zips the files with a generated .shake file and the portrait page.
	static String packageShakeContents(SkinUploadActivity activity,
			ArrayList list, ContentResourceCache contents) throws IOException {
		File dir = new File(SkinFiles.tempDir);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		String mid = contents.getMid().toString();
		String moviePath = contents.getConfig().getModifiedAt();
		Vector files = new Vector(list);
		ZipUtils zipper = new ZipUtils();
		String partialZip = SkinFiles.tempDir + mid + "_imperfectly.zip";
		String zipPath = SkinFiles.tempDir + mid + ".zip";
		// The movie's file name keeps everything before its last dot and gains .shake: clip.mp4
		// gives clip.shake, a.b.mp4 gives a.b.shake, and a name without a dot such as clip gives
		// clip.shake.
		String movieName = moviePath.substring(moviePath.lastIndexOf("/") + 1);
		int dot = movieName.lastIndexOf(".");
		String shakeName = (dot < 0 ? movieName : movieName.substring(0, dot))
				+ ".shake";
		String entry = "contents/bg/mov/" + shakeName;
		new SkinFiles();
		// The entry map below expects the page at tempDir/portrait.html, so it is written before
		// the zip is rebuilt.
		SkinFiles.writePortraitHtml(contents, shakeName, SkinFiles.tempDir);
		// Maps local paths to zip entry names, so the movie is stored under its .shake name and
		// the page as contents/bg/portrait.html.
		HashMap<String, String> entries = new HashMap<>();
		entries.put(moviePath, entry);
		entries.put(SkinFiles.tempDir + "portrait.html",
				"contents/bg/portrait.html");
		ZipUtils.compressFiles(files, partialZip, mid);
		zipper.rewriteZip(partialZip, zipPath, entries);
		activity.uploadParams.videoContentsParam = "contents/bg/mov/" + shakeName;
		return zipPath;
	}

	/**
	 * Dismisses the progress dialog when it is a ProgressDialog and cancels both tasks through
	 * SkinUploadUtils.
	 */
	private void releaseDialogs() {
		ProgressDialog2 dialog = progressDialog;
		if (dialog != null && dialog instanceof ProgressDialog) {
			((ProgressDialog) dialog).dismiss();
		}

		SkinUploadUtils.cancelTask(contentsTask);
		SkinUploadUtils.cancelTask(uploadTask);
	}

	public final void startUpload() {
		// Prevents a second upload from starting while one is pending.
		if (uploadTask == null) {
			uploadTask = new UploadTask(this, (byte) 0);
			uploadTask.execute(new String[] { requestUrl });
		}
	}

	public final void cancelUpload(String mid) {
		Log.i("jdoe", "canelUpload mid : " + mid);
		setResult(RESULT_CANCELED);
		finish();
	}

	public final void uploadContents(String mid, String name, String title,
			String description, String interval) {
		// The mid sent by the page must match the contents loaded in onCreate; on a mismatch only
		// a toast is shown and nothing is packaged.
		if (selectedContents == null
				|| !selectedContents.getMid().toString().equals(mid)) {
			Toast.makeText(getApplicationContext(),
					"Wrong mid[" + selectedContents.getMid() + "] : " + mid,
					Toast.LENGTH_LONG).show();
			return;
		}

		Log.i("jdoe", "uploadContents mid : " + mid);

		uploadParams.mid = mid;
		uploadParams.name = name;
		// Title and description are HTML-escaped, e.g. "A&B" becomes "A&amp;B"; name and interval
		// are stored unchanged.
		uploadParams.title = TextUtils.htmlEncode(title);
		uploadParams.description = TextUtils.htmlEncode(description);
		uploadParams.extra = interval;

		if (contentsTask == null) {
			contentsTask = new SkinUploadTask(this, (byte) 0);
			contentsTask.execute(selectedContents);
		}
	}

	public final void onContentsUploaded(boolean result) {
		contentsTask = null;

		// On failure the temp files are cleared through SkinUploadUtils.deleteFiles and the fail
		// toast is posted after 10 ms; on success refreshRunnable is posted with no delay.
		if (!result) {
			SkinUploadUtils.deleteFiles(SkinFiles.tempDir);
		}
		handler.postDelayed(result ? refreshRunnable : failToast,
				(result ? 0 : 10));
	}

	public final void onPackageUploaded(boolean result) {
		uploadTask = null;

		// The toast is posted 10 ms later; on success the activity also finishes right away with
		// RESULT_OK, while on failure it stays open.
		handler.postDelayed(result ? successToast : failToast, 10L);

		if (result) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.upload);

		CookieSyncManager.createInstance(this);

		statusFrame = (FrameLayout) findViewById(R.id.status);
		statusBar = (ProgressBar) findViewById(R.id.status_bar);

		uploadView = (UploadView) findViewById(R.id.upload_view);
		uploadView.setActivity(this);

		uploadParams = new SkinContents(this);

		// Mid
		String mid = getIntent().getExtras().getString("mid").toString();
		// Both extras are required; StateCommonUseUrl is later parsed as an int to choose the
		// servers.
		String state = getIntent().getExtras().getString("StateCommonUseUrl")
				.toString();

		MLauncherApplication app = (MLauncherApplication) getApplication();
		// A mid missing from the cache manager ends the activity with RESULT_CANCELED.
		selectedContents = app.getCacheManager().findItem(mid);

		if (selectedContents == null) {
			Toast.makeText(getApplicationContext(), "Wrong Upload Contents!",
					Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		String bgCode;

		ContentResourceCache contents = selectedContents;
		ContentInfo info = contents.getConfig();

		// When the duration, as text, equals marketTypeCode the category is codeCategoryA,
		// otherwise codeCategoryB: a duration of 100 gives 49, 7 gives 30. The same duration text
		// is sent as bgType.
		if (Integer.toString(info.getDuration()).equals(marketTypeCode)) {
			bgCode = codeCategoryA;
		} else {
			bgCode = codeCategoryB;
		}

		String mybgmid = contents.getMid().toString();

		uploadParams.ncd = getResources().getString(R.string.nation_code);
		uploadParams.bgType = Integer.toString(info.getDuration());
		uploadParams.videoContentsParam = info.getModifiedAt();
		uploadParams.videoContents = info.getModifiedAt();
		// Config numbers are stored as strings in the position and size fields: shake count in
		// left, threshold in top, sound type in width, start page in height.
		uploadParams.left = Integer.toString(info.getShakeCount());
		uploadParams.top = Integer.toString(info.getShakeThreshold());
		uploadParams.width = Integer.toString(info.getSoundType());
		uploadParams.height = Integer.toString(info.getStartPage());
		uploadParams.category = info.getDescription();
		uploadParams.ccid = bgCode;

		// States 3, 4 and 5 select alternative hosts and show a toast naming the chosen server;
		// any other integer uses the default hosts, and a non-numeric value throws
		// NumberFormatException.
		switch (Integer.parseInt(state)) {
		case 3:
			shakeUrl = "http://192.168.50.112:8080/contentsMarket/market/uploadContents.do";
			marketUrl = "http://192.168.50.112:8080/dcd/upload.do";
			mskinUrl = "http://192.168.50.112:8080/dcd/request.do";
			Toast.makeText(getApplicationContext(),
					"Shake 개발 서버에 접속 합니다.", Toast.LENGTH_SHORT).show();
			break;
		case 4:
			shakeUrl = "http://203.0.113.10:8080/contentsMarket/market/uploadContents.do";
			marketUrl = "http://203.0.113.10:8080/dcd/upload.do";
			mskinUrl = "http://203.0.113.10:8080/dcd/request.do";
			Toast.makeText(getApplicationContext(),
					"Shake 테스트 서버에 접속 합니다.", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			shakeUrl = "http://192.168.0.55:8080/contentsMarket/market/uploadContents.do";
			marketUrl = "http://delivery.example:8080/dcd/upload.do";
			mskinUrl = "http://delivery.example:8080/dcd/request.do";
			Toast.makeText(getApplicationContext(), "Shake 55 서버에 접속 합니다.",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			shakeUrl = "http://store.example:8080/contentsMarket/market/uploadContents.do";
			marketUrl = "http://delivery.example:8080/dcd/upload.do";
			mskinUrl = "http://delivery.example:8080/dcd/request.do";
			break;
		}

		// The page receives the category code and the contents' mid as query parameters, e.g. code
		// 49 and mid 7 give ?ccid=49&mybgmid=7.
		String url = shakeUrl + "?ccid=" + bgCode + "&mybgmid=" + mybgmid;
		uploadView.loadUrl(url);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Ids 0 and 1 both build a ProgressDialog2 labelled "Package..." or "Upload..." and differ
		// only in their cancel listener; the newest one is kept for releaseDialogs, and any other
		// id returns null.
		switch (id) {
		case 0:
		case 1:
			String label = id == 1 ? "Upload" : "Package";
			progressDialog = new ProgressDialog2(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessageText(label + "...");
			if (id == 0) {
				progressDialog
						.setOnCancelListener(new PrimaryCancelListener(this));
			} else {
				progressDialog
						.setOnCancelListener(new SecondaryCancelListener(this));
			}

			dialog = progressDialog;
			break;

		default:
			break;
		}

		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Long presses of the menu key are consumed here and not passed on.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && event.isLongPress()) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Returning to or leaving the screen cancels any running package or upload task and
		// dismisses its dialog.
		releaseDialogs();
		super.onResume();
	}

	@Override
	protected void onStop() {
		releaseDialogs();
		super.onStop();
	}
}
