/*
 * Shows the dock bar as a row of horizontally swiped pages, each a DockBarCellLayout filled with
 * BitmapIconView cells that are bound one to one, by index, to the DockItemInfo entries in items.
 * Entries come from the DockBarContract provider through background tasks; buildCells turns them
 * into pages and cells, and the apply methods rewrite the cell chosen by the static pendingIndex,
 * then set it back to -1. Paging runs in one of two modes read from preferences: linear, where
 * pages sit side by side and the offset is page times width, or looping, where only the current
 * page and its two wrapping neighbours sit around the origin. A drag sets scrollState to 1 in
 * onInterceptTouchEvent, onTouchEvent moves the target scrollPosition, computeScroll eases the
 * real offset toward it, and on release scrollToPage starts a Scroller animation whose end commits
 * currentPage through pendingPage. Changes to the loop or page-count preferences relayout or
 * rebuild everything.
 */
package com.sylavel.app.home;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sylavel.app.home.util.ToastUtil;

import java.util.ArrayList;

public class DockBarWorkspace extends ViewGroup implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Negative time constant, in seconds, for the drag easing in computeScroll; set in the static
     * block.
     */
    private static final float scrollDecay;
    /**
     * Index into cells of the slot the next apply call rewrites; each apply method sets it back to
     * -1, so it must hold a valid index before one is called. Being static, it is shared by every
     * instance.
     */
    protected static int pendingIndex;
    /**
     * Parallel to cells: entry i is bound to cell i by buildCells, so both lists must grow and be
     * cleared together.
     */
    final ArrayList<DockItemInfo> items = new ArrayList<DockItemInfo>();
    final ArrayList<BitmapIconView> cells = new ArrayList<BitmapIconView>();
    final Context context;
    final int cellColumns;
    /**
     * Cells on one page, rows times columns, read from resources in the constructor.
     */
    final int cellsPerPage;
    final SharedPreferences prefs;
    final Handler handler;

    /**
     * Posted by scrollToPage in looping mode to run once the page animation's duration has passed,
     * and removed when a new touch catches a running animation.
     */
    final Runnable scrollChecker = new DockBarScrollRunnable(this);

    final LayoutInflater inflater;

    /**
     * maxPage is the number of pages buildCells creates; currentPage is the page shown, set at the
     * start of scrollToPage and set again when computeScroll sees the animation finish.
     */
    int maxPage, currentPage;

    IconProvider iconProvider;

    /**
     * Page a running animation is heading to, or -1 when none; while it is set, dispatchDraw
     * treats the view as not idle.
     */
    private int pendingPage;

    final Scroller scroller;

    DragController callback;

    private final int cellRows;

    private final int[] screenLocation;

    private int activePointerId;

    private float lastTouchX;

    /**
     * Target horizontal offset during a drag; onTouchEvent moves it and computeScroll pulls
     * mScrollX toward it.
     */
    private float scrollPosition;

    private float lastTouchY;

    /**
     * Time of the last offset change, in seconds from System.nanoTime, used for the easing step.
     */
    private float lastScrollTime;

    private final ScrollInterpolator scrollInterpolator;

    private final int touchSlop;

    private final int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    /**
     * 0 when idle, 1 while the user drags or has caught a running animation; compared against
     * baseState.
     */
    private int scrollState = 0;

    private final int baseState = 0;

    /**
     * True until the finger moves past the touch slop, so the current page's long press is
     * cancelled only once per gesture.
     */
    private boolean longPressPending;

    private boolean looping = true;

    DockLoadTask loadTask;

    DockBarUpdateTask updateTask;

    MLauncher launcher;

    /**
     * Set by layoutLooping: curPage is the page at the origin, prevPage and nextPage the pages
     * laid out one width to its left and right, wrapping at the ends.
     */
    private int prevPage, nextPage, curPage;

    /**
     * False when there is only one page, which then has no neighbour to swipe to.
     */
    private boolean hasNeighbors = true;

    /**
     * Which way the last release sent the animation; scrollToPage uses it in looping mode to pick
     * the travel distance, and layoutLooping keeps the offset when it is RETURN.
     */
    private ScrollDirection scrollDirection = ScrollDirection.DEFAULT;

    public DockBarWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        activePointerId = -1;
        pendingPage = -1;
        longPressPending = true;
        screenLocation = new int[2];
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cellColumns = getResources().getInteger(R.integer.config_dockbar_cell_wide_count);
        cellRows = getResources().getInteger(R.integer.config_dockbar_cell_long_count);
        cellsPerPage = cellRows * cellColumns;
        setHapticFeedbackEnabled(false);
        scrollInterpolator = new ScrollInterpolator();
        scroller = new Scroller(context, scrollInterpolator);
        final ViewConfiguration configuration = ViewConfiguration
                .get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Looping defaults to on; the max page count is stored as a string and defaults to five
        // pages.
        looping = prefs.getBoolean("workspace_loop_checkbox_preference", true);
        maxPage = Integer.valueOf(prefs.getString("dockbar_max_page", "5"));
        // The instance is not kept; applyDefaultIntent reads the intents through the static
        // DefaultIntents.getIntents().
        new DefaultIntents(this.context);
    }

    static {
        // ln 0.75 is negative, so this is about -0.056 s. In computeScroll the step factor
        // exp(elapsed / scrollDecay) equals 0.75 raised to elapsed / 16 ms: after 16 ms it is
        // 0.75, after 32 ms 0.5625.
        float f = (float) (0.016 / Math.log(0.75));
        scrollDecay = f;
    }

    // Decodes a stored icon and scales it to the dock bar icon size
    static Bitmap decodeIcon(byte[] data) {
        // Null data gives null. Only the width is compared, and the icon is forced to a square of
        // 46 density-scaled pixels, for example 92 by 92 at density 2.
        Bitmap bitmap;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            final int width = bitmap.getWidth();
            final int iconSize = (int) (46.0f * MLauncherApplication.getDensity());
            if (iconSize != width) {
                bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * When prevPage equals nextPage, as with exactly two pages, that single neighbour is moved to
     * the side the drag reveals: a negative offset needs it at minus one width, any other offset
     * at plus one width. It is laid out again only when it sits on the wrong side.
     */
    private void applyEdgeLayout(float scroll_pos) {
        if (prevPage == nextPage) {
            View nextPageView = getChildAt(nextPage);
            if (scroll_pos < 0) {
                if (nextPageView.getLeft() > 0) {
                    nextPageView.layout(-nextPageView.getMeasuredWidth(), 0, 0,
                            nextPageView.getMeasuredHeight());
                }
        } else {
                if (nextPageView.getLeft() < 0) {
                    nextPageView.layout(nextPageView.getMeasuredWidth(), 0,
                            nextPageView.getMeasuredWidth() * 2,
                            nextPageView.getMeasuredHeight());
                }
            }
        }
    }

    private void scrollToPage(int whichPage, int velocity) {

        // The page is clamped to the existing children, and pendingPage is set so computeScroll
        // commits it when the animation ends.
        int mWhichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        pendingPage = mWhichPage;
        final View focusedChild = this.getFocusedChild();
        // Focus is dropped from the page being left so it does not stay on a page that scrolls
        // away.
        if (focusedChild != null && mWhichPage != currentPage
                && focusedChild == getChildAt(currentPage)) {
            focusedChild.clearFocus();
        }
        // A running animation is cut short so the new one starts from the present offset.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Pages crossed, at least 1; in looping mode every move is to an adjacent page, so it
        // stays 1. It sets the interpolator's tension and the base duration.
        int mcurrentPage = 1;
        if (!looping) {
            mcurrentPage = Math.max(1, Math.abs(mWhichPage - currentPage));
        }
        scrollInterpolator.setTension(mcurrentPage);
        // Base duration in ms is (pages + 1) * 100. A fling adds 0.4 * base * 2500 / |velocity|:
        // with one page (200 ms) and 2500 px/s it becomes 280 ms, with 5000 px/s 240 ms. Without
        // velocity it is base + 100, so 300 ms.
        int veloc = (mcurrentPage + 1) * 100;
        int va = Math.abs(velocity);
        if (va > 0) {
            veloc = (int) (veloc / ((float) va / 2500) * 0.4f + veloc);
        } else {
            veloc += 100;
        }
        int delta = 1;
        // In looping mode the target is one width right (LEFT, toward nextPage), one width left
        // (RIGHT, toward prevPage) or the origin otherwise, matching where layoutLooping places
        // those pages. In linear mode the target is page times width.
        if (looping) {
            if (scrollDirection == ScrollDirection.LEFT) {
                delta = getWidth() - mScrollX;
            } else if (scrollDirection == ScrollDirection.RIGHT) {
                delta = -(getWidth() + mScrollX);
            } else {
                delta = -mScrollX;
            }
        } else {
            delta = getWidth() * mWhichPage - mScrollX;
        }
        // The duration is capped at one ms per pixel of travel: with width 480, offset 300 and
        // LEFT, delta is 180, so the animation lasts at most 180 ms.
        veloc = Math.abs(delta) < veloc ? Math.abs(delta) : veloc;
        scroller.startScroll(mScrollX, 0, delta, 0, veloc);
        if (looping) {
            // The checker runs once the animation's duration has elapsed.
            handler.postDelayed(scrollChecker, veloc);
        }
        invalidate();
        // currentPage changes at once, before the animation ends; computeScroll sets it again from
        // pendingPage.
        currentPage = mWhichPage;
    }

    private void handlePointerUp(MotionEvent ev) {
        // Only matters when the lifted pointer is the tracked one: the other of the first two
        // pointers takes over, its position becomes the new reference, and the velocity history is
        // cleared so the jump between fingers is not read as speed.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    static void onLoadFinished(DockBarWorkspace workspace, boolean runUpdate) {
        // Clearing loadTask means loadItems will not try to cancel a finished task; the follow-up
        // DockBarUpdateTask runs only when asked.
        workspace.loadTask = null;
        if (runUpdate) {
            workspace.updateTask = new DockBarUpdateTask(workspace);
            workspace.updateTask.execute(new Void[] { null });
        }
    }

    private void trackVelocity(MotionEvent ev) {
        // Obtained lazily on the first event of a gesture and released by recycleTracker on up or
        // cancel.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    final int getVersionCode() {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    "com.sylavel.app.home", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // -1 when the package is not found, which makes upgradeDockBar do nothing.
            versionCode = -1;
        }
        return versionCode;
    }

    // One-time migration of the dock bar table, done once per version code
    static void upgradeDockBar(DockBarWorkspace workspace) {
        final int versionCode = workspace.getVersionCode();
        if (versionCode != -1) {
            final SharedPreferences otherPrefs = workspace.context
                    .getSharedPreferences("MLauncher_Other", 0);
            // The flag key carries the version code, so the check runs at most once per installed
            // version; the flag is written even when no migration applies.
            if (!otherPrefs.getBoolean("DockBarUpdate" + String.valueOf(versionCode), false)) {
                final Cursor cursor = workspace.context.getContentResolver().query(
                        DockBarContract.CONTENT_URI, null, null, null, null);
                final int count = cursor.getCount();
                cursor.close();
                // Only version 26 with a non-empty table migrates.
                if (versionCode == 26 && count != 0) {
                    final ContentResolver resolver = workspace.context.getContentResolver();
                    resolver.delete(DockBarContract.CONTENT_URI,
                            "_id >= 15 and container == -1", null);
                    // Rows are renumbered from the highest id down so no row is moved onto an id
                    // still held by a row not yet moved: with ids 15 and 25, 25 becomes 35 before
                    // 15 becomes 25.
                    final Cursor rows = resolver.query(DockBarContract.CONTENT_URI, null,
                            "_id >= 15", null, "_id DESC");
                    final ContentValues values = new ContentValues();
                    // shift the remaining rows up by ten ids
                    while (rows.moveToNext()) {
                        final int id = rows.getInt(rows.getColumnIndexOrThrow("_id"));
                        values.put("_id", Integer.valueOf(id + 10));
                        resolver.update(DockBarContract.CONTENT_URI, values, "_id=" + id, null);
                        values.clear();
                    }
                    rows.close();
                    // Clears ids 15 to 24 so the ten inserts below find those ids free.
                    resolver.delete(DockBarContract.CONTENT_URI, "_id >= 15 and _id < 25", null);
                    values.clear();
                    // fill the freed ids with default entries
                    for (int id = 15; id < 25; id++) {
                        values.put("_id", Integer.valueOf(id));
                        values.put("container", Integer.valueOf(-1));
                        // Only ids 17 and 22 get type 3 (the all-apps placeholder); the other
                        // eight get type 4 (an empty slot).
                        if (id % 5 == 2) {
                            values.put("type", Integer.valueOf(3));
                        } else {
                            values.put("type", Integer.valueOf(4));
                        }
                        resolver.insert(DockBarContract.CONTENT_URI, values);
                    }
                }
                otherPrefs.edit().putBoolean("DockBarUpdate" + String.valueOf(versionCode), true).commit();
            }
        }
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void layoutLinear() {
        // Pages are placed side by side from x = 0, so with equal widths page i starts at i
        // widths, the offset scrollToPage uses in linear mode.
        final int count = getChildCount();
        int childLeft = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            child.layout(childLeft, 0, childLeft + childWidth, childHeight);
            childLeft += childWidth;
        }
    }

    final void layoutLooping() {
        // With five pages, currentPage 0 gives prevPage 4 and nextPage 1, and currentPage 4 gives
        // prevPage 3 and nextPage 0. With two pages both neighbours are the same page; with one
        // page all three indices are 0.
        final int count = getChildCount();
        if (count == 1) {
            hasNeighbors = false;
        } else {
            hasNeighbors = true;
        }
        prevPage = (currentPage - 1) < 0 ? count - 1 : currentPage - 1;
        curPage = currentPage;
        nextPage = ((currentPage + 1) == count) ? 0 : currentPage + 1;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            if (i == curPage) {
                child.layout(0, 0, childWidth, childHeight);
            } else if (i == prevPage) {
                child.layout(-childWidth, 0, 0, childHeight);
            } else if (i == nextPage) {
                child.layout(childWidth, 0, childWidth * 2, childHeight);
            } else {
                // Any other page is moved one height below so it lies outside the visible area.
                child.layout(0, childHeight, childWidth, childHeight * 2);
            }
        }
        // The new current page now sits at the origin, so the offset goes back to 0; after a
        // RETURN the offset is left as it is.
        if (scrollDirection != ScrollDirection.RETURN) {
            scrollTo(0, 0);
        }
    }

    // Creates the cell views for all loaded items; on failure the table is cleared and reloaded
    static void buildCells(DockBarWorkspace workspace) {
        // Starts again at the first page.
        workspace.currentPage = 0;
        final int pageCount = workspace.maxPage;
        final int columns = workspace.cellColumns;
        try {
            // items must hold at least this many entries. With 5 pages of 4 columns and 2 rows
            // that is 40.
            final int total = pageCount * workspace.cellsPerPage;
            for (int i = 0; i < total; i++) {
                // Splits the flat index: with 4 columns and 2 rows, i = 13 gives page 1, and 13 %
                // 8 = 5 gives row 1 and column 1.
                final int page = i / workspace.cellsPerPage;
                final int row = i % workspace.cellsPerPage / workspace.cellColumns;
                final int column = i % workspace.cellsPerPage % workspace.cellColumns;
                DockBarCellLayout layout;
                // Since i rises, a page is inflated when its first cell is reached and reused for
                // the rest of its cells.
                if (workspace.getChildAt(page) == null) {
                    layout = (DockBarCellLayout) workspace.inflater.inflate(
                            R.layout.dockbar_celllayout, null);
                    workspace.addView(layout);
                    layout.setClickable(true);
                } else {
                    layout = (DockBarCellLayout) workspace.getChildAt(page);
                }
                final BitmapIconView cell = new BitmapIconView(workspace.context);
                // Needs iconProvider, launcher and callback to be set beforehand; each cell is
                // also registered as a target of the drag controller.
                cell.bind(workspace.items.get(i), workspace.iconProvider, workspace.launcher);
                cell.setDragController(workspace.callback);
                workspace.cells.add(cell);
                workspace.callback.addTarget(cell);
                layout.addView(cell, -1, new CellLayoutParams(column, row));
            }
            // The preference listener is registered only after every cell was built.
            workspace.prefs.registerOnSharedPreferenceChangeListener(workspace);
        } catch (IndexOutOfBoundsException e) {
            workspace.removeAllViews();
            workspace.items.clear();
            workspace.cells.clear();
            workspace.context.getContentResolver().delete(DockBarContract.CONTENT_URI, null, null);
            ToastUtil.show(workspace.context, "DockBar Error Initialized. Sorry");
            workspace.loadItems();
        }
    }

    protected final void updateBackground() {
        setBackgroundDrawable(iconProvider.getDockbarBackground());
    }

    /**
     * Types 3 to 6 pick the call, message, contacts or browser intent from DefaultIntents and put
     * a localized title into it as the title extra, which update then reads back. The third
     * argument to update is 1 here, as in applyShortcut, while applyIntent passes 0 and
     * applyFolderName 2.
     */
    public final void applyDefaultIntent(int type) {
        Intent callIntent = null;
        switch (type) {
            case 3 : {
                callIntent = DefaultIntents.getIntents().get("call");
                callIntent.putExtra("title",
                        getResources().getString(R.string.default_call));
            }
                break;
            case 4 : {
                callIntent = DefaultIntents.getIntents().get("msg");
                callIntent.putExtra("title",
                        getResources().getString(R.string.default_msg));
            }
                break;
            case 5 : {
                callIntent = DefaultIntents.getIntents().get("contacts");
                callIntent.putExtra("title",
                        getResources().getString(R.string.default_contacts));
            }
                break;
            case 6 : {
                callIntent = DefaultIntents.getIntents().get("browser");
                callIntent.putExtra("title",
                        getResources().getString(R.string.default_browser));
            }
                break;
        }
        final DockItemInfo info = cells.get(pendingIndex).getItemInfo();
        info.update(callIntent,
                iconProvider.getIconForIntent(callIntent),
                1,
                callIntent.getStringExtra("title"));
        cells.get(pendingIndex).refreshIcon();
        cells.get(pendingIndex).refreshDefaultState();
        pendingIndex = -1;
    }

    /**
     * The icon comes from the icon provider first and falls back to the resolved activity's own
     * icon, scaled; the title is that activity's label. The slot rewritten is the one at
     * pendingIndex.
     */
    public final void applyIntent(Intent intent) {
        final PackageManager pm = launcher.getPackageManager();
        final ResolveInfo resolved = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        Bitmap icon = iconProvider.getIconForIntent(intent);
        if (icon == null) {
            final Drawable drawable = resolved.loadIcon(pm);
            if (drawable != null) {
                icon = IconUtils.scaleDrawableBitmap(drawable);
            }
        }
        final String intentTitle = (String) resolved.activityInfo.loadLabel(pm);
        final DockItemInfo info = cells.get(pendingIndex).getItemInfo();
        info.update(intent, icon, 0, intentTitle);
        cells.get(pendingIndex).refreshIcon();
        cells.get(pendingIndex).refreshDefaultState();
        pendingIndex = -1;
    }

    protected final void setLauncher(MLauncher mlauncher) {
        launcher = mlauncher;
    }

    /**
     * Treats the item's itemId as its index in cells, so ids must match positions.
     */
    protected final void reloadCell(DockItemInfo info) {
        final int index = (int) info.itemId;
        cells.get(index).reloadIcon();
    }

    public final void setCallback(DragController callback) {
        this.callback = callback;
    }

    protected final void setIconProvider(IconProvider iconProvider2) {
        iconProvider = iconProvider2;
    }

    /**
     * Icons are reloaded only when external storage is mounted; unmounted or any other state
     * leaves them as they are.
     */
    protected final void refreshOnMountedStorage() {
        boolean statusMounted = false;
        final String status = Environment.getExternalStorageState();
        if (status.contentEquals(Environment.MEDIA_MOUNTED)) {
            statusMounted = true;
        } else if (status.contentEquals(Environment.MEDIA_UNMOUNTED)) {
            statusMounted = false;
        }
        if (statusMounted) {
        final ArrayList<BitmapIconView> iconViews = cells;
        for (final BitmapIconView view : iconViews) {
            view.reloadIcon();
        }
    }
    }

    /**
     * Empties the slots that start an activity of a removed application.
     */
    protected final void removeApps(ArrayList<ApplicationInfo> apps) {
        // Matching is by package name alone, so every slot pointing at any component of a removed
        // package is reset; slots without an intent or component are skipped, and the inner loop
        // stops at the first match.
        for (final BitmapIconView view : cells) {
            final DockItemInfo info = view.getItemInfo();
            if (info == null || info.intent == null || info.intent.getComponent() == null) {
                continue;
            }
            for (ApplicationInfo app : apps) {
                if (app.componentName.getPackageName().equals(info.intent.getComponent().getPackageName())) {
                    info.reset();
                    view.refreshIcon();
                    break;
                }
            }
        }
    }

    /**
     * Icon sources are tried in order: the icon provider, skipped when the target has no component
     * or belongs to the system settings package; then the bitmap extra; then the icon resource
     * looked up in the named package. Any failure in that last lookup leaves the icon null.
     */
    public final void applyShortcut(final Intent shortcut) {
        String shortcutName;
        Bitmap bitmap;
        final Intent intent = (Intent) shortcut
                .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        shortcutName = shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (intent.getComponent() != null && !intent.getComponent().getPackageName().equals("com.android.settings")) {
            bitmap = iconProvider.getIconForIntent(intent);
        } else {
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = (Bitmap) shortcut
                    .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            if (bitmap == null) {
                final Parcelable extra = shortcut
                        .getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                if (extra != null && extra instanceof Intent.ShortcutIconResource) {
                    try {
                        final Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) extra;
                        final Resources resources = launcher.getPackageManager()
                                .getResourcesForApplication(
                                        iconResource.packageName);
                        final int id = resources.getIdentifier(
                                iconResource.resourceName, null, null);
                        final Drawable drawable = resources.getDrawable(id);
                        bitmap = IconUtils.scaleDrawableBitmap(drawable);
                    } catch (final Exception e) {
                    }
                }

            }
        }
        // The slot at pendingIndex takes the shortcut's inner intent and name.
        final DockItemInfo info = cells.get(pendingIndex).getItemInfo();
        info.update(intent, bitmap, 1,
                shortcutName);
        cells.get(pendingIndex).refreshIcon();
        cells.get(pendingIndex).refreshDefaultState();
        pendingIndex = -1;
    }

    protected final void loadItems() {
        // An unfinished earlier load is cancelled without interrupting it and dropped, so only the
        // newest task is tracked.
        if (loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
            loadTask = null;
        }
        loadTask = new DockLoadTask(this, (byte) 0);
        loadTask.execute(new Void[] { null });
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, its position becomes both the offset and scrollPosition, so a
        // drag that catches the animation continues from there.
        if (scroller.computeScrollOffset()) {
            scrollPosition = mScrollX = this.scroller.getCurrX();
            lastScrollTime = (float) System.nanoTime()
                    / 1E09F;
            mScrollY = this.scroller.getCurrY();
        } else if (pendingPage != -1) {
            final int mcurrentPage = Math.max(0, Math.min(pendingPage,
                    getChildCount() - 1));
            currentPage = mcurrentPage;
            pendingPage = -1;
            return;
        } else if (scrollState == 1) {
            final float now = (float) System.nanoTime()
                    / 1E09F;
            final float e = (float) Math.exp((now - lastScrollTime)
                    / scrollDecay);
            final float dx = scrollPosition - mScrollX;
            mScrollX = (int) (mScrollX + e * dx);
            lastScrollTime = now;
            if (dx <= 1.0f && dx >= -1.0f) {
                return;
            }
        } else {
            return;
        }
        postInvalidate();
    }

    /**
     * Turns the slot at pendingIndex into a folder with no intent or icon, titled with the
     * folder_name string; unlike the other apply methods it does not call refreshDefaultState.
     */
    public final void applyFolderName() {
        final DockItemInfo info = cells.get(pendingIndex).getItemInfo();
        info.update(null, null, 2,
                context.getString(R.string.folder_name));
        cells.get(pendingIndex).refreshIcon();
        pendingIndex = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Idle means no drag and no page animation pending; then only the current page is drawn.
        final boolean isIdle = scrollState == baseState
                && pendingPage == -1;
        if (looping) {
            if (getChildCount() != 0) {
                if (isIdle) {
                    drawChild(canvas, getChildAt(curPage), getDrawingTime());
                } else if (hasNeighbors) {
                    drawChild(canvas, getChildAt(curPage), getDrawingTime());
                    if (mScrollX < 0) {
                        drawChild(canvas, getChildAt(prevPage), getDrawingTime());
                    } else {
                        drawChild(canvas, getChildAt(nextPage), getDrawingTime());
                    }
                } else {
                    drawChild(canvas, getChildAt(curPage), getDrawingTime());
                }
            }
        } else {
            if (getChildCount() != 0) {
                if (isIdle) {
                    drawChild(canvas, getChildAt(currentPage), getDrawingTime());
                } else {
                    // In linear mode the page under the left edge and, when the offset is not on a
                    // page boundary, the page to its right are drawn: width 480 and offset 720
                    // give 1.5, so pages 1 and 2.
                    final long drawingTime = getDrawingTime();
                    final float screenScroll = (float) mScrollX / getWidth();
                    final int right_screen = (int) screenScroll + 1;
                    if (right_screen >= 0
                            && right_screen <= getChildCount()) {
                        if ((int) screenScroll >= 0) {
                            drawChild(canvas, getChildAt((int) screenScroll),
                                    drawingTime);
                        }
                        if (screenScroll != (int) screenScroll
                                && right_screen < getChildCount()) {
                            drawChild(canvas, getChildAt(right_screen),
                                    drawingTime);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs one scroll step so a finished animation's pending page is committed.
        computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true, taking the gesture from the cells, only while scrollState is not idle.
        boolean result = true;
        final int action = ev.getAction();
        // Once a drag has started, moves are taken at once without further checks.
        if (action == MotionEvent.ACTION_MOVE
                && scrollState != baseState) {
            return true;
        }
        trackVelocity(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : {
                final float mlastTouchX = ev.getX();
                final float mlastTouchY = ev.getY();
                lastTouchX = mlastTouchX;
                lastTouchY = mlastTouchY;
                activePointerId = ev.getPointerId(0);
                longPressPending = true;
                // A touch during a running animation catches it: the drag state starts at once,
                // the pending checker is dropped, and in looping mode pages are laid out again
                // around the current page.
                if (!this.scroller.isFinished()) {
                    scrollState = 1;
                    handler.removeCallbacks(scrollChecker);
                    this.scroller.abortAnimation();
                    if (looping) {
                        layoutLooping();
                    }
                } else {
                    scrollState = baseState;
                }
            }
                break;

            case MotionEvent.ACTION_MOVE : {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float mlastTouchX = ev.getX(pointerIndex);
                final float mlastTouchY = ev.getY(pointerIndex);
                final int xDiff = (int) Math.abs(mlastTouchX - lastTouchX);
                final int yDiff = (int) Math.abs(mlastTouchY - lastTouchY);
                boolean xMoved = false;
                boolean yMoved = false;
                // Only horizontal movement past the touch slop starts a drag; movement past it on
                // either axis cancels the current page's pending long press, once per gesture.
                if (xDiff > touchSlop) {
                    xMoved = true;
                }
                if (yDiff > touchSlop) {
                    yMoved = true;
                }
                if (xMoved || yMoved) {
                    if (xMoved) {
                        scrollState = 1;
                        lastTouchX = mlastTouchX;
                        scrollPosition = mScrollX;
                        lastScrollTime = (float) System.nanoTime()
                                / 1E09F;
                    }
                    if (longPressPending) {
                        longPressPending = false;
                        getChildAt(currentPage).cancelLongPress();
                    }
                }
            }
                break;

            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                if (scrollState != 1) {
                    final DockBarCellLayout currentScreen = (DockBarCellLayout) getChildAt(
                            currentPage);
                    if (currentScreen != null
                            && !currentScreen.isCellTouched()) {
                        getLocationOnScreen(screenLocation);
                    }
                }
                // Up or cancel always ends the gesture: state back to idle, pointer forgotten,
                // tracker released.
                scrollState = baseState;
                activePointerId = -1;
                longPressPending = false;
                recycleTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP :
                handlePointerUp(ev);
                break;
        }
        result = scrollState != baseState;
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutLinear runs first in both modes; in looping mode layoutLooping then replaces the
        // positions.
        layoutLinear();
        if (looping) {
            layoutLooping();
        } else {
        layoutLinear();
    }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page is measured with the same specs as the workspace itself.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Turning looping on lays pages around the current one at the origin; turning it off lays
        // them side by side and scrolls to currentPage times width so the same page stays in view.
        if (key.equals("workspace_loop_checkbox_preference")) {
            final boolean mLooping = this.prefs.getBoolean("workspace_loop_checkbox_preference", true);
            if (looping != mLooping) {
                looping = mLooping;
                if (looping) {
                    layoutLooping();
                    scrollTo(0, 0);
                } else {
                    layoutLinear();
                    scrollTo(currentPage * getWidth(), 0);
                }
            }
        } else if (key.equals("dockbar_max_page")) {
            // The listener is removed here and buildCells registers it again; all pages, items and
            // cells are dropped before the reload.
            this.prefs.unregisterOnSharedPreferenceChangeListener(this);
            maxPage = Integer.valueOf(this.prefs.getString("dockbar_max_page","5"));
            removeAllViews();
            items.clear();
            cells.clear();
            loadItems();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN : {
                // A touch stops any running page animation.
                if (!this.scroller.isFinished()) {
                    this.scroller.abortAnimation();
                }
                // (1) keep pointer pos; (2) get id
                lastTouchX = ev.getX();
                activePointerId = ev.getPointerId(0);
            }
                break;

            case MotionEvent.ACTION_MOVE : {
                // Only scrollPosition changes here; computeScroll moves the real offset toward it.
                if (scrollState == 1) {
                    final int pointerIndex = ev
                            .findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    // deltaX is positive when the finger moved left, which scrolls toward later
                    // pages.
                    final float deltaX = lastTouchX - x;
                    lastTouchX = x;
                    if (deltaX < 0) {
                        // Scrolling back toward the start: from a positive offset the move stops
                        // at 0 (offset 30 and deltaX -50 move only 30). At or below 0, looping
                        // with neighbours passes the full move; otherwise only half is applied so
                        // the edge resists.
                        if (scrollPosition > 0) {
                            scrollPosition += Math.max(-scrollPosition,
                                    deltaX);
                            if (looping) {
                                applyEdgeLayout(scrollPosition);
                            }
                        } else {
                            if (looping && hasNeighbors) {
                                scrollPosition += Math.min(-scrollPosition, (int)deltaX);
                                applyEdgeLayout(scrollPosition);
                            } else {
                                scrollPosition += Math.min(-scrollPosition,
                                        (int)deltaX / 2);
                            }
                        }
                        lastScrollTime = (float) System.nanoTime()
                                / 1E09F;
                        invalidate();
                    } else if (deltaX > 0) {
                        // Room left before the last page's right edge: in linear mode with five
                        // pages of width 480 at offset 0 that is 2400 - 0 - 480 = 1920. Past that
                        // edge looping with neighbours follows the finger fully, linear mode at
                        // half speed.
                        final float availableToScroll = getChildAt(
                                getChildCount() - 1).getRight()
                                - scrollPosition
                                - getWidth();
                        if (availableToScroll > 0) {
                            scrollPosition += Math
                                    .min(availableToScroll, deltaX);
                            if (looping) {
                                applyEdgeLayout(scrollPosition);
                            }
                        } else {
                            if (looping && hasNeighbors) {
                                scrollPosition += Math.max(availableToScroll, (int)deltaX);
                                applyEdgeLayout(scrollPosition);
                            } else {
                                scrollPosition += Math.max(availableToScroll,
                                        (int)deltaX / 2);
                            }
                        }
                        lastScrollTime = (float) System.nanoTime()
                                / 1E09F;
                        invalidate();
                    }
                }
            }
                break;
            case MotionEvent.ACTION_CANCEL :
                if (scrollState == 1) {
                    // Cancel settles on the nearest page in linear mode, or back on the current
                    // page in looping mode.
                    final int finalWhichScreen = (mScrollX + (getWidth() / 2))
                            / getWidth();
                    if (looping) {
                        scrollDirection = ScrollDirection.RETURN;
                        scrollToPage(curPage, 0);
                    } else {
                        scrollToPage(finalWhichScreen, 0);
                    }
                }
                scrollState = baseState;
                activePointerId = -1;
                recycleTracker();
                break;

            case MotionEvent.ACTION_POINTER_DOWN :
                break;

            case MotionEvent.ACTION_UP :
                if (scrollState == 1) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling speed;
                    // positive means the finger moved right, toward earlier pages.
                    velocityTracker.computeCurrentVelocity(1000,
                            maxFlingVelocity);
                    int velocityX = (int) velocityTracker
                            .getXVelocity(activePointerId);
                    final int screenWidth = getWidth();
                    // whichScreen is the page nearest the offset; scrolledPos is the exact offset
                    // in pages.
                    final int whichScreen = (mScrollX + (screenWidth / 2))
                            / screenWidth;
                    final float scrolledPos = (float) mScrollX / screenWidth;
                    // deal with fling
                    if (looping) {
                        // Looping: a fling faster than 300 px/s goes to the neighbour in its
                        // direction; otherwise crossing half a width picks that neighbour, and
                        // anything less returns to the current page. A single page always returns.
                        if (hasNeighbors) {
                            if (velocityX > 300) {
                                scrollDirection = ScrollDirection.RIGHT;
                                scrollToPage(prevPage, velocityX);
                            } else if (velocityX < -300) {
                                scrollDirection = ScrollDirection.LEFT;
                                scrollToPage(nextPage, velocityX);
                            } else if (mScrollX < (-getWidth() / 2)) {
                                scrollDirection = ScrollDirection.RIGHT;
                                scrollToPage(prevPage, 0);
                            } else if (mScrollX > (getWidth() / 2)) {
                                scrollDirection = ScrollDirection.LEFT;
                                scrollToPage(nextPage, 0);
                            } else {
                                scrollDirection = ScrollDirection.RETURN;
                                scrollToPage(curPage, 0);
                            }
                        } else {
                            scrollDirection = ScrollDirection.RETURN;
                            scrollToPage(curPage, 0);
                        }
                    } else {
                        // Linear flings move at most one page and never past the ends. With width
                        // 480 and currentPage 2, a rightward fling at offset 800 gives whichScreen
                        // 2 and scrolledPos 1.67, so page 1; at offset 1000 scrolledPos is 2.08
                        // and the page stays 2. Slow releases snap to the nearest page.
                        if (velocityX > 300 && currentPage > 0) {
                            int goTo = (scrolledPos < whichScreen) ? currentPage - 1
                                    : currentPage;
                            goTo = Math.min(whichScreen, goTo);
                            scrollDirection = ScrollDirection.RIGHT;
                            scrollToPage(goTo, velocityX);
                        } else if (velocityX < -300
                                && currentPage < getChildCount() - 1) {
                            int goTo = (scrolledPos > whichScreen) ? currentPage + 1
                                    : currentPage;
                            goTo = Math.max(whichScreen, goTo);
                            scrollDirection = ScrollDirection.LEFT;
                            scrollToPage(goTo, velocityX);
                        } else {
                            scrollDirection = ScrollDirection.RETURN;
                            scrollToPage(whichScreen, 0);
                        }
                    }
                }
                scrollState = baseState;
                activePointerId = -1;
                recycleTracker();
                break;

            case MotionEvent.ACTION_POINTER_UP :
                // Falls through to the default break.
                handlePointerUp(ev);

            default :
                break;
        }
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        scrollPosition = x;
        lastScrollTime = (float) System.nanoTime()
                / 1E09F;
    }

}
