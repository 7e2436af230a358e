/*
 * A home-screen icon for a user folder that accepts dragged shortcuts and apps. bind stores the
 * folder info, builds a preview of up to four badged item icons on the folder background, and sets
 * the title. A ShortcutInfo entering makes the icon shake. A drop converts the dragged object to a
 * ShortcutInfo, adds it to the folder, saves its new container and asks the launcher to refresh.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class ShakeUserFolderIcon extends RelativeLayout implements DragTarget {
	private Drawable previewDrawable;
	private final MLauncher launcher;
	private final Animation shakeAnimation;
	private ShortcutTextView title;
	private ShortcutImageView icon;
	private UserFolderInfo info;

	public ShakeUserFolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		launcher = (MLauncher) context;
		shakeAnimation = AllAppsScreen.pickRandomAnimationSet();
	}

	protected final void updatePreview() {
		// With six items count stays 4; with two it becomes 2, so at most four badges are drawn.
		int count = 4;
		MLauncher s = this.launcher;
		final UserFolderInfo info = this.info;
		final Resources resources = s.getResources();
		final IconCache iconCache = ((MLauncherApplication) s.getApplicationContext()).getIconCache();
		final ArrayList<ShortcutInfo> items = new ArrayList<ShortcutInfo>();
		items.addAll(info.items);
		int size;
		Drawable drawable;
		// An empty folder shows the plain folder drawable with no badges.
		if ((size = items.size()) <= 0) {
			drawable = resources.getDrawable(R.drawable.appfunc_folder);
		} else {
			if (size <= 4) {
				count = size;
			}
			Bitmap bitmap = ((BitmapDrawable) resources.getDrawable(R.drawable.appfunc_folder))
					.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			final int dimensionPixelSize = resources
					.getDimensionPixelSize(R.dimen.app_icon_size_in_folder);
			// Each icon is masked, scaled to app_icon_size_in_folder and passed to
			// IconUtils.drawBadge with its index i; the scaled copy is then recycled.
			for (int i = 0; i < count; ++i) {
				final Bitmap copy = Bitmap.createScaledBitmap(
						IconUtils.applyMask(items.get(i).loadIcon(iconCache)), dimensionPixelSize,
						dimensionPixelSize, true);
				bitmap = IconUtils.drawBadge(bitmap, copy, i);
				copy.recycle();
			}
			drawable = new BitmapDrawable(resources, bitmap);
		}
		this.previewDrawable = drawable;
		this.icon.setImageDrawable(this.previewDrawable);
	}

	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		ShortcutInfo shortcutInfo;
		// An ApplicationInfo is converted with toAppShortcut, and a DockItemInfo is copied field
		// by field into a new ShortcutInfo. Anything else must be a ShortcutInfo or the cast
		// throws ClassCastException.
		if (dragInfo instanceof ApplicationInfo) {
			shortcutInfo = ((ApplicationInfo) dragInfo).toAppShortcut();
		} else if (dragInfo instanceof DockItemInfo) {
			DockItemInfo dockItem = (DockItemInfo) dragInfo;
			shortcutInfo = new ShortcutInfo();
			shortcutInfo.setIcon(dockItem.icon);
			shortcutInfo.title = dockItem.title;
			shortcutInfo.intent = dockItem.intent;
			shortcutInfo.type = dockItem.type;
		} else {
			shortcutInfo = (ShortcutInfo) dragInfo;
		}

		// The item is added in memory, moveItemToContainer stores it under this folder's itemId,
		// and refreshUserFolder updates the launcher's view.
		this.info.add(shortcutInfo);
		MLauncherModel.moveItemToContainer(this.launcher, shortcutInfo, this.info.itemId, 0, 0, 0);
		this.launcher.refreshUserFolder(this.info);
	}

	@Override
	public final void onDragEnter(DragView dragObject, Object dragInfo) {
		if (dragInfo instanceof ShortcutInfo) {
			this.icon.startAnimation(this.shakeAnimation);
		}
	}

	/**
	 * info must be set first because updatePreview and setTitle read it; onFinishInflate must
	 * already have found the child views.
	 */
	public final void bind(UserFolderInfo folderInfo) {
		this.info = folderInfo;
		this.updatePreview();
		this.setTitle(this.info.title);
		this.setTag(folderInfo);
	}

	protected final void setTitle(CharSequence text) {
		this.title.setText(text);
	}

	protected final Bitmap getPreviewBitmap() {
		return ((BitmapDrawable) this.previewDrawable).getBitmap();
	}

	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
	}

	@Override
	public final void onDragExit(DragView dragObject, Object dragInfo) {
		if ((dragInfo instanceof ShortcutInfo)) {
			this.icon.clearAnimation();
		}
	}

	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		// All-apps items (AppListShortcutInfo, FolderInfo) are no ItemInfo and are refused.
		if (!(dragInfo instanceof ItemInfo)) {
			return false;
		}
		int type = ((ItemInfo) dragInfo).type;
		// Accepts only items of type 0 or 1 whose container is not this folder, so an item already
		// inside is not added again.
		return (((type == 0) || (type == 1))) && (((ItemInfo) dragInfo).container != this.info.itemId);
	}

	@Override
	protected void drawableStateChanged() {
		if (this.isPressed()) {
			this.icon.cacheBitmap();
		} else {
			this.icon.clearCache();
		}

		super.drawableStateChanged();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.icon = (ShortcutImageView) findViewById(R.id.shortcutIcon);
		this.title = (ShortcutTextView) findViewById(R.id.shortcutTitle);
	}
}
