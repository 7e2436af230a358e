/*
 * An open-folder view for a user folder that also accepts drops. setFolderInfo copies the folder's
 * items into a local list. A drop appends to that list and moves the item into the folder in the
 * model. invalidateLayout passes the list to Folder.setItems, and a successful drag out removes
 * currentItem.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class UserFolder extends Folder implements DragTarget {
	/**
	 * A local copy of the folder's items; this list is what invalidateLayout hands to setItems.
	 */
	private final ArrayList<ShortcutInfo> items2 = new ArrayList<ShortcutInfo>();

	public UserFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void onDragResult(View v, boolean success) {
		if (success) {
			// Only a successful drag removes the item, so a cancelled drag leaves the folder
			// unchanged.
			super.removeItem(currentItem);
		}
	}

	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		ShortcutInfo shortcutInfo;
		// Applications are converted to shortcuts; any other dragged object must be a ShortcutInfo
		// or the cast throws.
		if (dragInfo instanceof ApplicationInfo) {
			ApplicationInfo app = (ApplicationInfo) dragInfo;
			shortcutInfo = app.toAppShortcut();
		} else {
			shortcutInfo = (ShortcutInfo) dragInfo;
		}

		items2.add(shortcutInfo);

		MLauncherModel.moveItemToContainer(this.launcher.getApplicationContext(), shortcutInfo,
				this.folderInfo.itemId, 0, 0, 0);
	}

	@Override
	public final void onDragEnter(DragView dragObject, Object dragInfo) {
	}

	@Override
	final void setFolderInfo(FolderData folderInfo) {
		super.setFolderInfo(folderInfo);
		items2.clear();
		items2.addAll(((UserFolderInfo) folderInfo).items);
	}

	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
	}

	@Override
	public final void onDragExit(DragView dragObject, Object dragInfo) {
	}

	@Override
	final void invalidateLayout() {
		super.setItems(items2);
		requestFocus();
	}

	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		// dragInfo must be an ItemInfo because the cast is unchecked; items already in this folder
		// are refused.
		int type = ((ItemInfo) dragInfo).type;
		return (((type == 0) || (type == 1))) && (((ItemInfo) dragInfo).container != this.folderInfo.itemId);
	}
}
