/*
 * Hosts the in-app market. A web view shows the market pages, and the activity owns the download
 * and install tasks, the progress and confirm dialogs, the ad banner and the popup menu. When
 * launched to create a home-screen shortcut it only returns a shortcut intent and finishes.
 * Otherwise web view callbacks drive startContentLoad, then startApplyTask, then finishDownload,
 * which may show dialog 2 offering to apply the item. A new download starts only while both task
 * fields are null, and a new install only while applyTask is null.
 */
package com.sylavel.app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cauly.android.ad.al;
import com.google.ads.f;
import com.localytics.android.LocalyticsSession;
import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.dialog.ProgressDialog2;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.shake.ContentMakeActivity;

import java.io.File;

public final class MarketActivity extends Activity
{
   /**
    * Set in onCreate and by the home menu item, and never null after onCreate; navigation inside
    * the web view does not update it.
    */
   private String currentUrl;
   private LocalyticsSession analyticsSession;
   private MarketAdView caulyAdView;
   private MarketInterstitialAd googleAdView;
   private MarketView marketView;
   private FrameLayout adContainer;
   public MenuPopup menu;

   SharedPreferences prefs;
   MLauncherApplication app;
   ProgressDialog2 progressDialog;
   /**
    * Non-null while a download runs; startContentLoad refuses new work until clearLoadTask or
    * resetLoadTaskDelayed nulls it.
    */
   DownloadTask contentLoadTask;
   /**
    * Non-null while an unpack runs; clearApplyTask or finishDownload nulls it.
    */
   UnpackTask applyTask;
   public FrameLayout statusLayout;
   public ProgressBar statusBar;
   /**
    * downloadDir + downloadName are joined without a separator to form the file path, and the part
    * of downloadName before the first dot is the item id; finishDownload nulls both.
    */
   String downloadName;
   String downloadDir;
   IconProvider contentManager;
   /**
    * Built during construction on the UI thread, so delayed posts such as the reload run on that
    * thread.
    */
   final Handler handler = new Handler();

   @Override
   public final void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // A launcher asking for a shortcut gets an intent that reopens this activity with the market
      // label as an extra; no layout is built in that case.
      if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
         final Intent target = new Intent(Intent.ACTION_MAIN);
         target.setClassName(this, getClass().getName());
         target.putExtra("com.sylavel.app.home.MarketActivity",
                         getString(R.string.shortcut_market));

