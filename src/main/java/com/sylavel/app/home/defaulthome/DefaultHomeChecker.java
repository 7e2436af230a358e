/*
 * Detects which installed home-screen activity the user has set as the preferred one and reacts by
 * showing one of two dialogs on the attached activity or by opening the system chooser. A single
 * shared instance holds the activity and the last detected package. setActivity must be called
 * before any other method, because every lookup and dialog goes through that activity.
 * findDefaultHomePackage matches the package manager's preferred activities against the activities
 * that answer a MAIN/HOME/DEFAULT intent. Both prompt methods store its result in defaultPackage,
 * which the dialog's positive button reads later.
 */
package com.sylavel.app.home.defaulthome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class DefaultHomeChecker {

   /**
    * Created lazily on first getInstance without synchronization, so calls are expected from one
    * thread.
    */
   private static DefaultHomeChecker instance = null;

   private Activity activity;

   /**
    * Package of the preferred home last found by a prompt method; it stays null until one of them
    * finds a preferred home.
    */
   private String defaultPackage;

   public static DefaultHomeChecker getInstance() {
      if (DefaultHomeChecker.instance == null) {
         DefaultHomeChecker.instance = new DefaultHomeChecker();
      }
      return DefaultHomeChecker.instance;
   }

   public final void setActivity(Activity homeActivity) {
      this.activity = homeActivity;
   }

   public final Activity getActivity() {
      return activity;
   }

   public final String getDefaultPackage() {
      return defaultPackage;
   }

   /**
    * Shows dialog 5000 only when a preferred home exists and belongs to another package. When none
    * is set or the launcher's own package is preferred, nothing is shown and defaultPackage keeps
    * its earlier value.
    */
   public final void promptIfNotDefault() {
      String defaultPackageName = findDefaultHomePackage();
      if (defaultPackageName != null && !defaultPackageName.equals("com.sylavel.app.home")) {
         defaultPackage = defaultPackageName;
         activity.showDialog(5000);
      }
   }

   /**
    * Unlike promptIfNotDefault, this always responds. With no preferred home it opens the platform
    * resolver for the home intent so the user can pick one. Otherwise it shows dialog 5001 or
    * 5000, depending on whether the preferred package is the launcher's own.
    */
   public final void showHomeChooser() {
      String defaultPackageName = findDefaultHomePackage();
      if (defaultPackageName == null) {
         Intent intent = new Intent("android.intent.action.MAIN");
         intent.addCategory("android.intent.category.HOME");
         intent.addCategory("android.intent.category.DEFAULT");
         // Sends the intent directly to the platform's resolver activity, which lists the matching
         // home apps.
         intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
         activity.startActivity(intent);
         return;
      } else {
         defaultPackage = defaultPackageName;
         if (defaultPackage.equals("com.sylavel.app.home")) {
            activity.showDialog(5001); // this launcher is already the default home
            return;
         }
         activity.showDialog(5000); // another launcher is the default home
      }
   }

   /**
    * Returns the package of the first preferred activity whose package also has an activity
    * answering the home intent, or null if none matches. Example: preferred [pkgA, launcherX] and
    * home handlers [launcherX, launcherY] give launcherX. Ties follow the order of the preferred
    * list.
    */
   public final String findDefaultHomePackage() {
      PackageManager packageManager = activity.getPackageManager();
      List<ComponentName> preferredActivities = new ArrayList<ComponentName>();

      // Only the component list is read afterwards. The null package name asks for preferred
      // entries of every package.
      packageManager.getPreferredActivities(new ArrayList<IntentFilter>(), preferredActivities, null);

      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      intent.addCategory("android.intent.category.DEFAULT");
      List<ResolveInfo> appInfos = packageManager.queryIntentActivities(intent, 0);

      for (ComponentName preferredActivity : preferredActivities) {
         for (ResolveInfo appInfo : appInfos) {
            // The match is by package name alone, not by component.
            if (preferredActivity.getPackageName().equals(appInfo.activityInfo.packageName)) {
               return preferredActivity.getPackageName();
            }
         }
      }

      return null;
   }
}
