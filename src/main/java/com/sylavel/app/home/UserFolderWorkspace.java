/*
 * Shows a folder's shortcuts as horizontally swipeable pages of icon grids, launching an item on
 * tap and starting a drag on long press. setFolderInfo turns the folder object into a list of
 * ShortcutInfo items, and bindFolder then fills grid pages from that list and sets the height that
 * onMeasure imposes. Touch handling moves a target offset, scrollPosition, toward which
 * computeScroll eases the real scroll while dragging. On release, scrollToPage animates with the
 * Scroller and records pendingPage, which computeScroll commits when the animation ends. A shared
 * preference chooses between a linear strip of pages and a looping mode where only the current
 * page and its two neighbours are positioned around scroll 0.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Acts as its own icon click and long-click listener and as a drop target reporting drag results.
 * Callers must supply items through setFolderInfo before bindFolder, and a launcher and drag
 * controller before icons are clicked or long pressed.
 */
public class UserFolderWorkspace extends ViewGroup implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, View.OnLongClickListener, DropTarget {
	private static final int INVALID_POINTER = -1;
	/**
	 * Negative time constant: 0.016 divided by ln 0.75 (about -0.288) is about -0.056 s, so exp(dt
	 * / scrollDecay) in computeScroll equals 0.75 raised to dt / 0.016, e.g. 0.75 for a 16 ms
	 * frame.
	 */
	private static final float scrollDecay = (float) (.016 / Math.log(0.75));
	final Handler handler = new Handler();
	final Scroller scroller;
	private final Context context;
	private final LayoutInflater inflater;
	private final TensionInterpolator scrollerListener;
	private final int cellLongCount;
	private final int cellWideCount;
	private final int cellsPerPage;
	private final int longAxisEndPadding;
	private final SharedPreferences preferences;
	private final int[] screenLocation = new int[2];
	final Runnable loopRunnable = new FolderOpenRunnable(this);
	private ArrayList<ShortcutInfo> items;
	private int touchState = TOUCH_STATE_REST;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int maxFlingVelocity;
	private float touchX;
	private float touchY;
	private int activePointerId = INVALID_POINTER;
	int currentPage;
	private final int cellWidth;
	private final int cellHeight;
	/**
	 * True from a down event until the finger passes touch slop, so the current page's long press
	 * is cancelled only once per gesture.
	 */
	private boolean tapPending = true;
	/**
	 * Target horizontal offset set by finger movement; while dragging, computeScroll moves
	 * mScrollX toward it instead of jumping, and scrollTo keeps it equal to the real offset.
	 */
	private float scrollPosition;
	/**
	 * Seconds, from System.nanoTime, of the last easing step or scroll update; the gap to the next
	 * frame sets how far the easing moves.
	 */
	private float lastFrameTime;
	private Object folderInfo;
	private MLauncher launcher;
	private DragController changeListener;
	private Object dragTag;
	ShakeQuickFolder folder;
	QuickFolderListener dragController;
	/**
	 * Height in pixels forced on this view and on every page by onMeasure; bindFolder sets it from
	 * the lowest occupied row.
	 */
	private int contentHeight = 0;

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private boolean looping = true;

	/**
	 * Must be set before scrollToPage, which reads it in looping mode to choose the travel
	 * distance; layoutLoopPages also skips resetting the scroll when it is RETURN.
	 */
	private UserFolderScrollDirection scrollDirection = UserFolderScrollDirection.DEFAULT;
	/**
	 * -1 when no page animation is pending; otherwise the page scrollToPage is heading to,
	 * committed to currentPage by computeScroll once the Scroller finishes, and dispatchDraw
	 * treats the view as unsettled meanwhile.
	 */
	private int pendingPage = -1;
	/**
	 * False when there is exactly one page, which turns off the wrapping drag and snap branches.
	 */
	private boolean canWrap = true;
	/**
	 * Child indices laid out left of, at and right of scroll 0 in looping mode, computed by
	 * layoutLoopPages; with two pages previous and next are the same child.
	 */
	private int previousIndex;
	private int currentIndex;
	private int nextIndex;

