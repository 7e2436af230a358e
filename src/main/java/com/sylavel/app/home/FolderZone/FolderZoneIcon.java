/*
 * A TextView icon for one FolderInfo in the folder zone, built by createIcon from an inflated
 * layout, which also acts as a DragTarget. createIcon draws up to four of the folder's app icons
 * as badges onto a copy of the folder bitmap. An item with id 9999L, or a folder with no contents,
 * gets a fixed drawable instead. During a drag, onDragMove sorts the pointer into left, center or
 * right bands. Once the pointer has stayed in one band for more than 200 ms, it starts or cancels
 * a grow animation, and onDragExit undoes it. onDragOver forwards to the owning FolderZone.
 */
package com.sylavel.app.home.FolderZone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.sylavel.app.home.DragTarget;
import com.sylavel.app.home.DragView;
import com.sylavel.app.home.DropTarget;
import com.sylavel.app.home.FolderInfo;
import com.sylavel.app.home.FolderState;
import com.sylavel.app.home.HoverZone;
import com.sylavel.app.home.IconCache;
import com.sylavel.app.home.IconUtils;
import com.sylavel.app.home.AppListItemInfo;
import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.AppListShortcutInfo;

import java.util.ArrayList;

/*
 * A simple icon
 */
public final class FolderZoneIcon extends TextView implements DragTarget
{
	/**
	 * Overwritten by every constructor and read by createIcon after inflation, for the preview
	 * icon size.
	 */
	private static Context appContext;
	protected Drawable icon;
	protected FolderInfo item;
	protected MLauncher launcher;
	protected Object owner;
	FolderState state = FolderState.CLOSE;
	/**
	 * Long.MAX_VALUE means no zone is being timed. Subtracting it from the current uptime gives a
	 * negative hold, which never passes the 200 ms check.
	 */
	protected long touchStartTime = Long.MAX_VALUE;
	protected HoverZone touchZone = HoverZone.EXTERNAL;
	protected Animation growAnimation;
	protected boolean growing = false;

	public FolderZoneIcon(final Context context)
	{
		this(context, null);
	}

	public FolderZoneIcon(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		growAnimation = AnimationUtils.loadAnimation(context, R.anim.folderzone_grow_up);
		appContext = context;
	}

