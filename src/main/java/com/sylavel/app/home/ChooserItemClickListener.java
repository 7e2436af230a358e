/*
 * Handles a tap in the add-to-home list dialog by list position. 0 opens the shortcut picker, 1
 * the widget picker, 2 the live folder picker, 3 a content activity and 4 the wallpaper picker.
 * The dialog is dismissed after every position, including ones outside 0 to 4, which do nothing
 * else.
 */
package com.sylavel.app.home;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.os.Bundle;
import android.provider.LiveFolders;
import android.view.View;
import android.widget.AdapterView;

import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.shake.ContentActivity;

import java.util.ArrayList;

final class ChooserItemClickListener implements AdapterView.OnItemClickListener {	
	final MLauncher launcher;
	private final ListDialog dialog;

	ChooserItemClickListener(MLauncher launcher, ListDialog dialog) {
		this.launcher = launcher;
		this.dialog = dialog;
	}
	
	public final void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
		switch (which) {
			case 0:
				MLauncher.showShortcutPicker(launcher);
				break;
				
			case 1:
				// The widget id is allocated before picking and sent as EXTRA_APPWIDGET_ID so the
				// chosen provider binds to it; the answer comes back under request code 9.
				int appWidgetId = launcher.appWidgetHost.allocateAppWidgetId();
				
				Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
				pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				
				launcher.startActivityForResult(pickIntent, 9);
				break;
				
			case 2:
				// The single-element name and icon lists add an extra entry, a new group folder,
				// to the pick-activity list alongside the live folder activities.
				Bundle bundle = new Bundle();
	
				ArrayList<String> shortcutNames = new ArrayList<String>();
				shortcutNames.add( launcher.getResources().getString(R.string.group_folder) );
				bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);
				
				ArrayList<ShortcutIconResource> shortcutIcons = new ArrayList<ShortcutIconResource>();
				shortcutIcons.add(ShortcutIconResource.fromContext(launcher, R.drawable.ic_launcher_newfolder));
				bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
				
				Intent createIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
				createIntent.putExtra(Intent.EXTRA_INTENT, new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER));
				createIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_live_folder));
				createIntent.putExtras(bundle);
				
				// Request code 8 routes the chosen live folder, or the extra folder entry, back to
				// the launcher's result handling.
				launcher.startActivityForResult(createIntent, 8);
				break;
				
			case 3:
				launcher.analytics.tagEvent("enter_vikini_by_workspace_long");
				// dialogPending is cleared here because the content activity is launched directly
				// while this dialog is being dismissed.
				launcher.dialogPending = false;
				Intent intent = new Intent(launcher, ContentActivity.class);
				launcher.startShortcutIntent(intent, "ContentActivity");
				break;
				
			case 4:
				MLauncher.startWallpaperPicker(launcher);
				break;
		}
		
		dialog.dismiss();
	}
}
