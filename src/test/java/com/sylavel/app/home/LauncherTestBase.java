package com.sylavel.app.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.sylavel.app.home.content.ContentPageLoader;
import com.sylavel.app.home.util.HelpPopup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Shared set-up of every test that starts the launcher: a new process on a phone, with the local server running. */
@Config(shadows = LauncherTestBase.Dialogs.class)
public abstract class LauncherTestBase {
	/** A page's script calling the bridge: the call comes on the web view's bridge thread. */
	protected static void fromPage(Runnable call) throws Exception {
		Throwable[] failure = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		}, "JavaBridge");
		bridge.start();
		bridge.join();
		if (failure[0] != null) throw new AssertionError(failure[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android's showDialog(id, args) calls onCreateDialog(id, args) and onPrepareDialog(id, dialog, args); Robolectric's only the one-argument forms. */
	@Implements(Activity.class)
	public static class Dialogs extends ShadowActivity {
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

	/** The sandbox keeps statics from test to test; a start is a new process, which has none of them. */
	@Before
	public void freshPhone() throws Exception {
		LocalServer.start();
		ReflectionHelpers.setStaticField(DefaultIntents.class, "sIntents", null);
		ReflectionHelpers.setStaticField(DefaultIntents.class, "sClonedIntents", null);
		ReflectionHelpers.setStaticField(MLauncher.class, "screenCount", 4);
		ReflectionHelpers.setStaticField(MLauncher.class, "screenMap", null);
		MLauncher.allAppsLoaded = false;
		MLauncher.cellWideCount = 4;
		MLauncher.cellLongCount = 4;
		MLauncher.folders.clear();
		MLauncher.localeConfig = null;
		HelpPopup.singleton = null;
		// Application.onCreate (run before this) made its page loader from the previous test's singleton.
		ReflectionHelpers.setStaticField(ContentPageLoader.class, "sharedInstance", null);
		app().themeManager = ContentPageLoader.getInstance(app());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		systemApp("com.android.dialer", new Intent(Intent.ACTION_DIAL).setType("vnd.android.cursor.item/phone"));
		systemApp("com.android.mms", new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms"));
		systemApp("com.android.contacts", new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/contact"));
		systemApp("com.android.browser", new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
	}

	public static MLauncherApplication app() {
		return (MLauncherApplication) RuntimeEnvironment.getApplication();
	}

	/** Copies a package of the market data into a folder (as a download leaves it). */
	public static File place(String mid, String root) throws Exception {
		Path from = LocalServer.data("market/packages/" + mid).toPath(), to = new File(root + mid).toPath();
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

	/** A system app of the phone answering the intent. */
	static void systemApp(String pkg, Intent intent) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		ri.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, ri);
	}
}
