package com.sylavel.app.home;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Horizontal pager whose children are all CellLayouts. In looping mode only the left, center and
 * right pages are placed around the origin, and the rest are parked below. In non-looping mode
 * pages sit side by side, and the scroll is page * width.
 */
public class Workspace extends ViewGroup implements SharedPreferences.OnSharedPreferenceChangeListener, ScrollListener, DropTarget, DragTarget {
	/**
	 * Error message thrown when a child other than a CellLayout is added.
	 */
	private static final String WORKSPACE_CANT_HAVE_CHILDREN = "A Workspace can only have CellLayout children.";
	/**
	 * Global workspace flag.
	 */
	public static boolean sEnabled = false;
	/**
	 * Friction coefficient.
	 */
	private static final float SCROLL_FRICTION = 0.75f;
	/**
	 * Decay factor.
	 */
	private static final float scrollDecay = (float) (0.016 / Math.log(SCROLL_FRICTION));
	/**
	 * Idle constant.
	 */
	private static final int TOUCH_STATE_REST = 0;
	/**
	 * Scroll constant.
	 */
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Current pixel scroll location.
	 */
	private float scrollOffset;
	/**
	 * Drag view of the current drop.
	 */
	private DragView dragSource;
	/**
	 * Scrolling interpolator.
	 */
	private WorkspaceScrollInterpolator scrollInterpolator;
	/**
	 * Cell highlighting helper.
	 */
	private CellHighlightDrawable highlightHelperDrawable;
	/**
	 * Last time we scrolled.
	 */
	private float lastScrollTime;
	/**
	 * Index of our left view.
	 */
	private int leftIndex;
	/**
	 * Index of our center view.
	 */
	private int centerIndex;
	/**
	 * Index of our right view.
	 */
	private int rightIndex;
	/**
	 * Cell layout of the current drop view.
	 */
	private CellLayout dropLayout;
	/**
	 * Page height, page width and maximal scroll values.
	 */
	int pageHeight, pageWidth, maxScrollX;
	/**
	 * Currently active page index.
	 */
	int currentPage;
	/**
	 * Scroller instance.
	 */
	Scroller scroller;
	/**
	 * Velocity tracker.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Layout information of the currently dragged view.
	 */
	private CellLayoutInfo dragInfo;
	/**
	 * X-coordinate of the last touch.
	 */
	private float lastMotionX;
	/**
	 * Y-coordinate of the last touch.
	 */
	private float lastMotionY;
	/**
	 * Workspace long click listener.
	 */
	private OnLongClickListener longClickListener;
	/**
	 * Launcher pointer.
	 */
	MLauncher launcher;
	/**
	 * Icon cache instance reference.
	 */
	private IconCache iconCache;
	/**
	 * Drag controller.
	 */
	DragController dragController;
	/**
	 * Touch slop.
	 */
	private int touchSlop;
	/**
	 * Max fling velocity.
	 */
	private int maxFlingVelocity;
	/**
	 * Whether the initial scroll position still has to be applied.
	 */
	private boolean needsInitialLayout = true;
	/**
	 * Page being scrolled to, or -1.
	 */
	int pendingPage = -1;
	/**
	 * Current cell position.
	 */
	private int[] cellPosition = null;
	/**
	 * Current touch state.
	 */
	private int touchState = TOUCH_STATE_REST;
	/**
	 * Vacant cells of the current layout, computed once per drag.
	 */
	private CellLayoutInfo hoverCellInfo = null;
	/**
	 * Workspace coordinates.
	 */
	private final int[] workspaceLocation = new int[2];
	/**
	 * Cell coordinates used when checking for a free cell.
	 */
	private final int[] tempCell = new int[2];
	/**
	 * We can long press.
	 */
	private boolean allowLongPress = true;
	/**
	 * Active motion pointer ID.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Navigation should be infinite.
	 */
	private boolean isLooping = true;
	/**
	 * Does this workspace have neighbors?
	 */
	private boolean hasNeighbors = true;
	/**
	 * Current scrolling direction.
	 */
	private FlingDirection scrollDirection = FlingDirection.DEFAULT;
	/**
	 * Device models for which wallpaper offsets are not updated.
	 */
	private final String[] blockedModels = {
			"SHV-E210",
			"GT-I9300",
			"SGH-T999",
			"SGH-I747",
			"SC-06D",
			"SCH-R530",
			"SCH-I535",
			"SPH-L710"};
	/**
	 * Workspace wallpaper scrolling enabled?
	 */
	private boolean wallpaperOffsetsEnabled = true;
	/**
	 * Handler for delayed scroll actions.
	 */
	final Handler handler = new Handler();
	/**
	 * Runnable posted when a looping scroll ends.
	 */
	final Runnable workspaceRunnable = new WorkspaceRunnable(this);
	/**
	 * Workspace wallpaper manager.
	 */
	private final WallpaperManager wallpaperManager;
	/**
	 * Shared preferences.
	 */
	private final SharedPreferences prefs;
	/**
	 * Default page index.
	 */
	private int defaultScreen;

