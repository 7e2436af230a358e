/*
 * Runs drag and drop for the launcher. It copies the dragged view into a floating DragView,
 * follows the finger, tells registered DragTargets about enter, move, exit and drop, and schedules
 * edge scrolling. onInterceptTouch must see ACTION_DOWN first, because that fills the display
 * metrics used for clamping and stores the down point that startDrag turns into the touch offset.
 * A drag starts with startDragFromView or startDragWithCache; onTouchEvent then handles moves and
 * the release, and endDrag restores the source view. EdgeScrollTask reads dropTarget and the
 * scroll listeners and writes scrollState, so those fields are package-visible.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;

public final class DragController {

    /**
     * Edge band width in pixels: 20 times MLauncherApplication.getDensity(), so 40 px when that
     * returns 2.0.
     */
    private static final int edgeSlop = (int) (MLauncherApplication.getDensity() * 20);

    private final Rect tmpRect = new Rect();
    private final int[] tmpLocation = new int[2];

    private final Context appContext;
    private final DisplayMetrics metrics = new DisplayMetrics();
    private final ArrayList<DragTarget> targets = new ArrayList<DragTarget>();
    private final MLauncher launcher;
    private final Handler handler;

    private float offsetX; // x-coordinate where original view was touched
    private float offsetY;

    /**
     * Touches inside hotZone never start an edge scroll.
     */
    private RectF hotZone;
    /**
     * Set through setDeleteZone; over it, edge scrolls use directions 3 and 4 and the scroll
     * arrows stay hidden.
     */
    private RectF secondHotZone;
    private DragListener listener;
    private View focusTarget;
    private boolean dragging;
    private float downX;
    private float downY;
    private DragView dragView;
    private View dragSource;
    private IBinder windowToken;
    /**
     * Drag source of the current drag; EdgeScrollTask checks its class to choose between the two
     * kinds of scroll.
     */
    DropTarget dropTarget;
    private Object dragData;
    private InputMethodManager inputMethodManager;
    private View workspaceView;
    ScrollListener scrollCallbacks;
    ScrollListener pageScrollCallbacks;
    private boolean landscape;
    /**
     * Target under the finger at the last move, so the next move can tell enter, move and exit
     * apart; cleared on each ACTION_DOWN seen by onInterceptTouch.
     */
    private DragTarget hoverTarget;

    // 0: idle, 1: edge scroll pending
    int scrollState = 0;

    /**
     * One runnable is reused for every delayed edge scroll, so removeCallbacks always cancels the
     * pending one.
     */
    private final EdgeScrollTask scrollRunnable = new EdgeScrollTask(this, (byte) 0);

    /**
     * Keeps i inside 0 to j-1: clamp(-3, 1080) is 0 and clamp(1500, 1080) is 1079. Before any
     * metrics are read, j is 0 and any nonnegative i yields -1.
     */
    private static int clamp(int i, int j) {
        int k = i;
        if (i < 0)
            k = 0;
        else if (i >= j)
            return j - 1;
        return k;
    }

    public DragController(MLauncher launcher) {
        this.launcher = launcher;
        appContext = launcher.getApplicationContext();
        handler = new Handler();
    }

    /**
     * Walks the targets from last to first, so the target added latest wins where targets overlap.
     * On a hit, location is rewritten to target-local coordinates. On a miss it returns null.
     */
    private DragTarget findTargetAt(int x, int y, int[] location) {
        Rect r = this.tmpRect;
        ArrayList al = this.targets;
        DragTarget dt = null;
        for (int i = al.size() - 1; i >= 0; --i) {
            dt = (DragTarget) al.get(i);

            dt.getHitRect(r);
            dt.getLocationOnScreen(location);
            // getHitRect is in parent coordinates; subtracting left and top and adding the screen
            // position moves it to screen space, so a target at top 100 drawn at screen y 300 has
            // its rect shifted down by 200.
            r.offset(location[0] - dt.getLeft(), location[1] - dt.getTop());
            if (r.contains(x, y)) {
                location[0] = x - location[0];
                location[1] = y - location[1];
                return dt;
            }

        }
        dt = null;
        return dt;
    }

    /**
     * Callers pass the view's screen position and the bitmap size.
     */
    private void startDrag(Bitmap bitmap, int screenX, int screenY, int width, int height,
                           DropTarget dropTarget, Object dragInfo) {
        // The input method manager is fetched once, on the first drag.
        if (this.inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Hides any open soft keyboard, using the token from setWindowToken.
        inputMethodManager.hideSoftInputFromWindow(this.windowToken, 0);
        if (this.listener != null) {
            listener.onDragBegin(dragInfo);
        }
        // Touch offset inside the view: a down point of (150, 420) over a view at (100, 400) gives
        // (50, 20), so the DragView opens exactly over the original.
        int touchOffsetX = (int) downX - screenX;
        int touchOffsetY = (int) downY - screenY;
        offsetX = downX - screenX;
        offsetY = downY - screenY;
        dragging = true;
        this.dropTarget = dropTarget;
        dragData = dragInfo;
        dragView = new DragView(this.appContext, bitmap, touchOffsetX, touchOffsetY, width, height);
        dragView.show(windowToken, (int) downX, (int) downY);
        // landscape is set from the current orientation at each drag start.
        this.landscape = false;
        int temp = this.appContext.getResources().getConfiguration().orientation;
        if (temp == Configuration.ORIENTATION_LANDSCAPE) {
            this.landscape = true;
        }
    }

    private boolean dropAt(float x, float y) {
        boolean dropped = false;
        Rect r = new Rect();
        launcher.getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(r);
        if(y < r.top) {// this is so your window will receive the drop data even if in "top status bar" region.
            y = r.top + 1;
        }
        // A release outside every target returns false, and the source gets no onDragResult call.
        DragTarget dt = findTargetAt((int) x, (int) y, this.tmpLocation);
        if (dt != null) {
            // Ends the hover before the drop is judged; acceptsDrop and onDragOver get
            // target-local coordinates and the touch offset.
            dt.onDragExit(dragView, dragData);
            if (dt.acceptsDrop(this.dropTarget, this.tmpLocation[0],
                    this.tmpLocation[1], (int) offsetX, (int) offsetY,
                    dragView, dragData)) {
                dt.onDragOver(this.dropTarget, this.tmpLocation[0],
                        this.tmpLocation[1], (int) offsetX, (int) offsetY,
                        dragView, dragData);
                // The target is cast to View, so every registered DragTarget must be a View;
                // dropped is true whether the target accepted or refused.
                dropTarget.onDragResult((View) dt, true);
                dropped = true;
            } else {
                dropTarget.onDragResult((View) dt, false);
                dropped = true;
            }
        }
        return dropped;
    }

    /**
     * Copies the view's drawing cache drawn on a transparent background, then restores the cache
     * flag and the background color. A nonzero old background color forces the old cache to be
     * discarded so it is rebuilt transparent. Returns null when the view produces no cache.
     */
    private static Bitmap captureView(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean flag = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int i = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (i != 0)
            view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bm = view.getDrawingCache();
        Bitmap bitmap;
        if (bm == null)
            bitmap = null;
        else {
            // Copied because destroyDrawingCache below frees the cache bitmap.
            bitmap = Bitmap.createBitmap(bm);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(flag);
            view.setDrawingCacheBackgroundColor(i);
        }
        return bitmap;
    }

    /**
     * Called on release, on cancel and from cancel(); with no drag running it only clears the
     * scroll state and the arrows.
     */
    private void endDrag() {
        // A pending edge scroll ends with the drag, whichever way it ends.
        handler.removeCallbacks(scrollRunnable);
        scrollState = 0;
        if (this.dragging) {
            this.dragging = false;
            CellHighlightDrawable.getInstance(this.appContext).clearDrag();
            // A BitmapIconView only has its bounce stopped; any other source is made visible
            // again.
            if (this.dragSource != null) {
                if (dragSource instanceof BitmapIconView) {
                    ((BitmapIconView) dragSource).stopBounceAnimation();
                } else {
                    dragSource.setVisibility(View.VISIBLE);
                    // With all apps open, shortcut and folder icons also replay their state
                    // animation.
                    if (this.launcher.isAllAppsOpen()) {
                        if (dragSource instanceof ShortcutView) {
                            ShortcutView sv = (ShortcutView) dragSource;
                            // only change state on no animation or state has
                            // changed anyway
                            if (sv.icon.getAnimation() == null
                                    || sv.previousState == sv.state) {
                                sv.clearPreviousState();
                                sv.animateState();
                            }
                        } else if (dragSource instanceof FolderIcon) {
                            FolderIcon sv = (FolderIcon) dragSource;
                            // only change state on no animation or state has
                            // changed anyway
                            if (sv.iconView.getAnimation() == null
                                    || sv.animState == sv.state) {
                                sv.clearState();
                                sv.animateState();
                            }
                        }
                    }
                }
            }
            if (this.listener != null)
                this.listener.onDragEnd();
            // Removing the window detaches the view, which recycles its bitmap in
            // onDetachedFromWindow.
            if (this.dragView != null) {
                this.dragView.remove();
                this.dragView = null;
            }
        }
        // The arrows are hidden even when no drag was running.
        if (AllAppsScreen.scrollAreaLeft.getVisibility() == View.VISIBLE) {
            AllAppsScreen.scrollAreaLeft.setVisibility(View.GONE);
        }
        if (AllAppsScreen.scrollAreaRight.getVisibility() == View.VISIBLE) {
            AllAppsScreen.scrollAreaRight.setVisibility(View.GONE);
        }
    }

    public final void setHotZone(RectF hotZone) {
        this.hotZone = hotZone;
    }

    public final void setWindowToken(IBinder windowToken) {
        this.windowToken = windowToken;
    }

    /**
     * Receives key-focus moves forwarded by dispatchMove.
     */
    final void setFocusTarget(View focusTarget) {
        this.focusTarget = focusTarget;
    }

    /**
     * Starts a drag from a view.
     *
     * @param dragSource
     *            the view being dragged
     * @param viewToCapture
     *            the view to use to create the DragView
     *
     */
    public final void startDragFromView(View dragSource, View viewToCapture,
                                        DropTarget dropTarget, Object dragInfo, int hideMode) {
        this.dragSource = dragSource;
        Bitmap bitmap = captureView(viewToCapture);
        if (bitmap != null) {
            int[] location = this.tmpLocation;
            viewToCapture.getLocationOnScreen(location);
            startDrag(bitmap, location[0], location[1], bitmap.getWidth(),
                    bitmap.getHeight(), dropTarget, dragInfo);
            bitmap.recycle();
            // HIDE_GONE removes the source from layout, HIDE_INVISIBLE keeps its space, and
            // HIDE_NONE leaves it shown.
            if (hideMode == HIDE_GONE) {
                dragSource.setVisibility(View.GONE);
            } else if (hideMode == HIDE_INVISIBLE) {
                dragSource.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Captures dragSource itself. For targets other than the all-apps and preview screens it also
     * sets up the cell highlight. HIDE_INVISIBLE here casts dragSource to BitmapIconView.
     */
    public final void startDragWithCache(View dragSource,
                                         DropTarget dropTarget, Object dragInfo, int hideMode) {
        this.dragSource = dragSource;
        Bitmap bitmap = captureView(this.dragSource);
        if (bitmap != null) {
            int[] location = this.tmpLocation;
            this.dragSource.getLocationOnScreen(location);
            int i = location[0];
            int j = location[1];
            this.startDrag(bitmap, i, j, bitmap.getWidth(),
                    bitmap.getHeight(), dropTarget, dragInfo);
            if (!(dropTarget instanceof AllAppsScreen)
                    && !(dropTarget instanceof AllAppsWorkspace)
                    && !(dropTarget instanceof PreviewScreens)) {
                CellHighlightDrawable chd = CellHighlightDrawable
                        .getInstance(this.appContext);
                // Widgets and folder items (TextViews) have no icon bitmap to show.
                if (dragSource instanceof LauncherAppWidgetHostView || dragSource instanceof android.widget.TextView) {
                    chd.setDragBitmap(bitmap);
                } else {
                    chd.setDragView(dragSource);
                }
                // Tells the workspace where on screen the dragged view started.
                this.launcher.getWorkspace().startDragOver(dropTarget,
                        i, j, this.dragSource);
            }
            bitmap.recycle();
            if (hideMode == HIDE_GONE) {
                this.dragSource.setVisibility(View.GONE);
            } else if (hideMode == HIDE_INVISIBLE) {
                ((BitmapIconView) this.dragSource).startBounceAnimation();
            }
        }
    }

    public final void setListener(DragListener dragListener) {
        listener = dragListener;
    }

    public final void setScrollCallbacks(ScrollListener scrollCallbacks) {
        this.scrollCallbacks = scrollCallbacks;
    }

    public final void addTarget(DragTarget dragTarget) {
        this.targets.add(dragTarget);
    }

    /**
     * Values for the hideMode argument of both start methods.
     */
    public static int HIDE_GONE = 0;
    public static int HIDE_NONE = 1;
    public static int HIDE_INVISIBLE = 2;

    public final boolean isDragging() {
        return this.dragging;
    }

    /**
     * Display metrics are refreshed only on ACTION_DOWN, so both touch methods clamp with the size
     * read at the start of the gesture.
     */
    public final boolean onInterceptTouch(MotionEvent event) {
        int i = 0;
        int j = event.getAction();
        boolean yes = false;
        if (j == MotionEvent.ACTION_DOWN) {
            ((WindowManager) this.appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(this.metrics);
        }
        // Raw screen coordinates, clamped to the display.
        i = clamp((int) event.getRawX(), this.metrics.widthPixels);
        int k = clamp((int) event.getRawY(), this.metrics.heightPixels);
        switch (j) {
            case MotionEvent.ACTION_DOWN:
                this.downX = i;
                this.downY = k;
                this.hoverTarget = null;
                break;

            default:
                break;
            // Here a cancel drops like a release, while ACTION_CANCEL in onTouchEvent only ends
            // the drag.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (this.dragging) {
                    this.dropAt(i, k);
                }
                this.endDrag();
            break;
        }

        // Returns the dragging flag as this event left it, which is false once a release has ended
        // the drag.
        yes = this.dragging;
        return yes;
    }

    /**
     * Returns false when no focus target is set or when it does not handle the move.
     */
    public final boolean dispatchMove(View view, int i) {
        boolean yes = false;
        if (this.focusTarget != null && this.focusTarget.dispatchUnhandledMove(view, i))
            yes = true;
        return yes;
    }

    public final void cancel() {
        endDrag();
    }

    public final void setDeleteZone(RectF hotzone) {
        secondHotZone = hotzone;
    }

    public final void setWorkspaceView(View view) {
        workspaceView = view;
    }

    public final void setPageScrollCallbacks(ScrollListener scrollCallbacks) {
        this.pageScrollCallbacks = scrollCallbacks;
    }

    public final void removeTarget(DragTarget dragTarget) {
        this.targets.remove(dragTarget);
    }

    /**
     * Consumes every event while dragging and none otherwise; workspaceView must be set, since its
     * width bounds the right-hand edge zones.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        View workspace = this.workspaceView;
        if(!this.dragging) return false;

        int i = clamp((int) event.getRawX(), this.metrics.widthPixels);
        int j = clamp((int) event.getRawY(), this.metrics.heightPixels);

        switch (event.getAction()) {
            default:
                break;

            case MotionEvent.ACTION_DOWN:
                this.downX = i;
                this.downY = j;
                // A new down within edgeSlop of either side posts the scroll with whatever
                // direction was set last.
                if (i < edgeSlop || i > workspace.getWidth() - edgeSlop) {
                    scrollState = 1;
                    handler.postDelayed(scrollRunnable, 800L);
                } else {
                    scrollState = 0;
                }
                break;

            case MotionEvent.ACTION_UP:
                // The floating copy is hidden before the drop is handled.
                dragView.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(scrollRunnable);
                if (dragging) {
                    dropAt(i, j);
                }
                endDrag();
                break;

            case MotionEvent.ACTION_MOVE:
                // The DragView follows the unclamped raw coordinates, while hit testing uses the
                // clamped ones.
                dragView.moveTo((int) event.getRawX(), (int) event.getRawY());
                int[] location = tmpLocation;
                DragTarget dt = findTargetAt(i, j, location);

                if(dt!=null) {
                    // The same target as at the last move gets onDragMove; a new target gets
                    // onDragEnter after the old one's onDragExit, and no move on that event.
                    if(hoverTarget==dt) {
                        dt.onDragMove(dropTarget, location[0], location[1], (int) offsetX, (int) offsetY, dragView, dragData);
                    } else {
                        if(hoverTarget!=null) hoverTarget.onDragExit(dragView, dragData);
                        dt.onDragEnter(dragView, dragData);
                    }
                } else {
                    if(hoverTarget!=null) hoverTarget.onDragExit(dragView, dragData);
                }

                hoverTarget = dt;

                // Edge zones are twice edgeSlop wide: with edgeSlop 40 that is x below 80 or above
                // the width minus 80, outside hotZone. A scroll is posted only while scrollState
                // is 0, so further moves inside the zone do not repost it; after EdgeScrollTask
                // resets the state to 0, the next move in the zone posts another.
                boolean haveHotZone = hotZone==null ? false : hotZone.contains(i, j);
                boolean haveSecondHotZone = secondHotZone==null ? false : secondHotZone.contains(i, j);

                // check for edge scrolling
                if(!haveHotZone && i < edgeSlop*2) {
                    if(scrollState == 0) {
                        scrollState = 1;
                        int scrollDir = 0;
                        // left scroll area on top of second hot zone
                        if(haveSecondHotZone) {
                            scrollDir = 3;
                        } else {
                            AllAppsScreen.scrollAreaLeft.setVisibility(View.VISIBLE);
                        }
                        scrollRunnable.setDirection(scrollDir);
                        handler.postDelayed(scrollRunnable, 800L);
                    }
                } else if(!haveHotZone && i > workspace.getWidth() - edgeSlop*2) {
                    if(scrollState == 0) {
                        scrollState = 1;
                        int scrollDir = 1;
                        if(haveSecondHotZone) {
                            scrollDir = 4;
                        } else {
                            AllAppsScreen.scrollAreaRight.setVisibility(View.VISIBLE);
                        }
                        scrollRunnable.setDirection(scrollDir);
                        handler.postDelayed(scrollRunnable, 800L);
                    }
                } else if(scrollState == 1) {
                    // Leaving both zones while a scroll is pending cancels it and hides the
                    // arrows.
                    AllAppsScreen.scrollAreaLeft.setVisibility(View.GONE);
                    AllAppsScreen.scrollAreaRight.setVisibility(View.GONE);
                    scrollState = 0;
                    scrollRunnable.setDirection(1);
                    handler.removeCallbacks(scrollRunnable);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Ends the drag without a drop.
                endDrag();
                break;
        }
        return true;
    }

    public final void clearListener() {
        listener = null;
    }

    /**
     * Returns the live list rather than a copy, so changes to it affect hit testing.
     */
    public final ArrayList<DragTarget> getTargets() {
        return this.targets;
    }
}
