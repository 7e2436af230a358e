/*
 * On the dialog's positive button, asks the home screen for a shortcut to the search screen. It
 * builds a VIEW intent for SearchActivity and wraps it with an icon bitmap and a name from app
 * resources in an INSTALL_SHORTCUT broadcast. The work is done with the application context and
 * not the activity.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import jp.co.weltalin.android.ycommonwidget.search.SearchActivity;

final class ShortcutClickListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  ShortcutClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Context ctx = activity.getApplicationContext();
    Intent shortcut = new Intent(Intent.ACTION_VIEW);
    shortcut.setClass(ctx, SearchActivity.class);
    shortcut.addCategory(Intent.CATEGORY_DEFAULT);
    Intent intent = new Intent();
    Resources resources = ctx.getResources();
    Bitmap icon = BitmapFactory.decodeResource(resources, DrawableIds.p);
    intent.putExtra("android.intent.extra.shortcut.ICON", icon);
    intent.putExtra("android.intent.extra.shortcut.INTENT", shortcut);
    String name = ctx.getString(StringIds.M);
    intent.putExtra("android.intent.extra.shortcut.NAME", name);
    // The shortcut's icon, target intent and name travel only as these three extras on the
    // broadcast; the launcher gets nothing else.
    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    ctx.sendBroadcast(intent);
  }
}