	public static FolderZoneIcon createIcon(final MLauncher activity, final FolderInfo item)
	{
		final LayoutInflater layoutInflater = LayoutInflater.from(activity);
		final FolderZoneIcon icon = (FolderZoneIcon) layoutInflater.inflate(
				R.layout.folder_zone_icon, null, false);

        // The 9999L item gets a fixed drawable and no preview of its contents.
        if (item.id == 9999L) {
            icon.icon = activity.getResources().getDrawable(R.drawable.icon_hidden_folder);
        } else {
            final Resources res = activity.getResources();
            final IconCache iconCache =
                    ((MLauncherApplication) activity.getApplicationContext()).getIconCache();
            final ArrayList<AppListShortcutInfo> iconList = new ArrayList<AppListShortcutInfo>();
            //noinspection unchecked
            iconList.addAll((ArrayList) item.contents);
            Drawable button;
            // Creates the folder preview
            final int ITEMS_IN_FOLDER_PREVIEW = 4;
            final int numItems = iconList.size();
            if (numItems > 0) {
                // Caps the preview at four badges: 7 items draw 4, and 2 items draw 2.
                final int numItemsInPrev = numItems > ITEMS_IN_FOLDER_PREVIEW ? ITEMS_IN_FOLDER_PREVIEW
                        : numItems;
                Bitmap bitmap = ((BitmapDrawable) res.getDrawable(R.drawable.appfunc_folder))
                        .getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                Bitmap tempIcon;
                final int dim = appContext.getResources().getDimensionPixelSize(
                        R.dimen.app_icon_size_in_folder);
                for (int i = 0; i < numItemsInPrev; i++) {
                    tempIcon = Bitmap.createScaledBitmap(
                            IconUtils.applyMask(iconList.get(i).loadIcon(iconCache)),
                            dim, dim, true);
                    // The badge index i lets IconUtils.drawBadge choose where each of the up to
                    // four icons goes, and the scaled copy is recycled once drawn.
                    bitmap = IconUtils.drawBadge(bitmap, tempIcon, i);
                    tempIcon.recycle();
                }
				button = new BitmapDrawable(res, bitmap);
			} else {
				// No item
				button = res.getDrawable(R.drawable.appfunc_folder);
			}
			icon.icon = button;
		}

		icon.item = item;
		icon.launcher = activity;

	    // Puts the icon above the label text.
	    icon.setCompoundDrawablesWithIntrinsicBounds(null, icon.icon, null, null);
		// The FolderInfo is stored as the tag, and clicks go to the launcher activity.
		icon.setTag(item);
		icon.setOnClickListener(activity);

		return icon;
	}

	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // owner must be the FolderZone set through setOwner, and dragInfo an AppListShortcutInfo.
        FolderZone folderZone = (FolderZone)owner;
        // FolderZone.moveItem passes this folder's index and the dragged item's index on to
        // AllAppsScreen.moveIntoFolder.
        folderZone.moveItem(item.index,((AppListShortcutInfo)dragInfo).index);
    }

	@Override
	public final void onDragEnter(DragView dragView, Object dragInfo) {
    }

	public void setOwner(Object owner2) {
		owner = owner2;
	}

	/**
	 * Bands are a fifth of the view's width on each side: LEFT, RIGHT, and CENTER between. The
	 * timing rule matches ShortcutView's 200 ms hold.
	 */
	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
		HoverZone currentZone;
		final int parentWidth = getWidth();
		// For a width of 100, leftBound is 20 and rightBound is 80. So x 10 is LEFT, x 85 is
		// RIGHT, and x 20 or 80 is still CENTER.
		final int leftBound = parentWidth / 5;
		final int rightBound = parentWidth - leftBound;
		if (x< leftBound) { currentZone = HoverZone.LEFT; }
		else if (x>rightBound) { currentZone = HoverZone.RIGHT; }
		else { currentZone = HoverZone.CENTER; }

		// Now notify listeners with current dragInfo if needed
		boolean fireEvent = false;
        // Timing example: entering CENTER at t=1000 only starts tracking, and a move at 1150 does
        // nothing. A move at 1250 holds for 250 ms and fires. The zone is then reset to EXTERNAL,
        // so the next move starts timing again.
        if (touchZone == currentZone) {
            // Same zone as before, calculate how long we hold the pointer in the same place - set
            // correct after valid delay is reached
            long current = SystemClock.uptimeMillis();
            long holdDuration = current - touchStartTime;
            boolean isShortcut = dragInfo instanceof AppListShortcutInfo;
            if (currentZone == HoverZone.CENTER && holdDuration > 200L) {
                // Only shortcut drags mark the folder OPEN; any other item still fires the event.
                if (isShortcut) { state = FolderState.OPEN; }
                touchZone = HoverZone.EXTERNAL;
                touchStartTime = Long.MAX_VALUE;
                fireEvent = true;
            } else if (currentZone != HoverZone.CENTER && holdDuration > 200L) {
                state = FolderState.CLOSE;
                touchZone = HoverZone.EXTERNAL;
                touchStartTime = Long.MAX_VALUE;
                fireEvent = true;
            }
        } else {
            // Zone changed, just start tracking
            touchZone = currentZone;
            touchStartTime = SystemClock.uptimeMillis();
        }

        if (fireEvent) {
            AppListItemInfo myInfo = (AppListItemInfo) dragInfo;
            // Dragging the folder over itself, by matching index, never animates.
            if (myInfo.index != item.index) {
				if (currentZone == HoverZone.CENTER) {
					// Expand
					if (!growing) {
						clearAnimation();
						startAnimation(growAnimation);
						growing = true;
					}
				} else if (currentZone == HoverZone.LEFT || currentZone == HoverZone.RIGHT){
					// Stop growing
					growAnimation.cancel();
					growing = false;
				}
				else {
					// currentZone is always LEFT, RIGHT or CENTER here, so this branch is not
					// reached.
					throw new RuntimeException("Assertion!");
				}
            }
        }
	}

	@Override
	public final void onDragExit(DragView dragView, Object dragInfo) {
		// Undo the grow, whether it is still running or has ended and holds the icon enlarged
		if(growing) {
			// Reset before leaving, so the next entry starts with no zone and no timer.
			growing = false;
			growAnimation.cancel();
			clearAnimation();
		}
		touchZone = HoverZone.EXTERNAL;
		touchStartTime = Long.MAX_VALUE;
	}

	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        AppListItemInfo myInfo = (AppListItemInfo) dragInfo;
        int iType = myInfo.itemType;
        // Accepts only type 0 items from another index whose container is not this folder's id, so
        // items already in this folder are refused.
        return (myInfo.index != item.index && (iType == 0)
                && myInfo.container != item.id);
    }

}
