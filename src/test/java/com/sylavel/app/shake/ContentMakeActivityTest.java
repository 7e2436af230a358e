/*
 * Robolectric tests of the screen that builds a "my background" for mid 5587, either from a
 * cropped picture or from a chosen video. make() opens the screen behind a running home screen and
 * reports it as the top task. pickAndSave() delivers the picker's reply between pause and resume,
 * presses save, and checks that the new skin became active with category code 2. The tests then
 * read the saved folder: config.xml, the images with their pixels, and the flash player page and
 * container. A final test checks that an empty crop never enables saving.
 */
package com.sylavel.app.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sylavel.app.home.R;
import com.sylavel.app.home.VideoListActivity;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ContentMakeActivityTest extends ShakeTestBase {
	/**
	 * Save starts disabled until a picture or video has been delivered, and the assertion pins
	 * that starting state.
	 */
	private ActivityController<ContentMakeActivity> make() throws Exception {
		home();
		ActivityController<ContentMakeActivity> c = Robolectric.buildActivity(ContentMakeActivity.class,
				new Intent(app(), ContentMakeActivity.class).putExtra("mid", "5587")).setup();
		// The shadow ActivityManager reports this screen as the top of the running tasks, as the
		// system would while the screen is shown.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), ContentMakeActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));
		assertFalse(c.get().findViewById(R.id.contentSave).isEnabled());
		return c;
	}

	/** The picker answers while the screen is paused, as on a phone; then save. */
	private static File pickAndSave(ActivityController<ContentMakeActivity> c, IntentForResult pick, Intent data) throws Exception {
		ContentMakeActivity a = c.get();
		c.pause();
		// The result arrives while the activity is paused and before it resumes, following the
		// order a device uses when the picker returns.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, data);
		c.resume();
		assertTrue(a.findViewById(R.id.contentSave).isEnabled());
		a.findViewById(R.id.contentSave).performClick();
		// Saving completes off the main thread, so await runs the looper until the activity
		// finishes.
		await(() -> a.isFinishing());
		// The skin's folder name, a.stamp, is numeric and is parsed to compare it with the active
		// skin number.
		assertEquals(Long.parseLong(a.stamp), app().getCacheManager().getSettings().getActiveSkin());
		assertEquals(2, app().getCacheManager().findItem(a.stamp).getCategoryCode());
		return new File(ShakeStorage.getSkinDirectory() + a.stamp);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachPictureCroppedToTheTemplateWindowShowsInsideTheFrameOfTheAppliedBackground() throws Exception {
		// Each pair names a source image and the ARGB hex colour expected in the middle of the
		// saved background, one fifth of the way down.
		String[][] pictures = { { "bg2", "ff50a050" }, { "bg3", "ff5050c8" } };
		for (String[] picture : pictures) {
			ActivityController<ContentMakeActivity> c = make();
			c.get().findViewById(R.id.contentChoosePic).performClick();
			IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
			// Picture picks use request code 1000, and the crop is asked for 480 pixels wide with
			// aspectY 762, the same 480x762 window the flash page uses.
			assertEquals(1000, pick.requestCode);
			assertEquals(480, pick.intent.getIntExtra("outputX", 0));
			assertEquals(762, pick.intent.getIntExtra("aspectY", 0));
			Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// The test writes the image to the file that EXTRA_OUTPUT names, as a crop would
			// before replying.
			Files.copy(LocalServer.data("shake/images/" + picture[0] + ".png").toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			File dir = pickAndSave(c, pick, new Intent());
			String config = Files.readString(new File(dir, "config.xml").toPath());
			// Picture skins are saved with category mybg, bgtype 100, and ccid 49 as the last
			// element.
			assertTrue(config, config.contains("<category>mybg</category><bgtype>100</bgtype>") && config.endsWith("<ccid>49</ccid></contents>"));
			for (String f : new String[] { "contents/bg/preview.png", "resources/preview1.png" }) {
				assertTrue(f, new File(dir, f).isFile());
			}
			// The thumbnail is scaled to a height of 138 pixels.
			assertEquals(138, BitmapFactory.decodeFile(new File(dir, "resources/thumbnail.png").getPath()).getHeight());
			// The template's frame stays at the edge; the picture fills its middle.
			Bitmap bg = BitmapFactory.decodeFile(new File(dir, "contents/bg/bg.png").getPath());
			// Pixel (4, 4) lies in the template frame, so it keeps the frame colour whatever
			// picture was used.
			assertEquals(0xffc8b48c, bg.getPixel(4, 4));
			// toHexString prints lower case without leading zeros; an opaque pixel always has 8
			// digits, for example "ff50a050".
			assertEquals(picture[1], Integer.toHexString(bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 5)));
		}
	}

	@Test
	public void aFlashVideoGetsThePlayerPageAndContainer() throws Exception {
		ActivityController<ContentMakeActivity> c = make();
		c.get().findViewById(R.id.contentChooseMov).performClick();
		IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(VideoListActivity.class.getName(), pick.intent.getComponent().getClassName());
		Bundle data = new Bundle();
		// The video list replies with a Bundle under "data", and the chosen path sits in it under
		// "uri".
		data.putString("uri", "/sdcard/clip.flv");
		File dir = pickAndSave(c, pick, new Intent().putExtra("data", data));
		String config = Files.readString(new File(dir, "config.xml").toPath());
		// A .flv video gives bgtype 101, keeps the path exactly as picked, and is followed by ccid
		// 30.
		assertTrue(config, config.contains("<bgtype>101</bgtype>") && config.contains("<videocontents>/sdcard/clip.flv</videocontents><ccid>30</ccid>"));
		// The player page passes the video, bg.png and the 480x762 window at 0,0 to the flash
		// container through FlashVars.
		assertTrue(Files.readString(new File(dir, "contents/bg/portrait.html").toPath()).contains("FlashVars='file=/sdcard/clip.flv&bg=./bg.png&x=0&y=0&width=480&height=762'"));
		assertTrue(new File(dir, "contents/bg/mov/FlvContainer.swf").isFile());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aCropThatGivesAnEmptyFileLeavesSaveDisabled() throws Exception {
		ActivityController<ContentMakeActivity> c = make();
		c.get().findViewById(R.id.contentChoosePic).performClick();
		IntentForResult pick = shadowOf(c.get()).getNextStartedActivityForResult();
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A zero-byte file sits where the crop output is expected.
		Files.write(new File(out.getPath()).toPath(), new byte[0]);
		c.pause();
		shadowOf(c.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		c.resume();
		// Because the crop output is empty, the reply is not treated as a picture, so save stays
		// disabled and the screen stays open.
		assertFalse(c.get().findViewById(R.id.contentSave).isEnabled());
		assertFalse(c.get().isFinishing());
	}
}
