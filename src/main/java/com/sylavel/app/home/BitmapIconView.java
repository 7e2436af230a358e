/*
 * A dock icon view that shows one DockItemInfo. A click launches or opens the item, a long click
 * drags it, and the view takes drops from other dock items, shortcuts and user folders. It also
 * draws an unread-count badge. bind must run first, because refreshIcon, refreshDefaultState and
 * the click handlers all read the item, the icon provider and the launcher it stores. The item
 * type picks the behaviour: 0 and 1 are single intents, 2 is a folder whose icon is built from its
 * children, 3 toggles the all-apps screen and 4 opens a dialog. refreshDefaultState registers the
 * view with the launcher's unread observer, which pushes counts through updateBadgeCount, and
 * onDraw paints the count.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.util.ArrayList;
import java.util.HashMap;

public final class BitmapIconView extends ShakeImageView implements View.OnClickListener, View.OnLongClickListener,
		DropTarget, DragTarget {

	private DockItemInfo itemInfo;
	private IconProvider iconCache;
	private MLauncher launcher;
	/**
	 * Set through setDragController, and onLongClick uses it to start drags, so it must be set
	 * before the first long press.
	 */
	DragController dragController;
	/**
	 * Unread count that onDraw paints; zero means no badge is drawn.
	 */
	private int badgeCount = 0;
	/**
	 * Badge category chosen by refreshDefaultState; while it is null, setBadgeVisible and
	 * updateBadgeCount ignore their calls.
	 */
	private String defaultType = null;
	/**
	 * Cleared when a drag starts in onLongClick and set again when the drag fails or a new item
	 * lands here.
	 */
	private boolean showBadge = true;
	private Animation bounceAnimation;

	public BitmapIconView(Context context) {
		super(context);
		setOnClickListener(this);
		setOnLongClickListener(this);
		// Padding is 6 dp scaled by density, e.g. 12 px on each side at density 2.
		int padding = (int) (6.0F * MLauncherApplication.getDensity());
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Starts from the folder background and draws children onto it. Each child is masked, scaled
	 * to the in-folder size and passed with its index, so drawBadge can place it. Each scaled copy
	 * is recycled once it is drawn. With no children, the plain background is returned.
	 */
	private Drawable createFolderIcon(ArrayList<DockItemInfo> items) {
		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.appfunc_folder);
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_size_in_folder);
		if (items.size() != 0) {
			for (int i = 0; i < items.size(); i++) {
				Bitmap child = items.get(i).getIcon();
				child = IconUtils.applyMask(child);
				child = Bitmap.createScaledBitmap(child, size, size, true);
				bitmap = IconUtils.drawBadge(bitmap, child, i);
				child.recycle();
				// Index 3 is the fourth child, so the folder icon shows at most four children.
				if (i == 3) {
					break;
				}
			}
		}
		return new BitmapDrawable(mContext.getResources(), bitmap);
	}

	/**
	 * Only a view with a badge type can toggle its badge; every other view ignores the call.
	 */
	private void setBadgeVisible(boolean value) {
		if (defaultType != null) {
			showBadge = value;
			invalidate();
		}
	}

	/**
	 * Builds the toggle icon from icon-cache entry 3: the first two state sets show the on icon
	 * and the rest show the off icon. StateListDrawable picks the first entry that matches, so the
	 * empty state set must stay last as the fallback.
	 */
	private void applyToggleIcon() {
		ContentResourceCache cache = iconCache.getItem(3);
		StateListDrawable drawable = new StateListDrawable();
		Bitmap onIcon = cache.getIcon("list_on", "m_icon_list_on");
		Bitmap offIcon = cache.getIcon("list_off", "m_icon_list_off");
		BitmapDrawable onDrawable = IconUtils.createIconDrawable(onIcon);
		BitmapDrawable offDrawable = IconUtils.createIconDrawable(offIcon);
		drawable.addState(new int[] { 16842919 }, onDrawable);
		drawable.addState(new int[] { 16842908, 16842909 }, onDrawable);
		drawable.addState(new int[] { 16842908 }, offDrawable);
		drawable.addState(new int[] {}, offDrawable);
		setImageDrawable(drawable);
	}

	protected final DockItemInfo getItemInfo() {
		return itemInfo;
	}

	/**
	 * Called on the view the drag started from. On success the item has gone elsewhere, so this
	 * slot is reset and redrawn. On failure the item stays and gets back the badge that was hidden
	 * when the drag began.
	 */
	@Override
	public final void onDragResult(View view, boolean success) {
		if (success) {
			itemInfo.reset();
			refreshIcon();
		} else {
			setBadgeVisible(true);
		}
	}
	
	/**
	 * The item is also stored as the view tag; the icon and badge state are worked out at once
	 * from the new values.
	 */
	protected final void bind(DockItemInfo itemInfo, IconProvider iconCache, MLauncher launcher) {
		this.itemInfo = itemInfo;
		this.iconCache = iconCache;
		this.launcher = launcher;
		setTag(this.itemInfo);
		refreshIcon();
		refreshDefaultState();
	}

	public final void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	@Override
	public final void onDragOver(DropTarget dropTarget, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		// Merges the dragged object into this slot's item; the icon is redrawn after every branch.
		if (dragInfo instanceof DockItemInfo) {
			DockItemInfo newItemInfo = (DockItemInfo) dragInfo;
			// A dragged item of type 0 or 1 becomes a new child when this slot is a folder and
			// otherwise replaces the slot's content. A dragged folder turns this slot into a
			// folder and takes over its children.
			switch (newItemInfo.type) {
			case 0:
			case 1:
				if (itemInfo.type == 2) {
					// The copy gets id -1 and this folder's id as its container.
					DockItemInfo child = new DockItemInfo(mContext, (long) -1, newItemInfo.intent, newItemInfo.icon,
							newItemInfo.type, (int) itemInfo.itemId, true);
					// The dragged title is kept only when the intent carries no title extra.
					if (newItemInfo.intent.getStringExtra("title") == null && newItemInfo.title != null) {
						child.setTitle(newItemInfo.title.toString());
					}
					itemInfo.children.add(child);
				} else {
					itemInfo.update(newItemInfo.intent, newItemInfo.icon, newItemInfo.type,
							newItemInfo.title.toString());
					// Only a type 1 item recomputes the badge state here.
					if (newItemInfo.type == 1) {
						refreshDefaultState();
						setBadgeVisible(true);
					}
				}
				break;
			case 2:
				itemInfo.update(null, null, newItemInfo.type, newItemInfo.title.toString());
				itemInfo.children.addAll(newItemInfo.children);
				// Each moved child is given this slot's id as its container, so it belongs to this
				// folder.
				for (DockItemInfo child : itemInfo.children) {
					child.setContainer((int) itemInfo.itemId);
				}
				break;
			}
		} else if (dragInfo instanceof ShortcutInfo) {
			ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfo;
			// The shortcut is deleted from the launcher database before it is copied into this
			// slot.
			MLauncherModel.deleteItemFromDatabase(launcher, shortcutInfo);
			Bitmap bitmap = null;
			// For type 0 the icon is looked up by intent; if the lookup gives null, the shortcut's
			// own bitmap is used below.
			if (shortcutInfo.type == 0) {
				bitmap = iconCache.getIconForIntent(shortcutInfo.intent);
			}
			// The title is written into the intent's title extra when that extra is missing.
			if (shortcutInfo.intent.getStringExtra("title") == null && shortcutInfo.title != null) {
				shortcutInfo.intent.putExtra("title", shortcutInfo.title);
			}
			// A folder slot gains a child; any other slot is overwritten and its badge state
			// recomputed.
			if (itemInfo.type == 2) {
				if (bitmap != null) {
					itemInfo.children.add(new DockItemInfo(mContext, (long) -1, shortcutInfo.intent, bitmap,
							shortcutInfo.type, (int) itemInfo.itemId, true));
				} else {
					itemInfo.children.add(new DockItemInfo(mContext, (long) -1, shortcutInfo.intent, shortcutInfo
							.getIcon(), shortcutInfo.type, (int) itemInfo.itemId, true));
				}
			} else {
				if (bitmap != null) {
					itemInfo.update(shortcutInfo.intent, bitmap, shortcutInfo.type, (String) shortcutInfo.title);
				} else {
					itemInfo.update(shortcutInfo.intent, shortcutInfo.getIcon(), shortcutInfo.type,
							(String) shortcutInfo.title);
				}
				refreshDefaultState();
				setBadgeVisible(true);
			}
		} else if (dragInfo instanceof UserFolderInfo) {
			UserFolderInfo userFolder = (UserFolderInfo) dragInfo;
			// The folder's contents are deleted from the database and the folder is removed from
			// the launcher's map. This slot then becomes type 2, holding a copy of each shortcut,
			// with titles moved into the intent extras.
			MLauncherModel.deleteUserFolderContentsFromDatabase(launcher, userFolder);
			MLauncher launcher = this.launcher;
			MLauncher.removeFolderFromMap((FolderData) userFolder);
			itemInfo.update(null, null, 2, userFolder.title.toString());
			for (int i = 0; i < userFolder.items.size(); i++) {
				ShortcutInfo shortcutInfo = userFolder.items.get(i);
				if (shortcutInfo.intent.getStringExtra("title") == null && shortcutInfo.title != null) {
					shortcutInfo.intent.putExtra("title", shortcutInfo.title);
				}
				itemInfo.children.add(new DockItemInfo(mContext, (long) -1, shortcutInfo.intent, shortcutInfo.icon,
						shortcutInfo.type, (int) itemInfo.itemId, true));
			}
		}
		refreshIcon();
	}

	@Override
	public final void onDragEnter(DragView dragView, Object dragInfo) {
	}

	/**
	 * Takes a map from badge type to count and reads only this view's type, so the map must hold
	 * that key; then redraws.
	 */
	public final void updateBadgeCount(HashMap<String, Integer> badges) {
		if (defaultType != null) {
			badgeCount = badges.get(defaultType).intValue();
			invalidate();
		}
	}

	/**
	 * A folder returns the bitmap of the composed icon now on screen, which refreshIcon and
	 * reloadIcon set as a BitmapDrawable. Every other type returns the item's stored icon.
	 */
	protected final Bitmap getIconBitmap() {
		Bitmap returnBitmap;
		if (itemInfo.type == 2) {
			BitmapDrawable drawable = (BitmapDrawable) getDrawable();
			returnBitmap = drawable.getBitmap();
		} else {
			returnBitmap = itemInfo.getIcon();
		}
		return returnBitmap;
	}

	@Override
	public final void onDragMove(DropTarget dropTarget, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
	}

	@Override
	public final void onDragExit(DragView dragView, Object dragInfo) {
	}
	
	/**
	 * Picks a drawable by item type. A missing icon is first filled with the provider's default,
	 * so types 0 and 1 have a bitmap to wrap.
	 */
	protected final void refreshIcon() {
		if (itemInfo.icon == null) {
			itemInfo.icon = iconCache.getDefaultIcon();
		}
		switch (itemInfo.type) {
		case 0:
		case 1:
			BitmapDrawable bitmap = IconUtils.createIconDrawable(itemInfo.getIcon());
			setImageDrawable(bitmap);
			break;
		case 2:
			Drawable drawable = createFolderIcon(itemInfo.children);
			setImageDrawable(drawable);
			break;
		case 3:
			applyToggleIcon();
			break;
		case 4:
			setImageResource(R.drawable.dock_add);
			break;
		}
	}

	/**
	 * Decides whether a drag may land here, and refuses an item dropped on itself. Single items
	 * and the toggle refuse with a toast. A folder accepts anything except another dock folder or
	 * a user folder. Any other type, such as 4, accepts.
	 */
	@Override
	public final boolean acceptsDrop(DropTarget dropTarget, int x, int y, int xOffset, int yOffset, DragView dragView,
			Object dragInfo) {
		boolean returnBoolean = false;
		if (!dragInfo.equals(itemInfo)) {
			switch (itemInfo.type) {
			case 0:
			case 1:
				Toast.makeText(mContext, R.string.dockbar_message_delete_icon, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				if (dragInfo instanceof DockItemInfo) {
					if (((DockItemInfo) dragInfo).type == 2) {
						Toast.makeText(mContext, R.string.dockbar_message_folder_to_foler, Toast.LENGTH_SHORT).show();
					} else {
						returnBoolean = true;
					}
				} else if (dragInfo instanceof UserFolderInfo) {
					Toast.makeText(mContext, R.string.dockbar_message_folder_to_foler, Toast.LENGTH_SHORT).show();
				} else {
					returnBoolean = true;
				}
				break;
			case 3:
				Toast.makeText(mContext, R.string.dockbar_message_fix_appicon, Toast.LENGTH_SHORT).show();
				break;
			default:
				returnBoolean = true;
				break;
			}
		}
		return returnBoolean;
	}

	protected final void reloadIcon() {
		// Dock add button (type 4)
		if (itemInfo.type == 4) {
			return;
		}
		// Re-reads icons from the provider for the current type, without changing the badge state.
		switch (itemInfo.type) {
		case 0:
			// A null lookup keeps the old icon.
			Bitmap iconForIntent = iconCache.getIconForIntent(itemInfo.intent);
			if (iconForIntent != null) {
				itemInfo.setIcon(iconForIntent);
			}
			setImageDrawable(IconUtils.createIconDrawable(itemInfo.getIcon()));
			break;
		case 1:
			// A type 1 item is refreshed only when marked default, falling back to the default
			// icon; any other type 1 item keeps its stored bitmap.
			if (itemInfo.intent.getBooleanExtra("isDefault", false)) {
				Bitmap icon = iconCache.getIconForIntent(itemInfo.intent);
				if (icon == null) {
					icon = iconCache.getDefaultIcon();
				}
				itemInfo.setIcon(icon);
				setImageDrawable(IconUtils.createIconDrawable(itemInfo.getIcon()));
			}
			break;
		case 2:
			// Each child with a provider icon is updated before the folder image is built again.
			for (DockItemInfo child : itemInfo.children) {
				Bitmap childIcon = iconCache.getIconForIntent(child.intent);
				if (childIcon != null) {
					child.setIcon(childIcon);
				}
			}
			setImageDrawable(createFolderIcon(itemInfo.children));
			break;
		case 3:
			applyToggleIcon();
			break;
		}
	}

	
	/**
	 * Dims the icon to alpha 120 of 255 while the animation runs; stopBounceAnimation restores
	 * full opacity.
	 */
	public final void startBounceAnimation() {
		setAlpha(120);
		bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.dock_icon_animation);
		startAnimation(bounceAnimation);
	}

	public final void stopBounceAnimation() {
		setAlpha(255);
		clearAnimation();
		bounceAnimation = null;
	}

	/**
	 * Works out the badge type from the item's intent and keeps the view's unread-observer
	 * registration in step with it. An intent marked default with type call or msg shows the badge
	 * and registers. Any other default type, and any unmarked intent without a component, clears
	 * the type. An intent with a component asks the observer, which returns a type or null.
	 * Nothing happens when the intent is null.
	 */
	protected final void refreshDefaultState() {
		Intent intent = itemInfo.intent;
		if (intent != null) {
			if (intent.getBooleanExtra("isDefault", false)) {
				String defaultType = intent.getStringExtra("isDefaultType");
				if (defaultType != null) {
					this.defaultType = defaultType;
					if (defaultType.equals("call") || defaultType.equals("msg")) {
						// Runs after defaultType is set, because setBadgeVisible ignores calls
						// while it is null.
						setBadgeVisible(true);
						launcher.getUnreadObserver().register(this);
					} else {
						this.defaultType = null;
					}
				} else {
					this.defaultType = null;
				}
			} else if (intent.getComponent() != null) {
				String defaultType = launcher.getUnreadObserver().registerComponent(intent.getComponent().getClassName(),
						this);
				if (defaultType == null) {
					this.defaultType = null;
				} else {
					this.defaultType = defaultType;
				}
			} else {
				this.defaultType = null;
			}
			// A set type triggers an observer refresh so that counts arrive; a null type zeroes
			// the count and unregisters the view.
			if (this.defaultType != null) {
				launcher.getUnreadObserver().refresh();
			} else {
				this.defaultType = null;
				badgeCount = 0;
				launcher.getUnreadObserver().unregister(this);
			}
			invalidate();
		}
	}

	public final void onClick(View v) {
		// The clicked view is a bound BitmapIconView, and its own item's type picks the action.
		BitmapIconView icon = (BitmapIconView) v;
		DockItemInfo itemInfo = icon.itemInfo;
		switch (itemInfo.type) {
		case 0:
		case 1:
			Intent intent = itemInfo.intent;
			int[] pos = new int[2];
			icon.getLocationOnScreen(pos);
			// The launch intent gets the icon's on-screen rectangle as its source bounds, e.g. an
			// icon at (10, 800) that is 96 by 96 gives (10, 800, 106, 896).
			intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + icon.getWidth(), pos[1] + icon.getHeight()));
			// A data URI equal to one fixed address is replaced by another before launch.
			if (intent.getData() != null) {
				if (intent.getData().equals(Uri.parse("http://www.google.co.kr"))) {
					intent.setData(Uri.parse("http://www.google.com"));
				}
			}

			launcher.startShortcutIntent(intent, "DockBar_Shortcut");
			break;
		case 2:
			launcher.openQuickFolder(icon);
			break;
		case 3:
			// Popups and pending actions are cleared before the all-apps screen is toggled.
			launcher.dismissAllPopups();
			launcher.stopPendingActions();
			if (launcher.isAllAppsOpen()) {
				launcher.hideAllApps(true);
			} else {
				launcher.showAllApps(true);
			}
			break;
		case 4:
			// Shows dialog 0 and records this slot's id in DockBarWorkspace.pendingIndex; any
			// pending workspace cell is cleared.
			launcher.showDialog(0);
			DockBarWorkspace.pendingIndex = (int) itemInfo.itemId;
			launcher.pendingCell = null;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the badge at the top-left over the icon when a non-zero count is visible. The
	 * background depends on the count: 1 to 9 gets the small one, 10 to 99 the medium one, and any
	 * other count the large one. The text is bold white at 22 px, centred across the background
	 * with its baseline at y 21. The decoded bitmap is recycled after each draw.
	 */
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (badgeCount != 0 && showBadge) {
			Bitmap numImage;
			Paint numImagePaint;
			if (badgeCount > 0 && badgeCount < 10) {
				numImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_numbg_s);
			} else if (badgeCount < 10 || badgeCount >= 100) {
				numImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_numbg_l);
			} else {
				numImage = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ico_numbg_m);
			}
			numImagePaint = new Paint(1);
			numImagePaint.setTextSize(22.0F);
			numImagePaint.setColor(-1);
			numImagePaint.setTypeface(Typeface.create((String) null, 1));
			// Half the text width, so the text starts this far left of the centre; e.g. text 24 px
			// wide on a 40 px background starts at x 8.
			float length = numImagePaint.measureText(String.valueOf(badgeCount)) / 2.0F;
			int imageCenter = numImage.getWidth() / 2;
			canvas.drawBitmap(numImage, 0.0F, 0.0F, null);
			canvas.drawText(String.valueOf(badgeCount), (float) imageCenter - length, 21.0F, numImagePaint);
			numImage.recycle();
		}
	}

	/**
	 * Types 0 to 2 hide their badge, start a drag of this item and return true to use up the
	 * press. The toggle and the add button return false and cannot be dragged.
	 */
	public final boolean onLongClick(View v) {
		BitmapIconView icon = (BitmapIconView) v;
		boolean rtn = true;
		DockItemInfo info = icon.getItemInfo();
		switch (info.type) {
		case 0:
		case 1:
		case 2:
			icon.setBadgeVisible(false);
			performHapticFeedback(0, 1);
			dragController.startDragWithCache(icon, this, info, DragController.HIDE_INVISIBLE);
			invalidate();
			break;
		case 3:
		case 4:
		default:
			rtn = false;
			break;
		}
		return rtn;
	}
}
