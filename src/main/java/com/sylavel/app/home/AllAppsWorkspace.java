/*
 * A horizontally paged container of AllAppsCellLayout pages that the user drags between, with
 * animated snapping, and a drop area for dragged app items. The preference
 * "applist_loop_checkbox_preference" selects one of two layouts. In looping mode only the current
 * page and its left and right neighbours sit at -width, 0 and width, and the scroll is reset to 0
 * once a snap completes. In linear mode the pages lie side by side and the scroll is page times
 * width. onInterceptTouchEvent and onTouchEvent move scrollOffset, computeScroll eases mScrollX
 * toward it, and on release scrollToScreen starts the Scroller. Drags begin in beginDrag or
 * startDragFromCell, which detach the view and register page items with the DragController, and
 * end in onDragResult, which removes or reattaches the view.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

public class AllAppsWorkspace extends ViewGroup implements SharedPreferences.OnSharedPreferenceChangeListener, ScrollListener,
    DropTarget, DragTarget {
	/**
	 * Equals 0.016 / ln(0.75), which is negative. In computeScroll, exp(timePassed /
	 * scrollDamping) therefore gives 0.75 after 16 ms and 0.5625 after 32 ms.
	 */
	private static final float scrollDamping = (float) (0.016 / Math.log(0.75));
	final Handler handler = new Handler();
	/**
	 * Posted by scrollToScreen in looping mode to run once the snap's duration has passed.
	 * onInterceptTouchEvent removes it when a touch interrupts the scroll.
	 */
	final Runnable scrollStep = new WorkspaceScrollRunnable(this);
	Scroller scroller;
	private AllAppsScreen screen;
	private MLauncher launcher;
	private IconCache model;
	private VelocityTracker velocityTracker;
	private AllAppsCellLayoutInfo dragItem;
	private DragController dragController;
	private int touchSlop;
	private int maxFlingVelocity;
	/**
	 * Index of the page being shown. scrollToScreen updates it at the start of an animation, not
	 * at the end.
	 */
	private int currentScreen;
	private boolean firstLayout;
	/**
	 * Target page while the Scroller runs, or -1 when there is none. computeScroll commits it to
	 * currentScreen once the scroll finishes.
	 */
	private int pendingScreen;
	private int[] dropPosition;
	/**
	 * 0 means idle. 1 means a horizontal drag is in progress, or a touch has caught a running
	 * scroll. dispatchDraw and computeScroll both branch on it.
	 */
	private int scrollState;
	private AllAppsCellLayoutInfo dropPreview;
	private OnLongClickListener longClickListener;
	private final int[] windowLocation;
	private final int[] screenLocation;
	private boolean pendingTap;
	private int activePointerId;
	private boolean loopEnabled;
	/**
	 * False when only one page exists, so looping mode then always returns to that page instead of
	 * wrapping.
	 */
	private boolean scrollable;
	private ScrollOvershootInterpolator interpolator;
	/**
	 * Tells scrollToScreen which looping slot to scroll toward. RETURN also stops
	 * layoutLoopChildren from resetting the scroll to 0.
	 */
	private AllAppsScrollDirection scrollDirection;
	private SharedPreferences preferences;
	/**
	 * Children laid out at -width, 0 and width in looping mode. They are recomputed by
	 * layoutLoopChildren, and snapToScreen may change rightIndex.
	 */
	private int leftIndex;
	private int currentIndex;
	private int rightIndex;
	private float touchX;
	private float touchY;
	private float lastFrameTime;
	/**
	 * Scroll x that the finger has asked for. computeScroll moves mScrollX toward it frame by
	 * frame while scrollState is 1.
	 */
	private float scrollOffset;
	private final int defaultScreen;

	public AllAppsWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AllAppsWorkspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		firstLayout = true;
		pendingScreen = -1;
		dropPosition = null;
		scrollState = 0;
		dropPreview = null;
		windowLocation = new int[2];
		screenLocation = new int[2];
		pendingTap = true;
		activePointerId = -1;
		loopEnabled = true;
		scrollable = true;
		scrollDirection = AllAppsScrollDirection.DEFAULT;
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.dividerAttrs, defStyle, 0);
		defaultScreen = 0;
		array.recycle();
		setHapticFeedbackEnabled(false);
		Context appContext = getContext();
		interpolator = new ScrollOvershootInterpolator();
		// Scrolls use the overshoot interpolator, whose duration scrollToScreen sets before each
		// snap.
		scroller = new Scroller(appContext, interpolator);
		currentScreen = defaultScreen;
		model = ((MLauncherApplication) appContext.getApplicationContext()).getIconCache();
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Looping is on unless the stored preference says otherwise. Later changes arrive through
		// onSharedPreferenceChanged.
		loopEnabled = preferences.getBoolean("applist_loop_checkbox_preference", true);
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * With two pages the single neighbour index fills both the left and the right slot. That one
	 * child is moved to the side the drag is heading toward: negative delta puts it at -width,
	 * positive at width.
	 */
	private void layoutEdgeChild(float delta) {
		if (leftIndex == rightIndex) {
			final View child = getChildAt(rightIndex);
			if (delta < 0) {
				if (child.getLeft() > 0) {
					child.layout(-child.getMeasuredWidth(), 0, 0, child.getMeasuredHeight());
				}
			} else {
				if (child.getLeft() < 0) {
					child.layout(child.getMeasuredWidth(), 0, child.getMeasuredWidth() * 2, child.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * Clamps the target page, sets pendingScreen and starts the Scroller. Duration in ms starts at
	 * (pages + 1) × 100. A fling adds 40% scaled by 2500 / |velocity|, and no velocity adds 100.
	 * The total is capped at the pixel distance. Looping at 2500 px/s gives 200 + 80 = 280 ms, and
	 * with no velocity 300 ms. If only 150 px remain, the duration becomes 150.
	 */
	private void scrollToScreen(int whichScreen, int velocity, final boolean settle) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		clearDropPreview();
		pendingScreen = whichScreen;
		final View focusedChild = getFocusedChild();
		// Focus is dropped only when it sits on the page being left.
		if (focusedChild != null && whichScreen != currentScreen && focusedChild == getChildAt(currentScreen)) {
			focusedChild.clearFocus();
		}
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		final int screenDelta;
		if (loopEnabled) {
			// In looping mode the target is always one slot away, so the animation always spans
			// one page.
			screenDelta = 1;
		} else {
			screenDelta = Math.max(1, Math.abs(whichScreen - currentScreen));
		}
		if (settle) {
			interpolator.setDuration(screenDelta);
		} else {
			interpolator.reset();
		}
		int duration = (screenDelta + 1) * 100;
		final int absVelocity = Math.abs(velocity);
		if (absVelocity > 0) {
			duration += (duration / (absVelocity / 2500.0f)) * 0.4f;
		} else {
			duration += 100;
		}
		int delta;
		if (loopEnabled) {
			// LEFT ends at x = width, where the right neighbour lies, and RIGHT ends at x =
			// -width. Otherwise the scroll returns to 0. Linear mode aims at page × width.
			if (scrollDirection == AllAppsScrollDirection.LEFT) {
				delta = getWidth() - mScrollX;
			} else if (scrollDirection == AllAppsScrollDirection.RIGHT) {
				delta = -(getWidth() + mScrollX);
			} else {
				delta = -mScrollX;
			}
		} else {
			delta = getWidth() * whichScreen - mScrollX;
		}
		if (duration > Math.abs(delta)) {
			duration = Math.abs(delta);
		}
		scroller.startScroll(mScrollX, 0, delta, 0, duration);
		if (loopEnabled) {
			// Runs scrollStep once the animation has had time to finish.
			handler.postDelayed(scrollStep, duration);
		}
		invalidate();
		if (screen != null) {
			screen.setCurrentPage(whichScreen);
		}
		currentScreen = whichScreen;
	}

	/**
	 * When the tracked pointer lifts, tracking moves to the other of the first two pointers. The
	 * velocity samples are cleared so the jump in position is not read as motion.
	 */
	private void updateTouchPointer(final MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			touchX = ev.getX(newPointerIndex);
			touchY = ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Adds every DragTarget item on the given page to the drag controller, except the view
	 * currently being dragged.
	 */
	private void removeDropTargets(final int screen) {
		// The cast holds because the addView overloads accept only AllAppsCellLayout children.
		final AllAppsCellLayout cellLayout = (AllAppsCellLayout) getChildAt(screen);
		final int count = cellLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View c = cellLayout.getChildAt(i);
			if (c instanceof DragTarget) {
				if (dragItem == null || dragItem.view != c) {
					if (c instanceof DragTarget) {
						dragController.addTarget((DragTarget) c);
					}
				}
			}
		}
	}

	/**
	 * The tracker is obtained lazily and released by recycleVelocityTracker on up or cancel.
	 */
	private void trackVelocity(final MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	/**
	 * Removes every DragTarget item on the given page from the drag controller through
	 * unregisterDropTarget.
	 */
	private void addDropTargets(final int screen) {
		final AllAppsCellLayout cellLayout = (AllAppsCellLayout) getChildAt(screen);
		final int count = cellLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			final View c = cellLayout.getChildAt(i);
			if (c instanceof DragTarget) {
				unregisterDropTarget(c);
			}
		}
	}

	private void clearDropPreview() {
		if (dropPreview != null) {
			dropPreview.recycleChildren();
			dropPreview = null;
		}
	}

	/**
	 * Places the pages edge to edge, and GONE pages take no width. With 480 px pages, page i spans
	 * i × 480 to (i + 1) × 480.
	 */
	private void layoutChildrenHorizontally() {
		final int count = getChildCount();
		int childLeft = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Rebuilds the three looping slots around currentScreen. With four pages and currentScreen 0,
	 * left is 3, current is 0, right is 1, and page 2 is moved below the visible area. With one
	 * page all three indices are 0, so that page is placed at 0.
	 */
	final void layoutLoopChildren() {
		final int count = getChildCount();
		if (count == 1) {
			scrollable = false;
		} else {
			scrollable = true;
		}
		leftIndex = currentScreen - 1 < 0 ? count - 1 : currentScreen - 1;
		currentIndex = currentScreen;
		rightIndex = currentScreen + 1 == count ? 0 : currentScreen + 1;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			final int width = child.getMeasuredWidth();
			final int height = child.getMeasuredHeight();
			if (i == currentIndex) {
				child.layout(0, 0, width, height);
			} else if (i == leftIndex) {
				child.layout(-width, 0, 0, height);
			} else if (i == rightIndex) {
				child.layout(width, 0, width * 2, height);
			} else {
				child.layout(0, height, width, height * 2);
			}
		}
		// A new current page now sits at x = 0, so the scroll is reset. RETURN keeps the position,
		// because the current page has not changed.
		if (scrollDirection != AllAppsScrollDirection.RETURN) {
			scrollTo(0, 0);
		}
	}

	void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * While a scroll is animating, the target page is used, so drops land on the page coming into
	 * view.
	 */
	private AllAppsCellLayout currentCellLayout() {
		return (AllAppsCellLayout) getChildAt(scroller.isFinished() ? currentScreen : pendingScreen);
	}

	final int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Lays every page out again so views follow cells changed by a reorder.
	 */
	final void refreshCells() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).requestLayout();
		}
		invalidate();
	}

	/**
	 * Compares tags by identity, not equals(). It returns the first match, searching page by page,
	 * or null if none matches.
	 */
	public final View findViewByTag(final Object searchTag) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			AllAppsCellLayout cellLayout = (AllAppsCellLayout) getChildAt(i);
			int cellCount = cellLayout.getChildCount();
			for (int j = 0; j < cellCount; j++) {
				View view = cellLayout.getChildAt(j);
				if (view.getTag() == searchTag) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * In looping mode maps the target page onto a direction. For a page that is not adjacent, the
	 * current right neighbour is moved out of view and the target is placed in the right slot,
	 * then scrolled to as LEFT. With five pages at 0, snapping to 3 moves page 1 out of view and
	 * places page 3 at x = width. Linear mode leaves scrollDirection as it is.
	 */
	final void snapToScreen(int whichScreen) {
		if (loopEnabled && getChildCount() != 0) {
			if (whichScreen == currentIndex) {
				scrollDirection = AllAppsScrollDirection.RETURN;
			} else if (whichScreen == leftIndex) {
				scrollDirection = AllAppsScrollDirection.RIGHT;
			} else if (whichScreen == rightIndex) {
				scrollDirection = AllAppsScrollDirection.LEFT;
			} else {
				View child = getChildAt(rightIndex);
				final int height = child.getMeasuredHeight();
				final int width = child.getMeasuredWidth();
				child.layout(0, height, width, height * 2);
				child = getChildAt(whichScreen);
				if (child != null) {
					child.layout(width, 0, width * 2, height);
				}
				scrollDirection = AllAppsScrollDirection.LEFT;
				rightIndex = whichScreen;
			}
		}
		scrollToScreen(whichScreen, 0, false);
	}

	public final void unregisterDropTarget(final View v) {
		if (v instanceof DragTarget) {
			dragController.removeTarget((DragTarget) v);
		}
	}

	/**
	 * Screen indices outside the page range are logged and the view is not added.
	 */
	final void addViewToScreen(final View view, final int screen, final int col, final int row) {
		if (screen < 0 || screen >= getChildCount()) {
			Log.e("Launcher.Workspace", "The screen must be >= 0 and < " + getChildCount() + " (was " + screen + "); skipping child");
		} else {
			clearDropPreview();
			final AllAppsCellLayout group = (AllAppsCellLayout) getChildAt(screen);
			CellLayoutParams lp = (CellLayoutParams) view.getLayoutParams();
			if (lp == null) {
				lp = new CellLayoutParams(col, row);
			} else {
				lp.cellX = col;
				lp.cellY = row;
				lp.spanX = 1;
				lp.spanY = 1;
			}
			group.addView(view, -1, lp);
			// Folders keep their own long-click handling, and other items get the workspace's
			// listener.
			if (!(view instanceof Folder)) {
				view.setHapticFeedbackEnabled(false);
				view.setOnLongClickListener(longClickListener);
			}
		}
	}

	/**
	 * dragItem is set before the page's targets are registered, so the dragged view is left out of
	 * them. occupiedCount stores the source page that onDragResult later uses to remove or
	 * reattach the view.
	 */
	final void beginDrag(final View v, final AllAppsCellLayoutInfo cellInfo, final DropTarget dropTarget, final int screen) {
		View view = cellInfo.view;
		dragItem = cellInfo;
		dragItem.occupiedCount = screen;
		removeCurrentDropTargets();
		final AllAppsCellLayout child = (AllAppsCellLayout) getChildAt(screen);
		child.detachView(view);
		dragController.startDragFromView(view, v, dropTarget, view.getTag(), DragController.HIDE_GONE);
		invalidate();
	}

	/**
	 * If the drop succeeded on another target, the view is removed from its source page and
	 * unregistered. If it failed, the view is reattached to that page. In both cases every page's
	 * DragTarget items are then unregistered.
	 */
	@Override
	public final void onDragResult(final View v, final boolean success) {
		clearDropPreview();
		if (success) {
			if (v != this && dragItem != null) {
				AllAppsCellLayout cellLayout = (AllAppsCellLayout) getChildAt(dragItem.occupiedCount);
				if (cellLayout != null) {
					cellLayout.removeView(dragItem.view);
				}
				View child = dragItem.view;
				if (child instanceof DragTarget) {
					dragController.removeTarget((DragTarget) child);
				}
			}
		} else if (dragItem != null) {
			AllAppsCellLayout cellLayout = (AllAppsCellLayout) getChildAt(dragItem.occupiedCount);
			cellLayout.reattachView(dragItem.view);
		}
		dragItem = null;
		addAllDropTargets();
	}

	public final void setScreen(final AllAppsScreen screen) {
		this.screen = screen;
	}

	public final void setLauncher(final MLauncher launcher) {
		this.launcher = launcher;
	}

	public final void setDragController(final DragController dragController) {
		this.dragController = dragController;
	}

	/**
	 * Subtracting the offsets turns the pointer into the drag view's top-left corner. The nearest
	 * cell is found on the current or incoming page. If that cell maps past the last item, the
	 * dragged item is moved to the last position, so 25 with 20 items calls reorderCells(index,
	 * 19).
	 */
	@Override
	public final void onDragOver(final DropTarget source, int x, int y, int xOffset, int yOffset, final DragView dragView,
			final Object dragInfo) {
		final AllAppsCellLayout currentLayout = currentCellLayout();
		if (dragItem != null) {
			// dragInfo must be an AppListItemInfo here, or the cast throws.
			int originalPage = ((AppListItemInfo) dragInfo).index;
			final View dragView2 = dragItem.view;
			x -= xOffset;
			y -= yOffset;
			final int spanX = dragItem.spanX;
			final int spanY = dragItem.spanY;
			final AllAppsCellLayoutInfo preview = dropPreview;
			final int[] dropPos = dropPosition;
			int tmpScreen;
			if (preview == null) {
				dropPreview = currentLayout.createCellInfo(dragView2);
			}
			dropPosition = currentLayout.findNearestCell(x, y, spanX, spanY, dropPreview, dropPos);
			if (scroller.isFinished()) {
				tmpScreen = currentScreen;
			} else {
				tmpScreen = pendingScreen;
			}
			// Passes the cell's row (dropPosition[1]) before its column (dropPosition[0]).
			final int screenId = screen.getPosition(tmpScreen, dropPosition[1], dropPosition[0]);
			if (screenId > screen.getItemCount() - 1) {
				screen.reorderCells(originalPage, screen.getItemCount() - 1);
			}
		}
	}

	@Override
	public final void onDragEnter(final DragView dragView, final Object dragInfo) {
		clearDropPreview();
	}

	/**
	 * Acts only in touch mode. The dragged view is removed as a target so it cannot receive
	 * itself, and the workspace is passed as the drag source.
	 */
	final void startDragFromCell(final AllAppsCellLayoutInfo cellInfo) {
		View view = cellInfo.view;
		if (view.isInTouchMode()) {
			removeCurrentDropTargets();
			dragItem = cellInfo;
			dragItem.occupiedCount = currentScreen;
			AllAppsCellLayout layout = (AllAppsCellLayout) getChildAt(currentScreen);
			dragController.removeTarget((DragTarget) view);
			layout.detachView(view);
			dragController.startDragWithCache(view, this, view.getTag(), DragController.HIDE_GONE);
			invalidate();
		}
	}

	/**
	 * Offers the current page's focusables, plus those of the neighbour in the requested direction
	 * by linear index.
	 */
	@Override
	public void addFocusables(final ArrayList<View> views, final int direction, int focusableMode) {
		getChildAt(currentScreen).addFocusables(views, direction);
		if (direction == FOCUS_LEFT) {
			if (currentScreen > 0) {
				getChildAt(currentScreen - 1).addFocusables(views, direction);
			}
		} else if (direction == FOCUS_RIGHT) {
			if (currentScreen < getChildCount() - 1) {
				getChildAt(currentScreen + 1).addFocusables(views, direction);
			}
		}
	}

	/**
	 * Each addView overload rejects non-AllAppsCellLayout children, because the rest of the class
	 * casts every child to that type.
	 */
	@Override
	public void addView(final View child) {
		if (!(child instanceof AllAppsCellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have AllAppsCellLayout children.");
		}
		super.addView(child);
	}

	@Override
	public void addView(final View child, final int index) {
		if (!(child instanceof AllAppsCellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have AllAppsCellLayout children.");
		}
		super.addView(child, index);
	}

	@Override
	public void addView(final View child, final int width, final int height) {
		if (!(child instanceof AllAppsCellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have AllAppsCellLayout children.");
		}
		super.addView(child, width, height);
	}

	@Override
	public void addView(final View child, final int index, final LayoutParams params) {
		if (!(child instanceof AllAppsCellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have AllAppsCellLayout children.");
		}
		super.addView(child, index, params);
	}

	@Override
	public void addView(final View child, final LayoutParams params) {
		if (!(child instanceof AllAppsCellLayout)) {
			throw new IllegalArgumentException("A Workspace can only have AllAppsCellLayout children.");
		}
		super.addView(child, params);
	}

	@Override
	public final void onDragMove(final DropTarget source, final int x, final int y, final int xOffset, final int yOffset, final DragView dragView,
			final Object dragInfo) {
	}

	@Override
	public final void onDragExit(final DragView dragView, final Object dragInfo) {
		clearDropPreview();
	}

	public final boolean isScrollFinished() {
		return scroller.isFinished();
	}

	/**
	 * Unregisters the current page's targets, then snaps left if no scroll is running: leftIndex
	 * when looping, currentScreen - 1 otherwise, clamped at 0. Because scrollToScreen updates
	 * currentScreen at once, the last call registers the targets of the newly shown page.
	 */
	@Override
	public final void onEdgeLeft() {
		final String value = "" + currentScreen;
		addDropTargets(currentScreen);
		clearDropPreview();
		if (scroller.isFinished()) {
			scrollDirection = AllAppsScrollDirection.RIGHT;
			snapToScreen(loopEnabled ? leftIndex : currentScreen - 1);
		}
		removeDropTargets(currentScreen);
	}

	/**
	 * Uses the dragged item's span, or 1×1 when this workspace is not the drag source. It hides
	 * both scroll edge areas and reports whether the preview finds room.
	 */
	@Override
	public final boolean acceptsDrop(final DropTarget source, final int x, final int y, final int xOffset, final int yOffset, final DragView dragView,
			final Object info) {
		final AllAppsCellLayout currentLayout = currentCellLayout();
		int minX = 1;
		int minY = 1;
		if (dragItem == null) {
			minX = 1;
			minY = 1;
		} else {
			minX = dragItem.spanX;
			minY = dragItem.spanY;
		}
		if (dropPreview == null) {
			dropPreview = currentLayout.createCellInfo(dragItem == null ? null : dragItem.view);
		}
		AllAppsScreen.scrollAreaLeft.setVisibility(View.GONE);
		AllAppsScreen.scrollAreaRight.setVisibility(View.GONE);
		return dropPreview.findCell(screenLocation, minX, minY);
	}

	/**
	 * While the Scroller runs, its position is copied into mScrollX and scrollOffset. Once it
	 * finishes, a pending page is committed. During a finger drag, mScrollX closes a share of the
	 * gap to scrollOffset: a 100 px gap after 16 ms moves 75 px, leaving 25 px.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollOffset = mScrollX = scroller.getCurrX();
			lastFrameTime = System.nanoTime() / 1e9f;
			mScrollY = scroller.getCurrY();
		} else {
			if (pendingScreen != -1) {
				currentScreen = Math.max(0, Math.min(pendingScreen, getChildCount() - 1));
				pendingScreen = -1;
				return;
			} else if (scrollState == 1) {
				final float now = System.nanoTime() / 1e9f;
				final float timePassed = now - lastFrameTime;
				final float e = (float) Math.exp(timePassed / scrollDamping);
				final float d = scrollOffset - mScrollX;
				mScrollX += e * d;
				lastFrameTime = now;
				// Redrawing stops once the gap is within 1 px.
				if (d > 1.0f || d < -1.0f) {
					// Keep on drawing until the animation has finished.
					postInvalidate();
				}
				return;
			} else {
				return;
			}
		}
		postInvalidate();
	}

	/**
	 * Mirror of onEdgeLeft: it snaps to rightIndex when looping and to currentScreen + 1
	 * otherwise, with the upper bound clamped by scrollToScreen.
	 */
	@Override
	public final void onEdgeRight() {
		final String value = "" + currentScreen;
		addDropTargets(currentScreen);
		clearDropPreview();
		if (scroller.isFinished()) {
			scrollDirection = AllAppsScrollDirection.LEFT;
			snapToScreen(loopEnabled ? rightIndex : currentScreen + 1);
		}
		removeDropTargets(currentScreen);
	}

	/**
	 * At rest only the current page is drawn. A looping scroll also draws the neighbour being
	 * revealed, the left one when mScrollX is negative. In linear mode mScrollX / width picks
	 * pages: 720 / 480 = 1.5 draws pages 1 and 2, while 960 draws only page 2.
	 */
	@Override
	protected void dispatchDraw(final Canvas canvas) {
		boolean settled = scrollState != 1 && pendingScreen == -1;
		if (loopEnabled) {
			if (getChildCount() == 0) {
				return;
			}
			if (settled) {
				drawChild(canvas, getChildAt(currentIndex), getDrawingTime());
			} else if (scrollable) {
				drawChild(canvas, getChildAt(currentIndex), getDrawingTime());
				if (mScrollX < 0) {
					drawChild(canvas, getChildAt(leftIndex), getDrawingTime());
				} else {
					drawChild(canvas, getChildAt(rightIndex), getDrawingTime());
				}
			} else {
				drawChild(canvas, getChildAt(currentIndex), getDrawingTime());
			}
		} else {
			if (getChildCount() == 0) {
				return;
			}
			if (settled) {
				drawChild(canvas, getChildAt(currentScreen), getDrawingTime());
			} else {
				final long drawingTime = getDrawingTime();
				final float faction = (float) mScrollX / getWidth();
				int index = (int) faction;
				int leftOffset = index + 1;
				if (leftOffset < 0 || leftOffset > getChildCount()) {
					return;
				}
				if (index >= 0) {
					drawChild(canvas, getChildAt(index), drawingTime);
				}
				if (faction != index && leftOffset < getChildCount()) {
					drawChild(canvas, getChildAt(leftOffset), drawingTime);
				}
			}
		}
	}

	/**
	 * Arrow-key focus that leaves a page edge moves to the adjacent page by linear index.
	 */
	@Override
	public boolean dispatchUnhandledMove(final View focused, final int direction) {
		if (direction == FOCUS_LEFT) {
			if (currentScreen > 0) {
				snapToScreen(currentScreen - 1);
				return true;
			}
		} else if (direction == FOCUS_RIGHT) {
			if (currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public final void onDragOutside() {
	}

	/**
	 * Registers the current page's DragTarget items with the drag controller.
	 */
	public final void removeCurrentDropTargets() {
		removeDropTargets(currentScreen);
	}

	/**
	 * Passes on focus availability only for views inside the current page, found by walking up the
	 * parents. The walk stops at this workspace or at a non-View parent.
	 */
	@Override
	public void focusableViewAvailable(View focused) {
		View current = getChildAt(currentScreen);
		View v = focused;
		while (v != current) {
			if (v == this || !(v.getParent() instanceof View)) {
				return;
			}
			v = (View) v.getParent();
		}
		super.focusableViewAvailable(focused);
	}

	/**
	 * Unregisters the DragTarget items of every page.
	 */
	public final void addAllDropTargets() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			addDropTargets(i);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// One pass commits any pending page left from before the view was attached.
		computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final int action = ev.getAction();
		// Once a scroll is in progress, every move is taken without further checks.
		if (action == MotionEvent.ACTION_MOVE && scrollState != 0) {
			return true;
		}
		trackVelocity(ev);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			final int pointerIdx = ev.findPointerIndex(activePointerId);
			final float x = ev.getX(pointerIdx);
			final float y = ev.getY(pointerIdx);
			final int xDiff = (int) Math.abs(x - touchX);
			final int yDiff = (int) Math.abs(y - touchY);
			final int touchSlop = this.touchSlop;
			final boolean xMoved = xDiff > touchSlop;
			final boolean yMoved = yDiff > touchSlop;
			// Horizontal movement past the slop starts a scroll. Movement on either axis past the
			// slop cancels the pending long press.
			if (xMoved || yMoved) {
				if (xMoved) {
					scrollState = 1;
					touchX = x;
					scrollOffset = mScrollX;
					lastFrameTime = System.nanoTime() / 1e9f;
				}
				if (pendingTap) {
					pendingTap = false;
					getChildAt(currentScreen).cancelLongPress();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			final float tempX = ev.getX();
			final float tempY = ev.getY();
			touchX = tempX;
			touchY = tempY;
			activePointerId = ev.getPointerId(0);
			pendingTap = true;
			// A touch during an animation catches it. scrollStep is cancelled, and in looping mode
			// the three slots are rebuilt around currentScreen.
			if (!scroller.isFinished()) {
				scrollState = 1;
				handler.removeCallbacks(scrollStep);
				scroller.abortAnimation();
				if (loopEnabled) {
					layoutLoopChildren();
				}
			} else {
				scrollState = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			final AllAppsCellLayout currentPage;
			if (scrollState != 1 && (currentPage = (AllAppsCellLayout) getChildAt(currentScreen)) != null && !currentPage.isAnimating()) {
				getLocationOnScreen(windowLocation);
			}
			scrollState = 0;
			activePointerId = -1;
			pendingTap = false;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			updateTouchPointer(ev);
			break;
		}
		// Events are taken from children only while a scroll is in progress.
		return scrollState != 0;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		if (loopEnabled) {
			layoutLoopChildren();
		} else {
			layoutChildrenHorizontally();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must be exact, and each page is measured at the workspace's full size.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("Workspace can only be used in EXACTLY mode.");
		}
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Only the first measure scrolls to the saved page, for example page 2 at 480 px gives
		// 960.
		if (firstLayout) {
			setHorizontalScrollBarEnabled(false);
			scrollTo(currentScreen * screenWidth, 0);
			setHorizontalScrollBarEnabled(true);
			firstLayout = false;
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(final int direction, final Rect previouslyFocusedRect) {
		return false;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		AllAppsWorkspace$SavedState savedState = (AllAppsWorkspace$SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		if (savedState.savedScreen != -1) {
			currentScreen = savedState.savedScreen;
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		AllAppsWorkspace$SavedState state = new AllAppsWorkspace$SavedState(super.onSaveInstanceState());
		state.savedScreen = currentScreen;
		return state;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
		// Switching modes rebuilds the layout. Looping scrolls to 0, and linear scrolls to
		// currentScreen × width.
		if (key.equals("applist_loop_checkbox_preference")) {
			final boolean enableLooping = this.preferences.getBoolean("applist_loop_checkbox_preference", true);
			if (loopEnabled != enableLooping) {
				loopEnabled = enableLooping;
				if (loopEnabled) {
					layoutLoopChildren();
					scrollTo(0, 0);
				} else {
					layoutChildrenHorizontally();
					scrollTo(currentScreen * getWidth(), 0);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			if (scrollState == 1) {
				final int index = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(index);
				// deltaX is positive when the finger moves left, which means scrolling toward
				// higher x.
				final float deltaX = touchX - x;
				touchX = x;
				if (deltaX < 0) {
					// Moving toward lower x stops at 0 where possible. Past that point, looping
					// with several pages follows the finger fully to reveal the left neighbour,
					// and otherwise it moves at half speed, so -10 becomes -5.
					if (scrollOffset > 0) {
						scrollOffset += Math.max(-scrollOffset, deltaX);
						if (loopEnabled) {
							layoutEdgeChild(scrollOffset);
						}
					} else if (loopEnabled && scrollable) {
						scrollOffset += Math.min(-scrollOffset, (int) deltaX);
						layoutEdgeChild(scrollOffset);
					} else {
						scrollOffset += Math.min(-scrollOffset, (int) deltaX / 2);
					}
					lastFrameTime = System.nanoTime() / 1e9f;
					invalidate();
				} else if (deltaX > 0) {
					// Room left before the last page's right edge reaches the view's right edge.
					// With four 480 px pages in linear mode it reaches 0 at scrollOffset 1440.
					final float availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollOffset - getWidth();
					if (availableToScroll > 0) {
						scrollOffset += Math.min(availableToScroll, deltaX);
						if (loopEnabled) {
							layoutEdgeChild(scrollOffset);
						}
					} else if (loopEnabled && scrollable) {
						scrollOffset += Math.max(availableToScroll, (int) deltaX);
						layoutEdgeChild(scrollOffset);
					} else {
						scrollOffset += Math.max(availableToScroll, (int) deltaX / 2);
					}
					lastFrameTime = System.nanoTime() / 1e9f;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			touchX = ev.getX();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_UP:
			if (scrollState == 1) {
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);
				final int screenWidth = getWidth();
				// Nearest page by position: mScrollX 700 on 480 px pages gives (700 + 240) / 480 =
				// 1.
				final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
				final float scrolledPos = (float) mScrollX / screenWidth;
				// Looping: a fling faster than 300 px/s moves one slot in its direction. Otherwise
				// passing half a page picks the neighbour, and anything less returns.
				if (loopEnabled) {
					if (scrollable) {
						if (velocityX > 300) {
							scrollDirection = AllAppsScrollDirection.RIGHT;
							scrollToScreen(leftIndex, velocityX, true);
						} else if (velocityX < -300) {
							scrollDirection = AllAppsScrollDirection.LEFT;
							scrollToScreen(rightIndex, velocityX, true);
						} else {
							if (mScrollX < -getWidth() / 2) {
								scrollDirection = AllAppsScrollDirection.RIGHT;
								scrollToScreen(leftIndex, 0, true);
							} else if (mScrollX > getWidth() / 2) {
								scrollDirection = AllAppsScrollDirection.LEFT;
								scrollToScreen(rightIndex, 0, true);
							} else {
								scrollDirection = AllAppsScrollDirection.RETURN;
								scrollToScreen(currentIndex, 0, true);
							}
						}
					} else {
						scrollDirection = AllAppsScrollDirection.RETURN;
						scrollToScreen(currentIndex, 0, true);
					}
				} else {
					// A linear fling can move a page short of the halfway point. At page 2 with
					// mScrollX 900, whichScreen is 2 and the position is 1.875, so the target is
					// page 1.
					if (velocityX > 300 && currentScreen > 0) {
						final int bias = scrolledPos < whichScreen ? currentScreen - 1 : currentScreen;
						scrollDirection = AllAppsScrollDirection.RIGHT;
						scrollToScreen(Math.min(whichScreen, bias), velocityX, true);
					} else if (velocityX < -300 && currentScreen < getChildCount() - 1) {
						final int bias = scrolledPos > whichScreen ? currentScreen + 1 : currentScreen;
						scrollDirection = AllAppsScrollDirection.LEFT;
						scrollToScreen(Math.max(whichScreen, bias), velocityX, true);
					} else {
						scrollDirection = AllAppsScrollDirection.RETURN;
						scrollToScreen(whichScreen, 0, true);
					}
				}
			}
			scrollState = 0;
			activePointerId = -1;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			updateTouchPointer(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancel has no velocity, so only the position decides the target.
			if (scrollState == 1) {
				final int screenWidth = getWidth();
				if (loopEnabled) {
					if (scrollable && mScrollX < -screenWidth / 2) {
						scrollDirection = AllAppsScrollDirection.RIGHT;
						scrollToScreen(leftIndex, 0, true);
					} else if (scrollable && mScrollX > screenWidth / 2) {
						scrollDirection = AllAppsScrollDirection.LEFT;
						scrollToScreen(rightIndex, 0, true);
					} else {
						scrollDirection = AllAppsScrollDirection.RETURN;
						scrollToScreen(currentIndex, 0, true);
					}
				} else {
					final int whichScreen = (mScrollX + (screenWidth / 2)) / screenWidth;
					scrollToScreen(whichScreen, 0, true);
				}
			}
			scrollState = 0;
			activePointerId = -1;
			recycleVelocityTracker();
			break;
		}
		// Every touch is consumed, so touches never fall through to views beneath.
		return true;
	}

	/**
	 * Every item on a page must be tagged AppListShortcutInfo or FolderInfo; any other tag throws before
	 * anything is removed.
	 */
	@Override
	public void removeAllViews() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			AllAppsCellLayout layout = (AllAppsCellLayout) getChildAt(i);
			int childCount = layout.getChildCount();
			for (int j = 0; j < childCount; j++) {
				final Object tag = layout.getChildAt(j).getTag();
				if (tag instanceof AppListShortcutInfo) {
					ShortcutView.reset();
				} else if (tag instanceof FolderInfo) {
					FolderIcon.onLoad();
				} else {
					throw new RuntimeException("Assertion!");
				}
			}
		}
		// The per-item calls all run before any page is detached.
		super.removeAllViews();
	}

	@Override
	public boolean requestChildRectangleOnScreen(final View child, final Rect rectangle, final boolean immediate) {
		// A page that is not current, or a scroll still in motion, gets snapped into view unless
		// the launcher is busy. Returning true reports that the request was handled.
		int screen = indexOfChild(child);
		if (screen != currentScreen || !scroller.isFinished()) {
			if (!launcher.isInteracting()) {
				snapToScreen(screen);
			}
			return true;
		}
		return false;
	}

	/**
	 * Keeps scrollOffset and the frame time in step with direct scrolls, so computeScroll's easing
	 * does not pull mScrollX back to an old target.
	 */
	@Override
	public void scrollTo(final int x, final int y) {
		super.scrollTo(x, y);
		final float timestamp = System.nanoTime() / 1e9f;
		scrollOffset = x;
		lastFrameTime = timestamp;
	}

	/**
	 * The listener is stored for items added later by addViewToScreen, and is also set on each
	 * existing page.
	 */
	@Override
	public void setOnLongClickListener(final OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnLongClickListener(longClickListener);
		}
	}
}
