/*
 * Offers a home-screen shortcut when the stored "shortcut_setting" is not "1". It stores "1"
 * before the dialog is shown, so the offer is not made again whether the user accepts, declines or
 * dismisses it. It also saves the preinstall tag if needed, and the positive button hands off to
 * ShortcutClickListener.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import jp.co.weltalin.android.ycommonwidget.preinstall.PreinstallTag;

public final class ShortcutDialogHelper {

  public static void showIfNeeded(Activity activity) {
    Context context = activity.getApplicationContext();
    PreferenceStore store = new PreferenceStore(context);
    String tag = store.getString("shortcut_setting");
    int alreadySet = 0;
    if (tag != null) {
      if ("1".equals(tag)) {
        alreadySet = 1;
      }
    }
    if (alreadySet == 0) {
      Context ctx = activity.getApplicationContext();
      PreferenceStore pref = new PreferenceStore(ctx);
      pref.putString("shortcut_setting", "1", false);
      PreinstallTag.saveTagIfNeeded(activity.getApplicationContext());
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(StringIds.L);
      builder.setPositiveButton(StringIds.O,
          new ShortcutClickListener(activity));
      builder.setNegativeButton(StringIds.N, null);
      AlertDialog dialog = builder.create();
      dialog.show();
    }
  }
}
