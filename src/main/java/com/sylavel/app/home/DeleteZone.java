package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Trash bar shown while a home item is dragged. An item dropped on it is removed from its folder
 * or page and from the database; a widget also gives its id back to the widget host. The drag
 * source removes the view.
 */
public class DeleteZone extends ImageView implements DragTarget, DragListener {
	private MLauncher launcher;
	private DragController dragController;

	public DeleteZone(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final void setLauncher(MLauncher launcher) {
		this.launcher = launcher;
	}

	final void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	/**
	 * Hides the bar and drops the hover look.
	 */
	final void reset() {
		clearColorFilter();
		setVisibility(View.INVISIBLE);
	}

	/**
	 * Home items only: dock items belong to the dock, and all-apps items are no ItemInfo.
	 */
	private static boolean isDeletable(Object dragInfo) {
		return dragInfo instanceof ItemInfo && !(dragInfo instanceof DockItemInfo);
	}

	/**
	 * While hidden the bar takes no drops, so the views under it get them.
	 */
	@Override
	public void getHitRect(Rect outRect) {
		if (getVisibility() == View.VISIBLE) {
			super.getHitRect(outRect);
		} else {
			outRect.setEmpty();
		}
	}

	@Override
	public void onDragBegin(Object dragInfo) {
		if (isDeletable(dragInfo)) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDragEnd() {
		reset();
	}

	@Override
	public boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return getVisibility() == View.VISIBLE && isDeletable(dragInfo);
	}

	@Override
	public void onDragEnter(DragView dragView, Object dragInfo) {
		if (isDeletable(dragInfo)) {
			setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		}
	}

	@Override
	public void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragExit(DragView dragView, Object dragInfo) {
		clearColorFilter();
	}

	@Override
	public void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		final ItemInfo item = (ItemInfo) dragInfo;
		if (item.container == -100L) {
			if (item instanceof AppWidgetItem) {
				launcher.removeAppWidgetItem((AppWidgetItem) item);
				new DeleteWidgetThread(this, "deleteAppWidgetId", launcher.getAppWidgetHost(),
						((AppWidgetItem) item).appWidgetId).start();
			}
		} else {
			final FolderData folder = MLauncher.folders.get(item.container);
			if (folder instanceof UserFolderInfo) {
				((UserFolderInfo) folder).items.remove(item);
				launcher.refreshUserFolder((UserFolderInfo) folder);
			}
		}
		if (item instanceof UserFolderInfo) {
			MLauncher.removeFolderFromMap((UserFolderInfo) item);
			MLauncherModel.deleteUserFolderContentsFromDatabase(launcher, (UserFolderInfo) item);
		} else {
			MLauncherModel.deleteItemFromDatabase(launcher, item);
		}
	}
}