	/**
	 * Create the workspace with passed in attributes.
	 * @param context To create with.
	 * @param attrs Set of attributes.
	 */
	public Workspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Create the workspace with passed in attributes and style.
	 * @param context To create with.
	 * @param attrs Attribute set.
	 * @param defStyle And default styling.
	 */
	public Workspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		wallpaperManager = WallpaperManager.getInstance(context);

		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.dividerAttrs, defStyle, 0);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Read before initialize, which starts on this page.
		defaultScreen = prefs.getInt("default_home_screen", 0);

		attributes.recycle();

		setHapticFeedbackEnabled(false);
		// Must run after prefs is set, since it reads the loop preference from it.
		initialize();
	}

	/**
	 * Layout an edge child according to the given scroll value.
	 * @param scrollx
	 *            The scroll value
	 */
	private void layoutEdgeChild(final float scrollx) {
		// Only needed when left and right are the same page, which happens with two pages. That
		// page is moved to whichever side the drag heads: at -width for negative scroll, at +width
		// otherwise. It is moved only when it is on the wrong side.
		if (leftIndex == rightIndex) {
			final View v = getChildAt(rightIndex);
			if (scrollx < 0) {
				if (v.getLeft() > 0) {
					v.layout(-(v.getMeasuredWidth()), 0, 0, v.getMeasuredHeight());
				}
			} else {
				if (v.getLeft() < 0) {
					v.layout(v.getMeasuredWidth(), 0, v.getMeasuredWidth() * 2, v.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * Creates a view for the given item, adds it to the layout at the nearest
	 * free cell and stores it in the database.
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param itemInfo Item to add.
	 * @param layout Target cell layout.
	 * @param insert Should we insert item at beginning?
	 */
	private void addItemAt(int x, int y, Object itemInfo, CellLayout layout, boolean insert) {
		// Every branch follows one order. Build a fresh item with itemId and container -1, create
		// its view, and add it. Register it as a drag target if it is one. Then find a cell and
		// drop it there. Only after that is it stored, using the layout params onDropChild set.
		if (!(itemInfo instanceof AppListShortcutInfo) && !(itemInfo instanceof FolderInfo)) {
			if (itemInfo instanceof DockItemInfo) {
				final DockItemInfo dockItemInfo = (DockItemInfo) itemInfo;
				// DockItemInfo types 0 and 1 become shortcuts and type 2 becomes a folder. Other
				// types add nothing.
				if (dockItemInfo.type != 0 && dockItemInfo.type != 1) {
					if (dockItemInfo.type == 2) {
						UserFolderInfo newFolder = new UserFolderInfo();
						newFolder.title = dockItemInfo.title;
						newFolder.type = 2;
						newFolder.itemId = -1L;
						newFolder.screen = 0;
						newFolder.cellX = 0;
						newFolder.cellY = 0;
						newFolder.container = -1L;
						View folderView = launcher.createUserFolderIcon(newFolder);
						layout.addView(folderView, insert ? 0 : -1);
						folderView.setHapticFeedbackEnabled(false);
						folderView.setOnLongClickListener(longClickListener);
						if (folderView instanceof DragTarget) {
							dragController.addTarget((DragTarget) folderView);
						}
						cellPosition = findFreeCell(x, y, 1, 1, folderView, layout, cellPosition);
						layout.onDropChild(folderView, cellPosition);
						final CellLayoutParams lp = (CellLayoutParams) folderView.getLayoutParams();
						MLauncherModel.addItemToDatabase(launcher, newFolder, -100L, indexOfChild(layout), lp.cellX, lp.cellY);
						MLauncher.putFolderInMap(newFolder);
						// Children are stored with newFolder.itemId as their container, so the
						// folder's own database write comes first.
						for (DockItemInfo item : dockItemInfo.children) {
							ShortcutInfo i = new ShortcutInfo();
							i.setIcon(((ShortcutInfo) item).loadIcon(iconCache));
							i.title = item.title;
							i.type = 0;
							i.intent = item.intent;
							i.itemId = -1L;
							i.screen = 0;
							i.cellX = 0;
							i.cellY = 0;
							i.container = -1L;
							MLauncherModel.addItemToDatabase(launcher, i, newFolder.itemId, i.screen, i.cellX, i.cellY);
							newFolder.items.add(i);
						}
						launcher.refreshUserFolder(newFolder);
						animateViewToCell(folderView);
						return;
					}
				} else {
					ShortcutInfo shortcutInfo = new ShortcutInfo();
					shortcutInfo.setIcon(((ShortcutInfo) dockItemInfo).loadIcon(iconCache));
					shortcutInfo.title = dockItemInfo.title;
					shortcutInfo.type = dockItemInfo.type;
					shortcutInfo.intent = dockItemInfo.intent;
					shortcutInfo.itemId = -1L;
					shortcutInfo.screen = 0;
					shortcutInfo.cellX = 0;
					shortcutInfo.cellY = 0;
					shortcutInfo.container = -1L;
					View shortcut = launcher.createShortcutIcon(layout, shortcutInfo);
					layout.addView(shortcut, insert ? 0 : -1);
					shortcut.setHapticFeedbackEnabled(false);
					shortcut.setOnLongClickListener(longClickListener);
					if (shortcut instanceof DragTarget) {
						dragController.addTarget((DragTarget) shortcut);
					}
					cellPosition = findFreeCell(x, y, 1, 1, shortcut, layout, cellPosition);
					layout.onDropChild(shortcut, cellPosition);
					final CellLayoutParams lp = (CellLayoutParams) shortcut.getLayoutParams();
					MLauncherModel.addItemToDatabase(launcher, shortcutInfo, -100L, indexOfChild(layout), lp.cellX, lp.cellY);
					animateViewToCell(shortcut);
				}
			} else {
				ItemInfo info = (ItemInfo) itemInfo;

				switch (info.type) {
				case 0:
				case 1:
				case 5: {
					if (info.container == -1L && info instanceof ApplicationInfo) {
						// Application item without a container: make a shortcut copy
						info = new ShortcutInfo((ApplicationInfo) info);
					}
					// From here on, info must be a ShortcutInfo; an ApplicationInfo without a
					// container was wrapped above.
					View newShortcut = launcher.createShortcutIcon(layout, (ShortcutInfo) info);
					layout.addView(newShortcut, insert ? 0 : -1);
					newShortcut.setHapticFeedbackEnabled(false);
					newShortcut.setOnLongClickListener(longClickListener);
					if (newShortcut instanceof DragTarget) {
						dragController.addTarget((DragTarget) newShortcut);
					}
					cellPosition = findFreeCell(x, y, 1, 1, newShortcut, layout, cellPosition);
					layout.onDropChild(newShortcut, cellPosition);
					final CellLayoutParams lp = (CellLayoutParams) newShortcut.getLayoutParams();
					// An item dragged out of a folder is stored already and is moved; a new copy is added.
					MLauncherModel.moveItemToContainer(launcher, info, -100L, indexOfChild(layout), lp.cellX, lp.cellY);
					animateViewToCell(newShortcut);
					break;
				}
				case 2: {
					final UserFolderInfo dockItemInfo = (UserFolderInfo) itemInfo;
					UserFolderInfo mNewFolder = new UserFolderInfo();
					mNewFolder.title = dockItemInfo.title;
					mNewFolder.type = 2;
					mNewFolder.itemId = -1L;
					mNewFolder.screen = 0;
					mNewFolder.cellX = 0;
					mNewFolder.cellY = 0;
					mNewFolder.container = -1L;
					View newShortcutfolder = launcher.createUserFolderIcon(mNewFolder);
					layout.addView(newShortcutfolder, insert ? 0 : -1);
					newShortcutfolder.setHapticFeedbackEnabled(false);
					newShortcutfolder.setOnLongClickListener(longClickListener);
					if (newShortcutfolder instanceof DragTarget) {
						dragController.addTarget((DragTarget) newShortcutfolder);
					}
					cellPosition = findFreeCell(x, y, 1, 1, newShortcutfolder, layout, cellPosition);
					layout.onDropChild(newShortcutfolder, cellPosition);
					final CellLayoutParams mlp = (CellLayoutParams) newShortcutfolder.getLayoutParams();
					MLauncherModel.addItemToDatabase(launcher, mNewFolder, -100L, indexOfChild(layout), mlp.cellX, mlp.cellY);
					MLauncher.putFolderInMap(mNewFolder);
					for (ShortcutInfo item : dockItemInfo.items) {
						ShortcutInfo i = new ShortcutInfo();
						i.setIcon(item.loadIcon(iconCache));
						i.title = item.title;
						i.type = 0;
						i.intent = item.intent;
						i.itemId = -1L;
						i.screen = 0;
						i.cellX = 0;
						i.cellY = 0;
						i.container = -1L;
						MLauncherModel.addItemToDatabase(launcher, i, mNewFolder.itemId, i.screen, i.cellX, i.cellY);
						mNewFolder.items.add(i);
					}
					launcher.refreshUserFolder(mNewFolder);
					animateViewToCell(newShortcutfolder);
					break;
				}
				default:
					// Item types other than those listed are rejected.
					throw new IllegalStateException("Unknown item type: " + info.type);
				}
			}
		} else if (itemInfo instanceof AppListShortcutInfo) {
			AppListShortcutInfo appInfo = (AppListShortcutInfo) itemInfo;
			ShortcutInfo shortcutInfo = new ShortcutInfo();
			shortcutInfo.setIcon(appInfo.loadIcon(iconCache));
			shortcutInfo.title = appInfo.title;
			shortcutInfo.type = 0;
			shortcutInfo.intent = appInfo.intent;
			shortcutInfo.itemId = -1L;
			shortcutInfo.screen = 0;
			shortcutInfo.cellX = 0;
			shortcutInfo.cellY = 0;
			shortcutInfo.container = -1L;
			View shortcut = launcher.createShortcutIcon(layout, shortcutInfo);
			layout.addView(shortcut, insert ? 0 : -1);
			shortcut.setHapticFeedbackEnabled(false);
			shortcut.setOnLongClickListener(longClickListener);
			if (shortcut instanceof DragTarget) {
				dragController.addTarget((DragTarget) shortcut);
			}
			cellPosition = findFreeCell(x, y, 1, 1, shortcut, layout, cellPosition);
			layout.onDropChild(shortcut, cellPosition);
			final CellLayoutParams lp = (CellLayoutParams) shortcut.getLayoutParams();
			MLauncherModel.addItemToDatabase(launcher, shortcutInfo, -100L, indexOfChild(layout), lp.cellX, lp.cellY);
			animateViewToCell(shortcut);
		} else if (itemInfo instanceof FolderInfo) {
			final FolderInfo folderInfo = (FolderInfo) itemInfo;
			final UserFolderInfo newFolder = new UserFolderInfo();
			newFolder.title = folderInfo.title;
			newFolder.type = 2;
			newFolder.itemId = -1L;
			newFolder.screen = 0;
			newFolder.cellX = 0;
			newFolder.cellY = 0;
			newFolder.container = -1L;
			View newShortcut = launcher.createUserFolderIcon(newFolder);
			layout.addView(newShortcut, insert ? 0 : -1);
			newShortcut.setHapticFeedbackEnabled(false);
			newShortcut.setOnLongClickListener(longClickListener);
			if (newShortcut instanceof DragTarget) {
				dragController.addTarget((DragTarget) newShortcut);
			}
			cellPosition = findFreeCell(x, y, 1, 1, newShortcut, layout, cellPosition);
			layout.onDropChild(newShortcut, cellPosition);
			final CellLayoutParams lp = (CellLayoutParams) newShortcut.getLayoutParams();
			MLauncherModel.addItemToDatabase(launcher, newFolder, -100L, indexOfChild(layout), lp.cellX, lp.cellY);
			MLauncher.putFolderInMap(newFolder);
			// Folder contents are copied as new shortcuts, not moved.
			for (AppListShortcutInfo item : folderInfo.contents) {
				ShortcutInfo i = new ShortcutInfo();
				i.setIcon(item.loadIcon(iconCache));
				i.title = item.title;
				i.type = 0;
				i.intent = item.intent;
				i.itemId = -1L;
				i.screen = 0;
				i.cellX = 0;
				i.cellY = 0;
				i.container = -1L;
				MLauncherModel.addItemToDatabase(launcher, i, newFolder.itemId, i.screen, i.cellX, i.cellY);
				newFolder.items.add(i);
			}
			launcher.refreshUserFolder(newFolder);
			animateViewToCell(newShortcut);
			return;
		}
	}

	/**
	 * Our standard method to get the animation done.
	 * @param page Index to scroll to.
	 * @param velocity Current scrolling velocity.
	 * @param animate Whether the interpolator tension is applied.
	 */
	private void animateToPage(int page, int velocity, boolean animate) {
		// Worked numbers, non-looping, 1080 px pages, from page 1 to page 3: distance 2, tension
		// 2, then 3 * 100 = 300 ms. At 5000 px/s that adds 300 / 2 * 0.4 = 60 ms, giving 360. At
		// zero velocity it adds 100, giving 400. Looping always uses distance 1, so 200 ms before
		// the velocity term.
		int distance = 1;
		// Clamps to a valid page. With no children this yields 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		clearHoverCell();
		pendingPage = page;

		View focusedChild = getFocusedChild();
		// Focus is dropped only when it sits on the page being left.
		if (focusedChild != null && page != currentPage && focusedChild == getChildAt(currentPage)) {
			focusedChild.clearFocus();
		}
		// Aborting first makes the new scroll start from the current position, not from where the
		// old one would have ended.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}

		if (!isLooping) {
			distance = Math.max(1, Math.abs(page - currentPage));
		}

		if (animate) {
			scrollInterpolator.setTension(distance);
		} else {
			scrollInterpolator.resetTension();
		}

		distance++;
		int duration = distance * 100;

		int vel = Math.abs(velocity);

		if (vel > 0) {
			duration += (duration / (vel / 2500.0f)) * 0.4f;
		} else {
			duration += 100;
		}

		int diff;

		// In looping mode the target is always a neighbor slot at -width, 0 or +width. LEFT heads
		// for the right neighbor at +width, RIGHT for the left one at -width, anything else back
		// to 0.
		if (isLooping) {
			if (scrollDirection == FlingDirection.LEFT) {
				diff = getWidth() - mScrollX;
			} else if (scrollDirection == FlingDirection.RIGHT) {
				diff = -(getWidth() + mScrollX);
			} else {
				diff = -mScrollX;
			}
		} else {
			diff = getWidth() * page - mScrollX;
		}

		// The duration never exceeds the distance in pixels. A 50 px snap lasts at most 50 ms, and
		// a zero distance finishes at once.
		if (duration > Math.abs(diff)) {
			duration = Math.abs(diff);
		}

		scroller.startScroll(getScrollX(), 0, diff, 0, duration);

		if (isLooping) {
			// In looping mode, workspaceRunnable is posted to run once the scroll's duration has
			// elapsed. A new touch-down removes it again in onInterceptTouchEvent.
			handler.postDelayed(workspaceRunnable, duration);
		}

		invalidate();
		launcher.setNavigatorPage(page);
	}

	/**
	 * Handles a secondary pointer going up.
	 * @param ev Touch event.
	 */
	private void handlePointerUp(final MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);

		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = ev.getX(newPointerIndex);
			lastMotionY = ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Animates the dropped view from the drag view position into its cell.
	 * @param view View to move.
	 */
	private synchronized void animateViewToCell(final View view) {
		// Only drops set dragSource. The view starts offset to the drag view's position and
		// animates to offset 0. It uses cellPosition from the most recent findFreeCell call.
		if (dragSource != null) {
			final int[] xy = getCurrentCellLayout().cellToPoint(cellPosition[0], cellPosition[1]);

			final WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragSource.getLayoutParams();
			final float xx = params.x - xy[0];
			final float yy = params.y - xy[1] - 38;

			final Animation animation = new TranslateAnimation(Animation.ABSOLUTE, xx, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
					yy, Animation.ABSOLUTE, 0.0f);
			animation.setDuration(400L);
			animation.setInterpolator(new OvershootInterpolator(2.5f));
			// Brought to front so the animating view draws above its neighbors.
			view.bringToFront();
			view.startAnimation(animation);
		}
	}

	/**
	 * Helper method to find the nearest free cell on the screen.
	 * @param x Current X-coordinate.
	 * @param y Current Y-coordinate.
	 * @param xSpan X-coordinate cell span.
	 * @param ySpan Y-coordinate cell span.
	 * @param ignoreView Ignore this view while calculating.
	 * @param layout Cell layout.
	 * @param previous Previous cell values.
	 * @return Free cell position X/Y coordinates.
	 */
	private int[] findFreeCell(final int x, final int y, final int xSpan, final int ySpan, final View ignoreView, final CellLayout layout, final int[] previous) {
		// Vacant cells are scanned once and then reused until clearHoverCell. Later calls ignore
		// their own layout and ignoreView for the scan, so any change to a page's occupancy must
		// be followed by clearHoverCell.
		if (hoverCellInfo == null) {
			hoverCellInfo = layout.findAllVacantCells(null, ignoreView);
		}
		return layout.findNearestVacantArea(x, y, xSpan, ySpan, hoverCellInfo, previous);
	}

	/**
	 * Update the wallpaper offset for the current scroll position.
	 * @param width The scrollable width
	 */
	private void updateWallpaperOffset(final int width) {
		// Offsets need a window token, so nothing happens before attachment.
		if (wallpaperOffsetsEnabled && getWindowToken() != null) {
			// Float division, so a single page gives Infinity rather than an exception, and no
			// offset is set in that case.
			wallpaperManager.setWallpaperOffsetSteps(1.0f / (getChildCount() - 1), 0.0f);
			if (getChildCount() != 1) {
				if (isLooping) {
					// In looping mode scroll is relative to the center page, so the page offset is
					// added. With 5 pages of 1080 px, maxScrollX is 4320; page 2 at scroll 540
					// gives (540 + 2160) / 4320 = 0.625. The result is clamped to 0..1.
					final float scrollProgress = (mScrollX + currentPage * pageWidth) / (float) maxScrollX;
					wallpaperManager.setWallpaperOffsets(getWindowToken(), Math.max(0.f, Math.min(scrollProgress, 1.f)), 0);
				} else {
					wallpaperManager.setWallpaperOffsets(getWindowToken(), Math.max(0.f, Math.min(mScrollX / (float) width, 1.f)), 0);
				}
			}
		}
	}

	/**
	 * Track velocity.
	 * @param ev Touch event.
	 */
	private void trackVelocity(final MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	/**
	 * Scroll to a page, preparing the looping layout first.
	 * @param whichPage Target page index.
	 */
	private void scrollToLoopPage(final int whichPage) {
		// A target that is already a neighbor only needs the matching direction. For any other
		// page, the old right neighbor is parked below the view and the target takes the right
		// slot, so the scroll always goes left to reach it.
		if (isLooping) {
			if (whichPage == leftIndex) {
				scrollDirection = FlingDirection.RIGHT;
			} else if (whichPage == centerIndex) {
				scrollDirection = FlingDirection.RETURN;
			} else if (whichPage == rightIndex) {
				scrollDirection = FlingDirection.LEFT;
			} else {
				final View left = getChildAt(rightIndex);
				// The page size is refreshed from the measured child before the layout calls use
				// it.
				pageHeight = left.getMeasuredHeight();
				pageWidth = left.getMeasuredWidth();
				left.layout(0, pageHeight, pageWidth, pageHeight * 2);

				final View center = getChildAt(whichPage);
				if (center != null) {
					center.layout(pageWidth, 0, pageWidth * 2, pageHeight);
				}
				scrollDirection = FlingDirection.LEFT;
				rightIndex = whichPage;
			}
		}
		animateToPage(whichPage, 0, false);
	}

	/**
	 * Class initializer function.
	 */
	private void initialize() {
		final Context context = getContext();
		scrollInterpolator = new WorkspaceScrollInterpolator();
		// The Scroller uses scrollInterpolator, so setTension in animateToPage shapes every page
		// animation.
		scroller = new Scroller(context, scrollInterpolator);
		currentPage = defaultScreen;
		MLauncher.setDefaultScreen(currentPage);
		iconCache = ((MLauncherApplication) context.getApplicationContext()).getIconCache();
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		highlightHelperDrawable = CellHighlightDrawable.getInstance(context);
		isLooping = prefs.getBoolean("workspace_loop_checkbox_preference", true);
		prefs.registerOnSharedPreferenceChangeListener(this);

		// Disable wallpaper offsets on the listed models
		String phoneModel = Build.MODEL;
		// Model names are matched by prefix, so variants with suffixes also disable wallpaper
		// offsets.
		int i = blockedModels.length;
		while (i --> 0) {
			if (phoneModel.startsWith(blockedModels[i])) {
				wallpaperOffsetsEnabled = false;
				break;
			}
		}
	}

	/**
	 * Release the cached vacant cells.
	 */
	private void clearHoverCell() {
		// The next findFreeCell or acceptsDrop rescans vacant cells.
		if (hoverCellInfo != null) {
			hoverCellInfo.clearVacantCells();
			hoverCellInfo = null;
		}
	}

	/**
	 * Lay out non-looping workspace.
	 */
	private void layoutNonLooping() {
		final int count = getChildCount();
		int childLeft = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// GONE pages take no width, so the pages after them shift left.
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Lay out looping workspace.
	 */
	final void layoutLooping() {
		final int count = getChildCount();

		if (count == 1) {
			hasNeighbors = false;
		} else {
			hasNeighbors = true;
		}

		// Indices wrap. With 5 pages, page 0 has left 4 and right 1, and page 4 has right 0. With
		// 2 pages left and right are the same page, and with 1 page all three are the same.
		leftIndex = currentPage - 1 < 0 ? count - 1 : currentPage - 1;
		centerIndex = currentPage;
		rightIndex = currentPage + 1 == count ? 0 : currentPage + 1;

		for (int i = 0; i < count; i++) {
			final View v = getChildAt(i);
			final int childWidth = v.getMeasuredWidth();
			final int childHeight = v.getMeasuredHeight();
			// Center is tested first, so a single page always lands at the origin. With two pages
			// the other one takes the left slot until layoutEdgeChild moves it.
			if (i == centerIndex) {
				v.layout(0, 0, childWidth, childHeight);
			} else if (i == leftIndex) {
				v.layout(-childWidth, 0, 0, childHeight);
			} else if (i == rightIndex) {
				v.layout(childWidth, 0, childWidth * 2, childHeight);
			} else {
				// Pages that are not neighbors are parked one page height below, outside the
				// visible area.
				v.layout(0, childHeight, childWidth, childHeight * 2);
			}
		}

		// The center page sits at the origin, so the scroll resets to 0. RETURN is skipped because
		// a running snap-back is still bringing the scroll to 0.
		if (scrollDirection != FlingDirection.RETURN) {
			scrollTo(0, 0);
		}
	}

	/**
	 * Recycle velocity tracker.
	 */
	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * @return The current page, or the page being scrolled to.
	 */
	private CellLayout getCurrentCellLayout() {
		return (CellLayout) getChildAt(scroller.isFinished() ? currentPage : pendingPage);
	}

	/**
	 * Finds the child view whose tag is the given object.
	 * @param tag Tag to look for.
	 * @return The matching view, or null.
	 */
	public final View findViewForTag(final Object tag) {
		final int screenCount = getChildCount();
		for (int screen = 0; screen < screenCount; screen++) {
			final CellLayout currentScreen = (CellLayout) getChildAt(screen);
			final int count = currentScreen.getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = currentScreen.getChildAt(i);
				// Tags are compared by identity, not equals.
				if (child.getTag() == tag) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * @return The open folder on the current screen, or null if there is none.
	 */
	final Folder getOpenFolder() {
		final CellLayout currentCellLayout = (CellLayout) getChildAt(currentPage);
		if(currentCellLayout != null) {
			final int count = currentCellLayout.getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = currentCellLayout.getChildAt(i);
				// Returns the first Folder child of the current page only.
				if (child instanceof Folder) {
					return (Folder) child;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * @param occupied Occupied cells to take into account.
	 * @return The drop info (if any) for the current screen.
	 */
	final CellLayoutInfo findDropInfo(final boolean[] occupied) {
		final CellLayout currentCellLayout = (CellLayout) getChildAt(currentPage);
		return currentCellLayout == null ? null : currentCellLayout.findAllVacantCells(occupied, null);
	}

	/**
	 * Jumps to the given screen.
	 * @param index Screen index.
	 */
	final void setCurrentScreen(final int index) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		clearHoverCell();
		// Clamped to a valid page. The direct scrollTo serves non-looping mode, where the
		// following animation then has zero distance and ends at once.
		currentPage = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(currentPage * getWidth(), 0);
		scrollToLoopPage(currentPage);
		updateMaxScroll();
		invalidate();
	}

	/**
	 * Adds a child at the first cell of the given page.
	 * @param child Child to add.
	 * @param screen Target page index.
	 * @param xSpan Target cell X-coordinate span.
	 * @param ySpan Target cell Y-coordinate span.
	 */
	final void addToCurrentPage(final View child, final int screen, final int xSpan, final int ySpan) {
		addViewToPage(child, screen, 0, 0, xSpan, ySpan, false);
	}

	/**
	 * Adds a child to the current page.
	 * @param child Child to add.
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param xSpan Target cell X-coordinate span.
	 * @param ySpan Target cell Y-coordinate span.
	 * @param insert Insert child at zero index
	 */
	final void addViewToCurrentPageAt(final View child, final int x, final int y,
			final int xSpan, final int ySpan, final boolean insert) {
		addViewToPage(child, currentPage, x, y, xSpan, ySpan, insert);
	}

	/**
	 * Adds a child to the given page.
	 * @param child Child to add.
	 * @param screen Target page index.
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param xSpan Target cell X-coordinate span.
	 * @param ySpan Target cell Y-coordinate span.
	 * @param insert Insert child at zero index
	 */
	final void addViewToPage(final View child, final int screen, final int x,
			final int y, final int xSpan, final int ySpan, final boolean insert) {
		// A page index out of range is silently ignored.
		if (screen >= 0 && screen < getChildCount()) {
			// Occupancy is about to change, so the vacancy cache is dropped.
			clearHoverCell();
			final CellLayout layout = (CellLayout) getChildAt(screen);
			// Existing layout params are reused and rewritten rather than replaced.
			CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
			if (lp == null) {
				lp = new CellLayoutParams(x, y, xSpan, ySpan);
			} else {
				lp.cellX = x;
				lp.cellY = y;
				lp.spanX = xSpan;
				lp.spanY = ySpan;
			}
			layout.addView(child, insert ? 0 : -1, lp);
			child.setHapticFeedbackEnabled(false);
			child.setLongClickable(true);
			child.setOnLongClickListener(longClickListener);
			if (child instanceof DragTarget) {
				dragController.addTarget((DragTarget) child);
			}
		}
	}

	/**
	 * Starts dragging the given view from the given source.
	 * @param destView View to drag.
	 * @param dropSource Source of the drag.
	 */
	final void finishDrag(final View destView, final DropTarget dropSource) {
		dragInfo = null;
		dragController.startDragWithCache(destView, dropSource, destView.getTag(), DragController.HIDE_NONE);
		invalidate();
	}

	/**
	 * Replaces the given view with a new user folder holding both items.
	 * @param startView View to remove.
	 * @param newView First item of the folder.
	 * @param itemInfo Second item of the folder.
	 */
	protected final void replaceWithFolder(final View startView, final ShortcutInfo newView, final ItemInfo itemInfo) {
		final int cellX = newView.cellX;
		final int cellY = newView.cellY;
		final int screen = newView.screen;

		// The replaced view is removed from the drop target list as well, so it no longer receives
		// drag events.
		getCurrentCellLayout().removeView(startView);
		if (startView instanceof DragTarget) {
			dragController.removeTarget((DragTarget) startView);
		}

		UserFolderInfo userFolderInfo = new UserFolderInfo();
		userFolderInfo.title = getContext().getText(R.string.folder_name);

		// The folder takes the cell and screen of newView before any items are added to it.
		MLauncherModel.addItemToDatabase(getContext(), userFolderInfo,
				-100L, screen, cellX, cellY, false);
		MLauncher.folders.put(userFolderInfo.itemId, userFolderInfo);

		// Add each item inside the folder
		userFolderInfo.add(newView);
		MLauncherModel.moveItemToContainer(launcher, newView, userFolderInfo.itemId, 0, 0, 0);

		ShortcutInfo fi = null;
		if (itemInfo instanceof DockItemInfo) {
			fi = new ShortcutInfo();
			fi.setIcon(((DockItemInfo)itemInfo).icon);
			fi.title = ((DockItemInfo)itemInfo).title;
			fi.intent = ((DockItemInfo)itemInfo).intent;
			fi.type = ((DockItemInfo)itemInfo).type;
		} else if (itemInfo instanceof ShortcutInfo) {
			fi = (ShortcutInfo) itemInfo;
		} else if (itemInfo instanceof ApplicationInfo) {
			fi = ((ApplicationInfo) itemInfo).toAppShortcut();
		}
		userFolderInfo.add(fi);
		// Stored items are moved into the folder; new copies (dock, application) are added.
		MLauncherModel.moveItemToContainer(launcher, fi, userFolderInfo.itemId, 0, 0, 0);

		addViewToCurrentPageAt(launcher.createUserFolderIcon(userFolderInfo), cellX, cellY, 1, 1, false);
	}

	@Override
	public final void onDragResult(final View origin, final boolean success) {
		clearHoverCell();
		if (success) {
			// A drop elsewhere removes the original view from the page it was dragged from. A drop
			// on a PreviewScreen leaves it in place.
			if (origin != this && dragInfo != null) {
				if (origin instanceof PreviewScreen) {
					dragInfo = null;
					return;
				}
				((CellLayout) getChildAt(dragInfo.screen)).removeView(dragInfo.view);
				if (dragInfo.view instanceof DragTarget) {
					dragController.removeTarget((DragTarget) dragInfo.view);
				}
			}
		} else {
			// A failed drop hands the view back to its page.
			if (dragInfo != null) {
				((CellLayout) getChildAt(dragInfo.screen)).onDropAborted(dragInfo.view);
			}
		}
		dragInfo = null;
	}

	/**
	 * Set up workspace launcher.
	 * @param newLauncher Launcher instance.
	 */
	final void setLauncher(final MLauncher newLauncher) {
		launcher = newLauncher;
	}

	/**
	 * Starts dragging a view of the current page.
	 * @param dragInfo CellLayout info.
	 */
	final void startDrag(final CellLayoutInfo dragInfo) {
		final View v = dragInfo.view;
		// Drags start only in touch mode. The origin page is recorded in screen.
		if (v.isInTouchMode()) {
			this.dragInfo = dragInfo;
			this.dragInfo.screen = currentPage;
			((CellLayout) getChildAt(currentPage)).onDragChild(v);
			dragController.startDragWithCache(v, this, v.getTag(), DragController.HIDE_GONE);
			invalidate();
		}
	}

	/**
	 * Set the active instance of DragController.
	 * @param dragger Our drag controller instance.
	 */
	public final void setDragController(final DragController dragger) {
		dragController = dragger;
	}

	@Override
	public final synchronized void onDragOver(final DropTarget source, final int x, final int y, final int xOffset, final int yOffset, final DragView dragView, final Object dragInfo) {
		// Kept for animateViewToCell, which starts the dropped view at the drag view's window
		// position.
		dragSource = dragView;
		final CellLayout layout = getCurrentCellLayout();
		if (source != this) {
			// Offsets are subtracted so the cell is chosen from the drag view's origin rather than
			// the touch point.
			addItemAt(x - xOffset, y - yOffset, dragInfo, layout, false);
		} else if (this.dragInfo != null) {
			final View cell = this.dragInfo.view;
			final int screen;
			// While a scroll runs, the drop lands on the page being scrolled to, the same rule
			// getCurrentCellLayout applies.
			if (scroller.isFinished()) {
				screen = currentPage;
			} else {
				screen = pendingPage;
			}
			// dragInfo.screen holds the page the drag started on, set in startDrag.
			if (screen != this.dragInfo.screen) {
				((CellLayout) getChildAt(this.dragInfo.screen)).removeView(cell);
				layout.addView(cell);
			}
			cellPosition = findFreeCell(x - xOffset, y - yOffset, this.dragInfo.spanX, this.dragInfo.spanY, cell, layout, cellPosition);
			layout.onDropChild(cell, cellPosition);
			animateViewToCell(cell);
			final ItemInfo info = (ItemInfo) cell.getTag();
			final CellLayoutParams lp = (CellLayoutParams) cell.getLayoutParams();
			// Cell coordinates are read back after onDropChild, which places the view.
			MLauncherModel.moveItemInDatabase(launcher, info, -100L, screen, lp.cellX, lp.cellY);
		}
		if (launcher.isAllAppsEditing()) {
			launcher.allApps.setEditMode(false);
		}
	}

	/**
	 * Prepares the highlight for a drag over the current page.
	 * @param source Drag source.
	 * @param x X-coordinate.
	 * @param y Y-coordinate.
	 * @param view Dragged view.
	 */
	protected final void startDragOver(final DropTarget source, final int x, final int y, final View view) {
		// dropLayout is reused by every onDragMove of this drag while its page is shown.
		dropLayout = getCurrentCellLayout();
		// The folder icon stops being a drag target here; acceptsDrop adds it back when it
		// rebuilds the vacancy cache.
		if (view instanceof ShakeUserFolderIcon) {
			dragController.removeTarget((DragTarget) view);
		}
		if (source != this) {
			cellPosition = findFreeCell(x, y, 1, 1, view, dropLayout, cellPosition);
		} else {
			// Requires dragInfo to be set when this workspace is the drag source.
			cellPosition = findFreeCell(x, y, dragInfo.spanX, dragInfo.spanY, dragInfo.view, dropLayout, cellPosition);
		}
		highlightHelperDrawable.startDrag(dropLayout, cellPosition, view);
	}

	@Override
	public final void onDragExit(final DragView dragView, final Object dragInfo) {
		clearHoverCell();
		highlightHelperDrawable.setDrawMode(4);
	}

	/**
	 * Adds a copy of a dragged shortcut at the cell stored in the drag info.
	 * @param shortcutInfo Item to add to workspace.
	 * @param info CellLayout with xy-coordinates stored.
	 * @param insert Should child be inserted at beginning of the layout?
	 */
	final void addShortcutFromDrag(final ShortcutInfo shortcutInfo, final CellLayoutInfo info, final boolean insert) {
		final CellLayout layout = (CellLayout) getChildAt(info.screen);
		final int[] xyCoords = layout.cellToPoint(info.x, info.y);
		addItemAt(xyCoords[0], xyCoords[1], shortcutInfo, layout, insert);
	}

	/**
	 * Removes items of the given packages from all pages.
	 * @param shortcuts Changed applications.
	 */
	final void updateWidgetPackages(final ArrayList<ApplicationInfo> shortcuts) {
		final int childCount = getChildCount();

		final PackageManager pm = getContext().getPackageManager();
		final AppWidgetManager awm = AppWidgetManager.getInstance(getContext());
		final HashSet<String> updatedPackages = new HashSet<String>();

		for (final ApplicationInfo item : shortcuts) {
			updatedPackages.add(item.componentName.getPackageName());
		}

		for (int j = 0; j < childCount; j++) {
			final CellLayout screen = (CellLayout) getChildAt(j);
			// Duplicate package names collapse in the set. Removal is posted per page and runs
			// after the current call.
			post(new RemovePackagesRunnable(this, screen, updatedPackages, pm, awm));
		}
	}

	/**
	 * Moves to the default page and focuses it.
	 * @param animate Animation on, animation off?
	 */
	final void scrollToCurrentPage(final boolean animate) {
		if (animate) {
			scrollToLoopPage(defaultScreen);
		} else {
			setCurrentScreen(defaultScreen);
		}
		getChildAt(defaultScreen).requestFocus();
	}

	@Override
	public void addFocusables(final ArrayList<View> views, final int direction, final int focusableMode) {
		if (!launcher.isInteracting()) {
			final Folder openFolder = getOpenFolder();
			if (openFolder == null) {
				getChildAt(currentPage).addFocusables(views, direction);
				// Focus search adds only the neighbor in the move direction and does not wrap
				// around the ends.
				if (direction == View.FOCUS_LEFT) {
					if (currentPage > 0) {
						getChildAt(currentPage - 1).addFocusables(views, direction);
					}
				} else if (direction == View.FOCUS_RIGHT){
					if (currentPage < getChildCount() - 1) {
						getChildAt(currentPage + 1).addFocusables(views, direction);
					}
				}
			} else {
				openFolder.addFocusables(views, direction);
			}
		}
	}

	@Override
	//Override to allow only CellLayout objects to be added 
	public void addView(final View child) {
		// Every addView overload enforces the same rule: children must be CellLayouts.
		if(!(child instanceof CellLayout)) {
			throw new IllegalArgumentException(WORKSPACE_CANT_HAVE_CHILDREN);
		}			
		super.addView(child);
	}

	@Override
	//Override to allow only CellLayout objects to be added 
	public void addView(final View child, final int index) {
		if(!(child instanceof CellLayout)) {
			throw new IllegalArgumentException(WORKSPACE_CANT_HAVE_CHILDREN);
		}			
		super.addView(child, index);
	}

	@Override
	//Override to allow only CellLayout objects to be added 
	public void addView(final View child, final int index, final int width) {
		if(!(child instanceof CellLayout)) {
			throw new IllegalArgumentException(WORKSPACE_CANT_HAVE_CHILDREN);
		}			
		super.addView(child, index, width);
	}

	@Override
	//Override to allow only CellLayout objects to be added 
	public void addView(final View child, final int index, final LayoutParams params) {
		if(!(child instanceof CellLayout)) {
			throw new IllegalArgumentException(WORKSPACE_CANT_HAVE_CHILDREN);
		}			
		super.addView(child, index, params);
	}

	@Override
	//Override to allow only CellLayout objects to be added 
	public void addView(final View child, final LayoutParams params) {
		if(!(child instanceof CellLayout)) {
			throw new IllegalArgumentException(WORKSPACE_CANT_HAVE_CHILDREN);
		}			
		super.addView(child, params);
	}

	/**
	 * Iterate over the entire workspace and compile list of open folders.
	 * @return At most one folder per page.
	 */
	final ArrayList<Folder> getFolders() {
		final int screenCount = getChildCount();
		final ArrayList<Folder> folders = new ArrayList<Folder>(screenCount);
		for (int screen = 0; screen < screenCount; screen++) {
			final CellLayout currentScreen = (CellLayout) getChildAt(screen);
			final int count = currentScreen.getChildCount();
			for (int i = 0; i < count; i++) {
				final View child = currentScreen.getChildAt(i);
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
				// Only a Folder spanning the whole grid counts, and at most one per page is taken.
				if (lp.spanX == currentScreen.getCountX() && lp.spanY == currentScreen.getCountY()) {
					if (child instanceof Folder) {
						folders.add((Folder) child);
						break;
					}
				}
			}
		}
		return folders;
	}

	@Override
	public final void onDragMove(final DropTarget source, final int x, final int y, final int xOffset, final int yOffset, final DragView dragView, final Object dragInfo) {
		// After an edge flip, or in a drag from all apps (no startDragOver), dropLayout is not the
		// page shown; the vacancies and the highlight move to that page.
		if (dropLayout != getCurrentCellLayout()) {
			clearHoverCell();
			if (dropLayout != null) {
				dropLayout.setBackgroundDrawable(null);
				dropLayout = getCurrentCellLayout();
				highlightHelperDrawable.startDrag(dropLayout, null, this.dragInfo == null ? null : this.dragInfo.view);
			} else {
				dropLayout = getCurrentCellLayout();
			}
		}
		if (source != this) {
			cellPosition = findFreeCell(x - xOffset, y - yOffset, 1, 1, dragView, dropLayout, cellPosition);
		} else {
			cellPosition = findFreeCell(x - xOffset, y - yOffset, this.dragInfo.spanX, this.dragInfo.spanY, this.dragInfo.view, dropLayout, cellPosition);
		}
		highlightHelperDrawable.moveTo(cellPosition);
	}

	@Override
	public final void onDragEnter(final DragView dragView, final Object dragInfo) {
		clearHoverCell();
		highlightHelperDrawable.setDrawMode(0);
	}

	/**
	 * Reloads the icons of shortcuts pointing to the given applications.
	 * @param shortcuts Changed applications.
	 */
	final void updateShortcutIcons(final ArrayList<ApplicationInfo> shortcuts) {
		final int childCount = getChildCount();
		for (int j = 0; j < childCount; j++) {
			final CellLayout screen = (CellLayout) getChildAt(j);
			int childrenCount = screen.getChildCount();
			for (int i = 0; i < childrenCount; i++) {
				final View view = screen.getChildAt(i);
				Object tag = view.getTag();
				if (tag instanceof ShortcutInfo) {
					final ShortcutInfo info = (ShortcutInfo) tag;
					final Intent intent = info.intent;
					final ComponentName name = intent.getComponent();
					if (info.type == 0 && Intent.ACTION_MAIN.equals(intent.getAction())
							&& name != null) {
						// Only type 0 shortcuts with ACTION_MAIN and an explicit component are
						// matched against the changed applications.
						final int appCount = shortcuts.size();
						for (int k = 0; k < appCount; k++) {
							final ApplicationInfo app = shortcuts.get(k);
							if (app.componentName.equals(name)) {
								info.setIcon(iconCache.getIcon(info.intent));
								((ShakeShortcutIcon) view).updateIcon();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public final void onEdgeLeft() {
		clearHoverCell();
		// Edge triggers are ignored while a scroll runs, so a drag held at the edge changes only
		// one page per animation.
		if (scroller.isFinished()) {
			scrollDirection = FlingDirection.RIGHT;
			scrollToLoopPage(isLooping ? leftIndex : currentPage - 1);
		}
	}

	@Override
	public final boolean acceptsDrop(final DropTarget source, final int x, final int y, final int xOffset, final int yOffset, final DragView dragView, final Object dragInfo) {
		final CellLayout layout = getCurrentCellLayout();

		// An external drag counts as a 1x1 item.
		final int spanX = this.dragInfo == null ? 1 : this.dragInfo.spanX;
		final int spanY = this.dragInfo == null ? 1 : this.dragInfo.spanY;

		if (hoverCellInfo == null) {
			final View ignoreView = this.dragInfo == null ? null : this.dragInfo.view;
			hoverCellInfo = layout.findAllVacantCells(null, ignoreView);
			if (ignoreView instanceof ShakeUserFolderIcon) {
				dragController.addTarget((DragTarget) ignoreView);
			}
		}

		// Only asks whether an area of the span is vacant anywhere. tempCell is scratch output.
		return hoverCellInfo.findCell(tempCell, spanX, spanY, false);
	}

	@Override
	public void computeScroll() {
		// Three phases in priority order. While the Scroller runs, its position is copied into
		// both mScrollX and scrollOffset, so later finger easing starts from there. When it stops,
		// the pending page is committed and pendingPage goes back to -1. During a finger drag,
		// mScrollX eases toward scrollOffset.
		if (scroller.computeScrollOffset()) {
			scrollOffset = mScrollX = scroller.getCurrX(); 
			lastScrollTime = System.nanoTime() / 1E09F;
			mScrollY = scroller.getCurrY();
			postInvalidate();
		} else if (pendingPage != -1) {
			currentPage = Math.max(0, Math.min(pendingPage, getChildCount() - 1));
			MLauncher.setDefaultScreen(currentPage);
			pendingPage = -1;
		} else if (touchState == TOUCH_STATE_SCROLLING) {
			final float now = System.nanoTime() / 1E09F;
			// The decay factor is negative, so e shrinks as time since the last step grows. A step
			// 16 ms after the previous one gives exp(0.016 / (0.016 / ln 0.75)) = 0.75, moving
			// mScrollX 75% of the way to scrollOffset.
			final float e = (float) Math.exp((now - lastScrollTime) / scrollDecay);
			final float dt = scrollOffset - mScrollX;
			mScrollX += e * dt;
			lastScrollTime = now;
			// Keep redrawing until the eased position is within one pixel of the finger target.
			if (dt > 1.f || dt < -1.f) {
				postInvalidate();
			}
		}
		// Runs on every call, so the wallpaper follows each scroll step.
		updateMaxScroll();
	}

	@Override
	public final void onEdgeRight() {
		clearHoverCell();
		if (scroller.isFinished()) {
			scrollDirection = FlingDirection.LEFT;
			scrollToLoopPage(isLooping ? rightIndex : currentPage + 1);
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		final boolean restState = touchState != TOUCH_STATE_SCROLLING && pendingPage == -1;
		// In looping mode only the center page and the neighbor on the scroll side are drawn. At
		// rest only the center page is drawn.
		if (isLooping) {
			if (!restState) { // During scrolling
				if (hasNeighbors) {
					drawChild(canvas, getChildAt(centerIndex), getDrawingTime());

					// Draw the neighbor on the side we are scrolling to
					if (mScrollX < 0) {
						drawChild(canvas, getChildAt(leftIndex), getDrawingTime());
					} else {
						drawChild(canvas, getChildAt(rightIndex), getDrawingTime());
					}
				} else {
					drawChild(canvas, getChildAt(centerIndex), getDrawingTime());
				}
			} else {
				drawChild(canvas, getChildAt(centerIndex), getDrawingTime());
			}
		} else {
			if (restState) {
				drawChild(canvas, getChildAt(currentPage), getDrawingTime());
			} else {
				final long drawingTime = getDrawingTime();
				// With width 1080 and scroll 1620, visibleScroll is 1.5, so pages 1 and 2 are both
				// drawn. At exactly 2160 only page 2 is drawn. A cast truncates toward zero, so
				// -540 gives page 0 plus page 1.
				final float visibleScroll = (float) mScrollX / (float) getWidth();
				final int leftScreen = (int) visibleScroll;
				int rightScreen = leftScreen + 1;
				// Scrolled past the last page, nothing is drawn.
				if (rightScreen < 0 || rightScreen > getChildCount()) {
					return;
				}
				if (leftScreen >= 0) {
					drawChild(canvas, getChildAt(leftScreen), drawingTime);
				}
				if (visibleScroll != leftScreen && rightScreen < getChildCount()) {
					drawChild(canvas, getChildAt(rightScreen), drawingTime);
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Refusing ACTION_DOWN drops the whole gesture, since no later events of it are
			// delivered here.
			// Touches while input is blocked (paused) are already swallowed by MLauncher.
			if (launcher.isInteracting()) {
				return false;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchUnhandledMove(final View focused, final int direction) {
		if (direction == View.FOCUS_LEFT) {
			// Uses the target page, so repeated key presses chain from the page already being
			// scrolled to.
			if (getTargetPage() > 0) {
				scrollToLoopPage(getTargetPage() - 1);
				return true;
			}
		} else if (direction == View.FOCUS_RIGHT) {
			if (getTargetPage() < getChildCount() - 1) {
				scrollToLoopPage(getTargetPage() + 1);
				return true;
			}
		}
		return super.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public final void onDragOutside() {
		if (!launcher.isAllAppsEditing()) {
			clearHoverCell();
			launcher.allApps.setEditMode(true);
		}
	}

	/**
	 * Lays the pages out again after pages were added, removed or moved, keeping the current page
	 * in range.
	 */
	final void refreshScreens() {
		setCurrentScreen(currentPage);
		requestLayout();
	}

	/**
	 * @return true if the current page is the default page.
	 */
	final boolean isOnDefaultPage() {
		return currentPage == defaultScreen;
	}

	/**
	 * Only passes on focusable views of the current page.
	 * @param descendant Child element.
	 */
	@Override
	public void focusableViewAvailable(View descendant) {
		final View current = getChildAt(currentPage);
		// Walks up from the descendant. Only views inside the current page are passed on.
		for (View v = descendant; v != current; v = (View) v.getParent()) {
			if (v == this || !(v.getParent() instanceof View)) {
				return;
			}
		}
		super.focusableViewAvailable(descendant);
	}

	/**
	 * @return Either the target page index or the current page index.
	 */
	final int getTargetPage() {
		return scroller.isFinished() ? currentPage : pendingPage;
	}

	/**
	 * Updates the wallpaper offset using the maximal scroll value.
	 */
	protected final void updateMaxScroll() {
		// Scrollable width in non-looping mode. With 5 pages of 1080 px, the last right edge 5400
		// minus 1080 gives 4320.
		final int width = getChildAt(getChildCount() - 1).getRight() - (mRight - mLeft);
		updateWallpaperOffset(width);
	}

	/**
	 * Remove various page caches.
	 */
	final void clearPageCaches() {
		final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            final CellLayout canvas = (CellLayout) getChildAt(index);
            canvas.setChildrenDrawnWithCacheEnabled(false);
            canvas.destroyDrawingCache();
        }

        System.gc();
	}

	/**
	 * Gets the allow to long press status.
	 * @return Allow to long press status.
	 */
	public final boolean isLongPressAllowed() {
		return allowLongPress;
	}

	/**
	 * Disallows long presses.
	 */
	public final void disallowLongPress() {
		allowLongPress = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The window token exists only after attachment. Wallpaper offsets and the drag controller
		// both need it.
		computeScroll();
		dragController.setWindowToken(getWindowToken());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean intercept;
		// Once scrolling, every move is intercepted without further checks.
		if (action == MotionEvent.ACTION_MOVE && touchState != TOUCH_STATE_REST) {
			intercept = true;
		} else {
			trackVelocity(ev);
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
				lastMotionX = x;
				lastMotionY = y;
				activePointerId = ev.getPointerId(0);

				allowLongPress = true;

				// A touch-down during a running scroll catches it. The scroll and its delayed
				// runnable are stopped, and the pending page becomes current. The looping layout
				// is rebuilt around that page.
				if (!scroller.isFinished()) {
					touchState = TOUCH_STATE_SCROLLING;
					handler.removeCallbacks(workspaceRunnable);
					scroller.abortAnimation();
					currentPage = pendingPage;
					if (isLooping) {
						layoutLooping();
					}
				} else {
					touchState = TOUCH_STATE_REST;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (touchState != TOUCH_STATE_SCROLLING && !((CellLayout) getChildAt(currentPage)).lastDownOnOccupiedCell()) {
					getLocationOnScreen(workspaceLocation);
				}
				touchState = TOUCH_STATE_REST;
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				allowLongPress = false;
				recycleVelocityTracker();
				break;
			}
			case MotionEvent.ACTION_MOVE:
				final int activePointerIndex = ev.findPointerIndex(activePointerId);
				// Returns without intercepting when the active pointer is not part of this event.
				if (activePointerIndex < 0) {
					return false;
				}

				final float x = ev.getX(activePointerIndex);
				final float y = ev.getY(activePointerIndex);
				final int xDiff = (int) Math.abs(x - lastMotionX);
				final int yDiff = (int) Math.abs(y - lastMotionY);
				final boolean xMoved = xDiff > touchSlop;
				final boolean yMoved = yDiff > touchSlop;

				// Movement beyond the slop in either axis cancels a long press. Only horizontal
				// movement starts a scroll.
				if (xMoved || yMoved) {
					if (xMoved) {
						touchState = TOUCH_STATE_SCROLLING;
						// Seeding scrollOffset from the current scroll keeps computeScroll's
						// easing from jumping.
						scrollOffset = getScrollX();
						lastMotionX = x;
						lastScrollTime = System.nanoTime() / 1E09F;
					}
					if (allowLongPress) {
						allowLongPress = false;
						getChildAt(currentPage).cancelLongPress();
					}
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
			}

			// Let the touch state determine whether we intercept the touch
			intercept = touchState != TOUCH_STATE_REST;
		}
		return intercept;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (isLooping) {
			layoutLooping();
		} else {
			layoutNonLooping();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();

		pageWidth = w;
		pageHeight = MeasureSpec.getSize(heightMeasureSpec);
		// With 5 pages at 1080 px, maxScrollX is 4320. Each page is measured to the full workspace
		// size.
		maxScrollX = (count - 1) * pageWidth; 

		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}

		// The starting page's scroll is applied once, on the first measure, when the width becomes
		// known.
		if (needsInitialLayout) {
			setHorizontalScrollBarEnabled(false);
			scrollTo(currentPage * w, 0);
			setHorizontalScrollBarEnabled(true);
			updateWallpaperOffset((getChildCount() - 1) * (w));
			needsInitialLayout = false;
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		if (launcher.isInteracting()) {
			return false;
		} else {
			final Folder openFolder = getOpenFolder();
			if (openFolder != null) {
				return openFolder.requestFocus(direction, previouslyFocusedRect);
			} else {
				// Focus goes to the page being scrolled to, if any. Returns false even after
				// requesting it.
				final int index = (pendingPage != -1) ? pendingPage : currentPage;
				getChildAt(index).requestFocus(direction, previouslyFocusedRect);
				return false;
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		final Workspace$SavedState savedState = (Workspace$SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// -1 means no page was saved, and the current page is kept.
		if (savedState.savedPage != -1) {
			currentPage = savedState.savedPage;
			MLauncher.setDefaultScreen(currentPage);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Workspace$SavedState state = new Workspace$SavedState(super.onSaveInstanceState());
		state.savedPage = currentPage;
		return state;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
		if (key.equals("workspace_loop_checkbox_preference")) {
			final boolean looping = prefs.getBoolean("workspace_loop_checkbox_preference", true);
			if(isLooping != looping) {
				isLooping = looping;
				// Switching modes rebuilds the layout. Looping puts the center page at scroll 0,
				// and non-looping scrolls to page * width.
				if (isLooping)	{ 
					layoutLooping(); 
					scrollTo(0, 0);
				} else { 
					layoutNonLooping();
					scrollTo(currentPage * getWidth(), 0);
				}
			}
		} else if (key.equals("default_home_screen")) {
			defaultScreen = prefs.getInt("default_home_screen", 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;

		// While locked, any touch aborts scrolling and snaps back to the current page.
		if (launcher.isInteracting()) {
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			scrollToLoopPage(currentPage);
			handled = false;
		} else {
			trackVelocity(event);

			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				lastMotionX = event.getX();
				activePointerId = event.getPointerId(0);
				break;

			case MotionEvent.ACTION_MOVE:
				if (touchState == TOUCH_STATE_SCROLLING) {
					// Scroll to follow the motion event
					final int pointerIndex = event.findPointerIndex(activePointerId);
					final float x = event.getX(pointerIndex);
					// Positive deltaX means the finger moved left, so the content scrolls right.
					final int deltaX = (int) (lastMotionX - x);

					lastMotionX = x;

					if (deltaX < 0) {
						// Scrolling back toward 0 stops at 0, because max(-scrollOffset, deltaX)
						// never goes past it.
						if (scrollOffset > 0) {
							scrollOffset += Math.max(-scrollOffset, deltaX);

							if (isLooping) {
								layoutEdgeChild(scrollOffset);
							}
						} else if (isLooping && hasNeighbors) {
							scrollOffset += Math.min(-scrollOffset, deltaX);
							layoutEdgeChild(scrollOffset);
						} else {
							// Beyond the scroll limits, make it harder
							// to drag out further.
							scrollOffset += Math.min(-scrollOffset, deltaX / 2);
						}
						lastScrollTime = System.nanoTime() / 1E09F;
						invalidate();
					} else if (deltaX > 0) {
						// Room left before the last page's right edge meets the view's right edge.
						final float availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollOffset - getWidth();

						if (availableToScroll > 0) {
							scrollOffset += Math.min(availableToScroll, deltaX);

							if (isLooping) {
								layoutEdgeChild(scrollOffset);
							}
						} else if (isLooping && hasNeighbors) {
							scrollOffset += Math.max(availableToScroll, deltaX);
							layoutEdgeChild(scrollOffset);
						} else {
							// Beyond the scroll limits, make it harder
							// to drag out further.
							scrollOffset += Math.max(availableToScroll, deltaX / 2);
						}
						lastScrollTime = System.nanoTime() / 1E09F;
						invalidate();
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (touchState == TOUCH_STATE_SCROLLING) {
					final VelocityTracker vt = velocityTracker;
					// Velocity is in pixels per second, capped at the system's maximum fling
					// velocity.
					vt.computeCurrentVelocity(1000, maxFlingVelocity);
					int velocityX = (int) vt.getXVelocity(activePointerId);

					// Generate scroll target page
					final int width = getWidth();
					// Rounds to the nearest page. With width 1080 and scroll 1700, (1700 + 540) /
					// 1080 = 2.
					final int whichPage = (mScrollX + width / 2) / width;

					float wantPosition = (float) getScrollX() / width;

					if (isLooping) {
						if (!hasNeighbors) {
							// only one page, not going anywhere.
							scrollDirection = FlingDirection.RETURN;
							animateToPage(centerIndex, 0, true);
						} else {
							// At exactly 0 neither branch runs and no snap is started.
							if (mScrollX < 0) {
								scrollDirection = FlingDirection.RIGHT;
								animateToPage(leftIndex, velocityX, true);
							} else if (mScrollX > 0) {
								scrollDirection = FlingDirection.LEFT;
								animateToPage(rightIndex, velocityX, true);
							}
						}
					} else {
						// A rightward fling over 300 px/s moves at most one page toward lower
						// indices. From page 2 with scroll 1900 (1.76), whichPage is 2 and bounded
						// is 1, so the target is page 1.
						if (velocityX > 300 && currentPage > 0) {
							// Fling hard enough to move left.
							int bounded = wantPosition < whichPage ? currentPage - 1
									: currentPage;
							scrollDirection = FlingDirection.RIGHT;
							animateToPage(Math.min(whichPage, bounded), velocityX, true);
						} else if (velocityX < -300 && currentPage < getChildCount() - 1) {
							// Fling hard enough to move right
							int bounded = wantPosition > whichPage ? currentPage + 1 : currentPage;
							scrollDirection = FlingDirection.LEFT;
							animateToPage(Math.max(whichPage, bounded), velocityX, true);
						} else {
							scrollDirection = FlingDirection.RETURN;
							animateToPage(whichPage, 0, true);
						}
					}
				}
				touchState = TOUCH_STATE_REST;
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				recycleVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				if (touchState == TOUCH_STATE_SCROLLING) {
					final int width = getWidth();
					// A cancel snaps to the nearest page without velocity. In looping mode it
					// snaps back to the current page.
					scrollDirection = FlingDirection.RETURN;
					final int whichScreen = isLooping ? currentPage : (mScrollX + width / 2) / width;
					animateToPage(whichScreen, 0, true);
				}
				touchState = TOUCH_STATE_REST;
				activePointerId = MotionEvent.INVALID_POINTER_ID;
				recycleVelocityTracker();
				break;

			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(event);
				break;
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
		// Scrolls to the page holding the child. Returns true whenever a scroll was started.
		int screen = indexOfChild(child);
		boolean success;
		if (screen != currentPage || !scroller.isFinished()) {
			scrollToLoopPage(screen);
			success = true;
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Keeps the finger target in step with direct scrolls, so computeScroll's easing does not
		// pull back to an old position.
		scrollOffset = x;
		lastScrollTime = System.nanoTime() / 1E09F;
	}

	@Override
	public void setOnLongClickListener(final OnLongClickListener l) {
		// Stored for items added later, and also applied to every page.
		longClickListener = l;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setOnLongClickListener(l);
		}
	}
}
