/*
 * Hosts a four-page ViewPager of ShakeCategoryFragment pages, a matching row of tabs, a hot-item
 * gallery and a top bar that a ViewFlipper swaps between the normal bar and a delete bar. Tab
 * clicks and incoming intents move the pager. onPageSelected then records currentTab, repaints the
 * tabs and points the hot gallery at the same index. Fragments load one at a time through
 * taskQueue: enqueueTask starts a refresh only when the queue was empty, and onTaskDone drops the
 * finished head, starts the next one and unlocks onClick. The options menu enters delete mode;
 * back, a page change or finishDeleteMode leave it, and the static mode field records which mode
 * is active.
 */
package com.sylavel.app.shake;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.dialog.ProgressDialog2;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.MarketActivity;
import com.sylavel.app.home.R;
import com.sylavel.app.home.ReferenceUtils;
import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.contentinit.ThemeSettings;
import com.sylavel.app.home.util.NetworkUtil;
import com.sylavel.app.home.util.StatisticsReporter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ContentActivity extends FragmentActivity implements OnPageChangeListener, View.OnClickListener, View.OnLongClickListener {

    private MLauncherApplication app;
    private SharedPreferences prefs;
    /**
     * Time of the last page selection. dispatchTouchEvent reads it to drop a touch-down that
     * arrives within 600 ms of it.
     */
    private long pageChangedTime;
    private LinearLayout tabMenuLayout;
    private View delete_button;
    private TextView tabBgView, tabIconView, tabDockView, tabTemplateView;
    /**
     * The tab views in pager order: tabBgView 0, tabIconView 1, tabDockView 2, tabTemplateView 3.
     * They are filled in onCreate, and updateTabHighlight casts each one to TextView.
     */
    private ArrayList<View> tabs;
    /**
     * Flips between the normal top bar and the delete bar. setEditMode calls showNext on entering
     * delete mode and showPrevious on leaving, so the two calls must stay paired.
     */
    private ViewFlipper topBar;
    private RelativeLayout hotGalleryLayout;
    private View hot_loading_view;
    private TextView select_button;
    private ImageView market_button, hot_category;
    private ContentHotGallery hot_gallery;
    private ContentHotNavigator hot_gallery_dockbar;

    // Fragment 
    private ViewPager viewPager;
    private ShakePagerAdapter adapter;
    /**
     * The page being edited in delete mode. It starts null, is set from
     * adapter.getPage(currentTab) on entering delete mode and is set back to null on leaving.
     */
    private ShakeCategoryFragment currentPageFragment;

    // Selected Mode
    private static final int SELECTED_UNABLE = 200;
    /**
     * selectState holds SELECTED_UNABLE or SELECTED_ABLE. updateSelectAllState always hands the
     * fragment the other of the two.
     */
    private static final int SELECTED_ABLE = 201;
    /**
     * Values of the static mode field. onBackPressed passes the literal 0, which is
     * COMPLETE_EDIT_MODE.
     */
    protected static final int COMPLETE_EDIT_MODE = 0;
    protected static final int CONTENT_DELETE_MODE = 1;
    private static final int DIALOG_LOADING = 100;
    private static final int DIALOG_DELETEING = 101;
    /**
     * checkNetworkAvailable passes the nonzero code from NetworkUtil.mapNetworkState straight to
     * showDialog, so that code is read as one of these dialog ids.
     */
    protected static final int DIALOG_NETWORK_3G_DISABILITY = 20;
    protected static final int DIALOG_NETWORK_WIFI_DISABILITY = 21;

    /**
     * Static. onCreate assigns it from app.getCacheManager() before handleIntent uses it.
     */
    protected static IconProvider contentManager;
    /**
     * Static snapshot taken in onCreate, each value as a string. Index 0 is the active skin, or -1
     * in wallpaper mode; 1 is the icon, 2 the dockbar and 3 the icon background.
     */
    protected static String[] statsValues = new String[4];

    private int selectState = SELECTED_UNABLE;
    /**
     * Static, so it is shared by every instance of this activity. onCreate resets it when a new
     * one is created.
     */
    protected static int mode = COMPLETE_EDIT_MODE;
    private int currentTab = 0;
    /**
     * Chooses the market URL in onClick. Each long press on market_button adds one, and opening
     * the market resets it to 1. For example, two long presses give 3 (marketDeveServer), while 1,
     * 2 or anything above 5 gives the default URL.
     */
    private int marketPhase = 1;

    private static final int MARKET_ACTIVITY_REQUEST_CODE = 500;
    private static final int marketRealServer = 2;
    private static final int marketDeveServer = 3;
    private static final int marketTestServer = 4;
    private static final int marketMlt55Server = 5;

    private final Handler mHandler = new Handler();
    private final BroadcastReceiver mMediaReceiver = new MediaReceiver(this);

    /**
     * Fragments waiting to refresh. The head is the one whose load is running, and only
     * enqueueTask and onTaskDone start refreshes from it.
     */
    private final Queue<ShakeCategoryFragment> taskQueue = new LinkedList<ShakeCategoryFragment>();


    /**
     * Applies the mids extra through contentManager, then maps the open extra to a tab. A missing
     * value or openBg gives 0, openIcon 1, openDock 2 and openTemplate 3; any other value keeps
     * the previous currentTab. An intent without extras changes nothing. viewPager must already
     * exist, which is why onCreate calls this after setAdapter.
     */
    private void handleIntent(Intent intent) {
        if(intent != null && intent.getExtras() != null) {
            String mids = intent.getStringExtra("mids");
            contentManager.applyTheme(mids);

            String open = intent.getStringExtra("open");
            if(open == null || open.equals("openBg")) {
                currentTab = 0;
            } else if(open.equals("openIcon")) {
                currentTab = 1;
            } else if(open.equals("openDock")) {
                currentTab = 2;
            } else if(open.equals("openTemplate")) {
                currentTab = 3;
            }
            viewPager.setCurrentItem(currentTab);
        }
    }

    /**
     * Leaves delete mode with a requery, so the edited page reloads its items.
     */
    final void finishDeleteMode() {
        setEditMode(COMPLETE_EDIT_MODE, true);
    }

    /**
     * Does nothing when setMode equals the current mode. Entering delete mode binds
     * currentPageFragment to the page at currentTab, reloads it, flips the top bar forward and
     * hides the tabs and hot gallery. Leaving reloads that same fragment before clearing it, flips
     * the bar back and restores both. requery is only passed on to reloadItems. Any value other
     * than the two mode constants is stored but changes no view.
     */
    final void setEditMode(int setMode, boolean requery) {
        if (mode != setMode) {
            mode = setMode;

            if (mode == CONTENT_DELETE_MODE) {
            	currentPageFragment = adapter.getPage(currentTab);
            	currentPageFragment.reloadItems(requery);

                topBar.showNext();
                tabMenuLayout.setVisibility(View.GONE);
                updateHotGalleryVisibility(View.GONE);
            } else if (mode == COMPLETE_EDIT_MODE) {
            	currentPageFragment.reloadItems(requery);
            	currentPageFragment = null;

                topBar.showPrevious();
                tabMenuLayout.setVisibility(View.VISIBLE);
                updateHotGalleryVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Marks the tab whose index equals currentTab as selected in one colour, and every other tab
     * as unselected in another. It reads currentTab, which onPageSelected keeps in step with the
     * pager.
     */
    private void updateTabHighlight() {
    	final int tabCount = tabs.size();
    	for (int i = 0; i < tabCount; i++) {
    		TextView tabTextView = (TextView) tabs.get(i);
    		
    		if (i == currentTab) {
    			tabTextView.setSelected(true);
    			tabTextView.setTextColor(Color.rgb(238, 69, 111));
    		} else {
    			tabTextView.setSelected(false);
    			tabTextView.setTextColor(Color.rgb(44, 44, 44));
    		}
    	}
    }
    
    /**
     * The layout is shown, with a fade-in, only when the hot gallery holds at least one item. An
     * empty gallery or any other visibility value sets GONE. Nothing happens while
     * hotGalleryLayout is null.
     */
    protected final void updateHotGalleryVisibility(int visibility) {
        if(hotGalleryLayout != null) {
            if(visibility == View.VISIBLE) {
                if(hot_gallery.getItems().size() != 0) {
                    hotGalleryLayout.setVisibility(View.VISIBLE);

                    Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
                    hotGalleryLayout.startAnimation(anim);
                } else {
                    hotGalleryLayout.setVisibility(View.GONE);
                }
            } else {
                hotGalleryLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores state and sets the label: the select-all string for SELECTED_UNABLE, the deselect-all
     * string for SELECTED_ABLE. With requery the fragment receives the opposite constant, so
     * SELECTED_ABLE sends SELECTED_UNABLE and the reverse. Without requery only the field and
     * label change.
     */
    protected final void updateSelectAllState(int state, boolean requery) {
        selectState = state;
        int state2 = SELECTED_ABLE;
        int resID = R.string.vikini_delete_mode_select_all;
        if (selectState == SELECTED_ABLE) {
            state2 = SELECTED_UNABLE;
            resID = R.string.vikini_delete_mode_deselect_all;
        }
        select_button.setText(resID);

        if(requery) {
        	currentPageFragment.updateSelection(state2);
        }
    }

    /**
     * Adds task and starts its refresh only if it is now the sole entry. Otherwise it waits until
     * onTaskDone reaches it. The same fragment can be queued more than once and then refreshes
     * each time it becomes head.
     */
    public final void enqueueTask(ShakeCategoryFragment task) {
    	taskQueue.add(task);
        if (taskQueue.size() > 1) {
            return;
        }

        ShakeCategoryFragment head = taskQueue.peek();
        if (head != null) {
        	head.refresh();
        }
    }

    /**
     * REORDER_TO_FRONT brings an existing MarketActivity forward rather than stacking a new one.
     * Its result comes back under MARKET_ACTIVITY_REQUEST_CODE.
     */
    protected final void openMarket(String url) {
        Intent intent = new Intent(this, MarketActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, MARKET_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Loads the default preferences lazily on the first call. The flag is false when it was never
     * set.
     */
    public final boolean isWallpaperMode() {
    	if (prefs == null) {
        	prefs = PreferenceManager.getDefaultSharedPreferences(app);
    	}

    	return prefs.getBoolean("android_wallpaper_mode", false);
    }

    public final int getCurrentTab() {
    	return currentTab;
    }

    /**
     * mapNetworkState combines the 3g_checkbox_preference setting with the current network type. 0
     * means go ahead; any other code is shown as a dialog and the method returns false.
     */
    protected final boolean checkNetworkAvailable() {
        boolean networkAvailable = true;
    	int code = NetworkUtil.mapNetworkState(PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("3g_checkbox_preference", false),
                NetworkUtil.getNetworkType(getApplicationContext()));
    
    	if (code != 0) {
    		showDialog(code);
            networkAvailable = false;
    	}

        return networkAvailable;
    }

    /**
     * Removes the finished head, starts the next queued fragment if there is one, and turns on
     * clickEnabled. On an empty queue, poll and peek return null and only the flag changes.
     */
    public final void onTaskDone() {
    	taskQueue.poll();

    	ShakeCategoryFragment head = taskQueue.peek();
    	if (head != null) {
    		head.refresh();
    	}

    	clickEnabled = true;
    }

    /**
     * Only ACTION_DOWN is dropped, so moves and ups of a gesture that began earlier still pass
     * through.
     */
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        // Swallow touches right after a page change
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN && (System.currentTimeMillis() - pageChangedTime) < 600) {
            return true;
        }
        return super.dispatchTouchEvent(motionevent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        switch (requestCode) {
        case MARKET_ACTIVITY_REQUEST_CODE: {
        	// Any return from the market reloads all four pages with requery, whatever resultCode
        	// is. Pages for which getPage returns null are skipped.
        	for (int i = 0; i < 4; i++) {
        		ShakeCategoryFragment fragment = adapter.getPage(i);
        		if (fragment != null) {
        			fragment.reloadItems(true);
        		}
        	}
	        break;
        }
        default: {
        }
        }
    }
    
    /**
     * In delete mode, back only leaves that mode, without a requery, and keeps the activity open.
     * Outside delete mode the default handling runs.
     */
    public void onBackPressed() {
        if (mode == CONTENT_DELETE_MODE) {
        	setEditMode(0, false);
        } else {
        	super.onBackPressed();
        }
    }

    /**
     * Starts false and is only set true in onTaskDone, so onClick ignores every click until a
     * queued fragment has finished loading.
     */
    boolean clickEnabled = false;

    public void onClick(View v) {
    	if (clickEnabled) {

    		switch (v.getId()) {
    		case R.id.tabDelete: {
    			ArrayList<String> delete_namelist = currentPageFragment.getSelectedNames();
    	        // A null or empty selection only shows a toast. Otherwise the progress dialog is
    	        // shown first, and UpdateRunnable is posted with the names 500 ms later.
    	        if(delete_namelist == null || delete_namelist.size() == 0) {
    	            Toast.makeText(this, R.string.content_delete_item_null, Toast.LENGTH_SHORT).show();
    	            return;
    	        }

    	        showDialog(DIALOG_DELETEING);
    	        mHandler.postDelayed(new UpdateRunnable(this, delete_namelist), 500L);
    	        break;
    		}
    		case R.id.tabSelect: {
    			// Toggles between the two select-all states and pushes the change to the page.
    			if (selectState == SELECTED_UNABLE) {
    				updateSelectAllState(SELECTED_ABLE, true);
    			} else {
    				updateSelectAllState(SELECTED_UNABLE, true);
    			}
    			break;
    		}
    		case R.id.tabBg: {
    			// Tab clicks only move the pager; onPageSelected then updates currentTab and the
    			// hot gallery.
    			viewPager.setCurrentItem(0);
    			updateTabHighlight();
    			break;
    		}
    		case R.id.tabIcon: {
    			viewPager.setCurrentItem(1);
    			updateTabHighlight();
    			break;
    		}
    		case R.id.tabDock: {
    			viewPager.setCurrentItem(2);
    			updateTabHighlight();
    			break;
    		}
    		case R.id.tabTemplete: {
    			viewPager.setCurrentItem(3);
    			updateTabHighlight();
    			break;
    		}
    		case R.id.contentMarket: {
    	    	// Without a usable network the dialog from checkNetworkAvailable is shown, the
    	    	// market is not opened and marketPhase keeps its count.
    	    	if(!checkNetworkAvailable()) {
    	    		break;
    	    	}

    	    	StatisticsReporter.getInstance().reportMarketRoute("B");
    	    	String url;
    	    	// Route B is reported for market opens from this button, while onCreate reports R.
    	    	switch (marketPhase) {
    	    	case marketDeveServer:
    	    		url = getString(R.string.market_url_dev);
    	    		Toast.makeText(getApplicationContext(), "Shake \uac1c\ubc1c \uc11c\ubc84\uc5d0 \uc811\uc18d \ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
    	    		break;
    	    	case marketTestServer:
    	    		url = getString(R.string.market_url_test);
    	    		Toast.makeText(getApplicationContext(), "Shake \ud14c\uc2a4\ud2b8 \uc11c\ubc84\uc5d0 \uc811\uc18d \ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
    	    		break;
    	    	case marketMlt55Server:
    	    		url = getString(R.string.market_url_test_55);
    	    		Toast.makeText(getApplicationContext(), "Shake 55 \uc11c\ubc84\uc5d0 \uc811\uc18d \ud569\ub2c8\ub2e4.", Toast.LENGTH_SHORT).show();
    	    		break;
    	    	case marketRealServer:
    	    	default:
    	    		url = getString(R.string.market_url);
    	    		break;
    	    	}
    	    	// Reset so the next open uses the default URL unless long presses raise the count
    	    	// again.
    	    	marketPhase = 1;
    		    openMarket(url);
    			break;
    		}
    		}
		}
    }

    /**
     * Resets the static mode, since another instance may have left it in delete mode. The receiver
     * registered here for unmounted file-scheme media is unregistered in onDestroy. handleIntent
     * runs last because it needs both contentManager and viewPager.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mode = COMPLETE_EDIT_MODE;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addDataScheme("file");
        registerReceiver(mMediaReceiver, filter);

        app = (MLauncherApplication) getApplication();
        app.onActivityAttached(this);
        contentManager = app.getCacheManager();
        ThemeSettings themeSettings = contentManager.getSettings();
        if(isWallpaperMode()) {         // Wallpaper Mode
            statsValues[0] = String.valueOf(-1);
        } else {
            statsValues[0] = String.valueOf(themeSettings.getActiveSkin());
        }

        statsValues[1] = String.valueOf(themeSettings.getIcon());
        statsValues[2] = String.valueOf(themeSettings.getDockbar());
        statsValues[3] = String.valueOf(themeSettings.getIconBackground());

        tabs = new ArrayList<View>();
        setContentView(R.layout.content_main_layout);
        topBar = (ViewFlipper) findViewById(R.id.contentTopBar);

        market_button = (ImageView) findViewById(R.id.contentMarket);
        market_button.setOnClickListener(this);
        market_button.setOnLongClickListener(this);

        select_button = (TextView) findViewById(R.id.tabSelect);
        delete_button = findViewById(R.id.tabDelete);
        select_button.setOnClickListener(this);
        delete_button.setOnClickListener(this);


        tabMenuLayout = (LinearLayout) findViewById(R.id.contentTabMenus);
        tabBgView = (TextView) findViewById(R.id.tabBg);
        tabIconView = (TextView) findViewById(R.id.tabIcon);
        tabDockView = (TextView) findViewById(R.id.tabDock);
        tabTemplateView = (TextView) findViewById(R.id.tabTemplete);

        // This order defines the tab index that updateTabHighlight uses, and it must match the
        // pager indices that onClick passes to setCurrentItem.
        tabs.add(tabBgView);
        tabs.add(tabIconView);
        tabs.add(tabDockView);
        tabs.add(tabTemplateView);

        tabBgView.setOnClickListener(this);
        tabIconView.setOnClickListener(this);
        tabDockView.setOnClickListener(this);
        tabTemplateView.setOnClickListener(this);

        updateTabHighlight();

        hotGalleryLayout = (RelativeLayout) findViewById(R.id.contentHotGalleryLayout);
        hot_loading_view = findViewById(R.id.hotLoadingAniView);
        hot_gallery = (ContentHotGallery) findViewById(R.id.contentHotGallery);
        hot_gallery.restrictFling();
        hot_gallery_dockbar = (ContentHotNavigator) findViewById(R.id.contentHotNavigator);
        hot_category = (ImageView) findViewById(R.id.contentHotType);
        hot_gallery.setAnimationView(hot_loading_view);
        hot_gallery.setNavigator(hot_gallery_dockbar);
        hot_gallery.setImageView(hot_category);
        // The hot gallery starts on category 0 to match the initial currentTab; onPageSelected
        // moves it with the pager.
        hot_gallery.selectCategory(0);

        // Viewpager / Fragments
        adapter = new ShakePagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.shakeContentPager);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        handleIntent(getIntent());

    	StatisticsReporter.getInstance().reportMarketRoute("R");
    }

    /**
     * The 3G dialog offers yes, handled by Allow3gListener, and no. The Wi-Fi dialog offers only
     * OK. Both progress dialogs cannot be cancelled. Unknown ids go to the superclass.
     */
    public Dialog onCreateDialog(int id) {
        ConfirmDialog dialog2;
        ProgressDialog2 dialog;
        switch (id) {
            case DIALOG_NETWORK_3G_DISABILITY: {
                dialog2 = new ConfirmDialog(this);
                dialog2.setMessage(R.string.tree_gen_network_disabled);
                dialog2.setPositiveButton(android.R.string.yes, new Allow3gListener(this, dialog2));
                dialog2.setNegativeButton(android.R.string.no, new DismissDialogListener(this, dialog2));
                return dialog2;
            }
            case DIALOG_NETWORK_WIFI_DISABILITY: {
                dialog2 = new ConfirmDialog(this);
                dialog2.setMessage(R.string.network_disability);
                dialog2.setPositiveButton(android.R.string.ok, new CloseDialogListener(this, dialog2));
                return dialog2;
            }
            case DIALOG_DELETEING:
                dialog = new ProgressDialog2(this);
                dialog.setMessage(R.string.content_delete_dialog_msg);
                dialog.setCancelable(false);
                return dialog;
            case DIALOG_LOADING: {
                dialog = new ProgressDialog2(this);
                dialog.setMessage(R.string.content_loading_dialog_msg);
                dialog.setCancelable(false);
                return dialog;
            }
            default:
                break;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Adds one item, group 0 and id 0. onOptionsItemSelected maps it to delete mode, and
     * onPrepareOptionsMenu hides it while that mode is on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.content_delete_mode_title);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the running head's load, empties the queue and resets the hot gallery tasks before
     * the views are released. The media receiver is unregistered after super.onDestroy.
     */
    protected void onDestroy() {

    	ShakeCategoryFragment head = taskQueue.peek();
    	if (head != null) {
    		head.cancelLoadTask();
    	}

    	hot_gallery.resetTasks();
    	taskQueue.clear();

        hot_gallery.resetTasks();
        hot_gallery_dockbar.recycleDots();
        app.clearContentActivity();
        super.onDestroy();
        ReferenceUtils.releaseReferences(getWindow().getDecorView());
        unregisterReceiver(mMediaReceiver);
        System.gc();
    }

    /**
     * Returning true consumes the long press, so onClick does not also run for it.
     */
    public boolean onLongClick(View v) {
        if(v == market_button) {
            marketPhase += 1;
        }
        return true;
    }

    /**
     * Lets a new intent delivered to a running instance switch tabs and apply mids too.
     */
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        
        handleIntent(i);
    }

    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
        case 0: {
            setEditMode(CONTENT_DELETE_MODE, false);
        }
        }
        return super.onOptionsItemSelected(menuitem);
    }

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * In delete mode the select-all label is reset, and the old page gets SELECTED_ABLE, the same
	 * value updateSelectAllState(SELECTED_UNABLE, true) would send. Delete mode is then left
	 * without a requery, which reloads that same fragment.
	 */
	public void onPageSelected(int position) {
		if (mode == CONTENT_DELETE_MODE) {
			updateSelectAllState(SELECTED_UNABLE, false);
			currentPageFragment.updateSelection(SELECTED_ABLE);
			setEditMode(COMPLETE_EDIT_MODE, false);
		}
		
		currentTab = position;
		updateTabHighlight();
        hot_gallery.selectCategory(currentTab);
        // Stamps the time that dispatchTouchEvent compares against.
        pageChangedTime = System.currentTimeMillis();
	}

    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mode == CONTENT_DELETE_MODE) {
            menu.setGroupVisible(0, false);
        } else if (mode == COMPLETE_EDIT_MODE) {
            menu.setGroupVisible(0, true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onResume() {
        super.onResume();
    }

}
