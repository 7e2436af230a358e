/*
 * Runs the home screen. It builds the workspace pages, dock bar, all-apps grid, page thumbnails,
 * quick folder and delete zone, and connects them all to one DragController. Items the model
 * delivers through the LauncherCallbacks methods become views. Adding a shortcut, folder, widget
 * or wallpaper moves through numbered dialogs and startActivityForResult request codes, which
 * onActivityResult handles, with pendingCell and dialogPending carrying the flow across activities
 * and saved instance state. The folder map, screen count, default screen and a screen map pairing
 * stored screen ids with page positions are static, and the count and map are persisted in the
 * "MLauncher_Other" preferences. onCreate must read them before setupViews inflates one page per
 * screen.
 */
package com.sylavel.app.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.SearchManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemProperties;
import android.preference.PreferenceManager;
import android.provider.LiveFolders;
import android.provider.Settings;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.dialog.InputDialog;
import com.sylavel.app.dialog.ListDialog;
import com.sylavel.app.dialog.ProgressDialog2;
import com.sylavel.app.home.badge.UnreadCountObserver;
import com.sylavel.app.home.content.ConsentAcceptListener;
import com.sylavel.app.home.content.ConsentCancelListener;
import com.sylavel.app.home.content.ConsentDialogState;
import com.sylavel.app.home.content.ConsentRejectListener;
import com.sylavel.app.home.content.ContentPageLoader;
import com.sylavel.app.home.defaulthome.DefaultHomeChecker;
import com.sylavel.app.home.defaulthome.DefaultHomeDialogFactory;
import com.sylavel.app.home.facebook.FacebookCallback;
import com.sylavel.app.home.facebook.FacebookHelper;
import com.sylavel.app.home.facebook.FacebookManager;
import com.sylavel.app.home.facebook.FeedResponse;
import com.sylavel.app.home.facebook.Post;
import com.sylavel.app.home.util.HelpPopup;
import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.ShakeStorage;
import com.sylavel.app.home.util.StatisticsReporter;
import com.sylavel.app.shake.ContentActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MLauncher extends Activity implements View.OnClickListener, View.OnLongClickListener, FacebookCallback, LauncherCallbacks,
        QuickFolderListener {
    /**
     * Static map from item id to folder data, shared by every MLauncher instance.
     * createLiveFolderInfo, putFolderInMap and onActivityResult add to it, removeFolderFromMap and
     * removeScreen take entries out, and updateItemMap replaces it wholesale.
     */
    protected static HashMap<Long, FolderData> folders = new HashMap<Long, FolderData>();
    /** Whether all apps have been bound. */
    static boolean allAppsLoaded = false;
    /**
     * Number of workspace pages. onCreate replaces the 4 here with the "screenCount" preference,
     * writing 4 back when that key is missing. addScreenView and removeScreen keep it equal to
     * screenMap.size().
     */
    private static int screenCount = 4;
    static int cellWideCount = 4;
    static int cellLongCount = 4;
    /** screenMap: screenId(key), screenIndex(value) 0,0|1,1|2,2|3,3| */
    private static ArrayList<CellPoint> screenMap;
    /**
     * Guards screenCount and defaultScreen through their static getters and setters; screenMap is
     * read and changed without this lock.
     */
    private static final Object screenLock = new Object();
    private static int defaultScreen = 0;
    /**
     * Last known locale, mcc and mnc, or null until loaded; syncLocaleConfig compares it with the
     * current configuration to detect a change.
     */
    static CellTag localeConfig = null;
    MenuPopupWindow menu;
    private AppWidgetManager appWidgetManager;
    LauncherAppWidgetHost appWidgetHost;
    /**
     * Vacant cell found when the menu key opens the workspace menu; menu item 2 (add) passes it to
     * the add-item dialog.
     */
    private CellLayoutInfo emptyCell;
    FolderData renameFolder;
    FolderInfo editFolderInfo;
    FolderInfo removeFolderInfo;
    private DeleteZone deleteZone;
    /**
     * Instance state from onCreate. findCellSpace reads its saved occupied-cell array, and onReset
     * reopens saved folders from it, then sets it to null so that happens once.
     */
    private Bundle savedState;
    /**
     * Set when the saved state carried a pending add or rename. onActivityResult then writes new
     * items to the database without adding views, and onCreate does not start the loader.
     */
    private boolean skipAdd;
    /**
     * True while an add or rename dialog, or an activity started for a result, is outstanding.
     * isInteracting blocks long presses while it is set; onActivityResult and dismissAllDialogs
     * clear it.
     */
    boolean dialogPending;
    private Bundle restoredState;
    MLauncherModel model;
    PreviewScreens previewScreens;
    private WindowManager windowManager;
    private Navigator navigator;
    MLauncherApplication app;
    SharedPreferences prefs;
    private ShakeQuickFolder quickFolder;
    public DockBarWorkspace dockBar;
    private FrameLayout topLayout;
    private Animation zoomExit;
    private Animation zoomEnter;
    ContentPageLoader contentLoader;
    /**
     * While this is false, dispatchTouchEvent swallows every touch: from onCreate, and from each
     * onPause, until the end of onResume.
     */
    private boolean touchEnabled;
    /**
     * Live wallpaper seen at the last onResume; a cancelled wallpaper pick (request 10) compares
     * it with the current one.
     */
    private WallpaperInfo wallpaperInfo;
    private WallpaperManager wallpaperManager;
    private FacebookManager facebookManager;
    DockItemInfo selectedDockItem;
    public CellLayoutInfo pendingCell;
    public AllAppsScreen allApps;
    public IconCache iconCache;
    public IconProvider iconProvider;
    SharedPreferences defaultPrefs;
    private LayoutInflater inflater;
    private DragController dragController;
    Workspace workspace;
    private AllAppsWorkspace allAppsWorkspace;
    private UnreadCountObserver unreadObserver;
    // 기본형 체크를 위한 내용
    private DefaultHomeChecker defaultHomeChecker;
    KeyguardManager keyguardManager;
    public LocalyticsSession analytics;
    private final boolean initialized = true;
    /**
     * Index of the all-apps sort order, read from the "sortType" preference (0 when absent);
     * onPrepareDialog checks that row in the sort dialog.
     */
    int sortType = 0;
    private final BroadcastReceiver dismissReceiver = new ResumeReceiver(this);
    private final BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);
    private final ContentObserver settingsObserver = new SettingsObserver(this);
    private boolean menuReady = false;
    /**
     * Reused buffer for the cell findCellSpace finds when a widget is added in onActivityResult.
     */
    private final int[] tempPosition = new int[2];
    /**
     * Characters typed on the home screen that no other handler took. onKeyDown fills it through
     * TextKeyListener, and startSearch hands it over as the query and empties it.
     */
    private SpannableStringBuilder searchBuffer = null;
    /**
     * Starts true and is cleared by onReset once binding finishes; while it is true, isInteracting
     * returns true.
     */
    boolean needsRefresh = true;
    /**
     * Set in onPause, cleared near the end of onResume, and returned by isReady.
     */
    private boolean paused = true;
    /**
     * Every item bound to a view or added as a widget, so onRefresh and onDestroy can release each
     * one; removeAppWidgetItem takes a widget back out.
     */
    private final ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
    private boolean previewVisible = false;
    /**
     * Full folder views added by addFolderView for live folders; closeFolder removes each one
     * again.
     */
    private final ArrayList<Folder> openFolders = new ArrayList<Folder>();
    final Handler handler = new Handler();
    int allAppsPage = 0;
    private boolean folderShowing = false;
    /**
     * Set when a workspace drag starts, cleared by the next ACTION_UP in dispatchTouchEvent or by
     * onPause.
     */
    private boolean pendingTouchUp = false;
    protected boolean defaultContentsInstalled = false;
    final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver(this);
    final Runnable showAllAppsRunnable = new ShowAllAppsRunnable(this);
    final IdsLoader contentChangeRunnable = new ChangeContentsRunnable(this);
    /**
     * ContentActivity intent saved by handleLaunchIntent when a custom launch has an "open" value
     * other than "setChangeContents".
     */
    private Intent pendingContentIntent = null;

    /**
     * Returns the smallest screen id from 0 to screenMap.size() - 1 that no entry uses, else the
     * size itself. With ids 0, 2 and 3 it returns 1; with ids 0 to 3 it returns 4. addScreenView
     * calls it before adding the new entry.
     */
    private static int nextFreeScreenIndex() {
        for (int i = 0; i < screenMap.size(); i++) {
            boolean exit = false;
            for (CellPoint c : screenMap) {
                if (c.x == i) {
                    exit = true;
                    break;
                }
            }
            if (!exit) {
                return i;
            }
        }
        return screenMap.size();
    }

    /**
     * Inflates against the current target page so the icon gets page layout params, but does not
     * attach it; the caller places it on a page.
     */
    private ShakeLiveFolderIcon createLiveFolderIcon(LiveFolderInfo folderInfo) {
        ViewGroup parent = (ViewGroup) workspace.getChildAt(workspace.getTargetPage());
        ShakeLiveFolderIcon icon = (ShakeLiveFolderIcon) inflater.inflate(R.layout.shortcut_livefolder_layout, parent, false);
        icon.bindItem(folderInfo);
        icon.setOnClickListener(this);
        return icon;
    }

    private ShakeShortcutIcon createShortcutIcon(ShortcutInfo info) {
        ViewGroup parent = (ViewGroup) workspace.getChildAt(workspace.getTargetPage());
        return createShortcutIcon(parent, info);
    }

    /**
     * Adds the live folder information and stores it in the database.
     *
     * @param context
     * @param data
     * @param cellInfo
     */
    private static LiveFolderInfo createLiveFolderInfo(Context context, Intent data, CellLayoutInfo cellInfo) {
        // Reads the base intent, name and icon extra from the live-folder result. An icon resource
        // is looked up in the named package's resources, and any failure there is logged and left
        // to the fallback below.
        Intent.ShortcutIconResource iconResource = null;
        Intent intent = data.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_BASE_INTENT);
        String name = data.getStringExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME);
        Parcelable extra = data.getParcelableExtra(LiveFolders.EXTRA_LIVE_FOLDER_ICON);
        Drawable icon = null;
        if (extra != null && extra instanceof Intent.ShortcutIconResource) {
            try {
                iconResource = (Intent.ShortcutIconResource) extra;
                final PackageManager packageManager = context.getPackageManager();
                Resources resources = packageManager.getResourcesForApplication(iconResource.packageName);
                final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                icon = resources.getDrawable(id);
            } catch (Exception e) {
                Log.w("MLauncher", "Could not load live folder icon: " + extra);
                icon = null;
            }
        }

        // Also reached when the icon extra is missing or is not a ShortcutIconResource, so every
        // live folder gets a drawable.
        if (icon == null) {
            icon = context.getResources().getDrawable(R.drawable.ic_launcher_folder);
        }

        final LiveFolderInfo folderInfo = new LiveFolderInfo();
        folderInfo.icon = IconUtils.scaleDrawableBitmap(icon);
        folderInfo.title = name;
        folderInfo.iconResource = iconResource;
        folderInfo.uri = data.getData();
        folderInfo.baseIntent = intent;
        folderInfo.displayMode = data.getIntExtra(LiveFolders.EXTRA_LIVE_FOLDER_DISPLAY_MODE, LiveFolders.DISPLAY_MODE_GRID);

        // Written to the database at the cell's screen and x, y with container -100L; the folder
        // is then keyed in the static map by its itemId.
        MLauncherModel.addItemToDatabase(context, folderInfo, -100L, cellInfo.screen, cellInfo.x, cellInfo.y, false);

        // Update the model
        folders.put(folderInfo.itemId, folderInfo);

        return folderInfo;
    }

    /**
     * Parses "id,position|" pairs into CellPoints, with x as the screen id and y as the page
     * position. For the default "0,0|1,1|2,2|3,3|", split drops the trailing empty piece and gives
     * four points. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    private static ArrayList<CellPoint> parseScreenMap(String map) {
        ArrayList<CellPoint> screenMap = new ArrayList<CellPoint>();
        String[] points = map.split("\\|");
        for (int i = 0; i < points.length; i++) {
            String[] point = points[i].split(",");
            int screenId = Integer.parseInt(point[0]);
            int screenIndex = Integer.parseInt(point[1]);

            screenMap.add(new CellPoint(screenId, screenIndex));
        }
        return screenMap;
    }

    static void setDefaultScreen(int s) {
        synchronized (screenLock) {
            MLauncher.defaultScreen = s;
        }
    }

    /**
     * Fills the given CellTag from the private "mlauncher.preferences" file in the order locale,
     * mcc, mnc. A missing file leaves the tag untouched. A read error stops at the failing field,
     * so fields read before it keep their new values.
     */
    static void readConfiguration(Context context, CellTag configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput("mlauncher.preferences"));
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            // Nothing stored yet
        } catch (IOException e) {
            // Keep the defaults
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Writes locale, mcc and mnc in the order readConfiguration reads them. On a write error the
     * file is deleted, so a later readConfiguration finds no file and keeps the tag's defaults.
     */
    static void writeConfiguration(Context context, CellTag configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("mlauncher.preferences", MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Nothing to write to
        } catch (IOException e) {
            // Drop a partly written file
            context.getFileStreamPath("mlauncher.preferences").delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Makes sure the download, cache and temp directories exist on every start. When
     * isVersionChanged reports a new version, it copies the bundled default_contents.zip into the
     * files directory, unpacks it into the default content directory, deletes the zip and resets
     * the icon provider.
     */
    private void copyDefaultContents() {
        ShakeStorage.ensureDirectory(ShakeStorage.getDownloadDirectory());
        ShakeStorage.ensureDirectory(ShakeStorage.getCachePath());
        ShakeStorage.ensureDirectory(ShakeStorage.getTempPath());

        // isVersionChanged records the current version as a side effect, so this block runs once
        // per installed version unless the copy below fails.
        if (isVersionChanged()) {
            defaultContentsInstalled = true;
            ShakeStorage.ensureDirectory("/data/data/com.sylavel.app.home/files/");
            AssetManager assetManager = getAssets();
            String destPath = "/data/data/com.sylavel.app.home/files/" + "default_contents.zip";
            try (InputStream in = assetManager.open("default_contents.zip");
                    FileOutputStream fos = new FileOutputStream(destPath)) {
                // Copies in 8 KB chunks until read returns -1, writing only the n bytes each read
                // returned.
                byte[] buffer = new byte[8192];
                // 쓰기
                for (int n; (n = in.read(buffer)) != -1;) {
                    fos.write(buffer, 0, n);
                }

            } catch (IOException e) {
                Log.e("MLauncher", "asset file copy error");
                // The partial copy is deleted. The prefs used next is the same "MLauncher_Other"
                // file isVersionChanged writes, and onCreate assigns it before calling this
                // method.
                new File(destPath).delete();
                // Clear the recorded version so the copy runs again on the next start
                prefs.edit().remove("MLauncher_version_name").commit();
                return;
            }

            // Old extracted content is removed child by child before unpacking; listFiles returns
            // null when the directory does not exist yet, which skips the loop.
            File fileOrDir = new File("/data/data/com.sylavel.app.home/default_conetnts/");
            File[] files = fileOrDir.listFiles();
            if (files != null) {
                for (File child : files) {
                    ShakeStorage.deleteRecursive(child);
                }
            }
            // Unpacks with ZipExtractor into the content directory; the zip is deleted afterwards
            // if it is still a regular file.
            ZipExtractor cut = new ZipExtractor(getApplicationContext(), "/data/data/com.sylavel.app.home/files/"
                    + "default_contents.zip", "/data/data/com.sylavel.app.home/default_conetnts/");
            cut.unzip();

            File file = new File("/data/data/com.sylavel.app.home/files/default_contents.zip");
            if (file.isFile()) {
                file.delete();
            }

            // The provider is reset after new content is unpacked; onCreate calls
            // iconProvider.load only after this method returns.
            iconProvider.reset();

            // 명시적으로 gc 호출
            System.gc();
        }
    }

    /**
     * Compares the installed versionName with the one stored under "MLauncher_version_name", where
     * the string "false" means none is stored; when the package lookup fails, the versionName
     * string resource stands in. A first run or any difference stores the new name and returns
     * true; an equal name returns false.
     */
    private boolean isVersionChanged() {
        SharedPreferences prefs = getSharedPreferences("MLauncher_Other", MODE_PRIVATE);
        String versionName;
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = getString(R.string.application_versionName);
        }

        String prevVersionName = prefs.getString("MLauncher_version_name", "false");
        if (prevVersionName.equals("false") || !prevVersionName.equals(versionName)) {

            // A first install of, or change to, exactly "1.7.0" also stores -1 under
            // "DEFAULT_INITIALZE_DB".
            if (versionName.equals("1.7.0")) {
                prefs.edit().putInt("DEFAULT_INITIALZE_DB", -1).commit();
            }

            // Only a change from a recorded, different version, not a first run, with nation_code
            // "ja" shows the shortcut dialog helper.
            if (!prevVersionName.equals("false") && !prevVersionName.equals(versionName)) {
                if (getResources().getString(R.string.nation_code).equals("ja")) {
                    jp.co.weltalin.android.ycommonwidget.ShortcutDialogHelper.showIfNeeded(this);
                }
            }

            prefs.edit().putString("MLauncher_version_name", versionName).commit();

            return true;
        } else {
            return false;
        }
    }

    private void unregisterWallpaperReceiver() {
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * With no cached config, starts LocaleLoadTask and compares nothing on this call. Otherwise it
     * compares the locale string, mcc and mnc with the current Configuration. Any single
     * difference, such as a new mnc alone, updates the cache, flushes the icon cache, notifies the
     * application and writes the config on a separate thread.
     */
    final void syncLocaleConfig() {
        if (localeConfig == null) {

            final LocaleLoadTask lcl = new LocaleLoadTask(this);
            lcl.execute();
        } else {
            Configuration config = getResources().getConfiguration();

            String cLang = localeConfig.locale;
            String nLang = config.locale.toString();

            int cMcc = localeConfig.mcc;
            int nMcc = config.mcc;

            int cMnc = localeConfig.mnc;
            int nMnc = config.mnc;
            final boolean localeChanged = (!nLang.equals(cLang) || cMcc != nMcc || cMnc != nMnc);

            if (localeChanged) {
                localeConfig.locale = nLang;
                localeConfig.mcc = nMcc;
                localeConfig.mnc = nMnc;
                iconCache.flush();
                app.onLocaleChanged();
                final LocaleWriteThread lwr = new LocaleWriteThread(this, "WriteLocaleConfiguration", localeConfig);
                lwr.start();
            }
        }

    }

    /**
     * Wires the inflated views: each one gets the shared DragController, and the workspace gets
     * one page per getScreenCount(), so the count must be set first. The workspace becomes scroll
     * callback, focus target and drop target, and the delete zone becomes drag listener and drop
     * target. hideAllApps and hidePreviewScreens restore this same pairing after other modes clear
     * it.
     */
    private void setupViews() {

        final DragController dragController = this.dragController;

        final DragLayer dragLayer = (DragLayer) findViewById(R.id.drag_layer);
        dragLayer.setDragController(dragController);

        allApps = (AllAppsScreen) dragLayer.findViewById(R.id.all_apps_view);
        allApps.setIconProvider(iconProvider);
        allApps.setLauncher(this);
        allApps.setDragController(dragController);
        topLayout = (FrameLayout) findViewById(R.id.topLayout);

        workspace = (Workspace) findViewById(R.id.workspace);
        // Pages are inflated without a parent and appended in order, so page position i is
        // workspace child i.
        final Workspace workspace = this.workspace;
        // 스크린 수에 맞게 스크린 페이지 초기화
        for (int i = 0; i < getScreenCount(); i++) {
            View screen = getLayoutInflater().inflate(R.layout.workspace_screen, null);
            workspace.addView(screen);
        }
        workspace.setHapticFeedbackEnabled(false);
        workspace.setOnLongClickListener(this);
        workspace.setDragController(dragController);
        workspace.setLauncher(this);

        quickFolder = (ShakeQuickFolder) dragLayer.findViewById(R.id.shakeQuickFolder);
        quickFolder.setLauncher(this);

        deleteZone = (DeleteZone) findViewById(R.id.delete_zone);
        deleteZone.setLauncher(this);
        deleteZone.setDragController(this.dragController);
        deleteZone.setImageResource(R.drawable.trashbox_bar);

        allAppsWorkspace = (AllAppsWorkspace) findViewById(R.id.all_apps_grid);

        previewScreens = (PreviewScreens) dragLayer.findViewById(R.id.preview_screens);
        previewScreens.setDragController(dragController);
        previewScreens.setLauncher(this);
        dragController.setScrollCallbacks((ScrollListener) workspace);
        dragController.setListener((DragListener) deleteZone);
        dragController.setWorkspaceView(dragLayer);

        dragController.setFocusTarget((View) workspace);
        dragController.addTarget((DragTarget) workspace);
        dragController.addTarget((DragTarget) deleteZone);

        // The dock bar loads its items and background here; resumeDockBar repeats the same two
        // calls.
        dockBar = (DockBarWorkspace) findViewById(R.id.dockbar);
        dockBar.setLauncher(this);
        dockBar.setIconProvider(iconProvider);
        dockBar.setCallback(dragController);
        dockBar.loadItems();
        dockBar.updateBackground();

        // The navigator shows one indicator per page, so its page count must match the pages just
        // added.
        navigator = (Navigator) dragLayer.findViewById(R.id.workspaceNavigator);
        navigator.setContentManager(iconProvider);
        navigator.setPageCount(getScreenCount());
        navigator.loadIndicatorBitmaps();
    }

    /**
     * Closes panels, the help popup and the menu, then tries each dialog id from 0 to 11.
     * dismissDialog throws for an id that was never shown, so each call has its own catch and one
     * missing dialog does not stop the rest.
     */
    final void dismissAllDialogs() {
        getWindow().closeAllPanels();
        HelpPopup.getInstance().dismiss();
        dismissMenuIfShowing();
        try {
            dismissDialog(7);
        } catch (Exception e) {
        }
        try {
            dismissDialog(1);
        } catch (Exception e) {
        }
        try {
            dismissDialog(2);
        } catch (Exception e) {
        }
        try {
            dismissDialog(3);
        } catch (Exception e) {
        }
        try {
            dismissDialog(4);
        } catch (Exception e) {
        }
        try {
            dismissDialog(5);
        } catch (Exception e) {
        }
        try {
            dismissDialog(6);
        } catch (Exception e) {
        }
        try {
            dismissDialog(0);
        } catch (Exception e) {
        }
        try {
            dismissDialog(8);
        } catch (Exception e) {
        }
        try {
            dismissDialog(9);
        } catch (Exception e) {
        }
        try {
            dismissDialog(10);
        } catch (Exception e) {
        }
        try {
            dismissDialog(11);
        } catch (Exception e) {
        }
        // Clearing dialogPending lets onLongClick act again unless needsRefresh is still set.
        dialogPending = false;
    }

    /**
     * menuReady stays false until onCreate has added every menu item, so an early touch or back
     * press never reaches the menu. The return value tells callers the event closed the menu and
     * should stop there.
     */
    private boolean dismissMenuIfShowing() {
        if (menuReady && menu.isShowing()) {
            menu.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Releases each bound item; the list itself is not emptied here.
     */
    private void releaseItemInfos() {
        for (ItemInfo itemInfo : itemInfos) {
            itemInfo.release();
        }
    }

    /**
     * For the custom MLAUNCHER action with extras, the "open" extra value
     * "setChangeContents" applies the mids at once, after a 10 ms post. Any other value is saved
     * as a pending ContentActivity intent. That intent is started on the next call whose action is
     * something else, such as a later home intent.
     */
    private void handleLaunchIntent(Intent intent) {
        // Called from onCreate with the starting intent and from onNewIntent with each later one,
        // so a home intent delivered to the running launcher is what starts a saved content
        // intent.
        if (intent.getAction() != null && intent.getAction().equals("com.sylavel.app.home.action.MLAUNCHER")) {
            if (intent.getExtras() != null) {
                String open = intent.getStringExtra("open");
                String mids = intent.getStringExtra("mids");
                if ("setChangeContents".equals(open)) {
                    // The theme is applied at once; the content change runs from the handler after
                    // the current message finishes.
                    iconProvider.applyTheme(mids);
                    contentChangeRunnable.setIds(mids);
                    handler.postDelayed(contentChangeRunnable, 10L);
                } else {
                    pendingContentIntent = new Intent(this, ContentActivity.class);
                    pendingContentIntent.putExtra("open", open);
                    pendingContentIntent.putExtra("mids", mids);
                }
            }
        } else if (pendingContentIntent != null) {
            // Cleared after starting so the saved intent runs once.
            startActivity(pendingContentIntent);
            pendingContentIntent = null;
        }
    }

    /**
     * Starts for a result and turns a missing or refused target into a short toast. The
     * startActivityForResult override below also sets dialogPending for a non-negative code.
     */
    private void startActivitySafe(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    static void removeFolderFromMap(FolderData info) {
        folders.remove(Long.valueOf(info.itemId));
    }

    /**
     * Asks findCellSpace for one free 1x1 cell and copies it into the cell info's x and y. Returns
     * false, after the out-of-space toast, when none is found.
     */
    private boolean reserveCell(CellLayoutInfo cellInfo) {
        int[] cellXY = new int[2];
        if (findCellSpace(cellInfo, cellXY, 1, 1)) {
            cellInfo.x = cellXY[0];
            cellInfo.y = cellXY[1];
            return true;
        } else {
            return false;
        }
    }

    /**
     * First searches the layout described by cellInfo. If it has no vacant span, the workspace
     * builds drop info from the occupied cells saved in the instance state (null without saved
     * state), and that is searched instead. On success the cell is in cellXY; otherwise a toast
     * shows and false is returned.
     */
    private boolean findCellSpace(CellLayoutInfo cellInfo, int[] cellXY, int spanX, int spanY) {
        // If we have a cell set in our extra, use that instead of finding a space for the item
        if (!cellInfo.findVacantCell(cellXY, spanX, spanY)) {
            boolean[] occupied = null;
            if (savedState != null) {
                occupied = savedState.getBooleanArray("mlauncher.add_occupied_cells");
            }
            if (!workspace.findDropInfo(occupied).findVacantCell(cellXY, spanX, spanY)) {
                Toast.makeText(this, getString(R.string.out_of_space), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Remembers the target cell and marks a dialog pending before showing dialog 1, the add-item
     * list; onActivityResult later uses pendingCell for the chosen item.
     */
    private void showAddItemDialog(CellLayoutInfo cellInfo) {
        pendingCell = cellInfo;
        dialogPending = true;
        showDialog(1);
    }

    static void putFolderInMap(UserFolderInfo info) {
        folders.put(info.itemId, info);
    }

    /**
     * Inverse of parseScreenMap: each point becomes "x,y|", so the default four-page map encodes
     * to "0,0|1,1|2,2|3,3|" and an empty list to "".
     */
    private static String encodeScreenMap(ArrayList<CellPoint> data) {
        String result = "";
        for (CellPoint c : data) {
            result = result + String.valueOf(c.x) + ",";
            result = result + String.valueOf(c.y) + "|";
        }
        return result;
    }

    /**
     * Opens a live folder as a full folder view. The view is created for the data, flagged opened,
     * added on the folder's screen using the configured cell grid, and tracked in openFolders so
     * closeFolder can take it out.
     */
    private void addFolderView(FolderData folderData) {
        final Folder openFolder = LiveFolder.createForInfo(this, folderData);
        openFolder.setDragController(dragController);
        openFolder.setLauncher(this);
        openFolder.setFolderInfo(folderData);
        folderData.opened = true;
        folderShowing = true;

        final int icon_Count_Wide = getResources().getInteger(R.integer.config_workspace_cell_wide_count);
        final int icon_Count_Long = getResources().getInteger(R.integer.config_workspace_cell_long_count);

        workspace.addToCurrentPage(openFolder, folderData.screen, icon_Count_Wide, icon_Count_Long);

        openFolder.invalidateLayout();
        openFolders.add(openFolder);
    }

    /**
     * Maps a page position to its stored screen id; with map "0,0|2,1|1,2|", position 1 gives id
     * 2. A negative position is returned unchanged, and a position not in the map throws.
     */
    static int screenIdForPosition(int position) {
        if (position < 0) {
            return position;
        }
        for (CellPoint c : screenMap) {
            if (position == c.y) {
                return c.x;
            }
        }
        throw new RuntimeException("Assertion!");
    }

    static int getScreenCount() {
        synchronized (screenLock) {
            return screenCount;
        }
    }

    /**
     * Reverse of screenIdForPosition: with the same map, id 2 gives position 1; an unknown id
     * throws.
     */
    static int positionForScreenId(int screenId) {
        for (CellPoint c : screenMap) {
            if (screenId == c.x) {
                return c.y;
            }
        }
        throw new RuntimeException("Assertion!");
    }

    static int getDefaultScreen() {
        synchronized (screenLock) {
            return defaultScreen;
        }
    }

    private static void setScreenCount(int sc) {
        synchronized (screenLock) {
            screenCount = sc;
        }
    }

    /**
     * Builds a shortcut picker with two extra rows, applications and market, given by name and
     * icon. The result returns with request code 7, where onActivityResult compares
     * EXTRA_SHORTCUT_NAME with these same two strings to choose the next step.
     */
    static void showShortcutPicker(MLauncher launcher) {
        Bundle bundle = new Bundle();
        ArrayList<String> shortcutNames = new ArrayList<String>();
        shortcutNames.add(launcher.getString(R.string.group_applications));
        shortcutNames.add(launcher.getString(R.string.shortcut_market));
        bundle.putStringArrayList(Intent.EXTRA_SHORTCUT_NAME, shortcutNames);
        ArrayList<Intent.ShortcutIconResource> shortcutIcons = new ArrayList<Intent.ShortcutIconResource>();
        shortcutIcons.add(Intent.ShortcutIconResource.fromContext(launcher, R.drawable.ic_launcher_application));
        shortcutIcons.add(Intent.ShortcutIconResource.fromContext(launcher, R.drawable.icon_shake_market));
        bundle.putParcelableArrayList(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIcons);
        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
        pickIntent.putExtra(Intent.EXTRA_TITLE, launcher.getText(R.string.title_select_shortcut));
        pickIntent.putExtras(bundle);
        launcher.startActivityForResult(pickIntent, 7);
    }

    /**
     * Leaves all apps, opens the wallpaper chooser with request code 10 and registers
     * wallpaperReceiver. onActivityResult unregisters it for request 10 whether the result was OK
     * or cancelled.
     */
    static void startWallpaperPicker(MLauncher launcher) {
        launcher.hideAllApps(true);
        launcher.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                launcher.getText(R.string.chooser_wallpaper)), 10);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        launcher.registerReceiver(launcher.wallpaperReceiver, filter);
    }

    public final void clearDialogPending() {
        dialogPending = false;
    }

    public final void dismissAllPopups() {
        dismissAllDialogs();
        closeQuickFolder();
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    /**
     * An item whose intent carries "isDefault" gets its icon from the icon provider for that
     * intent, replacing the stored one before binding. The view is inflated against the given
     * parent but not attached.
     */
    final ShakeShortcutIcon createShortcutIcon(ViewGroup parent, ShortcutInfo info) {
        final ShakeShortcutIcon favorite = (ShakeShortcutIcon) inflater.inflate(R.layout.shortcut_layout, parent, false);

        if (info.intent != null && info.intent.getBooleanExtra("isDefault", false)) {
            info.icon = iconProvider.getIconForIntent(info.intent);
        }

        favorite.bindItem(info);
        favorite.setWorkspace(workspace);
        favorite.setOnClickListener(this);
        return favorite;
    }

    final ShakeUserFolderIcon createUserFolderIcon(UserFolderInfo folderInfo) {
        ViewGroup parent = (ViewGroup) workspace.getChildAt(workspace.getTargetPage());
        ShakeUserFolderIcon icon = (ShakeUserFolderIcon) inflater.inflate(R.layout.shortcut_folder_layout, parent, false);
        icon.bind(folderInfo);
        icon.setOnClickListener(this);
        return icon;
    }

    public final UnreadCountObserver getUnreadObserver() {
        return unreadObserver;
    }

    /**
     * A progress of exactly 1.0 hides the top layout; any other value shows it again.
     */
    public final void onWorkspaceScroll(float progress) {

        if (progress == 1.0f) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Moves the page at position oldIndex to newIndex. Positions in between shift one step toward
     * the gap: moving 3 to 1 turns the point at 3 into 1 and those at 1 and 2 into 2 and 3. Ids
     * stay; only positions change. The map is then saved, the page views are reordered to match,
     * and the items on the affected pages are stored again.
     */
    public final void onScreenMoved(int oldIndex, int newIndex) {
        Log.d("MLauncher::changeScreenMap", encodeScreenMap(screenMap));
        int start = Math.min(oldIndex, newIndex);
        int end = Math.max(oldIndex, newIndex);
        for (CellPoint c : screenMap) {
            if (c.y >= start && c.y <= end) {
                if (oldIndex > newIndex) {
                    if (c.y == oldIndex) {
                        c.y = newIndex;
                    } else {
                        c.y = c.y + 1;
                    }
                } else if (oldIndex < newIndex) {
                    if (c.y == oldIndex) {
                        c.y = newIndex;
                    } else {
                        c.y = c.y - 1;
                    }
                }
            }
        }

        String result = encodeScreenMap(screenMap);
        Log.d("MLauncher::changeScreenMap", result);
        getSharedPreferences("MLauncher_Other", MODE_PRIVATE).edit().putString("screenMap", result).commit();

        // The shown page follows the moved page when that page was the one on screen.
        if (workspace.getTargetPage() == oldIndex) {
            workspace.setCurrentScreen(newIndex);
        }

        Log.d("changeWorkspaceIndex", oldIndex + " -> " + newIndex);

        // Take the affected screens out and put them back in the new order
        ArrayList<CellLayout> views = new ArrayList<CellLayout>();
        // The pages from start to end are removed together and put back rotated. Moving 3 to 1
        // takes [p1, p2, p3] and moves the last to the front, giving [p3, p1, p2]; moving 1 to 3
        // moves the first to the back, giving [p2, p3, p1].
        int count = 0;
        for (int i = start; i <= end; i++) {
            views.add((CellLayout) workspace.getChildAt(i));
            count++;
        }
        workspace.removeViews(start, count);

        if (oldIndex > newIndex) {
            CellLayout view = views.get(views.size() - 1);
            views.add(0, view);
            views.remove(views.size() - 1);
        } else if (oldIndex < newIndex) {
            CellLayout view = views.get(0);
            views.add(view);
            views.remove(0);
        }

        for (int i = 0; i < views.size(); i++) {
            CellLayout view = views.get(i);
            workspace.addView(view, start + i);
        }
        workspace.requestLayout();
        // Item rows store the page position, so every item on a page whose position changed is
        // written again.
        savePagePositions(start, end);
    }

    /**
     * Items are stored with the position of their page, so the items on pages from..to are stored
     * again after those pages moved.
     */
    private void savePagePositions(int from, int to) {
        // The loop ends at the workspace's child count even if the range goes further. Only
        // children tagged with an ItemInfo are stored, each at container -100L, page i and its own
        // cell.
        for (int i = from; i <= to && i < workspace.getChildCount(); i++) {
            final CellLayout page = (CellLayout) workspace.getChildAt(i);
            for (int j = 0; j < page.getChildCount(); j++) {
                final Object tag = page.getChildAt(j).getTag();
                if (tag instanceof ItemInfo) {
                    final ItemInfo info = (ItemInfo) tag;
                    MLauncherModel.moveItemInDatabase(this, info, -100L, i, info.cellX, info.cellY);
                }
            }
        }
    }

    /**
     * Starts a shortcut's intent in a new task, with a toast instead of a crash when no activity
     * matches or the start is refused. While NetworkUtil reports network type 0, the market
     * shortcut shows dialog 21, the network message, instead of starting.
     */
    public final void startShortcutIntent(Intent localIntent, Object info) {
        if (info instanceof ShortcutInfo && ((ShortcutInfo) info).title != null
                && ((ShortcutInfo) info).title.equals(getResources().getString(R.string.shortcut_market))
                && NetworkUtil.getNetworkType(this) == 0) {
            showDialog(21);
            return;
        }
        // For an "isDefault" intent, the system's default match replaces the intent with an
        // explicit ACTION_MAIN for that activity. This happens only when that match is one of the
        // activities queryIntentActivities lists; otherwise the original intent is started. The
        // explicit intent carries none of the original extras.
        if (localIntent.getBooleanExtra("isDefault", false)) {
            PackageManager manager = getPackageManager();
            ResolveInfo resolveInfo = manager.resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> apps = manager.queryIntentActivities(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (apps != null && apps.size() != 0) {
                boolean isContained = false;
                for (ResolveInfo appInfo : apps) {
                    if (resolveInfo.activityInfo.name.equals(appInfo.activityInfo.name)
                            && resolveInfo.activityInfo.applicationInfo.packageName.equals(appInfo.activityInfo.applicationInfo.packageName)) {
                        isContained = true;
                        break;
                    }
                }

                if (isContained) {
                    ComponentName componentName = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);
                    localIntent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
                }
            }
        }
        // The flag goes on whichever intent is finally used.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(localIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A dock item's tag opens dialog 8, the dock rename dialog; any other tag is taken as folder
     * data and opens folder rename dialog 2. The quick folder is closed first.
     */
    @Override
    public final void onViewClicked(View view) {
        this.closeQuickFolder();
        if (view.getTag() instanceof DockItemInfo) {
            selectedDockItem = (DockItemInfo) view.getTag();
            dialogPending = true;
            showDialog(8);
        } else {
            renameFolder = (FolderData) view.getTag();

            dialogPending = true;
            showDialog(2);
        }

    }

    /**
     * Hands the finished drag to the workspace and marks a touch-up as pending, which
     * dispatchTouchEvent clears on the next ACTION_UP.
     */
    @Override
    public final void onDragStart(View view, DropTarget source) {
        Workspace workspace = this.workspace;
        getCount();
        workspace.finishDrag(view, source);
        pendingTouchUp = true;
        this.closeQuickFolder();
    }

    /**
     * Clears the opened flag, detaches the folder, unregisters it as a drop target when it is one,
     * releases it, drops it from openFolders and clears folderShowing.
     */
    public final void closeFolder(Folder folder) {
        folder.getFolderInfo().opened = false;
        ViewGroup parent = (ViewGroup) folder.getParent();
        if (parent != null) {
            parent.removeView(folder);
            if (folder instanceof DragTarget) {
                dragController.removeTarget((DragTarget) folder);
            }
        }

        folder.release();

        if (this.openFolders != null && this.openFolders.size() > 0) {
            this.openFolders.remove(folder);
        }
        folderShowing = false;

    }

    // /////////////////////////////////////////////////////////////////
    // FacebookCallback
    // /////////////////////////////////////////////////////////////////
    @Override
    public final void onFeedLoaded(FeedResponse feedResponse) {
        // A non-null response logs each post, stores the feed in FacebookHelper and tells the
        // first web view 'available' through a JavaScript call. A null response only reports
        // 'unavailable'.
        if (feedResponse != null) {
            String str = "";
            str += feedResponse.posts.size() + " : ";
            for (Post fqlPost : feedResponse.posts) {
                str += fqlPost.fromName + " ";
                Log.i("FaceBook_Test", "=============================");
                Log.i("FaceBook_Test", "fbname : " + fqlPost.fromName);
                Log.i("FaceBook_Test", "fbpicture : " + fqlPost.profilePicture);
                Log.i("FaceBook_Test", "message : " + fqlPost.message);
                Log.i("FaceBook_Test", "picture : " + fqlPost.picture);
                Log.i("FaceBook_Test", "likes size : " + fqlPost.likes.size());
                Log.i("FaceBook_Test", "comment size : " + fqlPost.comments.size());
                Log.i("FaceBook_Test", "update time : " + fqlPost.updatedTime);
            }
            FacebookHelper.setFeed(feedResponse);
            Log.v("FaceBook_Test", "javascript:sendToActionScript available");
            app.getWebView(0).loadUrl("javascript:sendToActionScript('FaceBookHome', 'available')");
        } else {
            Log.v("FaceBook_Test", "faceBookMeHome failed");
            app.getWebView(0).loadUrl("javascript:sendToActionScript('FaceBookHome', 'unavailable')");
        }
    }

    @Override
    public final void onLogout() {
        Log.v("FaceBook_Test", "faceBookLogout MLauncher ");
    }

    @Override
    public final void onResult(boolean isSuccess, String message) {
        Log.v("FaceBook_Test", "faceBookLogin MLauncher " + isSuccess);
    }

    /**
     * Drops the widget from itemInfos so onRefresh and onDestroy no longer release it, and clears
     * its view reference.
     */
    public final void removeAppWidgetItem(AppWidgetItem widget) {
        itemInfos.remove(widget);
        widget.appWidgetView = null;
    }

    /**
     * A folder with id 9999 never opens the edit dialog. Any other is kept in editFolderInfo,
     * which onPrepareDialog copies into dialog 5's text field.
     */
    public final void showEditFolder(FolderInfo folderInfo) {
        if (folderInfo.id != 9999L) {
            editFolderInfo = folderInfo;
            dialogPending = true;
            showDialog(5);
        }
    }

    /**
     * Switches the workspace to the thumbnail's page first, so acceptsDrop judges the page the
     * item is over.
     */
    public final boolean acceptDrop(DropTarget source, int x, int y, int spanX, int spanY, DragView dragInfo, Object dragTag,
            CellState cellState) {
        workspace.setCurrentScreen(cellState.index);
        return workspace.acceptsDrop(source, x, y, spanX, spanY, dragInfo, dragTag);
    }

    public final void dropOnScreen(DropTarget source, int x, int y, int targetCellX, int targetCellY, DragView dragInfo, Object dragTag,
            CellState cellState) {
        workspace.setCurrentScreen(cellState.index);
        // Preview coordinates are scaled back by the thumbnail scale of showPreviewScreens.
        final float s = (float) getResources().getDimensionPixelSize(R.dimen.preview_screen_width) / workspace.getChildAt(0).getWidth();
        // The scale s is the preview width over the page width. With a 120-pixel preview and a
        // 480-pixel page, s is 0.25, so a drag at (30, 40) on a thumbnail reaches the page as
        // (120, 160).
        workspace.onDragOver(source, (int) (x / s), (int) (y / s), targetCellX, targetCellY, dragInfo, dragTag);
    }

    /**
     * On success, a folder drop removes the source shortcut from the folder and refreshes its
     * icon. Any other item is taken to be a dock folder, which drops the source child. On failure,
     * the full-screen toast is shown.
     */
    @Override
    public final void onDrop(Object item, Object source, boolean isSuccess) {
        if (isSuccess) {
            if (item instanceof UserFolderInfo) {
                UserFolderInfo folderInfo = (UserFolderInfo) item;
                ShortcutInfo info = (ShortcutInfo) source;
                folderInfo.items.remove(info);
                this.refreshUserFolder(folderInfo);
            } else {
                DockItemInfo mDockItemInfo = (DockItemInfo) item;
                mDockItemInfo.removeChild((DockItemInfo) source);
                dockBar.reloadCell(mDockItemInfo);
            }
        } else {
            Toast.makeText(this, R.string.previewscreen_icon_full, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps the folder in renameFolder, which onPrepareDialog fills into dialog 2 and
     * onSaveInstanceState saves while the dialog is pending.
     */
    final void showFolderRename(FolderData folderData) {
        renameFolder = folderData;
        dialogPending = true;
        showDialog(2);
    }

    /**
     * Unlike the other dialog helpers, this one does not set dialogPending.
     */
    public final void showRemoveFolder(FolderInfo folderInfo) {
        removeFolderInfo = folderInfo;
        showDialog(7);
    }

    public final FacebookManager getFacebookManager() {
        return facebookManager;
    }

    protected final void setNavigatorPage(int page) {
        navigator.setCurrentPage(page);
    }

    /**
     * A live folder icon opens as a full folder view through addFolderView. Anything else opens
     * the quick folder anchored at the icon's window position and bound to its tag. Drops inside
     * go to the all-apps screen when the icon is a FolderIcon, and back to this launcher
     * otherwise.
     */
    protected final void openQuickFolder(View view) {
        if (view instanceof ShakeLiveFolderIcon) {
            addFolderView((FolderData) view.getTag());
        } else {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            quickFolder.setAnchorLocation(location);
            quickFolder.bindItem(view.getTag());
            quickFolder.open();
            quickFolder.setDragController(dragController);
            if (view instanceof FolderIcon) {
                quickFolder.setDropListener(allApps);
            } else {
                quickFolder.setDropListener((QuickFolderListener) this);
            }
        }
    }

    /**
     * Handles the menu items built in onCreate by id: 2 add, 5 notifications, 7 sort, 8 all-apps
     * edit, 11 page view, 13 restart, 14 feedback, 15 more, 16 back. Every path dismisses the menu
     * and returns false.
     */
    public final boolean onMenuItemClick(LauncherMenuItem item) {
        switch (item.getId()) {
            // emptyCell was found by onKeyDown when the menu opened; all apps is hidden first so
            // the dialog shows over the workspace.
            case 2:
                hideAllApps(true);
                showAddItemDialog(emptyCell);
                break;
            case 5: {
                // Expand the status bar through the hidden StatusBarManager
                Object statusBar = getSystemService("statusbar");
                try {
                    // The class is found by name and its method by reflection: API 17 and later
                    // call expandNotificationsPanel, earlier ones expand. Each failure is only
                    // printed, and the status bar stays as it was.
                    Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
                    (Build.VERSION.SDK_INT >= 17 ? statusBarManager.getMethod("expandNotificationsPanel")
                            : statusBarManager.getMethod("expand")).invoke(statusBar);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 7:
                showDialog(4);
                break;
            // Toggles all-apps edit mode; onKeyDown gives this item its "finish" text while
            // editing.
            case 8:
                if (!allApps.isEditMode()) {
                    allApps.setEditMode(true);
                    break;
                }
                allApps.setEditMode(false);
                break;
            // Opens the page thumbnails together with the workspace help popup.
            case 11:
                showPreviewScreens();
                HelpPopup.getInstance().showWorkspaceHelp(this);
                break;
            case 13:
                restartApp();
                break;
            // Opens a mail chooser whose subject holds the device model, Android release and the
            // app's version string.
            case 14: {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.user_feedback_email_address) });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_feedback_email_subject,
                        Build.MODEL + " / " + Build.VERSION.RELEASE + " / " + getString(R.string.application_versionName)));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.user_feedback_email_text));
                startActivity(Intent.createChooser(intent, getString(R.string.user_feedback_email_title)));
                break;
            }
            // Both group switches dismiss the menu and post ShowMoreMenuRunnable or
            // ShowMainMenuRunnable after 100 ms, returning early so the shared dismiss below does
            // not run.
            case 15:
                menu.dismiss();
                handler.postDelayed(new ShowMoreMenuRunnable(this), 100L);
                return false;
            case 16:
                menu.dismiss();
                handler.postDelayed(new ShowMainMenuRunnable(this), 100L);
                return false;
            default:
                break;
        }
        menu.dismiss();
        return false;
    }

    // /////////////////////////////////////////////////////////////////
    // MLauncherApplication.MLauncherCallbacks
    // /////////////////////////////////////////////////////////////////
    @Override
    public final void addItems(ArrayList<ApplicationInfo> items) {
        // Fills the all-apps grid, marks all apps as loaded so showAllApps stops waiting, and
        // closes wait dialog 3 if it is showing.
        allApps.createAppList(items);
        allAppsLoaded = true;
        try {
            dismissDialog(3);
        } catch (Exception e) {
        }
    }

    /**
     * Binds list items start to end - 1 to workspace views, stopping early when the list is null
     * or shorter. Each item goes into itemInfos for a later release. Types 0, 1 and 5 become
     * shortcuts, 2 user folders and 3 live folders, each 1x1 at its stored screen and cell. Other
     * types are recorded but get no view here.
     */
    @Override
    public final void moveItems(ArrayList<ItemInfo> itemList, int start, int end) {

        isReady();

        final Workspace workspace = this.workspace;
        final ArrayList<ItemInfo> items = itemList;

        for (int i = start; i < end; i++) {
            if (items == null || items.size() <= i)
                return;
            ItemInfo item = items.get(i);
            itemInfos.add(item);
            switch (item.type) {
                case 0:
                case 1:
                case 5:
                    ShortcutInfo info = (ShortcutInfo) item;
                    View shortcut = createShortcutIcon(info);

                    workspace.addViewToPage(shortcut, info.screen, info.cellX, info.cellY, 1, 1, false);
                    break;
                case 2:
                    UserFolderInfo folderInfo = (UserFolderInfo) item;
                    ShakeUserFolderIcon icon = createUserFolderIcon(folderInfo);
                    workspace.addViewToPage(icon, folderInfo.screen, folderInfo.cellX, folderInfo.cellY, 1, 1, false);
                    break;
                case 3:
                    LiveFolderInfo liveFolderInfo = (LiveFolderInfo) item;
                    ShakeLiveFolderIcon folder = createLiveFolderIcon(liveFolderInfo);
                    workspace.addViewToPage(folder, liveFolderInfo.screen, liveFolderInfo.cellX, liveFolderInfo.cellY, 1, 1, false);
                    break;
                default:
                    break;
            }
        }
        workspace.requestLayout();

    }

    @Override
    public final void setItemsVisible(ArrayList<ApplicationInfo> items, boolean visibleFlag) {
        isReady();

        // removeDialog discards the cached add-item dialog, so its list is built again the next
        // time dialog 1 is shown.
        removeDialog(1);
        if (visibleFlag) {
            allApps.addShortcuts(items);
        } else {
            allApps.disableApps(items);
        }
    }

    /**
     * Replaces the static folder map with the model's copy; folders missing from it are dropped.
     */
    @Override
    public final void updateItemMap(HashMap<Long, FolderData> updateFolders) {
        isReady();
        folders.clear();
        folders.putAll(updateFolders);
    }

    /**
     * Binds one stored widget: a host view is created for its id and provider info, tagged with
     * the item and added at its stored screen, cell and span. The item is then tracked in
     * itemInfos.
     */
    @Override
    public final void setListener(AppWidgetItem view) {
        isReady();
        final Workspace workspace = this.workspace;
        final int widgetId = view.appWidgetId;
        final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
        view.appWidgetView = appWidgetHost.createView(this, widgetId, appWidgetInfo);
        view.appWidgetView.setAppWidget(widgetId, appWidgetInfo);
        view.appWidgetView.setTag(view);
        workspace.addViewToPage(view.appWidgetView, view.screen, view.cellX, view.cellY, view.spanX, view.spanY, false);
        workspace.requestLayout();

        itemInfos.add(view);
    }

    /**
     * Drops the cached add-item dialog, then refreshes shortcut icons on the workspace, the
     * all-apps grid and the dock bar for the updated apps.
     */
    @Override
    public final void bindAppsUpdated(ArrayList<ApplicationInfo> items) {
        isReady();
        removeDialog(1);
        workspace.updateShortcutIcons(items);
        allApps.updateApps(items);
        dockBar.refreshOnMountedStorage();
    }

    /**
     * A permanent removal clears the apps from widget packages, the grid and the dock; a temporary
     * one only disables them in the grid.
     */
    @Override
    public final void bindAppsRemoved(ArrayList<ApplicationInfo> items, boolean permanent) {
        removeDialog(1);
        if (permanent) {
            workspace.updateWidgetPackages(items);
            allApps.removeShortcuts(items);
            dockBar.removeApps(items);
        } else {
            allApps.disableApps(items);
        }
    }

    /**
     * Until the first bind completes, this shows wait dialog 3 and posts showAllAppsRunnable one
     * second later instead of opening; stopPendingActions and onDestroy remove that post.
     */
    public final void showAllApps(boolean animated) {
        if (!allAppsLoaded) {
            // Please wait
            showDialog(3);
            handler.postDelayed(showAllAppsRunnable, 1000L);
            return;
        }
        // The drag listener is cleared while all apps is open; hideAllApps sets the delete zone
        // back as listener.
        dragController.clearListener();
        if (animated) {
            topLayout.startAnimation(zoomExit);

        } else {
            topLayout.setVisibility(View.GONE);
        }

        allApps.setProgress(1.0f, animated);
        allApps.setFocusable(true);
        allApps.requestFocus();
    }

    /**
     * Does nothing when all apps is closed. Otherwise it closes it, shows the top layout, moves
     * focus to the current page, leaves edit mode and restores the workspace as scroll callback
     * and the delete zone as drag listener.
     */
    public final void hideAllApps(boolean animated) {
        if (allApps.isOpen()) {
            allApps.setProgress(0.0f, animated);
            if (animated) {
                topLayout.startAnimation(zoomEnter);
            } else {
                topLayout.setVisibility(View.VISIBLE);
            }
            allApps.setFocusable(false);
            workspace.getChildAt(workspace.getTargetPage()).requestFocus();
            allApps.setEditMode(false);
            dragController.setScrollCallbacks((ScrollListener) workspace);
            dragController.setListener((DragListener) deleteZone);
        }
    }

    /**
     * Prepares for a full rebind: releases the bound items, empties every page without a layout
     * pass, and unregisters user-folder icons from the drag controller.
     */
    @Override
    public final void onRefresh() {
        releaseItemInfos();
        System.gc();

        final Workspace workspace = this.workspace;
        int count = workspace.getChildCount();
        for (int i = 0; i < count; i++) {
            ((CellLayout) workspace.getChildAt(i)).removeAllViewsInLayout();
        }
        // The target list is cloned so removeTarget can change the original while the loop walks
        // the copy.
        ArrayList<DragTarget> list = (ArrayList<DragTarget>) dragController.getTargets().clone();
        for (DragTarget t : list) {
            if (t instanceof ShakeUserFolderIcon) {
                dragController.removeTarget(t);
            }
        }
    }

    /**
     * Runs after binding. If the activity was recreated, focus returns to the current page, and
     * each folder listed under "mlauncher.user_folder" that is still in the folder map reopens.
     * savedState is then cleared so this happens once.
     */
    @Override
    public final void onReset() {
        isReady();
        if (savedState != null) {
            if (!workspace.hasFocus()) {
                workspace.getChildAt(workspace.getTargetPage()).requestFocus();
            }
            long[] userFolders = savedState.getLongArray("mlauncher.user_folder");
            if (userFolders != null) {
                for (long id : userFolders) {
                    FolderData folderData = folders.get(id);
                    if (folderData != null) {
                        addFolderView(folderData);
                    }
                }
                final Folder openFolder = workspace.getOpenFolder();
                if (openFolder != null) {
                    openFolder.requestFocus();
                }
            }
            savedState = null;
        }
        // Clearing needsRefresh ends the block in isInteracting, so long presses work from here on
        // unless a dialog is pending.
        needsRefresh = false;

        // Orientation flag 1 from the content loader shows the turn-device help popup.
        if (contentLoader.getOrientationFlag() == 1) {
            HelpPopup.getInstance().showTurnDeviceHelp(this);
        }
    }

    /**
     * A page counts as empty when its cell layout has no child views.
     */
    public final boolean isScreenEmpty(int screenIndex) {
        CellLayout cl = (CellLayout) workspace.getChildAt(screenIndex);
        if (cl.getChildCount() > 0) {
            return false;
        }
        return true;

    }

    /**
     * Acts only when the application holds a portrait activity: that activity releases its content
     * and finishes, then PortraitModeRestarter is posted.
     */
    public final void finishPortraitMode() {
        if (app.getPortraitActivity() != null) {
            app.getPortraitActivity().releaseContent();
            app.getPortraitActivity().finish();

            handler.post(new PortraitModeRestarter(this));

        }
    }

    /**
     * Deletes page screenIndex and everything on it. Each item's database row goes, folders leave
     * the folder map, user folders also lose their contents and drag target, and widgets leave
     * itemInfos. Then the view is removed, later pages' items are stored at their new positions,
     * the map is shifted, and the count and map are saved.
     */
    public final void removeScreen(int screenIndex) {
        // Moving to page 0 first keeps the shown page valid after the view is removed.
        if (workspace.getTargetPage() == screenIndex) {
            workspace.setCurrentScreen(0);
        }
        final CellLayout screen = (CellLayout) workspace.getChildAt(screenIndex);
        final int count = screen.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = screen.getChildAt(i);
            if (v instanceof ShakeLiveFolderIcon) {
                MLauncherModel.deleteItemFromDatabase(this, (ItemInfo) v.getTag());
                removeFolderFromMap((FolderData) v.getTag());
            } else if (v instanceof ShakeUserFolderIcon) {
                UserFolderInfo info = (UserFolderInfo) v.getTag();
                MLauncherModel.deleteUserFolderContentsFromDatabase(this, info);
                removeFolderFromMap(info);
                dragController.removeTarget((DragTarget) v);
            } else if (v instanceof ShakeShortcutIcon) {
                MLauncherModel.deleteItemFromDatabase(this, (ItemInfo) v.getTag());
            } else if (v instanceof LauncherAppWidgetHostView) {
                final ItemInfo item = (ItemInfo) v.getTag();
                removeAppWidgetItem((AppWidgetItem) item);
                MLauncherModel.deleteItemFromDatabase(this, item);
            }
        }

        screen.removeAllViews();
        workspace.removeViewAt(screenIndex);
        // After removeViewAt, position screenIndex holds the former next page, so every item from
        // there to the last page is rewritten one position lower.
        savePagePositions(screenIndex, workspace.getChildCount() - 1);
        if (getScreenCount() != screenMap.size()) {
            throw new RuntimeException("Assertion!");
        }
        // The screens after the removed one move up by one position.
        CellPoint removed = null;
        // With map "0,0|1,1|2,2|3,3|" and screenIndex 1, point (1,1) is removed and (2,2) and
        // (3,3) become (2,1) and (3,2). Ids are kept, so nextFreeScreenIndex will later hand out
        // id 1 again.
        for (CellPoint c : screenMap) {
            if (c.y == screenIndex) {
                removed = c;
            } else if (c.y > screenIndex) {
                c.y = c.y - 1;
            }
        }
        screenMap.remove(removed);

        // The count drops through the locked setter, and count and map are committed to
        // "MLauncher_Other" so the next onCreate rebuilds the same pages.
        SharedPreferences setting = getSharedPreferences("MLauncher_Other", MODE_PRIVATE);
        setScreenCount(getScreenCount() - 1);
        setting.edit().putInt("screenCount", getScreenCount()).commit();

        String result = encodeScreenMap(screenMap);
        Log.d("MLauncher::changeScreenMap", result);
        setting.edit().putString("screenMap", result).commit();

        workspace.refreshScreens();
    }

    // /////////////////////////////////////////////////////////////////
    // Activity
    // /////////////////////////////////////////////////////////////////
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Home key presses are consumed on both down and up. Volume-down presses are consumed when
        // the "debug.launcher2.dumpstate" system property is non-zero.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (SystemProperties.getInt("debug.launcher2.dumpstate", 0) != 0) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HOME:
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Every touch is consumed without dispatch while touchEnabled is false. A touch-up clears
     * pendingTouchUp and counts as user interaction for the portrait activity; a touch-down that
     * closes the menu is not passed on.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return true;
        }
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            if (pendingTouchUp) {
                pendingTouchUp = false;
            }
            if (app.getPortraitActivity() != null) {
                app.getPortraitActivity().onUserInteraction();
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (dismissMenuIfShowing()) {
                return false;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the chosen page and closes the thumbnails; hidePreviewScreens does nothing when they
     * are not visible.
     */
    public final void goToScreen(int screenIndex) {
        workspace.setCurrentScreen(screenIndex);
        hidePreviewScreens();
    }

    /**
     * Returns true when it closed the quick folder, which lets onBackPressed stop there.
     */
    public final boolean closeQuickFolder() {
        if (this.quickFolder.isOpen()) {
            this.quickFolder.close();
            return true;
        }
        return false;
    }

    /**
     * Asks the ActivityManager to restart this package, then kills the current process.
     */
    public final void restartApp() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Restarts the model loader without the first-load flag, refreshes the dock bar when present,
     * finishes all-apps binding and reloads the navigator indicators. reloadWorkspace does the
     * same without the indicator reload.
     */
    public final void refreshWorkspace() {
        model.startLoader(this, false);
        if (dockBar != null) {
            dockBar.refreshOnMountedStorage();
        }
        allApps.finishBinding();
        navigator.loadIndicatorBitmaps();
    }

    public final void reloadWorkspace() {
        model.startLoader(this, false);
        if (dockBar != null) {
            dockBar.refreshOnMountedStorage();
        }
        allApps.finishBinding();
    }

    /**
     * Reloads dock items and background, and passes the current icon provider to the all-apps
     * grid.
     */
    public final void resumeDockBar() {
        if (dockBar != null) {
            dockBar.loadItems();
            dockBar.updateBackground();
        }
        allApps.setIconProvider(iconProvider);
    }

    public final LauncherAppWidgetHost getAppWidgetHost() {
        return appWidgetHost;
    }

    public final DragController getDragController() {
        return dragController;
    }

    /**
     * Called when the all-apps grid has laid out its items: the wait dialog closes.
     */
    public final void onAppListBound() {
        allAppsLoaded = true;
        removeDialog(3);
    }

    /**
     * Drops a pending retry of showAllApps before all apps is toggled directly.
     */
    public final void stopPendingActions() {
        handler.removeCallbacks(showAllAppsRunnable);
    }

    /**
     * The system wallpaper is drawn behind the home screen only in wallpaper mode; otherwise the
     * portrait content shows through.
     */
    public final void updateWallpaperVisibility() {
        if (contentLoader.isWallpaperMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        }
    }

    public final boolean isAllAppsEditing() {
        return allApps.isEditMode();
    }

    /**
     * True until onReset ends the first bind, and while a dialog or result activity is pending.
     * onLongClick ignores long presses then, and new items are placed through
     * addViewToCurrentPageAt with this value.
     */
    public final boolean isInteracting() {
        return needsRefresh || dialogPending;
    }

    /**
     * Closes the workspace's open folder if it has one.
     */
    public final void closeFolderIfOpen() {
        final Folder openFolder = workspace.getOpenFolder();
        if (openFolder != null) {
            closeFolder(openFolder);
        }
    }

    /**
     * Request codes handled here: 1 shortcut created, 4 live folder, 5 widget ready, 6 application
     * picked, 7 shortcut picker, 8 group picker, 9 widget picked, 10 wallpaper set, 11 to 13 dock
     * bar, 100 default-home check. Results that are not OK are handled first and return; OK
     * results with no pendingCell are dock-bar results.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result ends the pending state that startActivityForResult set.
        dialogPending = false;
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED) {
                // A cancelled widget pick or configuration deletes its allocated widget id so the
                // host does not keep an unused one.
                if ((requestCode == 9 || requestCode == 5) && data != null) {
                    int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    if (appWidgetId != -1) {
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                    }
                } else if (requestCode == 100) {
                    // A cancelled default-home request asks again, but only while the checker
                    // still holds an activity.
                    if (defaultHomeChecker == null) {
                        defaultHomeChecker = DefaultHomeChecker.getInstance();
                    }
                    if (defaultHomeChecker.getActivity() != null) {
                        defaultHomeChecker.promptIfNotDefault();
                    }
                } else if (requestCode == 10) {
                    // The receiver registered in startWallpaperPicker is unregistered even when
                    // the chooser was cancelled.
                    unregisterWallpaperReceiver();
                    // Wallpaper mode turns on, and portrait mode finishes, when wallpaper mode was
                    // off and a live wallpaper is now set where there was none at the last
                    // onResume, or where its class differs from that one.
                    WallpaperInfo mWallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
                    if (mWallpaperInfo != null) {
                        if (wallpaperInfo == null) {
                            if (!contentLoader.isWallpaperMode()) {
                                contentLoader.setWallpaperMode(true);
                                finishPortraitMode();
                            }
                        } else if (!wallpaperInfo.getComponent().getClassName().equals(mWallpaperInfo.getComponent().getClassName())
                                && !contentLoader.isWallpaperMode()) {
                            contentLoader.setWallpaperMode(true);
                            finishPortraitMode();
                        }
                    }
                }
            }
            return;
        }

        // Dock-bar requests use no cell: 11 applies the returned intent, 12 starts the returned
        // intent as request 13, and 13 applies the created shortcut.
        if (pendingCell == null) {
            if (requestCode == 11) {
                dockBar.applyIntent(data);
            } else if (requestCode == 12) {
                startActivitySafe(data, 13);
            } else if (requestCode == 13) {
                dockBar.applyShortcut(data);
            }
            return;
        }

        // A local copy of pendingCell serves the switch. Its screen is set to the current page
        // before each cell search, except in the widget case.
        final CellLayoutInfo pendingCell = this.pendingCell;
        switch (requestCode) {
            // The model stores the shortcut; its view is added only when skipAdd is false.
            case 1: {
                pendingCell.screen = workspace.getTargetPage();
                if (reserveCell(pendingCell)) {
                    final ShortcutInfo info = model.addShortcut(this, data, pendingCell, false);
                    if (!skipAdd) {
                        final ShakeShortcutIcon view = createShortcutIcon(info);
                        workspace.addViewToCurrentPageAt(view, pendingCell.x, pendingCell.y, 1, 1, isInteracting());
                    }
                }
                break;
            }
            case 4: {
                pendingCell.screen = workspace.getTargetPage();
                if (reserveCell(pendingCell)) {
                    LiveFolderInfo folderInfo = createLiveFolderInfo(this, data, pendingCell);
                    if (!skipAdd) {
                        final ShakeLiveFolderIcon view = createLiveFolderIcon(folderInfo);
                        workspace.addViewToCurrentPageAt(view, pendingCell.x, pendingCell.y, 1, 1, isInteracting());
                    }
                }
                break;
            }
            // Widget placement: the target layout turns the provider's minimum size into a span,
            // and a free area of that span is then searched.
            case 5: {
                int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                final AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

                CellLayout newLayout = (CellLayout) workspace.getChildAt(pendingCell.screen);
                int[] spans = newLayout.findCellForSpan(appWidgetInfo.minWidth, appWidgetInfo.minHeight);

                final int[] tmpCellXY = tempPosition;
                // With no room, the allocated widget id is deleted and nothing is stored.
                if (!findCellSpace(pendingCell, tmpCellXY, spans[0], spans[1])) {
                    if (appWidgetId != -1) {
                        appWidgetHost.deleteAppWidgetId(appWidgetId);
                    }
                    break;
                }
                final AppWidgetItem item = new AppWidgetItem(appWidgetId);
                item.spanX = spans[0];
                item.spanY = spans[1];
                // Stored on the current page at the found cell. Unless skipAdd is set, a host view
                // is made, tagged with the item and placed there.
                MLauncherModel.addItemToDatabase(this, item, -100L, workspace.getTargetPage(), tmpCellXY[0], tmpCellXY[1], false);

                if (!skipAdd) {
                    itemInfos.add(item);
                    item.appWidgetView = appWidgetHost.createView(this, appWidgetId, appWidgetInfo);
                    item.appWidgetView.setAppWidget(appWidgetId, appWidgetInfo);

                    item.appWidgetView.setTag(item);

                    workspace.addViewToCurrentPageAt(item.appWidgetView, tmpCellXY[0], tmpCellXY[1], item.spanX, item.spanY, isInteracting());
                }
                break;
            }
            // A picked application becomes a launcher shortcut: ACTION_MAIN with CATEGORY_LAUNCHER
            // for the picked component, in a new task that resets if needed, type 0 and container
            // -1L. The workspace then adds it as if it had been dragged there.
            case 6: {
                pendingCell.screen = workspace.getTargetPage();
                if (reserveCell(pendingCell)) {
                    final ShortcutInfo appInfo = model.getShortcutInfo(getPackageManager(), data);
                    if (appInfo != null) {
                        final ComponentName component = data.getComponent();
                        appInfo.intent = new Intent(Intent.ACTION_MAIN);
                        appInfo.intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        appInfo.intent.setComponent(component);
                        appInfo.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        appInfo.type = 0;
                        appInfo.container = -1L;
                        workspace.addShortcutFromDrag(appInfo, pendingCell, isInteracting());
                    } else {
                        Log.e("MLauncher", "Couldn't find ActivityInfo for selected application: " + data);
                    }
                }
                break;
            }
            // The shortcut picker returns the chosen row. The applications row opens the
            // application picker with request 6, and the market row starts this app's
            // MarketActivity for a shortcut with request 1. Any other row is a real shortcut
            // activity started with request 1, whose result lands in case 1.
            case 7: {
                String launcherApplications = getResources().getString(R.string.group_applications);
                String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                if (launcherApplications != null && launcherApplications.equals(shortcutName)) {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                    Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                    pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
                    pickIntent.putExtra(Intent.EXTRA_TITLE, getText(R.string.title_select_application));
                    startActivitySafe(pickIntent, 6);

                } else {
                    if (shortcutName != null && shortcutName.equals(getString(R.string.shortcut_market))) {
                        Intent ShortCutMgr = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                        ShortCutMgr.setComponent(new ComponentName("com.sylavel.app.home", "com.sylavel.app.home.MarketActivity"));
                        startActivitySafe(ShortCutMgr, 1);
                    } else {
                        startActivitySafe(data, 1);
                    }

                }

                break;
            }
            // The group picker's folder row creates an empty user folder on the current page
            // directly: it is stored, put in the folder map and given an icon. Any other row
            // starts the returned activity with request 4, the live-folder case.
            case 8: {
                String groupFolder = getResources().getString(R.string.group_folder);
                String shortcutName1 = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                if (groupFolder != null && groupFolder.equals(shortcutName1)) {
                    UserFolderInfo folderInfo = new UserFolderInfo();
                    folderInfo.title = getText(R.string.folder_name);

                    pendingCell.screen = workspace.getTargetPage();

                    if (reserveCell(pendingCell)) {
                        MLauncherModel.addItemToDatabase(this, folderInfo, -100L, workspace.getTargetPage(),
                                pendingCell.x, pendingCell.y, false);

                        folders.put(folderInfo.itemId, folderInfo);

                        ShakeUserFolderIcon folderIcon = createUserFolderIcon(folderInfo);
                        workspace.addViewToCurrentPageAt(folderIcon, pendingCell.x, pendingCell.y, 1, 1, isInteracting());
                    }
                } else {
                    startActivitySafe(data, 4);
                }
                break;
            }
            // A picked widget with a configuration activity is sent there with request 5. Without
            // one, this method is called again as a successful request 5 with the same data, which
            // places the widget.
            case 9: {
                int appWidgetId2 = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                AppWidgetProviderInfo appWidgetInfo2 = appWidgetManager.getAppWidgetInfo(appWidgetId2);
                if (appWidgetInfo2 != null) {
                    // Launch over to configure widget, if needed
                    if (appWidgetInfo2.configure != null) {
                        Intent config = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                        config.setComponent(appWidgetInfo2.configure);
                        config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId2);
                        startActivitySafe(config, 5);
                    } else {
                        // Otherwise just add it
                        onActivityResult(5, Activity.RESULT_OK, data);
                    }
                }
                break;
            }
            // A confirmed wallpaper turns on wallpaper mode and finishes portrait mode, unless
            // wallpaper mode was already on.
            case 10:
                unregisterWallpaperReceiver();
                if (!contentLoader.isWallpaperMode()) {
                    contentLoader.setWallpaperMode(true);
                    finishPortraitMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In all apps, each back press closes one thing, checked in order: help popup, quick folder or
     * menu, edit mode, then all apps itself. On the workspace the order is help popup, menu, then
     * quick folder. The thumbnails are hidden whenever a press gets past the early returns.
     */
    @Override
    public final void onBackPressed() {
        if (isAllAppsOpen()) {
            if (HelpPopup.getInstance().isShowing()) {
                HelpPopup.getInstance().dismiss();
                return;
            }

            if (closeQuickFolder() || dismissMenuIfShowing()) {
                return;
            }

            if (allApps.isEditMode()) {
                allApps.setEditMode(false);
                return;
            }
            hideAllApps(true);

        } else {

            if (HelpPopup.getInstance().isShowing()) {
                HelpPopup.getInstance().dismiss();
                return;
            }

            if (dismissMenuIfShowing()) {
                return;
            }

            closeQuickFolder();

        }
        hidePreviewScreens();
    }

    /**
     * Long press is ignored while interacting. A press on a child is redirected to its CellLayout,
     * whose tag describes the pressed cell. An empty cell with its occupied flag set opens the add
     * dialog, with haptic feedback and further long presses disabled; a cell holding a view starts
     * dragging it. Past the interaction check the event is always consumed.
     */
    @Override
    public final boolean onLongClick(View v) {
        if (isInteracting()) {
            return false;
        }
        CellLayoutInfo longClickCell = null;

        // This happens when long clicking an item with the dpad/trackball
        v = ((v instanceof CellLayout) ? v : (View) v.getParent());
        longClickCell = (CellLayoutInfo) v.getTag();

        if (longClickCell == null) {
            return true;
        }
        if (workspace.isLongPressAllowed()) {
            if (longClickCell.view == null) {
                if (longClickCell.occupied) {
                    workspace.disallowLongPress();
                    // Enable haptic feedback on long-press
                    workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                    showAddItemDialog(longClickCell);
                }
            } else {
                workspace.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
                workspace.startDrag(longClickCell);
                pendingTouchUp = true;
            }
        }

        return true;
    }

    /**
     * A shortcut's intent gets the icon's on-screen bounds as source bounds before it starts. A
     * folder tag opens the folder, and the all-apps handle closes folders and toggles all apps.
     */
    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();

        if (tag instanceof ShortcutInfo) {
            Intent intent = ((ShortcutInfo) tag).intent;
            int[] pos = new int[2];
            v.getLocationOnScreen(pos);
            intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
            startShortcutIntent(intent, tag);
        } else if (tag instanceof FolderData) {
            openQuickFolder(v);
        } else if (v instanceof HandleView) {
            closeQuickFolder();
            closeFolderIfOpen();
            if (isAllAppsOpen()) {
                hideAllApps(true);
            } else {
                showAllApps(true);
            }
        }
    }

    /**
     * Order matters here. prefs is assigned before copyDefaultContents, which clears a key in it
     * on failure, and the icon provider loads only after that copy may have reset it. The screen
     * count and map are read before setupViews inflates one page per screen, and the loader starts
     * after the views and saved state are in place.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // facebook
        this.facebookManager = new FacebookManager();
        this.facebookManager.attachStatusListener(MLauncher.this);

        // facebook
        String data_path = this.getApplicationContext().getFilesDir().getAbsolutePath();
        FacebookHelper.setDataPath(data_path + "/" + "facebook");

        // The cell grid size comes from integer resources, so it can differ per configuration.
        cellWideCount = getResources().getInteger(R.integer.config_workspace_cell_wide_count);
        cellLongCount = getResources().getInteger(R.integer.config_workspace_cell_long_count);

        prefs = getSharedPreferences("MLauncher_Other", MODE_PRIVATE);

        // Touch stays off until onResume finishes. The all-apps flag is static, so it is reset
        // here because an earlier instance may have set it.
        touchEnabled = false;

        MLauncher.allAppsLoaded = false;

        app = (MLauncherApplication) this.getApplication();
        app.onActivityAttached(this);
        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(app);

        // The application binds this activity to its model and hands over the shared icon cache
        // and icon provider.
        model = app.bindLauncherModel(this);
        iconCache = app.getIconCache();
        iconProvider = app.getCacheManager();

        dragController = new DragController(this);

        contentLoader = ContentPageLoader.getInstance(app);

        inflater = this.getLayoutInflater();

        appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetHost = new LauncherAppWidgetHost(this);
        appWidgetHost.startListening();

        unreadObserver = new UnreadCountObserver(this, new Handler());

        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Update the lang, mnc, mcc if changed
        syncLocaleConfig();

        wallpaperManager = WallpaperManager.getInstance(this);

        copyDefaultContents();

        iconProvider.load();

        setContentView(R.layout.screen); // Inflate the xml for the screen layout

        // A missing "screenCount" reads as -1 and is replaced by 4, which is written back at once.
        setScreenCount(prefs.getInt("screenCount", -1));

        if (MLauncher.getScreenCount() == -1) {
            prefs.edit().putInt("screenCount", 4).commit();
            MLauncher.setScreenCount(4);
        }

        // Without a stored map, the identity map for four pages is written and used, matching the
        // default count of 4.
        String screenMapString = prefs.getString("screenMap", null);
        if (screenMapString == null) {
            prefs.edit().putString("screenMap", "0,0|1,1|2,2|3,3|").commit();
            screenMapString = "0,0|1,1|2,2|3,3|";
        }

        screenMap = parseScreenMap(screenMapString);

        setupViews();

        // The content observer and unread observer registered here are unregistered in onDestroy.
        getContentResolver().registerContentObserver(MLauncherProvider.CONTENT_URI, true, settingsObserver);
        unreadObserver.register();

        // A saved state restores the shown page, a pending add cell with its occupied-cell grid, a
        // pending folder rename and the all-apps page; a pending add or rename sets skipAdd.
        final Bundle savedState = savedInstanceState;
        this.savedState = savedState;
        if (savedState != null) {
            int currentScreen = savedState.getInt("mlauncher.current_screen", -1);
            if (currentScreen >= 0) {
                workspace.setCurrentScreen(currentScreen);
            }
            final int addScreen = savedState.getInt("mlauncher.add_screen", -1);
            // pendingCell is rebuilt from the "mlauncher.add_*" keys that onSaveInstanceState
            // wrote, so a result arriving after recreation still has its cell.
            if (addScreen >= 0) {
                pendingCell = new CellLayoutInfo();
                pendingCell.occupied = true;
                pendingCell.screen = addScreen;
                pendingCell.x = savedState.getInt("mlauncher.add_cellX");
                pendingCell.y = savedState.getInt("mlauncher.add_cellY");
                pendingCell.spanX = savedState.getInt("mlauncher.add_spanX");
                pendingCell.spanY = savedState.getInt("mlauncher.add_spanY");
                pendingCell.markOccupied(savedState.getBooleanArray("mlauncher.add_occupied_cells"),
                        savedState.getInt("mlauncher.add_countX"), savedState.getInt("mlauncher.add_countY"));
                skipAdd = true;
            }
            boolean renameFolder = savedState.getBoolean("mlauncher.rename_folder", false);
            if (renameFolder) {
                long id = savedState.getLong("mlauncher.rename_folder_id");
                this.renameFolder = MLauncherModel.getFolderById(this, folders, id);
                skipAdd = true;
            }
            allAppsPage = 0;
            // The all-apps page starts at 0 and takes the saved index only when that index is 0 or
            // more.
            final int allAppsView = savedState.getInt("mlauncher.current_all_apps_view", -1);
            if (allAppsView >= 0) {
                allAppsPage = allAppsView;
            }
            final boolean openAllAppsView = savedState.getBoolean("mlauncher.open_all_apps_view", false);
            // When all apps was open, the loaded flag is cleared so showAllApps waits for a new
            // bind.
            if (openAllAppsView) {
                allAppsLoaded = false;
            }
        }

        // Setup the initial sort type.
        sortType = prefs.getInt("sortType", -1);
        // A missing sort type reads as -1 and is stored as 0.
        if (sortType == -1) {
            prefs.edit().putInt("sortType", 0).commit();
            sortType = 0;
        }

        // A restored pending add or rename skips starting the loader here.
        if (!skipAdd) {
            model.startLoader(this, true);
        }

        // Buffer for text typed on the launcher, used as the search query
        searchBuffer = new SpannableStringBuilder();
        Selection.setSelection(searchBuffer, 0);

        // ACTION_CLOSE_SYSTEM_DIALOGS goes to dismissReceiver; screen, user-present, battery and
        // connectivity changes go to screenReceiver. onDestroy unregisters both.
        IntentFilter closefilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        MLauncher.this.registerReceiver(dismissReceiver, closefilter);

        IntentFilter screenStatefilter = new IntentFilter();
        screenStatefilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStatefilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStatefilter.addAction(Intent.ACTION_USER_PRESENT);
        screenStatefilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        screenStatefilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        MLauncher.this.registerReceiver(screenReceiver, screenStatefilter);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Resetting this flag lets the next onResume run the default-home check once for this
        // activity instance.
        prefs.edit().putBoolean("pref_default_home_dialog_show", false).commit();

        zoomExit = AnimationUtils.loadAnimation(MLauncher.this, R.anim.workspace_zoom_exit);

        zoomEnter = AnimationUtils.loadAnimation(MLauncher.this, R.anim.workspace_zoom_enter);

        // A Localytics session is opened, and an "oncreate" event is tagged and uploaded; onPause
        // closes and uploads the session, and onResume opens it again.
        analytics = new LocalyticsSession(this.getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");

        analytics.open();
        analytics.tagEvent("oncreate_mlauncher_activity");
        analytics.upload();

        startService(new Intent(this, MLauncherService.class));
        // The starting intent goes through handleLaunchIntent, as later intents do in onNewIntent.
        handleLaunchIntent(getIntent());

        View v = getLayoutInflater().inflate(R.layout.custom_menu_layout, null);

        menu = new MenuPopupWindow(this, v);
        menu.setLauncher(this);

        // Group 1 is the workspace menu and group 3 the all-apps menu; onKeyDown shows one group
        // at a time. Items given an intent carry their target here, and the items given null are
        // handled by id in onMenuItemClick.
        menu.addItem(1, 11, R.string.page_view, R.drawable.set_mpage, null);
        Intent i = new Intent(this, ContentActivity.class);
        menu.addItem(1, 12, R.string.skin_setting, R.drawable.set_make, i);
        i = new Intent(this, PreferenceSettings.class);
        menu.addItem(1, 9, R.string.launcher_setting, R.drawable.set_mset, i);
        i = new Intent(this, MarketActivity.class);
        i.putExtra("url", getString(R.string.market_url));
        menu.addItem(1, 10, R.string.vikini_market, R.drawable.set_market, i);
        menu.addItem(1, 2, R.string.menu_add, R.drawable.set_add, null);
        menu.addItem(1, 5, R.string.menu_notifications, R.drawable.set_noti, null);

        i = new Intent(Settings.ACTION_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        menu.addItem(1, 6, R.string.menu_settings, R.drawable.set_set, i);

        menu.addItem(1, 15, R.string.menu_more, R.drawable.set_more, null);
        menu.addItem(1, 14, R.string.user_feedback_button, R.drawable.set_opinion, null);
        menu.addItem(1, 13, R.string.launcher_restart, R.drawable.set_restart, null);
        menu.addItem(1, 16, R.string.menu_back, R.drawable.set_pre, null);
        menu.addItem(3, 7, R.string.allapps_sort, R.drawable.set_array, null);
        menu.addItem(3, 8, R.string.allapps_edit, R.drawable.set_edit, null);
        menu.addItemViews();
        // Set only after every item is added; dismissMenuIfShowing checks it before touching the
        // menu.
        menuReady = true;
        jp.co.weltalin.android.ycommonwidget.ProviderCheckStarter.start(this);
        StatisticsReporter.getInstance().init(this);
    }

    /**
     * Builds each dialog once per id, and showDialog reuses it until removeDialog. Ids: 0 add to
     * dock, 1 add item, 2, 5 and 8 rename, 3 and 9 wait, 4 sort, 6 preview reset, 7 remove folder,
     * 11 flash unsupported, 20 network check, 21 network disabled, 1000 and 1004 consent popups,
     * 1001 and 1002 content errors, 1003 Facebook login, 5000 default home. Other ids go to the
     * platform.
     */
    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 0: {
                AddItemAdapter apps = new AddItemAdapter(this);
                ListDialog dockDialog = new ListDialog(this);
                dialog = dockDialog;
                dockDialog.setHeader(R.string.add_dock_bar);
                dockDialog.setAdapter(apps, new AddDockBarClickListener(this, dockDialog));
                break;
            }
            // The add-item list gets cancel and show listeners. It is dropped with removeDialog
            // when apps change, so its adapter is rebuilt.
            case 1: {
                AddGroupAdapter addItemAdapter = new AddGroupAdapter(this);
                ListDialog addDialog = new ListDialog(this);
                dialog = addDialog;
                addDialog.setHeader(R.string.menu_item_add_item);
                addDialog.setOnCancelListener(new LaunchCancelListener(this));
                addDialog.setOnShowListener(new LaunchShowListener(this));
                addDialog.setAdapter(addItemAdapter, new ChooserItemClickListener(this, addDialog));
                break;
            }
            // One rename builder serves folder rename (2), folder edit (5) and dock item rename
            // (8); onPrepareDialog fills in the text for each.
            case 2:
            case 5:
            case 8:
                dialog = new RenameFolderController(this).createRenameDialog(id);
                break;
            case 3: {
                ProgressDialog2 waitDialog = new ProgressDialog2(this, 0);
                dialog = waitDialog;
                waitDialog.setMessage(R.string.wait_dialog);
                waitDialog.setIndeterminate(true);
                break;
            }
            case 4:
                dialog = new SortDialogController(this).createSortDialog();
                break;
            case 6: {
                ConfirmDialog previewreset = new ConfirmDialog(this);
                dialog = previewreset;
                previewreset.setMessage(R.string.preview_delete_alertdialog_message);
                previewreset.setPositiveButton(R.string.dialog_positive, new ResetClickListener(this, previewreset));
                previewreset.setNegativeButton(R.string.dialog_negative, new CloseClickListener(this, previewreset));
                break;
            }
            case 7: {
                ConfirmDialog removefolderDialog = new ConfirmDialog(this);
                dialog = removefolderDialog;
                removefolderDialog.setMessage(R.string.allapps_remove_folder_message);
                removefolderDialog.setPositiveButton(R.string.dialog_positive, new RemoveFolderClickListener(this, removefolderDialog));
                removefolderDialog.setNegativeButton(R.string.dialog_negative, new DismissOnlyClickListener(this, removefolderDialog));
                break;
            }
            // Wait dialog for installing extra content; the user cannot cancel it.
            case 9: {
                ProgressDialog2 progressDialog = new ProgressDialog2(this, 0);
                dialog = progressDialog;
                progressDialog.setMessage(R.string.wait_install_addition_content);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                break;
            }
            case 11: {
                ConfirmDialog flashDialog = new ConfirmDialog(this);
                dialog = flashDialog;
                flashDialog.setMessage(R.string.dialog_flash_not_support);
                flashDialog.setConfirmButton(new DismissClickListener(this, flashDialog));
                break;
            }
            case 20: {
                ConfirmDialog networkCheckDialog = new ConfirmDialog(this);
                dialog = networkCheckDialog;
                networkCheckDialog.setMessage(R.string.tree_gen_network_disabled);
                networkCheckDialog.setPositiveButton(android.R.string.yes, new com.sylavel.app.shake.Allow3gListener(this, networkCheckDialog));
                networkCheckDialog.setNegativeButton(android.R.string.no, new DismissClickListener(this, networkCheckDialog));
                break;
            }
            case 21: {
                ConfirmDialog networkDisabledDialog = new ConfirmDialog(this);
                dialog = networkDisabledDialog;
                networkDisabledDialog.setMessage(R.string.network_disability);
                networkDisabledDialog.setConfirmButton(new DismissClickListener(this, networkDisabledDialog));
                break;
            }
            // Built from args; onPrepareDialog with args sets the message and buttons each time it
            // shows.
            case 1000:
                dialog = new PopupDialogFactory(this).createPopupDialog(args);
                break;
            case 1001: {
                ConfirmDialog contentError1Dialog = new ConfirmDialog(this);
                dialog = contentError1Dialog;
                contentError1Dialog.setMessage(R.string.content_error_message_e001);
                contentError1Dialog.setConfirmButton(new DismissClickListener(this, contentError1Dialog));
                break;
            }
            case 1002: {
                ConfirmDialog contentError2Dialog = new ConfirmDialog(this);
                dialog = contentError2Dialog;
                contentError2Dialog.setMessage(R.string.content_error_message_e002);
                contentError2Dialog.setConfirmButton(new DismissClickListener(this, contentError2Dialog));
                break;
            }
            case 1003: {
                ConfirmDialog facebookDialog = new ConfirmDialog(this);
                dialog = facebookDialog;
                facebookDialog.setMessage(R.string.dialog_txt_facebook);
                facebookDialog.setPositiveButton(R.string.dialog_button_facebook_login, new FacebookLoginListener(this, facebookDialog));
                facebookDialog.setNegativeButton(R.string.dialog_button_facebook_cancel, new DismissClickListener(this, facebookDialog));
                break;
            }
            case 1004:
                dialog = new PopupDialogFactory(this).createPopupDialog(args);
                break;
            case 5000:
                dialog = new DefaultHomeDialogFactory(this).createDialog(5000);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Tears down what onCreate set up. It removes the pending all-apps retry, clears page caches
     * and stops the widget host (errors in either are swallowed), stops the loader, releases bound
     * items, unregisters both observers and both receivers, resets the default-home flag and
     * releases view references.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        final Handler handler = this.handler;
        handler.removeCallbacks(showAllAppsRunnable);
        try {
            workspace.clearPageCaches();
        } catch (Exception e) {
        }
        try {
            appWidgetHost.stopListening();
        } catch (NullPointerException ex) {
            Log.w("MLauncher", "problem while stopping AppWidgetHost during MLauncher destruction", ex);
        }

        dockBar.destroyDrawingCache();

        TextKeyListener.getInstance().release();

        model.stopLoader();
        releaseItemInfos();

        getContentResolver().unregisterContentObserver(settingsObserver);
        unreadObserver.unregister();

        unregisterReceiver(dismissReceiver);
        unregisterReceiver(screenReceiver);

        prefs.edit().putBoolean("pref_default_home_dialog_show", false).commit();

        ReferenceUtils.releaseReferences(getWindow().getDecorView());

        System.gc();

    }

    public final void refreshUserFolder(final UserFolderInfo info) {
        final ShakeUserFolderIcon folderIcon = (ShakeUserFolderIcon) workspace.findViewForTag(info);
        folderIcon.updatePreview();
    }

    /**
     * A key the default handler does not take goes into the search buffer, unless the soft
     * keyboard is full screen or the key is Enter; when that leaves text, search starts and its
     * result is returned. Otherwise Home closes dialogs, Menu toggles the menu, Back returns true,
     * and any other key returns the default handler's result.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (app.getPortraitActivity() != null) {
            app.getPortraitActivity().onUserInteraction();
        }
        boolean handled = super.onKeyDown(keyCode, event);

        // Short-circuit order matters: the search listener sees the key only after super declined
        // it.
        if (!handled && !((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).isFullscreenMode()
                && keyCode != KeyEvent.KEYCODE_ENTER
                && TextKeyListener.getInstance().onKeyDown(this.workspace, searchBuffer, keyCode, event)
                && searchBuffer != null && searchBuffer.length() > 0) {
            result = onSearchRequested();
        } else {
            if (keyCode == KeyEvent.KEYCODE_HOME) {
                dismissAllDialogs();
            }
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                // The menu opens only outside landscape and while the thumbnails are hidden. A
                // showing help popup is dismissed instead; otherwise folders close and the menu
                // toggles.
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE
                            && previewScreens.getVisibility() != View.VISIBLE) {
                        if (HelpPopup.getInstance().isShowing()) {
                            HelpPopup.getInstance().dismiss();
                        } else {
                            closeQuickFolder();
                            closeFolderIfOpen();

                            if (menu.isShowing()) {
                                menu.dismiss();
                            } else {
                                // In all apps, sort is enabled only outside edit mode and while
                                // the grid is not reloading, and the edit item's text says whether
                                // it starts or finishes editing.
                                if (allApps.isOpen()) {
                                    menu.setItemEnabled(7, !allApps.isEditMode() && !allApps.reloading);
                                    menu.setItemEnabled(8, !allApps.reloading);
                                    if (allApps.isEditMode()) {
                                        menu.setItemText(R.string.allapps_edit_finish);
                                    } else {
                                        menu.setItemText(R.string.allapps_edit);
                                    }

                                    menu.showGroup(3);
                                } else {
                                    // On the workspace a vacant cell is searched now. Add is
                                    // enabled only when one is found with its occupied flag set,
                                    // and onMenuItemClick passes that same cell on.
                                    emptyCell = workspace.findDropInfo((boolean[]) null);
                                    menu.setItemEnabled(2, emptyCell != null && emptyCell.occupied);
                                    menu.showGroup(1);
                                }
                                menu.showAtLocation(menu.getContentView(), Gravity.BOTTOM, 0, 0);

                                if (!isAllAppsOpen()) {
                                    HelpPopup.getInstance().showWorkspaceHelp(this);
                                } else {
                                    HelpPopup.getInstance().showAppListEditHelp(this);
                                }
                            }
                        }
                    }
                } else {
                    result = handled;
                }
            }
        }

        return result;

    }

    /**
     * A home intent closes dialogs and the quick folder, scrolls the workspace when it is off its
     * default page, closes all apps, hides the keyboard and schedules a refresh. Every intent then
     * goes to handleLaunchIntent.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            dismissAllDialogs();
            closeQuickFolder();

            // Without FLAG_ACTIVITY_BROUGHT_TO_FRONT the launcher was already in front. Only then
            // is the scroll animated, and only with all apps closed; all apps likewise closes with
            // animation only then.
            final boolean alreadyOnHome = ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            final boolean allAppsCurrentlyOpen = isAllAppsOpen();

            // Go back to the default screen
            if (!workspace.isOnDefaultPage()) {
                workspace.scrollToCurrentPage(alreadyOnHome && !allAppsCurrentlyOpen);
            }
            hideAllApps(alreadyOnHome && allAppsCurrentlyOpen);
            final View v = getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            app.scheduleRefresh();
        }
        handleLaunchIntent(intent);

    }

    /**
     * Turns touch off until the next onResume, cancels any drag, resets the delete zone, leaves
     * all-apps edit mode, and closes and uploads the analytics session.
     */
    @Override
    protected final void onPause() {
        super.onPause();
        touchEnabled = false;
        paused = true;
        pendingTouchUp = false;

        dragController.cancel();
        deleteZone.reset();
        allApps.setEditMode(false);

        analytics.close();
        analytics.upload();
    }

    /**
     * Fills reused dialogs before they show. Rename dialogs get the current title fully selected,
     * the folder edit dialog gets its title, and the sort list checks the sortType row. Each case
     * checks the dialog type first.
     */
    @Override
    protected final void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 2:
                if (renameFolder != null && dialog instanceof InputDialog) {
                    final EditText input = ((InputDialog) dialog).getEditText();
                    final CharSequence text = renameFolder.title;
                    input.setText(text);
                    input.setSelection(0, text.length());
                }
                break;
            case 5:
                if (editFolderInfo != null && dialog instanceof InputDialog) {
                    ((InputDialog) dialog).getEditText().setText(editFolderInfo.title);
                }
                break;
            case 4:
                if (dialog instanceof ListDialog) {
                    ((ListDialog) dialog).getListView().setItemChecked(sortType, true);
                }
                break;
            case 8:
                if (selectedDockItem != null && dialog instanceof InputDialog) {
                    final EditText input = ((InputDialog) dialog).getEditText();
                    final CharSequence text = selectedDockItem.title;
                    input.setText(text);
                    input.setSelection(0, text.length());
                }
                break;
            default:
                break;
        }

    }

    /**
     * For the consent popups, the message joins one text per "needType" code with "<br><br>";
     * codes "1", "2" and "3" give the network, location and user-information texts. For ["1", "3"]
     * the message is the network text, the separator, then the user-information text. An unknown
     * code adds no text.
     */
    @Override
    protected final void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 1000:
                if (args != null) {
                    ArrayList<String> type = args.getStringArrayList("needType");
                    ArrayList<String> pref = args.getStringArrayList("needPref");

                    String message = new String();
                    for (int i = 0; i < type.size(); i++) {

                        if (i != 0) {
                            message += "<br><br>";
                        }
                        String id_value = type.get(i);
                        if (id_value.equals("1")) {
                            message += getString(R.string.content_popup_message_network);
                        } else if (id_value.equals("2")) {
                            message += getString(R.string.content_popup_message_location);
                        } else if (id_value.equals("3")) {
                            message += getString(R.string.content_popup_message_user_information);
                        }

                    }

                    // The consent state holds the first web view and the "needPref" keys; the
                    // accept listener also gets the default preferences. Dialog 1000 reacts to
                    // cancel as well; 1004 sets no cancel listener.
                    ConsentDialogState consent = new ConsentDialogState(app.getWebView(0));
                    consent.consentKeys = pref;
                    ((ConfirmDialog) dialog).setMessage(message);
                    ((ConfirmDialog) dialog).setPositiveButton(R.string.agree, new ConsentAcceptListener(consent, defaultPrefs, (ConfirmDialog) dialog));
                    ((ConfirmDialog) dialog).setOnCancelListener(new ConsentCancelListener(consent));
                    ((ConfirmDialog) dialog).setNegativeButton(R.string.disagree, new ConsentRejectListener(consent, (ConfirmDialog) dialog));
                }

                break;
            case 1004:
                if (args != null) {
                    ArrayList<String> type = args.getStringArrayList("needType");
                    ArrayList<String> pref = args.getStringArrayList("needPref");

                    String message = new String();
                    for (int i = 0; i < type.size(); i++) {

                        if (i != 0) {
                            message += "<br><br>";
                        }
                        String id_value = type.get(i);
                        if (id_value.equals("1")) {
                            message += getString(R.string.content_popup_message_network);
                        } else if (id_value.equals("2")) {
                            message += getString(R.string.content_popup_message_location);
                        } else if (id_value.equals("3")) {
                            message += getString(R.string.content_popup_message_user_information);
                        }

                    }

                    ConsentDialogState consent = new ConsentDialogState(app.getWebView(0));
                    consent.consentKeys = pref;
                    ((ConfirmDialog) dialog).setMessage(message);
                    ((ConfirmDialog) dialog).setPositiveButton(R.string.agree, new ConsentAcceptListener(consent, defaultPrefs, (ConfirmDialog) dialog));
                    ((ConfirmDialog) dialog).setNegativeButton(R.string.disagree, new ConsentRejectListener(consent, (ConfirmDialog) dialog));
                }
                break;
            default:
                break;
        }
        // The platform call comes last, after the message and buttons are set.
        super.onPrepareDialog(id, dialog, args);

    }

    @Override
    protected final void onRestart() {
        super.onRestart();

    }

    /**
     * Only keeps the bundle; the launcher's restore work runs in onCreate and onReset from
     * savedState.
     */
    @Override
    protected final void onRestoreInstanceState(Bundle savedInstanceState) {
        restoredState = savedInstanceState;
    }

    /**
     * Touch is off while resuming. The portrait content activity is restarted unless it sits next
     * to the launcher in the running tasks. Then the navigator, portrait content, default-home
     * prompt, unread counts, analytics and wallpaper size are refreshed, touch is turned back on,
     * and the pages are refreshed.
     */
    @Override
    protected final void onResume() {
        super.onResume();

        WallpaperInfo chkInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
        wallpaperInfo = chkInfo;
        touchEnabled = false;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Searches the first 10 running tasks. mlaternder keeps the last launcher index seen
        // before the loop stops at the first portrait activity. With the launcher at 0 and
        // portrait at 1 the distance is 1 and nothing starts; with portrait at 3, or none found,
        // PortraitModeStarter is posted.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);
        boolean contentActivity = false;
        int mlaternder = 0;
        int portraitActivity2 = 0;
        for (int i = 0; i < taskInfo.size(); i++) {
            ComponentName cn = taskInfo.get(i).topActivity;
            if (cn.getClassName().equals("com.sylavel.app.home.MLauncher")) {
                mlaternder = i;

            }
            if (cn.getClassName().equals("com.sylavel.app.home.content.PortraitModeActivity")) {
                portraitActivity2 = i;
                contentActivity = true;
                break;
            }
        }

        int sub = Math.abs(mlaternder - portraitActivity2);
        if (!contentActivity || sub > 1) {
            // Start the portrait content again unless it sits right next to the launcher in the task list
            handler.post(new PortraitModeStarter(this));
        }

        navigator.setCurrentPage(getCount());
        navigator.setIndicatorVisible(true);
        // Portrait content reloads only while the keyguard does not restrict input.
        if (!keyguardManager.inKeyguardRestrictedInputMode() && app.getPortraitActivity() != null) {
            app.getPortraitActivity().reloadContent();
        }

        // The default-home prompt runs at most once per activity instance, since onCreate resets
        // the flag and this sets it. It never runs while the checkbox preference is set.
        if (!prefs.getBoolean("pref_default_home_dialog_show", false) && !prefs.getBoolean("pref_deault_home_dialog_checkbox", false)) {
            defaultHomeChecker = DefaultHomeChecker.getInstance();
            defaultHomeChecker.setActivity(this);
            defaultHomeChecker.promptIfNotDefault();
            prefs.edit().putBoolean("pref_default_home_dialog_show", true).commit();
        }

        unreadObserver.refresh();
        paused = false;
        touchEnabled = true;
        analytics.open();
        // Asks for the wallpaper size the manager already reports as its desired minimum.
        wallpaperManager.suggestDesiredDimensions(wallpaperManager.getDesiredMinimumWidth(), wallpaperManager.getDesiredMinimumHeight());
        workspace.refreshScreens();
    }

    /**
     * Stops the loader before a configuration change; the returned value carries no state.
     */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        // Flag any binder to stop early before switching
        model.stopLoader();
        return Boolean.TRUE;
    }

    /**
     * Saves the current page, the ids of open folders, and the all-apps page when it is open.
     * While a dialog is pending, it also saves the add cell with its layout's grid size and
     * occupied cells, and the folder being renamed. onCreate reads the same keys.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        outState.putInt("mlauncher.current_screen", workspace.getTargetPage());
        final ArrayList<Folder> folders = workspace.getFolders();
        if (folders.size() > 0) {
            final int count = folders.size();
            long[] ids = new long[count];
            for (int i = 0; i < count; i++) {
                final Folder folder = folders.get(i);
                ids[i] = folder.getFolderInfo().itemId;
            }
            outState.putLongArray("mlauncher.user_folder", ids);
        }
        super.onSaveInstanceState(outState);

        if (isAllAppsOpen()) {
            outState.putBoolean("mlauncher.open_all_apps_view", true);
            outState.putInt("mlauncher.current_all_apps_view", allAppsWorkspace.getCurrentScreen());
        }

        final CellLayoutInfo cellInfo = pendingCell;
        // The add cell is saved only while dialogPending and its occupied flag are both set, so
        // onCreate rebuilds pendingCell only for an add flow still in progress.
        if (cellInfo != null && cellInfo.occupied && dialogPending) {
            final CellLayout layout = (CellLayout) workspace.getChildAt(cellInfo.screen);
            outState.putInt("mlauncher.add_screen", cellInfo.screen);
            outState.putInt("mlauncher.add_cellX", cellInfo.x);
            outState.putInt("mlauncher.add_cellY", cellInfo.y);
            outState.putInt("mlauncher.add_spanX", cellInfo.spanX);
            outState.putInt("mlauncher.add_spanY", cellInfo.spanY);
            outState.putInt("mlauncher.add_countX", layout.getCountX());
            outState.putInt("mlauncher.add_countY", layout.getCountY());
            outState.putBooleanArray("mlauncher.add_occupied_cells", layout.getOccupiedCells());
        }

        if (renameFolder != null && dialogPending) {
            outState.putBoolean("mlauncher.rename_folder", true);
            outState.putLong("mlauncher.rename_folder_id", renameFolder.itemId);
        }
    }

    /**
     * Starts a global search through startSearch, which supplies the typed text as query.
     */
    @Override
    public final boolean onSearchRequested() {
        startSearch(null, false, null, true);
        return true;
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    /**
     * Closes the content dialogs 1000 to 1004 when the activity stops; ids never shown throw and
     * are skipped.
     */
    @Override
    protected final void onStop() {
        try {
            dismissDialog(1000);
        } catch (Exception e) {
        }
        try {
            dismissDialog(1001);
        } catch (Exception e) {
        }
        try {
            dismissDialog(1002);
        } catch (Exception e) {
        }
        try {
            dismissDialog(1003);
        } catch (Exception e) {
        }
        try {
            dismissDialog(1004);
        } catch (Exception e) {
        }

        super.onStop();
    }

    public final Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Checks for null so it can be called before setupViews assigns allApps.
     */
    @Override
    public final boolean isAllAppsOpen() {
        return allApps != null ? allApps.isOpen() : false;
    }

    public final boolean isPreviewShowing() {
        return previewVisible;
    }

    /**
     * Does nothing while the quick folder is open or the thumbnails already show. Otherwise it
     * hides all apps, the workspace, dock, navigator and delete zone, registers the thumbnail view
     * as a drop target, draws each page scaled into a bitmap and animates the thumbnails in.
     */
    public final void showPreviewScreens() {
        if (quickFolder.isOpen() || previewVisible) {
            return;
        }
        previewVisible = true;
        hideAllApps(false);
        this.workspace.setVisibility(View.INVISIBLE);
        dockBar.setVisibility(View.INVISIBLE);
        dockBar.setVisibility(View.INVISIBLE);
        navigator.setVisibility(View.INVISIBLE);
        deleteZone.setVisibility(View.GONE);
        deleteZone.reset();
        this.dragController.clearListener();

        final Workspace workspace = this.workspace;
        // One thumbnail is made per counted page, so the page views must match getScreenCount().
        if (workspace.getChildCount() != getScreenCount()) {
            throw new RuntimeException("Assertion!");
        }
        this.dragController.addTarget((DragTarget) previewScreens);
        for (int i = 0; i < getScreenCount(); i++) {
            final ImageView image = (ImageView) previewScreens.addScreen().getChildAt(0);
            final CellLayout child = (CellLayout) workspace.getChildAt(i);
            final float w = child.getWidth(), h = child.getHeight();
            // Each page is drawn scaled by s = preview width / page width. A 480 x 800 page with a
            // 120-pixel preview gives s = 0.25 and a 120 x 200 bitmap; dropOnScreen divides by the
            // same s.
            final float s = (float) getResources().getDimensionPixelSize(R.dimen.preview_screen_width) / w;
            final Bitmap bitmap = Bitmap.createBitmap((int) (w * s), (int) (h * s), Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap);
            c.scale(s, s);
            child.dispatchDraw(c);
            image.setImageBitmap(bitmap);

        }
        previewScreens.startAnimation(AnimationUtils.loadAnimation(this, R.anim.preview_screen_animation));
        previewScreens.setVisibility(View.VISIBLE);
    }

    /**
     * Any request code of 0 or more marks a dialog pending; onActivityResult clears it.
     */
    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        if (requestCode >= 0) {
            dialogPending = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Closes all apps first. With no initial query, the typed buffer becomes the query and is
     * emptied, with the selection set back to 0. An empty app-data bundle is passed when none is
     * given.
     */
    @Override
    public final void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        this.hideAllApps(true);
        if (initialQuery == null) {
            // Use any text typed in the launcher as the initial query
            initialQuery = searchBuffer.toString();
            searchBuffer.clear();
            searchBuffer.clearSpans();
            Selection.setSelection(searchBuffer, 0);
        }
        if (appSearchData == null) {
            appSearchData = new Bundle();
        }

        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchManager.startSearch(initialQuery, selectInitialQuery, getComponentName(), appSearchData, globalSearch);
    }

    /**
     * Appends a new empty page. Its map point gets the smallest unused id from nextFreeScreenIndex
     * and the last position, equal to the old map size, so map "0,0|2,1|3,2|" gains point (1,3).
     * The count goes up by one, and count and map are saved.
     */
    public final void addScreenView() {
        View screen = getLayoutInflater().inflate(R.layout.workspace_screen, null);
        workspace.addView(screen);
        workspace.setOnLongClickListener(this);

        // Count and map must agree before the new point is added; otherwise this throws.
        if (getScreenCount() != screenMap.size()) {
            throw new RuntimeException("Assertion!");
        }
        int earliestEmptyScreen = screenMap.size();
        int newScreenIndex = nextFreeScreenIndex();
        CellPoint newScreen = new CellPoint(newScreenIndex, earliestEmptyScreen);
        screenMap.add(newScreen);

        SharedPreferences setting = getSharedPreferences("MLauncher_Other", MODE_PRIVATE);
        MLauncher.setScreenCount(getScreenCount() + 1);
        setting.edit().putInt("screenCount", getScreenCount()).commit();

        String result = encodeScreenMap(screenMap);
        Log.d("MLauncher::changeScreenMap", result);
        setting.edit().putString("screenMap", result).commit();

        workspace.refreshScreens();
    }

    /**
     * Undoes showPreviewScreens. It shows the workspace, dock and navigator with the current page
     * count and page, drops the thumbnails and their drop target, and sets the delete zone back as
     * drag listener.
     */
    public final void hidePreviewScreens() {
        if (previewVisible) {
            workspace.setVisibility(View.VISIBLE);
            dockBar.setVisibility(View.VISIBLE);
            navigator.setVisibility(View.VISIBLE);
            navigator.setPageCount(getScreenCount());
            navigator.setCurrentPage(getCount());
            workspace.getChildAt(workspace.getTargetPage()).requestFocus();
            previewScreens.removeAllScreens();
            dragController.removeTarget((DragTarget) previewScreens);

            dragController.setListener((DragListener) deleteZone);
            previewScreens.setVisibility(View.GONE);
            previewVisible = false;

        }
    }

    public final boolean isPreviewActive() {
        return previewVisible;
    }

    /**
     * Returns paused, which is true from onCreate until the end of onResume and again after
     * onPause.
     */
    @Override
    public final boolean isReady() {
        return this.paused;
    }

    /**
     * The workspace's target page, or half the screen count before the workspace is set up: 4
     * pages give 2, 3 give 1.
     */
    @Override
    public final int getCount() {
        if (workspace != null) {
            return workspace.getTargetPage();
        }

        return getScreenCount() / 2;
    }

}
