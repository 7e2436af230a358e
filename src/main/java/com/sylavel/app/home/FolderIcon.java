/*
 * Folder tile in the all-apps grid, showing a background with up to four item icons and a title
 * below. As a drag target it splits its width into a left quarter, a center half and a right
 * quarter. After a drag stays in one zone for a moment, onDragMove either asks the owning
 * AllAppsScreen to reorder cells or marks the folder open and animates it. acceptsDrop allows a
 * drop only in the center zone, and onDragOver then moves the item into the folder. setOwner must
 * be called before any drag callback, because those callbacks cast the owner to AllAppsScreen.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class FolderIcon extends RelativeLayout implements DragTarget {

	protected MLauncher launcher;
	protected Object owner;
	protected FolderInfo info;
	protected ShortcutImageView iconView;
	protected BitmapDrawable iconDrawable;

	/**
	 * state is the wanted look; animState is the state the running animation was started for, so
	 * animateState can skip restarts.
	 */
	FolderState state = FolderState.CLOSE;

	/**
	 * Long.MAX_VALUE makes the elapsed hover time negative, so no timeout fires until a zone is
	 * entered again.
	 */
	protected long hoverStartTime = Long.MAX_VALUE;
	protected HoverZone hoverZone = HoverZone.EXTERNAL;

	HoverZone currentZone = HoverZone.EXTERNAL;
	private int leftBound;
	private final TextView titleView;
	boolean opened = false;
	private int rightBound;

	FolderState animState;

	public FolderIcon(Context context, FolderInfo info) {
		super(context);

		// The context must be an MLauncher, or this cast throws.
		launcher = (MLauncher) context;
		this.info = info;
		setTag(info);

		// Folder id 9999 keeps a fixed hidden-folder drawable; setInfo also leaves it alone.
		if (info.id == 9999L) {
			iconDrawable = (BitmapDrawable) context.getResources().getDrawable(
					R.drawable.icon_hidden_folder);
		} else {
			iconDrawable = createIcon(launcher, this.info);
		}

		// 8 dp of padding, e.g. 16 px at density 2.0.
		int padding = (int) (8.0F * MLauncherApplication.getDensity());

		this.iconView = new ShortcutImageView(this.mContext);
		this.iconView.setId(1);
		int iconViewSize = (int) (68.0F * MLauncherApplication.getDensity());
		RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
				iconViewSize, iconViewSize);
		iconViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		iconView.setLayoutParams(iconViewParams);
		iconView.setPadding(padding, padding, padding, padding);
		iconView.setImageDrawable(iconDrawable);

		this.titleView = new TextView(this.mContext);
		this.titleView.setTextColor(Color.WHITE);
		this.titleView.setTextSize(12F);
		this.titleView.setPadding(padding / 2, 0, padding / 2, 0);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits below the icon, found by the id 1 set above.
		textViewParams.addRule(RelativeLayout.BELOW, iconView.getId());
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleViewLayoutParams = textViewParams;
		int topMargin = (int) (2.0F * MLauncherApplication.getDensity());
		titleViewLayoutParams.setMargins(0, topMargin, 0, 0);
		titleView.setLayoutParams(textViewParams);
		titleView.setText(this.info.title);

		addView(this.iconView);
		addView(this.titleView);

		// In edit mode, a new tile starts its animation at once.
		if (launcher.isAllAppsEditing()) {
			animateState();
		}
	}

	/**
	 * Copies the background as a mutable ARGB_8888 bitmap so badges can be painted on it. Each of
	 * the first four items is masked, scaled to the folder icon size, drawn in slot index by
	 * drawBadge and then recycled. An empty folder gets the plain background.
	 */
	private BitmapDrawable createIcon(MLauncher launcher2, FolderInfo folderInfo) {

		Resources resources = launcher2.getResources();
		MLauncherApplication application = (MLauncherApplication) launcher2
				.getApplicationContext();
		IconCache iconCache = application.getIconCache();
		BitmapDrawable iconDrawable;
		int numItemsInPreview = folderInfo.contents.size();
		if (numItemsInPreview > 0) {
			// At most four item icons are drawn onto the folder background
			int itemCount = Math.min(numItemsInPreview, 4);
			Bitmap bitmap = ((BitmapDrawable) resources
					.getDrawable(R.drawable.appfunc_folder)).getBitmap().copy(
					Bitmap.Config.ARGB_8888, true);
			int icon_size = mContext.getResources().getDimensionPixelSize(
					R.dimen.app_icon_size_in_folder);
			for (int index = 0; index < itemCount; index++) {
				Bitmap itemBitmap = Bitmap.createScaledBitmap(
						IconUtils.applyMask(folderInfo.contents.get(index)
								.loadIcon(iconCache)), icon_size, icon_size,
						true);

				bitmap = IconUtils.drawBadge(bitmap, itemBitmap, index);
				itemBitmap.recycle();
			}
			iconDrawable = new BitmapDrawable(resources, bitmap);
		} else {
			iconDrawable = (BitmapDrawable) resources
					.getDrawable(R.drawable.appfunc_folder);
		}
		iconDrawable.setAntiAlias(true);
		return iconDrawable;
	}

	public static void onLoad() {
	}

	private void cancelAnimation() {
		if (iconView.getAnimation() != null) {
			iconView.clearAnimation();
		}
	}

	/**
	 * Does nothing if the animation already matches the state; OPEN pulses and CLOSE plays a
	 * randomly picked animation set.
	 */
	public final void animateState() {
		if (animState == state)
			return;
		cancelAnimation();
		if (state == FolderState.OPEN) {
			iconView.startAnimation(AllAppsScreen.getPulseAnimation());
		} else {
			iconView.startAnimation(AllAppsScreen.pickRandomAnimationSet());
		}
		animState = state;
	}

	@Override
	public final void onDragOver(DropTarget dropTarget, int posX, int posY,
			int dragX, int dragY, DragView dragView, Object dragInfo) {
		// The drag info must be an AppListShortcutInfo; the item at its index goes into the folder
		// at this tile's index.
		AppListShortcutInfo shortcutInfo = (AppListShortcutInfo) dragInfo;
		((AllAppsScreen) owner).dropIntoFolder(info.index, shortcutInfo.index);
	}

	@Override
	public final void onDragEnter(DragView dragView, Object dragInfo) {
		// Each entry starts hover timing afresh.
		state = FolderState.CLOSE;
		hoverZone = HoverZone.EXTERNAL;
		hoverStartTime = Long.MAX_VALUE;
	}

	/**
	 * For folder id 9999 nothing changes, neither info nor icon.
	 */
	public final void setInfo(FolderInfo folderInfo) {
		if (folderInfo.id == 9999L) {
			return;
		}
		info = folderInfo;
		iconDrawable = createIcon(launcher, folderInfo);
		iconView.setImageDrawable(iconDrawable);
	}

	public final void setOwner(Object owner) {
		this.owner = owner;
	}

	public final void setTitle(String title) {
		titleView.setText(title);
	}

	public final void resetState() {
		// Unlike clearState, this also stops the running animation.
		cancelAnimation();
		animState = null;
	}

	@Override
	public final void onDragMove(DropTarget dropTarget, int posX, int posY,
			int dragX, int dragY, DragView dragView, Object dragInfo) {

		boolean needReset = false;
		// For a 200 px wide tile the bounds are 50 and 150: x = 30 is LEFT, 100 is CENTER and 170
		// is RIGHT.
		if (posX < leftBound)
			currentZone = HoverZone.LEFT;
		else if (posX > rightBound)
			currentZone = HoverZone.RIGHT;
		else {
			currentZone = HoverZone.CENTER;
		}

		// A zone counts only after the drag has stayed in it for more than 200 ms
		if (hoverZone == currentZone) {
			// The first move into a zone only records the start time. After a zone fires,
			// hoverZone goes back to EXTERNAL, so continued hovering fires again about every 200
			// ms.
			long hoveredTime = SystemClock.uptimeMillis() - hoverStartTime;
			boolean isShortcutInfo = dragInfo instanceof AppListShortcutInfo;
			if (currentZone == HoverZone.CENTER) {
				if (hoveredTime > 200L) {
					// Only shortcuts open the folder; other items just restart the timer.
					if (isShortcutInfo)
						state = FolderState.OPEN;
					hoverZone = HoverZone.EXTERNAL;
					hoverStartTime = Long.MAX_VALUE;
					needReset = true;
				}
			} else if (hoveredTime > 200L) {
				state = FolderState.CLOSE;
				hoverZone = HoverZone.EXTERNAL;
				hoverStartTime = Long.MAX_VALUE;
				needReset = true;
			}
		} else {
			hoverZone = currentZone;
			hoverStartTime = SystemClock.uptimeMillis();
		}
		if (needReset) {
			int itemIndex = ((AppListItemInfo) dragInfo).index;
			int targetIndex = this.info.index;
			// When the item is this folder itself, nothing happens.
			if (itemIndex != targetIndex) {
				if (currentZone == HoverZone.LEFT) {
					// Left means "just before this folder". For example, item 2 over folder 5
					// moves to 4, while item 7 over folder 5 moves to 5. If the adjusted index
					// equals the item's own index, the folder only animates.
					if (itemIndex < targetIndex)
						targetIndex--;
					if (itemIndex != targetIndex) {
						AllAppsScreen allAppsScreen = (AllAppsScreen) owner;
						allAppsScreen.reorderCells(itemIndex, targetIndex);
					} else {
						animateState();
					}
				} else if (currentZone == HoverZone.RIGHT) {
					// Right means "just after this folder", so item 7 over folder 5 moves to 6.
					if (itemIndex > targetIndex)
						targetIndex++;
					if (itemIndex != targetIndex) {
						AllAppsScreen allAppsScreen = (AllAppsScreen) owner;
						allAppsScreen.reorderCells(itemIndex, targetIndex);
					} else {
						animateState();
					}
				} else if (currentZone == HoverZone.CENTER) {
					animateState();
				} else {
					// currentZone is always LEFT, CENTER or RIGHT here, so this branch is not
					// reached.
					throw new RuntimeException("Assertion!");
				}
			}
		}
	}

	@Override
	public final boolean acceptsDrop(DropTarget dropTarget, int posX, int posY,
			int dragX, int dragY, DragView dragView, Object dragInfo) {
		// Accepts only a type-0 item that is not this tile, does not already belong to this folder
		// and hovers in the center zone.
		AppListItemInfo itemInfo = (AppListItemInfo) dragInfo;
		int itemType = itemInfo.itemType;
		return itemInfo.index != info.index && itemType == 0
				&& itemInfo.container != info.id
				&& currentZone == HoverZone.CENTER;
	}

	@Override
	public final void onDragExit(DragView dragView, Object dragInfo) {
		// Leaving resets the timer, closes the folder and updates the animation to match.
		hoverZone = HoverZone.EXTERNAL;
		hoverStartTime = Long.MAX_VALUE;
		state = FolderState.CLOSE;
		animateState();
	}

	protected final void updateTitleStyle(String layoutSize) {
		int densityDPI = mContext.getResources().getDisplayMetrics().densityDpi;
		// Two lines at layout "4x4" or above 240 dpi; otherwise one line cut with an ellipsis.
		if (layoutSize.equals("4x4") || densityDPI > 240) {
			titleView.setSingleLine(false);
			titleView.setMaxLines(2);
		} else {
			titleView.setSingleLine(true);
			titleView.setMaxLines(1);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}

	protected final void clearState() {
		animState = null;
	}

	@Override
	protected final void drawableStateChanged() {
		// While pressed, the icon view keeps a cached bitmap, which is dropped on release.
		if (isPressed()) {
			iconView.cacheBitmap();
		} else {
			iconView.clearCache();
		}
		super.drawableStateChanged();
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputed on every layout, so the zones follow size changes.
		leftBound = getWidth() / 4;
		rightBound = getWidth() - leftBound;
	}
}