	public UserFolderWorkspace(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		this.context = context;
		this.inflater = (LayoutInflater) this.context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Resources resources = getResources();

		this.cellWideCount = resources.getInteger(R.integer.config_userfolder_cell_wide_count);
		this.cellLongCount = resources.getInteger(R.integer.config_userfolder_cell_long_count);
		// Grid capacity of one page, e.g. 4 cells wide by 3 long gives 12 icons per page.
		this.cellsPerPage = cellLongCount * cellWideCount;

		this.cellWidth = resources.getDimensionPixelSize(R.dimen.userfolder_workspace_cell_width);
		this.cellHeight = resources.getDimensionPixelSize(R.dimen.userfolder_workspace_cell_height);
		this.longAxisEndPadding = resources.getDimensionPixelSize(R.dimen.userfolder_longAxisEndPadding);

		this.setHapticFeedbackEnabled(false);
		scrollerListener = new TensionInterpolator();
		scroller = new Scroller(this.context, scrollerListener);

		ViewConfiguration viewConfiguration = ViewConfiguration.get(this.getContext());
		touchSlop = viewConfiguration.getScaledTouchSlop();
		maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Looping defaults to on when the preference was never set; the listener keeps it in sync
		// through onSharedPreferenceChanged.
		looping = preferences.getBoolean("workspace_loop_checkbox_preference", true);
		preferences.registerOnSharedPreferenceChangeListener(this);

	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Acts only when previousIndex equals nextIndex, as with two pages where one child is both
	 * neighbours. It moves that child to the side being revealed: for a negative offset (content
	 * pulled right) to -width, otherwise to +width, relaying out only when it sits on the wrong
	 * side.
	 */
	private void alignEdgeChild(float f) {
		if (this.previousIndex == this.nextIndex) {
			final View edgeView = this.getChildAt(this.nextIndex);
			if (f < 0) {
				if (edgeView.getLeft() > 0)
					edgeView.layout(-edgeView.getMeasuredWidth(),
					        0,
					        0,
					        edgeView.getMeasuredHeight());
			} else if (edgeView.getLeft() < 0)
				edgeView.layout(edgeView.getMeasuredWidth(),
				        0,
				        2 * edgeView.getMeasuredWidth(),
				        edgeView.getMeasuredHeight());

		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller animation runs, the view follows it and resets the easing clock so a
		// later drag starts from the current frame.
		if (scroller.computeScrollOffset()) {
			scrollPosition = mScrollX = scroller.getCurrX();
			lastFrameTime = System.nanoTime() / (float) 1E9;
			mScrollY = scroller.getCurrY();
		} else {
			if (pendingPage != -1) {
				// Animation done: commit the page scrollToPage chose, clamped to an existing
				// child, and clear the pending marker.
				currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
				pendingPage = -1;
				return;
			} else if (touchState == TOUCH_STATE_SCROLLING) {
				// During a drag, ease mScrollX toward scrollPosition: the fraction of the gap
				// covered is exp(dt / scrollDecay), e.g. a 100 px gap after a 16 ms frame moves 75
				// px. Redraws continue until the gap is within one pixel.
				final float currentFrameTime = System.nanoTime() / (float) 1E9;
				final float decay = (float) Math.exp((currentFrameTime - lastFrameTime) / scrollDecay);
				float distance = scrollPosition - mScrollX;
				mScrollX = (int) (mScrollX + decay * distance);
				lastFrameTime = currentFrameTime;
				if (distance > 1.0f || distance < -1.0f) {
					postInvalidate();
				}
				return;
			} else
				return;
		}
		// invalidate the whole world...
		postInvalidate();

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only visible pages are drawn; the view counts as settled when no drag and no page
		// animation is pending.
		boolean scrollHasSettled = touchState != TOUCH_STATE_SCROLLING && pendingPage == -1;
		long l = getDrawingTime();

		if (looping) {
			if (getChildCount() == 0)
				return;
			if (scrollHasSettled) {
				drawChild(canvas, getChildAt(currentIndex), l);
			} else {
				// Besides the current page, draw the neighbour on the side being revealed:
				// negative scroll shows the previous page laid at -width, otherwise the next one
				// at +width.
				if (canWrap) {
					drawChild(canvas, getChildAt(currentIndex), l);
					if (mScrollX < 0)
						drawChild(canvas, getChildAt(previousIndex), l);
					else
						drawChild(canvas, getChildAt(nextIndex), l);
				} else {
					drawChild(canvas, getChildAt(currentIndex), l);
				}
			}
		} else {
			if (getChildCount() == 0)
				return;
			if (scrollHasSettled) {
				drawChild(canvas, getChildAt(currentPage), l);
			} else {
				// Pages sit at index * width here, so the integer part of scroll / width is the
				// page at the left edge; e.g. width 480 and scroll 720 give 1.5, drawing pages 1
				// and 2, while an exact multiple draws one page.
				float pageScroll = (float) mScrollX / getWidth();
				int leftPage = (int) pageScroll;
				int rightPage = leftPage + 1;
				if (rightPage >= 0 && rightPage <= getChildCount()) {
					if (leftPage >= 0)
						drawChild(canvas, getChildAt(leftPage), l);
					if (pageScroll != leftPage && rightPage < getChildCount())
						drawChild(canvas, getChildAt(rightPage), l);
					return;
				}
			}
		}

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		computeScroll();
	}

	@Override
	public void onClick(View v) {
		// Only ShortcutInfo and AppListShortcutInfo tags supply an intent.
		Object tag = v.getTag();
		Intent launchIntent = null;

		if (tag instanceof ShortcutInfo)
			launchIntent = ((ShortcutInfo) tag).intent;
		else if (tag instanceof AppListShortcutInfo) {
			launchIntent = ((AppListShortcutInfo) tag).intent;
			// In delete mode, tapping an unlocked AppListShortcutInfo opens its app's details screen
			// instead of launching it. Locked items and ShortcutInfo tags do nothing in delete
			// mode.
			if (!((AppListShortcutInfo) tag).locked && launcher.isAllAppsEditing()) {
				Intent appDeleteIntent;
				// API 9 and later have a public application-details settings action keyed by a
				// package URI; older platforms are addressed through the settings component with
				// the package name in extras.
				if (Build.VERSION.SDK_INT >= 9)
					appDeleteIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
					        Uri.fromParts("package", launchIntent.getComponent().getPackageName(), null));
				else {
					appDeleteIntent = new Intent(Intent.ACTION_VIEW);
					appDeleteIntent.setClassName("com.android.settings",
					        "com.android.settings.InstalledAppDetails");
					appDeleteIntent.putExtra("com.android.settings.ApplicationPkgName",
					        launchIntent.getComponent().getPackageName());
					appDeleteIntent.putExtra("pkg",
					        launchIntent.getComponent().getPackageName());
				}
				launcher.startShortcutIntent(appDeleteIntent, tag);
				return;
			}
		}

		// Outside editing mode, the icon's on-screen rectangle is attached as source bounds before
		// launching.
		if (!launcher.isAllAppsEditing()) {
			int[] arrayOfInt = new int[2];
			v.getLocationOnScreen(arrayOfInt);
			launchIntent.setSourceBounds(new Rect(arrayOfInt[0],
			        arrayOfInt[1],
			        arrayOfInt[0] + v.getWidth(),
			        arrayOfInt[1] + v.getHeight()));
			launcher.startShortcutIntent(launchIntent, tag);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		boolean result;
		// Once a drag is under way, every move is taken from the children without further checks.
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST)
			result = true;
		else {
			// Velocity tracking starts on the intercept path so the fling speed in onTouchEvent
			// includes the moves seen before the drag was claimed.
			trackVelocity(ev);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				final float x = ev.getX();
				final float y = ev.getY();
				// Remember location of down touch
				touchX = x;
				touchY = y;
				activePointerId = ev.getPointerId(0);
				tapPending = true;
				boolean scrollDone = scroller.isFinished();
				// A touch during a page animation catches the pages: the animation and pending
				// loop callback are cancelled and, in looping mode, the pages are re-laid around
				// currentPage, which scrollToPage already set to the destination.
				if (!scrollDone) {
					touchState = TOUCH_STATE_SCROLLING;
					handler.removeCallbacks(loopRunnable);
					scroller.abortAnimation();
					if (looping) {
						layoutLoopPages();
					}
				} else {
					touchState = TOUCH_STATE_REST;
				}

				break;
			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float pointerX = ev.getX(pointerIndex);
				final float pointerY = ev.getY(pointerIndex);
				final int swipeX = (int) Math.abs(pointerX - touchX);
				final int swipeY = (int) Math.abs(pointerY - touchY);

				// Horizontal motion past touch slop claims the gesture and seeds scrollPosition
				// from the real offset so the drag continues from where the view is; vertical
				// motion alone only cancels the long press.
				final boolean xMoved = swipeX > touchSlop;
				final boolean yMoved = swipeY > touchSlop;

				if (xMoved || yMoved) {
					if (xMoved) {
						touchState = TOUCH_STATE_SCROLLING;
						touchX = pointerX;
						scrollPosition = mScrollX;
						lastFrameTime = System.nanoTime() / (float) 1E09;
					}
					if (tapPending) {
						tapPending = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (touchState != TOUCH_STATE_SCROLLING) {
					final UserFolderCellLayout childLayout = (UserFolderCellLayout) getChildAt(currentPage);
					if (childLayout != null && !childLayout.isTouchOnItem())
						getLocationOnScreen(screenLocation);
				}

				touchState = TOUCH_STATE_REST;
				activePointerId = INVALID_POINTER;
				tapPending = false;
				recycleVelocityTracker();
				break;
			}
			// Returning true hands the rest of the gesture to onTouchEvent; at rest, children keep
			// receiving touches for taps and long presses.
			result = touchState != TOUCH_STATE_REST;
		}

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutPagesHorizontally();

		if (looping) {
			// Looping mode replaces the side-by-side positions with the three-page arrangement
			// around scroll 0.
			layoutLoopPages();
		} else {
			layoutPagesHorizontally();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The tag is kept for onDragResult, which reports it with the folder to dragController;
		// returning true keeps a click from following the long press.
		dragTag = v.getTag();
		dragController.onDragStart(v, this);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height ignores the parent's spec and uses contentHeight exactly, so the folder is as
		// tall as its fullest page; each page gets the parent's width spec.
		final int heightSpec = MeasureSpec.makeMeasureSpec(this.contentHeight,
		        MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
		final int childCount = this.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			this.getChildAt(i).measure(widthMeasureSpec, heightSpec);
		}
	}

	/**
	 * Places the pages side by side from x = 0 with their measured widths, so page n starts at the
	 * sum of the earlier widths, n * width when all are equal.
	 */
	private void layoutPagesHorizontally() {

		final int childCount = getChildCount();
		int xPos = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(xPos, 0, xPos + childWidth, child.getMeasuredHeight());
			xPos += childWidth;
		}
	}

	final void layoutLoopPages() {
		final int pageCount = getChildCount();
		// A single page cannot wrap because it would be its own neighbour.
		if (pageCount == 1)
			canWrap = false;
		else
			canWrap = true;

		// Neighbours wrap at the ends, e.g. with 3 pages and currentPage 0 the previous is 2 and
		// the next is 1; with 1 page all three are 0.
		previousIndex = currentPage - 1 < 0 ? pageCount - 1 : currentPage - 1;
		currentIndex = currentPage;
		nextIndex = currentPage + 1 == pageCount ? 0 : currentPage + 1;

		int i = 0;
		while (i < pageCount) {
			View view = getChildAt(i);
			int j = view.getMeasuredWidth();
			int k = view.getMeasuredHeight();
			// The else-if order settles shared indices: the current page wins over neighbours, and
			// with two pages the single neighbour starts at -width until alignEdgeChild moves it.
			// Remaining pages are placed one height below, outside the view.
			if (i == currentIndex)
				view.layout(0, 0, j, k);
			else if (i == previousIndex)
				view.layout(-j, 0, 0, k);
			else if (i == nextIndex)
				view.layout(j, 0, 2 * j, k);
			else
				view.layout(0, k, j, 2 * k);
			i++;
		}
		// After a page turn the new current page is at 0, so the scroll resets; the offset is left
		// as is when the last snap was a RETURN.
		if (scrollDirection != UserFolderScrollDirection.RETURN)
			scrollTo(0, 0);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only a real change of the loop setting relays out; the scroll then moves to where the
		// current page now lies, 0 in looping mode or currentPage * width in linear mode.
		if (key.equals("workspace_loop_checkbox_preference")) {
			boolean looping = this.preferences.getBoolean("workspace_loop_checkbox_preference", true);
			if (this.looping != looping) {
				this.looping = looping;
				if (this.looping) {
					layoutLoopPages();
					scrollTo(0, 0);
				} else {
					layoutPagesHorizontally();
					scrollTo(currentPage * getWidth(), 0);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_UP:
			handlePointerUp(ev);
			break;
		case MotionEvent.ACTION_DOWN:
			if (!this.scroller.isFinished()) {
				this.scroller.abortAnimation();
			}
			touchX = ev.getX();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves only change scrollPosition; computeScroll eases the visible offset toward it
			// on later frames. deltaX is the finger's step reversed, so a rightward swipe is
			// negative.
			if (touchState == TOUCH_STATE_SCROLLING) {
				final int pointerIndex = ev.findPointerIndex(activePointerId);
				final float x = ev.getX(pointerIndex);
				final float deltaX = touchX - x;
				touchX = x;

				// Pulling right: stop exactly at 0 when coming from a positive offset, pass 0
				// freely when wrapping, otherwise overscroll at half speed, e.g. a -10 px step at
				// 0 moves the target to -5.
				if (deltaX < 0) {
					if (scrollPosition > 0) {
						scrollPosition += Math.max(-scrollPosition, deltaX);
						if (looping)
							alignEdgeChild(scrollPosition);
					} else if (looping && canWrap) {
						scrollPosition += Math.min(-scrollPosition, (int) deltaX);
						alignEdgeChild(scrollPosition);
					} else
						scrollPosition += Math.min(-scrollPosition, (int) deltaX / 2);
					lastFrameTime = System.nanoTime() / (float) 1E9;
					invalidate();
				} else if (deltaX > 0) {
					// Room left before the last page's right edge meets the view's right edge;
					// e.g. three 480 px pages end at 1440, so at target 960 nothing is left and
					// further pulls overscroll at half speed unless wrapping.
					float availableToScroll = getChildAt(getChildCount() - 1).getRight()
					        - scrollPosition
					        - getWidth();
					if (availableToScroll > 0) {
						scrollPosition += Math.min(availableToScroll, deltaX);
						if (looping)
							alignEdgeChild(scrollPosition);
					} else if (looping && canWrap) {
						scrollPosition += Math.max(availableToScroll, (int) deltaX);
						alignEdgeChild(scrollPosition);
					} else
						scrollPosition += Math.max(availableToScroll, (int) deltaX / 2);
					lastFrameTime = System.nanoTime() / (float) 1E9;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocity = velocityTracker;
				// Pixels per second, capped at the system maximum; positive means the finger moved
				// right.
				velocity.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityX = (int) velocity.getXVelocity(activePointerId);
				int width = getWidth();
				// Nearest page by rounding, e.g. width 480 and scroll 900 give (900 + 240) / 480 =
				// 2.
				final int targetPage = (mScrollX + width / 2) / width;
				float pageScroll = (float) mScrollX / width;
				final float SNAP_VELOCITY = 300f;
				if (looping) {
					// Looping snap: a fling faster than 300 px/s or a drag past half a width turns
					// to the neighbour on that side; anything less returns to the current page.
					if (canWrap) {
						if (velocityX > SNAP_VELOCITY) {
							scrollDirection = UserFolderScrollDirection.RIGHT;
							scrollToPage(previousIndex, velocityX);
						} else if (velocityX < -SNAP_VELOCITY) {
							scrollDirection = UserFolderScrollDirection.LEFT;
							scrollToPage(nextIndex, velocityX);
						} else if (mScrollX < -getWidth() / 2) {
							scrollDirection = UserFolderScrollDirection.RIGHT;
							scrollToPage(previousIndex, 0);
						} else if (mScrollX > getWidth() / 2) {
							scrollDirection = UserFolderScrollDirection.LEFT;
							scrollToPage(nextIndex, 0);
						} else {
							scrollDirection = UserFolderScrollDirection.RETURN;
							scrollToPage(currentIndex, 0);
						}
					} else {
						scrollDirection = UserFolderScrollDirection.RETURN;
						scrollToPage(currentIndex, 0);
					}
				} else if (velocityX > SNAP_VELOCITY && currentPage > 0) {
					// A fast rightward fling moves at least one page back: with currentPage 2,
					// width 480 and scroll 900, pageScroll 1.875 is below target 2, so the target
					// becomes min(2, 1) = 1.
					int tempIndex = pageScroll < targetPage ? (currentPage - 1) : currentPage;
					scrollDirection = UserFolderScrollDirection.RIGHT;
					scrollToPage(Math.min(targetPage, tempIndex), velocityX);
				} else if (velocityX < -SNAP_VELOCITY && currentPage < this.getChildCount() - 1) {
					int tempIndex = pageScroll > targetPage ? (currentPage + 1) : currentPage;
					scrollDirection = UserFolderScrollDirection.LEFT;
					scrollToPage(Math.max(targetPage, tempIndex), velocityX);
				} else {
					scrollDirection = UserFolderScrollDirection.RETURN;
					scrollToPage(targetPage, 0);

				}
			}
			touchState = TOUCH_STATE_REST;
			activePointerId = INVALID_POINTER;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (touchState == TOUCH_STATE_SCROLLING) {
				scrollDirection = UserFolderScrollDirection.RETURN;
				// A cancelled drag snaps to the current page, or to the nearest page in linear
				// mode, with no fling speed.
				scrollToPage(looping ? currentIndex : (mScrollX + getWidth() / 2) / getWidth(), 0);
			}
			touchState = TOUCH_STATE_REST;
			activePointerId = INVALID_POINTER;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void scrollToPage(int whichPage, int xVelocity) {
		// Clamp to existing children; pendingPage keeps the drawing in its in-motion mode until
		// computeScroll commits the page.
		whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));

		pendingPage = whichPage;
		final View focusedChild = getFocusedChild();
		if (focusedChild != null && whichPage != currentPage && focusedChild == getChildAt(currentPage)) {
			focusedChild.clearFocus();
		}
		boolean isFinished = scroller.isFinished();
		if (!isFinished) {
			scroller.abortAnimation();
		}

		int pageDifferential = 1;
		if (!looping) {
			// Linear mode can cross several pages, and tension and duration grow with that count;
			// looping always counts one page.
			pageDifferential = Math.max(1, Math.abs(whichPage - currentPage));
		}

		scrollerListener.setTension(pageDifferential);

		// Base duration is 100 ms per page crossed plus 100; a fling adds base / (speed / 2500) *
		// 0.4, e.g. one page at 2500 px/s gives 200 + 80 = 280 ms, and no fling gives 300 ms. It
		// is then capped at one millisecond per pixel of travel, e.g. 120 ms for 120 px.
		long scrollDuration = (long) 100 * (pageDifferential + 1);

		int absXVelocity = Math.abs(xVelocity);
		if (absXVelocity > 0)
			scrollDuration = (long) ((float) scrollDuration + ((float) scrollDuration / ((float) absXVelocity / 2500f) * .4f));
		else
			scrollDuration += 100;

		int scrollDistance = 0;
		// In looping mode the neighbours sit at +width and -width, so LEFT travels to +width,
		// RIGHT to -width and RETURN back to 0; linear mode travels to whichPage * width.
		if (looping) {
			if (scrollDirection == UserFolderScrollDirection.LEFT) {
				scrollDistance = getWidth() - mScrollX;
			} else if (scrollDirection == UserFolderScrollDirection.RIGHT) {
				scrollDistance = -(mScrollX + getWidth());
			} else {
				scrollDistance = -mScrollX;
			}
		} else {
			int offset = whichPage * getWidth();
			offset = offset - mScrollX;
			scrollDistance = offset;
		}
		if (scrollDuration > Math.abs(scrollDistance))
			scrollDuration = Math.abs(scrollDistance);

		scroller.startScroll(this.mScrollX, 0, scrollDistance, 0, (int) scrollDuration);
		// The loop callback is timed to run when the animation ends; a touch down in
		// onInterceptTouchEvent removes it.
		if (looping)
			handler.postDelayed(loopRunnable, scrollDuration);
		invalidate();
		// currentPage changes at once, so a touch that interrupts the animation relays out around
		// the destination page.
		currentPage = whichPage;
	}

	@Override
	public final void onDragResult(View target, boolean success) {
		this.dragController.onDrop(
		        folderInfo,
		        dragTag,
		        success);
	}

	private void handlePointerUp(MotionEvent event) {
		// The pointer leaving is read from the action's pointer-index bits. When it is the tracked
		// one, tracking moves to whichever of pointers 0 and 1 remains, the reference point is
		// reset to it so the next move yields no jump, and velocity history from the old finger is
		// discarded.
		final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
		        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = event.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			touchX = event.getX(newPointerIndex);
			touchY = event.getY(newPointerIndex);
			activePointerId = event.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	protected final void setLauncher(MLauncher launcher) {
		this.launcher = launcher;

	}

	/**
	 * Requires setFolderInfo first for items, and setLauncher when the folder is a FolderInfo; it
	 * restarts at page 0 and reuses page children that already exist.
	 */
	protected final void bindFolder(ShakeQuickFolder folder) {
		this.folder = folder;
		this.currentPage = 0;
		final int count = this.items.size();

		contentHeight = 0;
		// An empty folder still gets one cell of height.
		if (count == 0) {
			final int padding = this.cellHeight;
			this.contentHeight = padding;
			invalidate();
		} else {
			for (int i = 0; i < count; ++i) {
				// Items fill pages row by row: with 4 cells wide and 12 per page, item 13 goes to
				// page 1, row 0, cell 1. The height becomes the largest (row + 1) * cellHeight +
				// longAxisEndPadding over all items.
				int currentScreen = i / cellsPerPage;
				int currentRow = (i % cellsPerPage) / cellWideCount;
				int currentCell = (i % cellsPerPage) % cellWideCount;
				int workspace_height = ((currentRow + 1) * this.cellHeight) + this.longAxisEndPadding;
				if (this.contentHeight < workspace_height) {
					this.contentHeight = workspace_height;
				}
				UserFolderCellLayout localCellLayoutChild;
				// Pages are created on first use; items come in order, so page n is added right
				// after page n - 1 and its child index equals n.
				if (this.getChildAt(currentScreen) == null) {
					localCellLayoutChild = (UserFolderCellLayout) this.inflater.inflate(R.layout.user_folder_celllayout, null);
					this.addView(localCellLayoutChild);
					localCellLayoutChild.setClickable(true);
				} else {
					localCellLayoutChild = (UserFolderCellLayout) this.getChildAt(currentScreen);
				}

				final ShakeShortcutIcon localShortcutIcon1 = (ShakeShortcutIcon) this.inflater.inflate(R.layout.shortcut_layout, null, false);
				localShortcutIcon1.setOnClickListener(this);
				localShortcutIcon1.setOnLongClickListener(this);
				localShortcutIcon1.bindItem(items.get(i));
				if (this.folderInfo instanceof FolderInfo) {
					// Tagged with the AppListShortcutInfo at the same index; setFolderInfo copied
					// contents in order, so indices match. onClick relies on this tag in delete
					// mode.
					localShortcutIcon1.setTag(((FolderInfo) this.folderInfo).contents.get(i));
					if (this.launcher.isAllAppsEditing())
						localShortcutIcon1.addDeleteButton();
				}
				final ViewGroup.LayoutParams localLayoutParams = new CellLayoutParams(currentCell, currentRow);
				localCellLayoutChild.addView(localShortcutIcon1, -1, localLayoutParams);

			}
		}
	}

	public final void setChangeListener(DragController dragController) {
		this.changeListener = dragController;
	}

	protected final void setDragController(QuickFolderListener inDragController) {
		this.dragController = inDragController;
	}

	/**
	 * Builds items from one of three folder types; any other object leaves an empty list. A
	 * UserFolderInfo's own list object is used directly, while DockItemInfo children and converted
	 * FolderInfo entries go into a new list in source order, which the tag lookup in bindFolder
	 * relies on.
	 */
	protected final void setFolderInfo(Object inFolderInfo) {
		this.items = new ArrayList<ShortcutInfo>();
		this.folderInfo = inFolderInfo;

		if (folderInfo instanceof UserFolderInfo) {
			this.items = ((UserFolderInfo) this.folderInfo).items;
		} else if (folderInfo instanceof DockItemInfo) {
			for (DockItemInfo contentItem : ((DockItemInfo) this.folderInfo).children) {
				this.items.add(contentItem);
			}
		} else if (folderInfo instanceof FolderInfo) {
			final ArrayList<AppListShortcutInfo> folderContents = ((FolderInfo) this.folderInfo).contents;
			for (AppListShortcutInfo item : folderContents) {
				// Each AppListShortcutInfo becomes a new ShortcutInfo carrying its title, intent,
				// type and icon.
				ShortcutInfo tempItem = new ShortcutInfo();
				tempItem.title = item.title;
				tempItem.intent = item.intent;
				tempItem.type = item.itemType;
				tempItem.icon = item.getIcon();
				this.items.add(tempItem);
			}
		}

	}

	private void trackVelocity(MotionEvent event) {
		// The tracker is obtained lazily on the first event of a gesture and recycled on up or
		// cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Keeps scrollPosition and the easing clock equal to the new offset, so the drag easing in
		// computeScroll does not pull the view back to an old target.
		super.scrollTo(x, y);
		scrollPosition = x;
		lastFrameTime = System.nanoTime() / (float) 1E9;
	}

}
