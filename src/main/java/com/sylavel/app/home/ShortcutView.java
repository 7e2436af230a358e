/*
 * A RelativeLayout showing one app shortcut in the all-apps grid: a 70dp icon with its title
 * below, plus a delete badge while the launcher is editing and the app is not locked. As a
 * DragTarget it splits its width into quarter-wide side bands and a center band. When a drag stays
 * in one band for more than 200 ms, a side band can reorder cells through AllAppsScreen, and the
 * center band switches to OPEN, which shows the folder icon with a pulse. animateState applies a
 * state only when it differs from previousState. resetState and clearPreviousState force the next
 * call to apply it again. screen must be an AllAppsScreen before any drag event arrives.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class ShortcutView extends RelativeLayout implements DragTarget {

    /**
     * Milliseconds the pointer must stay in one zone, measured with SystemClock.uptimeMillis
     * differences.
     */
    private static final long ANIMATION_HOLD_DELAY = 200L;
    private final MLauncher launcher;
    private final AppListShortcutInfo info;
    protected ShortcutImageView icon;
    private final BitmapDrawable iconDrawable;
    private final TextView titleView;
    private ImageView deleteButton;
    /**
     * A null value makes the next animateState run whatever the current state is.
     */
    DragState previousState;
    DragState state = DragState.CLOSE;
    /**
     * Set in onLayout. Before the first layout both bounds are 0.
     */
    private int rightBound;
    private int leftBound;
    Object screen;
    /**
     * Timestamp for the moment we started tracking current zone change. Used to
     * do non-responsive zone
     */
    private long touchStartTime = Long.MAX_VALUE;
    /**
     * Current touch zone
     */
    TouchZone touchZone = TouchZone.EXTERNAL;
    /**
     * The zone of the latest move. acceptsDrop reads it, so a drop is accepted only while the
     * pointer was last in the center.
     */
    TouchZone currentZone = TouchZone.EXTERNAL;

    public ShortcutView(Context context, AppListShortcutInfo shortcutInfo) {
        super(context);

        // The context must be the MLauncher activity, or this cast throws ClassCastException.
        launcher = (MLauncher) context;
        info = shortcutInfo;
        setTag(shortcutInfo);

        // At density 2.0 the padding is 16 px, and the title gets 8 px on each side.
        int padding = (int) (8 * MLauncherApplication.getDensity()); // 8dp

        icon = new ShortcutImageView(mContext);
        // A fixed id lets the title sit BELOW the icon and the delete button ALIGN_RIGHT with it.
        icon.setId(1);
        LayoutParams iconLP = new RelativeLayout.LayoutParams(
                (int) (70 * MLauncherApplication.getDensity()),
                (int) (70 * MLauncherApplication.getDensity()));
        iconLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // CENTER draws the bitmap unscaled in the middle of the 70dp box.
        icon.setScaleType(ImageView.ScaleType.CENTER);
        icon.setLayoutParams(iconLP);
        iconDrawable = IconUtils.createIconDrawable(shortcutInfo.loadIcon(launcher.iconCache));
        iconDrawable.setAntiAlias(true);
        icon.setImageDrawable(iconDrawable);

        titleView = new TextView(mContext);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(12);
        titleView.setPadding(padding / 2, 0, padding / 2, 0);
        LayoutParams textLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLP.addRule(RelativeLayout.BELOW, icon.getId());
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(textLP);
        titleView.setText(info.title);

        addView(icon);
        addView(titleView);

        // previousState is still null, so this call runs updateIcon, which adds the delete button,
        // and starts a random animation.
        if (launcher.isAllAppsEditing()) {
            animateState();
        }
    }

    public static void reset() {
    }

    private void clearAnimations() {
        if (icon.getAnimation() != null) {
            icon.clearAnimation();
        }
        if (deleteButton != null) {
            deleteButton.clearAnimation();
        }
    }

    private void updateIcon() {
        // OPEN swaps in the folder drawable and leaves any delete button alone, because
        // animateState removes it right after.
        if (state == DragState.OPEN) {
            icon.setImageResource(R.drawable.appfunc_folder);
        } else {
            if (launcher.isAllAppsEditing() && !info.locked) {
                // Created once and reused until removeDeleteButton clears it.
                if (deleteButton == null) {
                    deleteButton = new ImageView(mContext);
                    deleteButton.setImageResource(R.drawable.icon_delbtn);
                    LayoutParams setting_lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    setting_lp.addRule(RelativeLayout.ALIGN_RIGHT, icon.getId());
                    deleteButton.setLayoutParams(setting_lp);
                    addView(deleteButton);
                }
            } else {
                removeDeleteButton();
            }
            icon.setImageDrawable(iconDrawable);
        }
    }

    private void removeDeleteButton() {
        if (deleteButton != null) {
            removeView(deleteButton);
            // Nulled so that a later editing-mode update builds a new button.
            deleteButton = null;
        }
    }

    public final void animateState() {
        // For example, CLOSE after CLOSE does nothing, while onDragExit after OPEN moves to CLOSE
        // and runs the full update.
        if (previousState != state) {
            clearAnimations();
            updateIcon();

            if (state == DragState.OPEN) {
                Animation activateAnim = AllAppsScreen.getPulseAnimation();
                icon.startAnimation(activateAnim);
                removeDeleteButton();
            } else {
                AnimationSet deactivateAnim = AllAppsScreen.pickRandomAnimationSet();
                icon.startAnimation(deactivateAnim);
                if (deleteButton != null) {
                    // The same AnimationSet drives both the icon and the delete button.
                    deleteButton.startAnimation(deactivateAnim);
                }
            }

            previousState = state;
        }
    }

    @Override
    public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // dragInfo must be an AppListShortcutInfo and screen an AllAppsScreen, or the casts throw.
        AppListShortcutInfo belovedInfo = (AppListShortcutInfo) dragInfo;
        ((AllAppsScreen)screen).createFolder(info.index,belovedInfo.index);
    }

    @Override
    public final void onDragEnter(DragView dragView, Object dragInfo) {
        // Resets tracking without animating, and the timer starts on the next move.
        state = DragState.CLOSE;
        touchZone = TouchZone.EXTERNAL;
        touchStartTime = Long.MAX_VALUE;
    }

    protected final void applyLabelLayout(String key) {
        int dpi = mContext.getResources().getDisplayMetrics().densityDpi;

        // key must not be null. Layout "4x4", or a screen above 240 dpi such as 320, allows two
        // title lines. Otherwise the title is one line ending in an ellipsis.
        if (key.equals("4x4") || dpi > 240) {
            titleView.setSingleLine(false);
            titleView.setMaxLines(2);
        } else {
            titleView.setSingleLine(true);
            titleView.setMaxLines(1);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public final void resetState() {
        clearAnimations();
        updateIcon();
        // Clearing previousState makes the next animateState apply the state even if it has not
        // changed.
        previousState = null;
    }

    @Override
    public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {

        // Calculate current touchZone
        if (x < leftBound) {
            // For a width of 120, leftBound is 30 and rightBound is 90, so x below 30 is LEFT, x
            // above 90 is RIGHT, and the rest is CENTER.
            currentZone = TouchZone.LEFT;
        } else if (x > rightBound) {
            currentZone = TouchZone.RIGHT;
        } else {
            currentZone = TouchZone.CENTER;
        }
        // Now notify listeners with current dragInfo if needed
        boolean fireEvent = false;
        // After firing, the zone resets to EXTERNAL, so the next move starts a new 200 ms count.
        if (touchZone == currentZone) {
            // Same zone as before, calculate how long we hold the pointer in the same place - set
            // correct after valid delay is reached
            long current = SystemClock.uptimeMillis();
            long holdDuration = current - touchStartTime;
            boolean isShortcut = dragInfo instanceof AppListShortcutInfo;
            if (currentZone == TouchZone.CENTER && holdDuration > ANIMATION_HOLD_DELAY) {
                // Only shortcut drags open the folder state; other items still fire the event.
                if (isShortcut) {
                    state = DragState.OPEN;
                }
                touchZone = TouchZone.EXTERNAL;
                touchStartTime = Long.MAX_VALUE;
                fireEvent = true;
            } else if (currentZone != TouchZone.CENTER && holdDuration > ANIMATION_HOLD_DELAY) {
                state = DragState.CLOSE;
                touchZone = TouchZone.EXTERNAL;
                touchStartTime = Long.MAX_VALUE;
                fireEvent = true;
            }
        } else {
            // Zone changed, just start tracking
            touchZone = currentZone;
            touchStartTime = SystemClock.uptimeMillis();
        }

        if (fireEvent) {
            // dragInfo must be an AppListItemInfo. Nothing moves when it is dropped on its own index.
            AppListItemInfo dragData = (AppListItemInfo) dragInfo;
            int iStart = dragData.index;
            int iTarget = info.index;
            // Do move/reorder when necessary
            if (iStart != iTarget) {
                if (currentZone == TouchZone.LEFT) {
                    // Left of the target: iStart 2 and iTarget 5 give index 4, so reorderCells(2,
                    // 4) is called. iStart 4 and iTarget 5 also give index 4, which equals iStart,
                    // so there is no reorder and only animateState runs.
                    int index = iTarget;
                    if (iStart < iTarget) {
                        index--;
                    }
                    if (iStart != index) {
                        ((AllAppsScreen) screen).reorderCells(iStart, index);
                    } else {
                        animateState();
                    }
                    
                } else if (currentZone == TouchZone.RIGHT) {
                    // Right of the target: iStart 7 and iTarget 5 give index 6, so reorderCells(7,
                    // 6) is called. iStart 6 and iTarget 5 give index 6, so there is no reorder.
                    int index = iTarget;
                    if (iStart > iTarget) {
                        index++;
                    }
                    if (iStart != index) {
                        ((AllAppsScreen) screen).reorderCells(iStart, index);
                    } else {
                        animateState();
                    }
                } else if (currentZone == TouchZone.CENTER) {
                    // Applies the OPEN state set above for shortcut drags, which shows the folder
                    // icon with a pulse.
                    animateState();
                } else {
                    // currentZone is always one of the three zones here, so this branch is not
                    // reached.
                    throw new RuntimeException("Assertion!");
                }
            }
        }
    }

    @Override
    public final void onDragExit(DragView dragView, Object dragInfo) {
        // Clears tracking and animates back to CLOSE, which restores the icon and, in editing
        // mode, the delete button.
        touchZone = TouchZone.EXTERNAL;
        touchStartTime = Long.MAX_VALUE;
        state = DragState.CLOSE;
        animateState();
    }

    protected final void clearPreviousState() {
        // Forces the next animateState to apply the state again.
        previousState = null;
    }

    @Override
    public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        AppListItemInfo dragData = (AppListItemInfo) dragInfo;
        final int iType = dragData.itemType;

        // Accepts only type 0 items from another index whose container is not this item's id, and
        // only while the latest move was in the center.
        return (dragData.index != info.index && (iType == 0)
                && dragData.container != info.id && currentZone == TouchZone.CENTER);
    }

    @Override
    protected final void drawableStateChanged() {
        // Toggles the icon's bitmap cache with the pressed state before the superclass updates its
        // drawable state.
        if (isPressed()) {
            icon.cacheBitmap();
        } else {
            icon.clearCache();
        }

        super.drawableStateChanged();
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed on every layout, so the quarter-width bands follow the view's current width.
        leftBound = getWidth() / 4;
        rightBound = getWidth() - leftBound;
    }
}
