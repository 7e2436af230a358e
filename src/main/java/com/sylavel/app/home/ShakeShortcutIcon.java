/*
 * A home-screen shortcut cell that doubles as a drag target. When a shortcut of type 0 or 1
 * enters, it turns into a shaking folder preview showing its own icon. If the drag leaves, it
 * restores the icon and title. A drop hands both items to the Workspace to be merged into a
 * folder. onFinishInflate must find the child views, and bindItem must set info, before any drag
 * or draw. setWorkspace must run before a drop. Pressing toggles the glow cache in
 * ShortcutImageView.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ShakeShortcutIcon extends RelativeLayout implements DragTarget {
	private final Context context;
	private final Animation shakeAnimation;
	/**
	 * Set by onDragEnter once the folder preview is shown; onDragExit restores the shortcut only
	 * while it is true.
	 */
	private boolean hovered = false;
	private ShortcutInfo info;
	private Bitmap folderBitmap;
	private Workspace workspace;
	protected ShortcutImageView shortcutIcon;
	protected ShortcutTextView shortcutTitle;

	public ShakeShortcutIcon(Context context) {
		super(context);
		this.context = context;
		shakeAnimation = AllAppsScreen.pickRandomAnimationSet();
	}

	public ShakeShortcutIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		shakeAnimation = AllAppsScreen.pickRandomAnimationSet();
	}

	/**
	 * Copies the folder background into a mutable ARGB_8888 bitmap, because a Canvas can only draw
	 * into a mutable one. It then scales the icon the ImageView currently shows to
	 * app_icon_size_in_folder and paints it at offset (9, 9). Because it reads the view's image,
	 * it must run before that image is swapped.
	 */
	private synchronized Bitmap createFolderBitmap() {
		BitmapDrawable folderDrawable = (BitmapDrawable) context.getResources().getDrawable(
				R.drawable.appfunc_folder);
		folderBitmap = folderDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		int miniappsize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size_in_folder);
		Bitmap b = getIconBitmap();
		Bitmap icon = b.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap miniicon = Bitmap.createScaledBitmap(icon, miniappsize, miniappsize, true);
		Canvas canvas = new Canvas(folderBitmap);
		canvas.drawBitmap(miniicon, 9, 9, null);
		return folderBitmap;
	}

	protected final void updateIcon() {
		// A missing icon is replaced by the cache's default and written back into info, so
		// onDragExit later restores a non-null bitmap.
		if (info.icon == null) {
			MLauncherApplication app = (MLauncherApplication) context.getApplicationContext();
			info.icon = app.getCacheManager().getDefaultIcon();
		}
		shortcutIcon.setImageDrawable(IconUtils.createIconDrawable(info.icon));
		shortcutTitle.setText(info.title);
	}

	public final void setWorkspace(Workspace w) {
		workspace = w;
	}

	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		// Dropping the shortcut onto itself does nothing. acceptsDrop lets only items of type 0 or
		// 1 through.
		if (!info.equals(dragInfo)) {
			workspace.replaceWithFolder(this, info, (ItemInfo) dragInfo);
		}
	}

	@Override
	public final void onDragEnter(DragView dragObject, Object dragInfo) {
		// All-apps items (AppListShortcutInfo, FolderInfo) are no ItemInfo and make no folder here.
		if (!info.equals(dragInfo) && dragInfo instanceof ItemInfo) {
			int type = ((ItemInfo) dragInfo).type;
			if ((type == 0) || (type == 1)) {
				shortcutIcon.setImageBitmap(createFolderBitmap());
				shortcutTitle.setText(R.string.folder_name);
				shortcutIcon.startAnimation(shakeAnimation);
				hovered = true;
			}
		}
	}

	protected final void bindItem(ShortcutInfo info) {
		this.info = info;
		updateIcon();
		setTag(info);
	}

	protected final Bitmap getIconBitmap() {
		return ((BitmapDrawable) shortcutIcon.getDrawable()).getBitmap();
	}

	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
	}

	@Override
	public final void onDragExit(DragView dragObject, Object dragInfo) {
		if (hovered) {
			shortcutIcon.clearAnimation();
			// The view is pointed back at the shortcut icon before folderBitmap is recycled, so it
			// never draws a recycled bitmap; nulling the field prevents a second recycle.
			shortcutIcon.setImageBitmap(info.icon);
			shortcutTitle.setText(info.title);
			if (folderBitmap != null && !folderBitmap.isRecycled()) {
				folderBitmap.recycle();
				folderBitmap = null;
			}
		}
	}

	/**
	 * Adds a delete badge at the right edge with a 10 px margin, but only for an unlocked
	 * AppListShortcutInfo tag; each call adds another view.
	 */
	protected final void addDeleteButton() {
		Object obj = getTag();
		if (!(obj instanceof AppListShortcutInfo)) {
			return;
		}
		AppListShortcutInfo info = (AppListShortcutInfo) obj;
		if (info.locked) {
			return;
		}
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.icon_delbtn);

		LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addRule(ALIGN_PARENT_RIGHT);
		layout.rightMargin = 10;
		image.setLayoutParams(layout);

		addView(image);
	}

	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragObject, Object dragInfo) {
		// Refuses the item when it equals this shortcut, is no ItemInfo, or has a type other than
		// 0 or 1; onDragEnter repeats this test before showing the preview.
		if (!info.equals(dragInfo) && dragInfo instanceof ItemInfo) {
			int i = ((ItemInfo) dragInfo).type;
			if ((i == 0) || (i == 1)) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	protected void drawableStateChanged() {
		if (isPressed()) {
			shortcutIcon.cacheBitmap();
		} else {
			shortcutIcon.clearCache();
		}
		super.drawableStateChanged();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		shortcutIcon = (ShortcutImageView) findViewById(R.id.shortcutIcon);
		shortcutTitle = (ShortcutTextView) findViewById(R.id.shortcutTitle);
	}

}