         final Intent shortcutIntent = new Intent();
         shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
         shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                                 getString(R.string.shortcut_market));
         shortcutIntent.putExtra(
            Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_shake_market)
            );

         setResult(RESULT_OK, shortcutIntent);
         finish();
      }
      else {
         setContentView(R.layout.market);
         prefs = PreferenceManager.getDefaultSharedPreferences(this);
         app = (MLauncherApplication) getApplication();
         app.onActivityAttached(this);
         contentManager = app.getCacheManager();

         // Creates the cookie sync singleton before the first page load below.
         CookieSyncManager.createInstance(this);

         statusLayout = (FrameLayout) findViewById(R.id.status);
         statusBar = (ProgressBar) findViewById(R.id.status_bar);

         marketView = (MarketView) findViewById(R.id.market_view);
         marketView.setActivity(this);

         adContainer = (FrameLayout) findViewById(R.id.marketAdView);

         int adType;
         final Intent intent = getIntent();

         // URL priority is the intent data, then the "url" extra, then the market_url resource
         // when the result is null or empty; a launch with no data and url set to "" loads
         // market_url.
         if (intent.getData() != null) {
            currentUrl = intent.getData().toString();
         }
         else {
            currentUrl = intent.getExtras().getString("url");
         }

         if ((currentUrl == null) || (currentUrl.equals(""))) {
            currentUrl = getString(R.string.market_url);
         }

         marketView.loadUrl(currentUrl);

         // 국내 / 국외 광고 분기
         adType = !getResources().getConfiguration().locale.toString().startsWith(
            "ko") ? 1 : 2;

         // A locale string starting with "ko" gives type 2 and the ad view set up through the
         // library calls below; any other locale, e.g. en_US, gives type 1 and the interstitial ad
         // view. The null checks keep a second ad view out of the container.
         if (adType == 1) {
            if (googleAdView == null) {
               googleAdView = new MarketInterstitialAd(
                  this, this, f.a, "ADMOB_PUBLISHER_ID");
               adContainer.addView(
                  googleAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
         } else {
            if (caulyAdView == null) {
               new al();
               al.a();
               al.a(
                  "CAULY_APP_CODE", "cpc", "all", "all", "off", "default", "yes", false);
               caulyAdView = new MarketAdView(this, this);
               adContainer.addView(
                  caulyAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
         }

         // The session is opened, tagged and uploaded once at creation; onResume and onPause then
         // reopen and close it around each visible period.
         analyticsSession = new LocalyticsSession(
            getApplicationContext(), "LOCALYTICS_APP_KEY");  // Context used to access device resources
         analyticsSession.open(); // open the session
         analyticsSession.tagEvent("oncreate_market_activity"); // register custom tag 'oncreate_market_activity'
         analyticsSession.upload();

         /** Menu Instance Setup */
         final View wrapperView = getLayoutInflater().inflate(R.layout.custom_menu_layout, null);

         // Ids 0 and 1 are the ids onMenuActionSelected switches on; layoutItems runs after all
         // items are added.
         menu = new MenuPopup(this, wrapperView);
         menu.setActivity(this);
         menu.addItem(0, R.string.market_menu_go_main_page, R.drawable.set_home);
         menu.addItem(1, R.string.market_menu_go_launcher, R.drawable.set_exit01);
         menu.layoutItems();
      }
   }

   @Override
   protected final void onDestroy()
   {
      // Teardown order: ad views detached and released, the web view destroyed, the cache
      // directory emptied, then references under the decor view released.
      super.onDestroy();

      if (adContainer != null) {
         adContainer.removeAllViews();
      }

      if (googleAdView != null) {
         googleAdView.destroyAd();
         googleAdView = null;
      }

      if (caulyAdView != null) {
         caulyAdView = null;
      }

      if (marketView != null) {
         marketView.destroy();
         marketView = null;
      }

      // Null starts the walk at the app cache directory; files below it are deleted and
      // directories are kept.
      clearCache(null);

      ReferenceUtils.releaseReferences(getWindow().getDecorView());

      System.gc();
   }

   @Override
   protected final void onStop()
   {
      super.onStop();

      // Leaving the foreground dismisses the shared progress dialog and cancels both tasks with
      // interruption allowed.
      if (progressDialog != null) {
         progressDialog.dismiss();
      }

      if (contentLoadTask != null) {
         contentLoadTask.cancel(true);
      }

      if (applyTask != null) {
         applyTask.cancel(true);
      }
   }

   /**
    * Recurses into subdirectories and deletes only files. An exception stops the loop at that
    * level and is only logged.
    */
   private void clearCache(File dir) {
      if (dir == null) {
         dir = getCacheDir();
      }

      if (dir != null) {
         File[] files = dir.listFiles();
         int len = files.length;

         try {
            for (int i = 0; i < len; i++) {
               if (files[i].isDirectory()) {
                  clearCache(files[i]);
               }
               else {
                  files[i].delete();
               }
            }
         }
         catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   protected final void onResume()
   {
      super.onResume(); // must call super

      // Reopens the analytics session closed in onPause.
      analyticsSession.open();
   }

   @Override
   protected final void onPause() {
      // Dismisses an open menu, then closes and uploads the analytics session before the
      // superclass call.
      dismissMenu();

      analyticsSession.close();
      analyticsSession.upload();
      super.onPause();
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      Log.v("MarketActivity", "onKeyDown");

      // The superclass handles the key first; for the menu key its result is replaced by true so
      // the key counts as handled, and the popup toggles at the bottom of its own content view.
      boolean result = super.onKeyDown(keyCode, event);

      /* menu popup */
      if (keyCode == KeyEvent.KEYCODE_MENU) {
         if (menu.isShowing()) {
            menu.dismiss();
         }
         else {
            menu.showAtLocation(menu.getContentView(), android.view.Gravity.BOTTOM, 0, 0);
         }

         result = true;
      }

      return result;
   }

   @Override
   public final void onConfigurationChanged(Configuration newConfig)
   {
      // Open web dialogs and the menu are dismissed before the superclass applies the new
      // configuration.
      marketView.chromeClient.dismissDialogs();

      dismissMenu();
      super.onConfigurationChanged(newConfig);
   }

   /**
    * Returns true only when a showing menu was dismissed; dispatchTouchEvent uses that to swallow
    * the touch.
    */
   private boolean dismissMenu() {
      boolean result = false;

      if ((menu != null) && (menu.isShowing())) {
         menu.dismiss();
         result = true;
      }

      return result;
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      int action = event.getAction();

      // Only the down event is checked, so the moves and up that follow the swallowed down still
      // reach super.
      switch (action) {
         case MotionEvent.ACTION_DOWN:
            if (dismissMenu()) {
               // a touch that closes the menu is not dispatched further
               return false;
            }

            break;
      }

      return super.dispatchTouchEvent(event);
   }

   @Override
   protected final void onPrepareDialog(int id, Dialog dialog, Bundle args) {

      // The platform reuses a managed dialog across showDialog calls, so each showing of dialog 2
      // refreshes its message and positive button from the new bundle (mid, title, type) built in
      // finishDownload.
      switch (id) {
         case 2:
            String mid = args.getString("mid");
            String title = args.getString("title");
            int categoryCode = args.getInt("type");

            ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
            showDownloadSuccessDialog(confirmDialog, categoryCode, title);

            confirmDialog.setPositiveButton(
               R.string.dialog_positive,
               new ItemClickListener(this, categoryCode, mid));

            break;
      }

      super.onPrepareDialog(id, dialog, args);
   }

   @Override
   public final Dialog onCreateDialog(int id, Bundle args) {
      // Id 0 is a progress dialog canceled through TaskCancelListener, id 1 shows "Installing..."
      // and is canceled through SecondTaskCancelListener, and id 2 is the download-success confirm
      // dialog. Both progress ids share progressDialog, which onStop dismisses; any other id
      // yields null.
      switch (id) {
         case 0:
            progressDialog =
               new ProgressDialog2(this, 1);
            // Only back can cancel it, and that reaches the cancel listener set next.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new TaskCancelListener(this));

            return progressDialog;

         case 1:
            progressDialog =
               new ProgressDialog2(this, 0);
            progressDialog.setMessageText("Installing...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new SecondTaskCancelListener(this));

            return progressDialog;

         case 2:
            String mid = args.getString("mid");
            String title = args.getString("title");
            int categoryCode = args.getInt("type");

            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitleText(R.string.content_download_success_dialog_title);

            showDownloadSuccessDialog(confirmDialog, categoryCode, title);

            // Creation also wires the check box and the negative button; on later showings only
            // the positive button is rebuilt, in onPrepareDialog.
            confirmDialog.setCheckListener(
               new DirectApplyCheckListener(this));
            confirmDialog.setPositiveButton(
               R.string.dialog_positive,
               new DialogActionListener(this, confirmDialog, categoryCode, mid));
            confirmDialog.setNegativeButton(
               R.string.dialog_negative,
               new DialogDismissListener(this, confirmDialog));

            return confirmDialog;
      }

      return null;
   }

   /**
    * Category 6 uses the template message and every other code uses the content message, each
    * formatted with the item title.
    */
   private void showDownloadSuccessDialog(ConfirmDialog confirmDialog, int categoryCode, String title) {
      if (categoryCode == 6) {
         confirmDialog.setMessageText(getString(R.string.template_download_success_dialog_message, title));
      }
      else {
         confirmDialog.setMessageText(getString(R.string.content_download_success_dialog_message, title));
      }
   }

   /**
    * Category 6 opens the content maker for mid. Otherwise mid, parsed as a long, is stored as the
    * current id for that content kind, the application is told which category changed, and the
    * activity finishes in both branches. For example, code 2 with mid "1234" calls
    * setSkinId(1234), then onChangeRequested(2). An unlisted code stores nothing but still
    * notifies. A mid that is not a decimal number makes parseLong throw.
    */
   static void applyDownloadedContent(MarketActivity activity, int categoryCode, String mid)
   {
      if (categoryCode == 6) {
         // templates are opened in the content maker
         Intent intent = new Intent(activity, ContentMakeActivity.class);
         intent.putExtra("mid", mid);
         activity.startActivity(intent);
         activity.finish();
      }
      else {
         switch (categoryCode) {
            case 0:
               activity.contentManager.setThemeId(Long.parseLong(mid));
               break;

            case 1:
               activity.contentManager.setBackgroundId(Long.parseLong(mid));
               break;

            case 2:
               activity.contentManager.setSkinId(Long.parseLong(mid));
               break;

            case 3:
               activity.contentManager.setIconId(Long.parseLong(mid));
               break;

            case 4:
               activity.contentManager.setDockbarId(Long.parseLong(mid));
               break;

            case 5:
               activity.contentManager.setUccThemeId(Long.parseLong(mid));
               break;

            case 7:
               activity.contentManager.setIconBackgroundId(Long.parseLong(mid));
               break;
         }

         activity.app.onChangeRequested(categoryCode);
         activity.finish();
      }
   }

   /**
    * Ignored while either a download or an unpack is running; the url is the task's only argument.
    */
   public final void startContentLoad(final String url) {
      if ((contentLoadTask == null) && (applyTask == null)) {
         contentLoadTask = new DownloadTask(this);

         contentLoadTask.execute(new String[] { url });
      }
   }

   public final void clearLoadTask() {
      contentLoadTask = null;
   }

   /**
    * Frees the download slot and schedules reloadRunnable half a second later on the UI handler.
    */
   public final void resetLoadTaskDelayed()
   {
      contentLoadTask = null;

      handler.postDelayed(reloadRunnable, 500L);
   }

   public final void startApplyTask()
   {
      if (applyTask == null) {
         // Both download fields must already be set by the download before this call.
         final String pathname = downloadDir + downloadName;

         applyTask = new UnpackTask(this);

         applyTask.execute(new String[] { pathname });
      }
   }

   public final void clearApplyTask()
   {
      applyTask = null;
   }

   /**
    * Runs after unpacking. It frees the unpack slot, deletes the downloaded file, then either
    * shows a success toast when the content_direct_apply preference is on or, when asked, shows
    * dialog 2 for the item. The download fields are cleared last.
    */
   public final void finishDownload(boolean deleteAfterDownload) {
      applyTask = null;

      final File tmpFile = new File(downloadDir + downloadName);
      tmpFile.delete();

      if (prefs.getBoolean("content_direct_apply", false)) {
         Toast.makeText(MarketActivity.this, R.string.market_toast_download_success, Toast.LENGTH_LONG).show();
      }
      else {
         if (deleteAfterDownload && (downloadName != null)) {
            try {
               final Bundle bundle = new Bundle();
               // For "1234.zip" the split gives ["1234", "zip"], so the item id is "1234".
               final String[] temp = downloadName.split("\\.");

               ContentResourceCache item = contentManager.findItem(temp[0]);
               int categoryCode = item.getCategoryCode();

               bundle.putString("mid", temp[0]);
               bundle.putString("title", item.getName());
               bundle.putInt("type", categoryCode);

               // The bundle keys are those read back in onCreateDialog and onPrepareDialog.
               MarketActivity.this.showDialog(2, bundle);
            }
            catch (ArrayIndexOutOfBoundsException e) {
               Toast.makeText(MarketActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
            catch (NullPointerException e) {
               Toast.makeText(MarketActivity.this, "Error", Toast.LENGTH_SHORT).show();
            }
         }
      }

      downloadDir = null;
      downloadName = null;
   }

   /**
    * Built once per activity; reloadRunnable is the instance resetLoadTaskDelayed posts.
    */
   private final Runnable reloadRunnable = new ReloadRunnable(this);
   private final Runnable hideStatusRunnable = new DownloadSuccessToast(this);

   final Runnable updateRunnable = new DownloadFailToast(this);

   /**
    * Item 0 resets currentUrl to market_url and reloads it, which always happens after onCreate
    * because currentUrl is non-null by then. Item 1 finishes the activity through the web view.
    * The menu is dismissed either way, and false is always returned.
    */
   public final boolean onMenuActionSelected(MarketMenuItem item) {
      boolean result = false;

      switch (item.getItemId()) {
         case 0:
            if (currentUrl != null) {
               currentUrl = getString(R.string.market_url);
            }

            marketView.loadUrl(currentUrl);

            break;

         case 1:
            marketView.finishActivity();
            break;
      }

      menu.dismiss();

      return result;
   }
}
