/*
 * Hosts the paged all-apps grid, where AppListManager holds the ordered items and finishBinding
 * rebuilds one AllAppsCellLayout page per cellsPerScreen items, placing each item at the screen,
 * row and column derived from its list position. Edit mode appends a hidden folder to the list and
 * shows the FolderZone strip. Drags, drops, folder creation and removal keep each item's index and
 * its cell view in step through reorderCells and moveCell, then re-sort the list with sortByIndex.
 * The grid size comes from a "columns x rows" preference, and changing it rebinds everything.
 * setProgress and onAnimationEnd drive opening and closing, and both dereference launcher and
 * dragController, so those setters must run first.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sylavel.app.home.FolderZone.FolderZone;
import com.sylavel.app.home.FolderZone.FolderZoneIcon;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.util.HelpPopup;

import java.util.ArrayList;

public class AllAppsScreen extends RelativeLayout implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener,
        View.OnLongClickListener,
        DropTarget, QuickFolderListener, AppListListener {

   private static final String TAG = "AllAppsScreen";

   /**
    * Static, so all instances share it; every constructor call rebuilds it through initAnimations,
    * and pickRandomAnimationSet reads from it.
    */
   private static AnimationSet[] animationSets;

   public FolderZone folderZone;

   public AppListManager appListManager;

   /**
    * Created on the thread that constructs the view; onClick uses it to post layoutRunnable with a
    * short delay.
    */
   final Handler handler = new Handler();

   AllAppsWorkspace workspace;


    /**
     * True while the all-apps list is being updated
     */
    public boolean reloading = false;
	MLauncher launcher;

    /**
     * Posted from onClick after pendingScreen and pendingFolderId are set, while clicksEnabled is
     * false; enableClicks sets the flag back to true.
     */
    final Runnable layoutRunnable = new AllAppsLayoutRunnable(this);
    // Clicks are ignored while false.
    boolean clicksEnabled = true;

    /**
     * Static and reassigned in onFinishInflate, so they hold the scroll areas of the most recently
     * inflated instance.
     */
    public static View scrollAreaRight;
    public static View scrollAreaLeft;

    /**
     * Shown by onLoadStarted and hidden by onLoadFinished.
     */
    private FrameLayout syncingView;

    private IconProvider iconProvider;
    private Navigator navigator;

    private DragController dragController;
    private final SharedPreferences preferences;

    /**
     * Stored as "<columns>x<rows>", for example "5x4" for five columns and four rows, and also
     * passed to each icon to choose its label layout.
     */
    private String gridStyle;
    private boolean editMode;

    private final Context context;

    /**
     * Initial 4 x 4 grid of 16 cells, which loadGridStyle replaces in the constructor before any
     * page is built.
     */
    private int columns = 4;
    private int rows = 4;
    private int cellsPerScreen = columns * rows;

    /**
     * Set by setProgress, and set to exactly 0 or 1 by onAnimationEnd; isOpen tests it against
     * 0.001 and isOpaque against 0.999.
     */
    private float progress;

    /**
      * Animation parameters.
      */
    private static Animation animation;
 	private ImageView homeButton;
 	private LinearLayout homeLayout;

 	/**
 	 * Together with pendingScreen, records the folder and page picked in the folder strip for
 	 * layoutRunnable to use.
 	 */
 	long pendingFolderId;
    int pendingScreen;

 	
   /**
    * The grid style must be loaded before any binding, because screensFor, rowOf and columnOf all
    * divide by cellsPerScreen and columns; the view starts hidden until setProgress opens it.
    */
   public AllAppsScreen(Context context, AttributeSet attrs) {
        super(context, attrs);

        setVisibility(GONE);
        setSoundEffectsEnabled(false);

        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);

        loadGridStyle();
        appListManager = new AppListManager(context);
        appListManager.setListener(this);
        appListManager.setScreen(this);
        initAnimations();
   }

   /**
    * defStyle is ignored; construction goes through the two-argument constructor.
    */
   public AllAppsScreen(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
   }

   /**
    * Returns the folder icon with the given id on the given screen, or null.
    */
   static View findFolderView(AllAppsScreen allApps, int screen, long folderId) {
       // Only the page at index screen is scanned, and if several folder icons carry the same id,
       // the last one found is returned.
       View found = null;
       AllAppsCellLayout screenLayout = (AllAppsCellLayout) allApps.workspace.getChildAt(screen);
       for (int i = 0; i < screenLayout.getChildCount(); i++) {
           if (screenLayout.getChildAt(i) instanceof FolderIcon) {
               View child = screenLayout.getChildAt(i);
               if (folderId == ((FolderInfo) screenLayout.getChildAt(i).getTag()).id) {
                   found = child;
               }
           }
       }
       return found;
   }

   /**
    * Each shortcut view reports clicks and long clicks back to this screen and keeps a reference
    * to it.
    */
   private View createShortcutView(AppListShortcutInfo info) {
       ShortcutView view = new ShortcutView(launcher, info);
       view.applyLabelLayout(gridStyle);
       view.setOnClickListener(this);
       view.setOnLongClickListener(this);
       view.screen = this;
       return view;
   }


   /**
    * The index falls in [0, length), which is 0 to 5 once initAnimations has built the six sets.
    */
   public static AnimationSet pickRandomAnimationSet() {
       // Pick between one of the 6 animation sets
       int i = (int) (Math.random() * animationSets.length);
       return animationSets[i];
   }

   /**
    * Moves the view of the item at list position oldIndex to the cell for newIndex, possibly on
    * another page, and when b is true animates it from where it was; the view is found by
    * comparing the list item with each child's tag by identity.
    */
   private void moveCell(int oldIndex, int newIndex, boolean b) {
       Log.d("changeCellXY", oldIndex + " -> " + newIndex);
       // With a 4 x 4 grid, index 21 gives screen 1, remainder 5, row 1 and column 1.
       int screen = oldIndex / cellsPerScreen;
       int row = rowOf(oldIndex);
       int col = columnOf(oldIndex);
       String oldPos = screen+"("+row+","+col+")";

       int[] oldTopLeft = new int[2];

       AllAppsCellLayout screenLayout = (AllAppsCellLayout) workspace.getChildAt(screen);
       // First find view based on index
       View changed = null;
       for (int i = 0; i < screenLayout.getChildCount(); i++) {
           changed = screenLayout.getChildAt(i);
           if (appListManager.getItem(oldIndex) == changed.getTag()){
               // The old cell's pixel position is taken before the view is removed, because the
               // animation below starts from it.
               screenLayout.cellToPoint(col, row, oldTopLeft);
               // clear possible animations.
               changed.clearAnimation();
               screenLayout.removeView(changed);
               break;
           }
       }

	   screen = newIndex / cellsPerScreen;
       row = rowOf(newIndex);
       col = columnOf(newIndex);
       Log.d("changeCellXY", oldPos+" -> "+screen+"("+row+","+col+")");
       
	   screenLayout = (AllAppsCellLayout) workspace.getChildAt(screen);
       
	   int[] newCell = new int[2];
       newCell[0] = col;
       newCell[1] = row;
       
	   // The view is added to the target page first and then assigned its cell, so the page lays
	   // it out at the new row and column.
	   screenLayout.addView(changed);
       screenLayout.setViewCell(changed, newCell);
       int[] newTopLeft = new int[2];
       screenLayout.cellToPoint(col, row, newTopLeft);
       

       if (b) {

           Animation anim;
           // The translation starts at old minus new and ends at 0, so the icon appears to slide
           // from its old cell; for example old (0, 0) and new (100, 0) start it 100 px to the
           // left.
           float deltaX = oldTopLeft[0] - newTopLeft[0];
           float deltaY = oldTopLeft[1] - newTopLeft[1];

           // Pixel deltas between two pages mean nothing on screen, so a page change uses a fixed
           // 50 px slide, from the left when moving to a later page and from the right when moving
           // to an earlier one.
           if (screen != oldIndex / cellsPerScreen) {
               if (screen > oldIndex / cellsPerScreen) {
                   // The icon moved to another screen: slide it 50px into place.
                   anim = new TranslateAnimation(Animation.ABSOLUTE, -50, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
               } else {
                   anim = new TranslateAnimation(Animation.ABSOLUTE, 50, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
               }
           } else {
               // Otherwise, just move the icon into position here...
               anim = new TranslateAnimation(Animation.ABSOLUTE, deltaX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY, Animation.ABSOLUTE, 0);
           }

           anim.setDuration(500);
           anim.setInterpolator(new OvershootInterpolator(1));
           // Raised above its siblings so the sliding icon draws over the cells it crosses.
           changed.bringToFront();
           changed.startAnimation(anim);
           if (changed instanceof ShortcutView) {
               ((ShortcutView) changed).previousState = null;
               ((ShortcutView) changed).animateState();
           } else if (changed instanceof FolderIcon) {
               ((FolderIcon) changed).animState = null;
               ((FolderIcon) changed).animateState();
           }
       }
   }

   private View createFolderIcon(FolderInfo info) {
       FolderIcon view = new FolderIcon(launcher, info);
       view.updateTitleStyle(gridStyle);
       view.setOnClickListener(this);
       view.setOnLongClickListener(this);
       view.setOwner(this);

       return view;
   }

   /**
    * @return the repeating scale animation.
    */
   public static Animation getPulseAnimation() {
       return animation;
   }

   /**
    * This screen is the drag source, and the all-apps view is hidden right after the drag starts.
    */
   private void startEditDrag(View v) {
       dragController.startDragWithCache(v, this, v.getTag(), DragController.HIDE_NONE);
       launcher.hideAllApps(true);
   }

	/**
	 * Ceiling division of the item count by cellsPerScreen: with 16 cells, 16 items give 1 page,
	 * 17 give 2, and 0 give 0.
	 */
	private int screensFor(int itemCount) {
       int screen = itemCount / cellsPerScreen;
       int row = rowOf(itemCount);
       int col = columnOf(itemCount);

       if (row > 0 || col > 0) return screen + 1;
       return screen;
   }

   static void enableClicks(AllAppsScreen allApps) {
       allApps.clicksEnabled = true;
   }

   /**
    * Inverse of screen plus rowOf and columnOf: on a 4 x 4 grid, screen 1, row 1, column 1 gives
    * 16 + 4 + 1 = 21.
    */
   public final int getPosition(int screen, int row, int col) {
      return screen * cellsPerScreen + row * columns + col;
   }

   /**
    * Rows and columns are counted within a page, so the page part of the index is dropped first
    * with the remainder.
    */
   private int rowOf(int index) {
       return (index % cellsPerScreen) / columns;
   }

   private int columnOf(int index) {
       return (index % cellsPerScreen) % columns;
   }

   /**
    * Builds the six wobble animations and the pulse animation.
    */
   private static void initAnimations() {
       // Pivots are absolute pixel offsets from the view's top-left corner, placed at its left and
       // right edges at 0, 50 and 100 px down, one per animation set.
       int[][] pivotPoints = {
           {0, 0}, {0, 50}, {0, 100},
           {100, 0}, {100, 50}, {100, 100}
       };

       Animation[] rotations = new Animation[pivotPoints.length];

       for (int i = 0; i < rotations.length; i++) {
           // Rotates between -0.8 and 0.8 degrees every 150 ms, repeating without end and
           // reversing direction each time, which produces the wobble.
           rotations[i] = new RotateAnimation(-0.8f, 0.8f,
               pivotPoints[i][0], pivotPoints[i][1]);
           rotations[i].setDuration(150);
           rotations[i].setRepeatCount(-1);
           rotations[i].setRepeatMode(Animation.REVERSE);
       }

       animationSets = new AnimationSet[pivotPoints.length];

       for (int i = 0; i < pivotPoints.length; i++) {
           AnimationSet animationSet = new AnimationSet(false);
           animationSet.addAnimation(rotations[i]);
           animationSets[i] = animationSet;
       }
       // Pulse grows to 1.3 times its size about the point (50, 50) px over 300 ms, then reverses,
       // repeating without end.
       animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f, 50, 50);
       animation.setDuration(300);
       animation.setRepeatCount(-1);
       animation.setRepeatMode(Animation.REVERSE);
   }

   /**
    * A stored value without an "x", or with non-numeric parts, throws from split indexing or
    * parseInt, so the preference must hold "<int>x<int>".
    */
   private void loadGridStyle() {
      Resources r = getResources();
      gridStyle = preferences.getString("applist_grid_style_preference", r.getString(R.string.applist_default_grid_style));
      String[] xy = gridStyle.split("x");
      columns = Integer.parseInt(xy[0]);
      rows = Integer.parseInt(xy[1]);
      cellsPerScreen = columns * rows;
   }

   /**
    * Does nothing unless the folder strip is shown, which happens only in edit mode; otherwise it
    * clears the strip and refills it with every folder in list order.
    */
   private void rebuildFolder() {
       if (folderZone.getVisibility() != GONE) {

          AppListManager alm = this.appListManager;
          int count = alm.getItemCount();

          folderZone.detach();
          folderZone.stopAnimations();
          folderZone.clearItems();

          for (int i = 0; i < count; i++) {
              AppListItemInfo info = alm.getItem(i);
              if (info instanceof FolderInfo) {
                  FolderInfo f = (FolderInfo) info;
                  folderZone.addItem(f);
              }    
          }

          folderZone.populate();
       }
   }

   /**
    * Changes the page count by at most one page per call, which is enough after one item is added
    * or removed.
    */
   private void ensureScreens() {
       int itemCount = appListManager.getItemCount();
       int screenCount = screensFor(itemCount);

       int existingScreens = workspace.getChildCount();

       if (screenCount < existingScreens) {
           // Remove screen
           AllAppsCellLayout alv = (AllAppsCellLayout) workspace.getChildAt(existingScreens - 1);
           // A page is removed only when it is already empty; any view left on it throws instead
           // of being dropped.
           if (alv.getChildCount() != 0) {
               throw new RuntimeException("Assertion!");
           }
           workspace.removeView(alv);
           navigator.setPageCount(workspace.getChildCount());
           navigator.setCurrentPage(workspace.getCurrentScreen());
           // If the user was on the page just removed, they are moved to the new last page.
           if (workspace.getCurrentScreen() == screenCount) {
               workspace.snapToScreen(screenCount - 1);
           }
       } else if (screenCount > existingScreens) {
           // Add more screens
           LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View screen = inflater.inflate(R.layout.allapps_workspace_screen, null);
           ((AllAppsCellLayout)screen).setGridSize(columns, rows);
           ((AllAppsCellLayout)screen).initCells();
           workspace.addView(screen);
           workspace.setOnLongClickListener(this);
           navigator.setPageCount(workspace.getChildCount());
           navigator.setCurrentPage(workspace.getCurrentScreen());
       }
   }

   /**
    * Tags are compared by identity across all pages, and null is returned when no view carries the
    * object.
    */
   public final View findViewForTag(Object o) {
       int screenCount = workspace.getChildCount();
       for (int scr = 0; scr < screenCount; scr++) {
           AllAppsCellLayout alv = (AllAppsCellLayout)workspace.getChildAt(scr);
           int cellCount = alv.getChildCount();
           for (int pos = 0; pos < cellCount; pos++) {
               View v = alv.getChildAt(pos);
               if (v.getTag() == o) return v;
           }
       }
       return null;
   }

    /**
     * Opening brings the screen to the front, registers the workspace as a drop target and scroll
     * callback, and refreshes the page indicator; closing only starts the exit animation and
     * removes the drop target, leaving onAnimationEnd to hide the view.
     */
    public final void setProgress(float progress, boolean animate) {
        cancelLongPress();
        this.progress = progress;

        if (isOpen()) {
            getParent().bringChildToFront(this);
            setVisibility(VISIBLE);

            if (animate) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_enter));
            } else {
                // Without animation, onAnimationEnd is called directly so progress and visibility
                // settle at once.
                onAnimationEnd();
            }
            dragController.addTarget(workspace);
            dragController.setScrollCallbacks(workspace);
            navigator.setContentManager(iconProvider);
            navigator.loadIndicatorBitmaps();
            navigator.setPageCount(workspace.getChildCount());
            navigator.setCurrentPage(workspace.getCurrentScreen());
            navigator.setIndicatorVisible(true);
        } else {
            if (animate) {
                startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zoom_exit));
            } else {
                onAnimationEnd();
            }
            dragController.removeTarget(workspace);
        }
    }

    protected final void setCurrentPage(int page) {
        navigator.setCurrentPage(page);
    }

    /**
     * Moves the item at oldIndex to newIndex and shifts every item in between by one toward the
     * gap, relying on each item's index matching its list position when called; the list is
     * re-sorted only at the end, so getItem(i) inside the loops still returns items in their old
     * order.
     */
    public final void reorderCells(int oldIndex, int newIndex) {
        Log.d("reOrderCells", oldIndex + " -> " + newIndex);
        appListManager.printList();
        workspace.recycleVelocityTracker();
        // Both names hold the page being viewed, so only shifted items that land on the visible
        // page are animated.
        int oldScreen = workspace.getCurrentScreen();
        int newScreen = workspace.getCurrentScreen();

        // Example with old 5 and new 2: item 5 takes cell 2, then items 4, 3 and 2 each move up
        // one cell to 5, 4 and 3.
        if (oldIndex > newIndex) {
        	for (int i = oldIndex; i >= newIndex; i--) {
            	AppListItemInfo item = appListManager.getItem(i);
            	if (item.index == oldIndex) {
            		item.index = newIndex;
            		// The dragged item itself is placed without animation, since the drag has
            		// already shown it moving.
            		moveCell(oldIndex, newIndex, false);
            	}
            	else {
            		int a = item.index;
            		item.index += 1;
            		int b = item.index;
            		if ((b / cellsPerScreen) == oldScreen) {
            			moveCell(a, b, true);
            		}
            		else {
            			moveCell(a, b, false);
            		}
            	}
         	}
        } else if (oldIndex < newIndex) {
        	for (int i = oldIndex; i <= newIndex; i++) {
            	AppListItemInfo item = appListManager.getItem(i);
            	if (item.index == oldIndex) {
            		item.index = newIndex;
            		moveCell(oldIndex, newIndex, false);
            	}
            	else {
            		int a = item.index;
            		item.index -= 1;
            		int b = item.index;
            		if ((b / cellsPerScreen) == newScreen) {
            			moveCell(a, b, true);
            		}
            		else {
            			moveCell(a, b, false);
            		}
            	}
         	}
        }
        // Finally sort by index to keep the list consistent
        appListManager.sortByIndex();
        // Once items are sorted by index, the workspace can refresh its cells to match the new
        // order.
        workspace.refreshCells();
        appListManager.printList();
    }

   /**
    * Treated as opaque only when fully open.
    */
   @Override
    public boolean isOpaque() {
        return progress > 0.999f;
    }

    /**
     * The clicked view's tag must be a FolderInfo, because it is cast before the edit-folder
     * screen is shown.
     */
    @Override
    public final void onViewClicked(View v) {
        launcher.closeQuickFolder();
        setEditMode(true);
        launcher.showEditFolder((FolderInfo)v.getTag());

   }

	@Override
	public boolean onLongClick(View v) {
		
		// Returning true consumes the long press, so nothing happens while the screen is not
		// focusable.
		if (!isFocusable()) return true;
		if (v instanceof AllAppsCellLayout) return true;
		// Icons carry item tags, so the parent cell holding an AllAppsCellLayoutInfo is used.
		if (!(v instanceof AllAppsCellLayout)) v = (View) v.getParent();
		// The parent cell layout's tag describes the pressed cell and holds the icon view to drag.
		AllAppsCellLayoutInfo info = (AllAppsCellLayoutInfo) v.getTag();
		
		if (info == null) return true;
		if (info.view == null) return true;
		// In edit mode the icon is dragged within the grid; otherwise the drag leaves the all-apps
		// screen through startEditDrag.
		if (editMode) {
			// The folder with id 9999 cannot be dragged
			if ((info.view instanceof FolderIcon) && ((FolderInfo)((FolderIcon)info.view).getTag()).id == 9999) return false;
			workspace.startDragFromCell(info);
		} else {
			startEditDrag(info.view);
		}
		return false;
	}

    /**
     * Creates the list in the manager, then rebuilds every page from it.
     */
    public final void createAppList(ArrayList<ApplicationInfo> applicationInfos) {
        appListManager.createAppList(applicationInfos);
        finishBinding();
    }

    /**
     * Entering edit mode appends the hidden folder and shows the folder strip, and leaving removes
     * that folder and hides the strip; either way, every icon's clickable state and animation is
     * updated afterwards, even if the mode was already set.
     */
    public final void setEditMode(boolean mode) {
    	launcher.closeQuickFolder();
    	if (mode) {
    		// Do nothing if in edit mode
    		if (!editMode) {
    			editMode = true;
    			FolderInfo hiddenFolder = this.appListManager.getHiddenFolder();
				// The hidden folder takes the position after the current last item, so adding it
				// to the list never moves other cells.
				hiddenFolder.index = this.appListManager.getItemCount();
				
    			for (int i = 0; i < appListManager.getItemCount(); i++) {
					AppListItemInfo info = appListManager.getItem(i);
					// Items whose container is -300 are gathered into the hidden folder.
					if (info.container == -300) {
						hiddenFolder.addItem((AppListShortcutInfo) info);
					}
				}
    			this.appListManager.addItem(hiddenFolder);
    			// ensureScreens runs after the folder is added, so a new page exists when the last
    			// page was already full.
    			ensureScreens();
    		    View vI = createFolderIcon(hiddenFolder);
    	        int screen = hiddenFolder.index / cellsPerScreen;
    	        int col = columnOf(hiddenFolder.index);
    	        int row = rowOf(hiddenFolder.index);
    	        workspace.addViewToScreen(vI, screen, col, row);
    	        HelpPopup.getInstance().showCreateFolderHelp(context);
    			// The home bar is hidden for the whole of edit mode and shown again when it ends.
    			homeLayout.setVisibility(View.GONE);
    			
    			
    			AppListManager alm = this.appListManager;
    		    int count = alm.getItemCount();
    		    
    		    folderZone.setLauncher(launcher);
    		    folderZone.setAdapter(dragController);
    		    folderZone.setScreen(this);
    	        folderZone.clearItems();
    	        folderZone.setVisibility(View.VISIBLE);
    		    for (int i = 0; i < count; i++) {
    				AppListItemInfo info = alm.getItem(i);
    				if (info instanceof FolderInfo) {
    					FolderInfo f = (FolderInfo) info;
    					folderZone.addItem(f);
    				}	    				
    			}
    		    folderZone.populate();
    		}     		
    	} else {
    		// Do nothing if not in edit mode
    		if (editMode) {
    			editMode = false;
    			// removeItem runs while the folder strip is still visible, so its rebuildFolder
    			// call works on the strip before the lines below clear and hide it.
    			removeItem(this.appListManager.getHiddenFolder(), true);
    			this.appListManager.printList();
    			Toast.makeText(launcher, R.string.toast_app_edit_mode_finish, Toast.LENGTH_SHORT).show();
    			folderZone.detach();
    			folderZone.stopAnimations();
    			folderZone.clearItems();
    			folderZone.setVisibility(View.GONE);
    			homeLayout.setVisibility(View.VISIBLE);
    			
    		}
    	}
    	// In edit mode icons stop taking clicks and animate; outside it they take clicks again and
    	// reset, with shortcuts also set to the CLOSE state.
    	int screenCount = workspace.getChildCount();

		for (int scr = 0; scr < screenCount; scr++) {
            AllAppsCellLayout alv = (AllAppsCellLayout) workspace.getChildAt(scr);
            int cellCount = alv.getChildCount();
            for (int pos = 0; pos < cellCount; pos++) {
                View v = alv.getChildAt(pos);
                if (v instanceof ShortcutView) {
                	
                    ShortcutView sv = (ShortcutView) v;
                    if (editMode) {
                    	sv.setClickable(false);
                        sv.animateState();
                    } else {
                       	sv.setClickable(true);
                        sv.state = DragState.CLOSE;
                        sv.resetState();
                    }
                	
                } else if(v instanceof FolderIcon) {
                	
                	FolderIcon fi = (FolderIcon) v;
                	fi.invalidate();
                	if (editMode) {
                		fi.setClickable(false);
                		fi.animateState();
                	} else {
                		fi.setClickable(true);
                		fi.resetState();
                	}
                	
                }
            }
        }
		
		
    }
    
    public final void sortItems(int method) {
    	appListManager.sortItems(method);
    	finishBinding();
    }
    
    /**
     * index and index2 are list positions: the item at index becomes the folder's first member and
     * gives up its cell to the new folder, and the item at index2 is then moved in.
     */
    public final void createFolder(int index, int index2) {
    	AppListItemInfo item = appListManager.getItem(index); //The first item
    	int index1 = item.index;
		int screen1 = item.index / cellsPerScreen;
		int row = rowOf(item.index);
		int col = columnOf(item.index);
    	// Index of the item that will be moved into the new folder
    	index2 = appListManager.getItem(index2).index;
    	FolderInfo folder = new FolderInfo();
        folder.container = -200;
        folder.title = context.getText(R.string.folder_name).toString();
        // Negative id below every folder id already in the list, so it stays unique.
        folder.id = nextFolderId();
        folder.index = index1;
        appListManager.addItem(folder);
        AppListShortcutInfo shortcut = (AppListShortcutInfo) item;
        folder.addItem(shortcut);
        // Remove the item completely
        shortcut.index = Integer.MAX_VALUE;
        // An index of Integer.MAX_VALUE moves the shortcut to the end of the order once the list
        // is re-sorted.
        appListManager.removeItem(shortcut);
        appListManager.sortByIndex();
        appListManager.printList();
        View view = createFolderIcon(folder);
        // The folder icon goes into the cell of the first item, whose own view is removed just
        // below.
        workspace.addViewToScreen(view, screen1, col, row);
        ((FolderIcon)view).animateState();
        AllAppsCellLayout screenLayout = (AllAppsCellLayout) workspace.getChildAt(screen1);
        // First find view based on index
        View changed = null;
        for (int i = 0; i < screenLayout.getChildCount(); i++) {
            changed = screenLayout.getChildAt(i);
            if (item == changed.getTag()){
                // clear possible animations.
                changed.clearAnimation();
                screenLayout.removeView(changed);
                workspace.unregisterDropTarget(changed);
                break;
            }
        }
        // folder.index is the first item's old slot, so after the re-sort the folder sits at that
        // list position for moveIntoFolder to find.
        moveIntoFolder(folder.index, index2);
    }

    /**
     * Starts at -1 and, for each folder with an id at or below the current value, goes one below
     * it; with folders -1 and -3 the result is -4, with no folders it is -1, and positive ids are
     * skipped.
     */
    private int nextFolderId() {
        int id = -1;
        for (int i = 0; i < appListManager.getItemCount(); i++) {
            AppListItemInfo info = appListManager.getItem(i);
            if (info instanceof FolderInfo && info.id <= id) {
                id = (int) (info.id - 1);
            }
        }
        return id;
    }

    /**
     * Adds new shortcuts and rebinds the workspace.
     */
    public final void addShortcuts(ArrayList<ApplicationInfo> applicationInfos) {
        appListManager.addShortcuts(applicationInfos);
        finishBinding();
    }
    /**
     * Builds a two-image home button from the icon provider's item 3, using the on image when
     * pressed or focused in a focused window and the off image in every other state.
     */
    public final void updateHomeIcon() {
    	ContentResourceCache hTheme = iconProvider.getItem(3);

    	StateListDrawable states = new StateListDrawable();

    	BitmapDrawable onState  = IconUtils
    		.createIconDrawable(hTheme.getIcon("home_on", "m_icon_home_on"));
    	BitmapDrawable offState = IconUtils
    		.createIconDrawable(hTheme.getIcon("home_off", "m_icon_home_off"));

    	// A StateListDrawable uses the first state set that matches, so the empty set must be
    	// added last as the fallback.
    	states.addState(new int[]{android.R.attr.state_pressed}, onState);
    	states.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_window_focused}, onState);
    	states.addState(new int[]{android.R.attr.state_focused}, offState);
    	states.addState(new int[0], offState);

    	homeButton.setImageDrawable(states);
    }
    

    
    public final void dropIntoFolder(int index, int index2) {
    	moveIntoFolder(index, index2);
    }

    /**
     * Remove shortcuts
     */
    public final void removeShortcuts(ArrayList<ApplicationInfo> applicationInfos) {
        appListManager.removeShortcuts(applicationInfos);
        finishBinding();
    }

    public final void updateBackground() {
        homeLayout.setBackgroundDrawable(iconProvider.getDockbarBackground());

    }

    /**
     * from and to are list positions: the shortcut is added to the folder, the folder icon is
     * refreshed, and the shortcut's cell is removed and later items are moved back by one.
     */
    public final void moveIntoFolder(int from, int to) {
    	FolderInfo folder = (FolderInfo)appListManager.getItem(from);
    	AppListShortcutInfo item = (AppListShortcutInfo) appListManager.getItem(to);
    	folder.addItem(item);
    	refreshFolder(folder);
    	removeItem(item, false);
		appListManager.sortByIndex();
    	appListManager.printList();
	}

    /**
     * Moves the item to the last position with reorderCells so every later item shifts back one
     * cell, then removes its view from the last page and the item from the list.
     */
    public final void removeItem(AppListItemInfo item, boolean b) {
    	// Move the item to the last position, then drop it from there.
    	reorderCells(item.index, appListManager.getItemCount()-1);
    	// Example with 4 x 4 cells and 17 items: the item ends at index 16 on page 1, and once it
    	// is gone ensureScreens removes the now empty page 1.
    	int screen = (appListManager.getItemCount()-1) / cellsPerScreen;
    	AllAppsCellLayout screenLayout = (AllAppsCellLayout)workspace.getChildAt(screen);
        View removed = null;
        for (int i = 0; i < screenLayout.getChildCount(); i++) {
            removed = screenLayout.getChildAt(i);
            if (item == removed.getTag()){
                // clear possible animations.
                removed.clearAnimation();
                screenLayout.removeView(removed);
                workspace.unregisterDropTarget(removed);
                break;
            }
        }
        // Setting the index to Integer.MAX_VALUE before removal moves the item past every other
        // item in any later sort by index.
        item.index = Integer.MAX_VALUE;
        appListManager.removeItem(item);
        
        ensureScreens();
        // When b is true, a list refresh starts with reloading set to true until onLoadFinished,
        // and the folder strip is rebuilt.
        if (b) {
        	workspace.recycleVelocityTracker();
            reloading = true;
        	appListManager.startRefresh();
        	rebuildFolder();
        }
	}

    @Override
    public final void onDrop(Object folderObject, Object itemObject, boolean skipReorder) {
        FolderInfo folder = (FolderInfo) folderObject;
        AppListShortcutInfo item = (AppListShortcutInfo) itemObject;
        // Unless skipped, the item is first moved into the cell just after the folder, then taken
        // out of the folder's contents.
        if (!skipReorder) {
            reorderCells(((AppListShortcutInfo) itemObject).index, ((FolderInfo) folderObject).index + 1);
        }
        folder.contents.remove(item);
        refreshFolder(folder);
        workspace.recycleVelocityTracker();
    }

	/**
	 * The folder's icon must be on some page, because the found view is cast and used without a
	 * null check; rebuildFolder has no effect outside edit mode.
	 */
	public final void refreshFolder(FolderInfo item) {
    	FolderIcon icon = (FolderIcon) workspace.findViewByTag(item);
    	icon.setInfo(item);
    	rebuildFolder();
	}

    public final void setLauncher(MLauncher launcher) {
        this.launcher = launcher;
    }

    public final void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * Updates the home icon and background at once, so it needs homeButton and homeLayout from
     * onFinishInflate.
     */
    final void setIconProvider(IconProvider iconProvider) {
        this.iconProvider = iconProvider;
        updateHomeIcon();
        updateBackground();
    }


	/**
     * Finishes binding the workspace to the adapter.
     */
    public final void finishBinding() {
    	Log.i(TAG, "finishAppListBinding()");
        final AllAppsWorkspace workspace = this.workspace;
        // Full rebuild: every page is discarded and recreated, so views from before this call are
        // no longer shown.
        workspace.removeAllViews();

        int screenCount = screensFor(appListManager.getItemCount());
        for (int i = 0; i < screenCount; i++) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View screen = inflater.inflate(R.layout.allapps_workspace_screen, null);
            ((AllAppsCellLayout)screen).setGridSize(columns, rows);
            ((AllAppsCellLayout)screen).initCells();
            workspace.addView(screen);
        }
        workspace.setHapticFeedbackEnabled(false);
        workspace.setOnLongClickListener(this);
        workspace.setDragController(dragController);
        workspace.setLauncher(launcher);

        View view;

        // Cells come from the list position i, not from item.index, so the manager's list order
        // decides the layout; any item that is neither a shortcut nor a folder throws.
        for (int i = 0; i < appListManager.getItemCount(); ++i) {
        	int screen = i / cellsPerScreen;
            int col = columnOf(i);
            int row = rowOf(i);
            AppListItemInfo item = appListManager.getItem(i);
            if (item instanceof AppListShortcutInfo) {
                view = createShortcutView((AppListShortcutInfo)item);
            } else if (item instanceof FolderInfo) {
                view = createFolderIcon((FolderInfo)item);
            } else {
            	throw new RuntimeException("Assertion!");
            }
            workspace.addViewToScreen(view, screen, col, row);
        }

        // Snap back if the current screen no longer exists
        int resultScreen = screensFor(appListManager.getItemCount()) - 1;
        // If pages were dropped past the one being viewed, it snaps to the new last page.
        if (resultScreen < this.workspace.getCurrentScreen()) this.workspace.snapToScreen(resultScreen);
        workspace.requestLayout();
        // The launcher is told once the whole grid has been bound.
        launcher.onAppListBound();
    }

    /**
     * Marks the given components as disabled and rebinds the workspace.
     *
     * @param components Disabled components
     */
    public final void disableApps(ArrayList<ApplicationInfo> components) {
        appListManager.markComponentsDisabled(components);
        finishBinding();
    }

    public final void refreshApps(ArrayList<ApplicationInfo> apps) {
        appListManager.removeAndSave(apps);
        finishBinding();
    }

    public final int getItemCount() {
        return appListManager.getItemCount();
    }

    public final IconProvider getIconProvider() {
        return iconProvider;
    }

    public final void updateApps(ArrayList<ApplicationInfo> apps) {
        appListManager.updateItems(apps);
        finishBinding();
    }

    /**
     * Any progress above 0.001 counts as open, so partly open states count as open.
     */
    public final boolean isOpen() {
        return progress > 0.001f;
    }

    /**
     * In edit mode the dragged item is appended to the list with container -200, given a new view
     * in the next free cell, and the workspace drag starts from that cell; otherwise the drag
     * continues outside through startEditDrag.
     */
    @Override
    public final void onDragStart(View dragView, DropTarget source) {
    	 if (editMode) {
           AppListItemInfo info = (AppListItemInfo)dragView.getTag();
           // Using the current count as the index puts the item after every existing item, for
           // example at 17 when the list has 17 items.
           info.index = appListManager.getItemCount();
           info.container = -200;
           appListManager.addItem(info);
           ensureScreens(); // Creates a new screen if needed
           int screen = info.index / cellsPerScreen;
           int col = columnOf(info.index);
           int row = rowOf(info.index);

           View vI = createShortcutView((AppListShortcutInfo)info);
           workspace.addViewToScreen(vI, screen, col, row);          

           // The cell info is built from the new view's layout params, so the workspace drag
           // starts from the cell it was just placed in.
           AllAppsCellLayoutInfo cellInfo = new AllAppsCellLayoutInfo();
		   CellLayoutParams lp = (CellLayoutParams) vI.getLayoutParams();

		   cellInfo.view = vI;
           cellInfo.cellX = lp.cellX;
           cellInfo.cellY = lp.cellY;
           cellInfo.spanX = lp.spanX;
           cellInfo.spanY = lp.spanY;
           cellInfo.occupied = true;

           workspace.beginDrag(dragView, cellInfo, source, screen);


           launcher.closeQuickFolder();
    	} else {
    		// The quick folder is closed in both branches before the drag goes on.
    		launcher.closeQuickFolder();
    		startEditDrag(dragView);
    	}
	}

	@Override
	public final void onDragResult(View dragView, boolean success) {
    }

    public final boolean isEditMode() {
    	return editMode;
    }

    /**
     * Shortcut clicks launch the app or, in edit mode, start its removal; folder clicks prompt
     * removal, open the quick folder, or jump to the folder's page, depending on the folder and
     * view.
     */
    @Override
    public void onClick(View v) {
        // Clicks are dropped while the screen is not focusable or while a folder jump is pending.
        if (isFocusable() && clicksEnabled) {
            Object tag = v.getTag();
            if (tag instanceof AppListShortcutInfo) {
                if (editMode) {
                    AppListShortcutInfo info = (AppListShortcutInfo) tag;
                    if (!info.locked) {
                        // An intent that resolves to no activity makes the entry be removed from
                        // the list at once; otherwise the app details screen opens so the user can
                        // uninstall it. Locked items are ignored in edit mode.
                        if (context.getPackageManager().resolveActivity(info.intent, 0) == null) {
                            removeItem(info, false);
                            finishBinding();
                            setEditMode(false);
                        } else {
                            // Open the app details screen so the app can be uninstalled
                            String packageName = info.intent.getComponent().getPackageName();
                            Intent intent;
                            // API level 9 and up use the public app details action with a package
                            // URI; older versions use the settings app's details activity with the
                            // package name in two extras.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                        Uri.fromParts("package", packageName, null));
                            } else {
                                intent = new Intent("android.intent.action.VIEW");
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                                intent.putExtra("pkg", packageName);
                            }
                            launcher.startShortcutIntent(intent, "app delete");
                            setEditMode(false);
                        }
                    }
                } else {
                    // The icon's on-screen bounds are attached to the launch intent as source
                    // bounds, taken from its position and size.
                    Intent intent = ((AppListShortcutInfo) tag).intent;
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    intent.setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
                    launcher.startShortcutIntent(intent, tag);
                }
            } else if (tag instanceof FolderInfo) {
                FolderInfo folder = (FolderInfo) tag;
                // An empty folder prompts for removal unless its id is 9999.
                if (folder.contents.size() == 0 && folder.id != 9999L) {
                    launcher.showRemoveFolder(folder);
                } else if (v instanceof FolderIcon) {
                    launcher.openQuickFolder(v);
                } else if (v instanceof FolderZoneIcon) {
                    // Jump to the screen holding this folder
                    AppListManager alm = this.appListManager;
                    int count = alm.getItemCount();
                    // The strip icon's folder is matched by id in the list, and its page is index
                    // / cellsPerScreen, for example index 21 with 16 cells gives page 1.
                    FolderInfo selected = (FolderInfo) v.getTag();
                    for (int i = 0; i < count; i++) {
                        AppListItemInfo info = alm.getItem(i);
                        if (info instanceof FolderInfo && info.id == selected.id) {
                            int screen = info.index / cellsPerScreen;
                            workspace.snapToScreen(screen);
                            pendingScreen = screen;
                            pendingFolderId = info.id;
                            // The layout step runs after 10 ms, and clicks stay off until
                            // enableClicks runs.
                            handler.postDelayed(layoutRunnable, 10L);
                            clicksEnabled = false;
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * A missing workspace or home button throws NotFoundException, which is caught and logged, so
     * the fields looked up after that point stay null.
     */
    @Override
    protected void onFinishInflate() {
        try {
            workspace = (AllAppsWorkspace) findViewWithTag("all_apps_grid");
            if (workspace == null) throw new Resources.NotFoundException();
            workspace.setScreen(this);

            navigator = (Navigator)findViewById(R.id.allAppsNavigator);
            // iconProvider may not be set yet at inflation; setProgress sets the content manager
            // again each time the screen opens.
            navigator.setContentManager(iconProvider);
            
            homeLayout = (LinearLayout)findViewById(R.id.all_apps_home_layout);
            homeButton = (ImageView) homeLayout.findViewWithTag("all_apps_home");
            if (homeButton == null) throw new Resources.NotFoundException();
            homeButton.setOnClickListener(new AllAppsClickListener(this));
            
            folderZone = (FolderZone) findViewById(R.id.folderzone);
            folderZone.setVisibility(View.GONE);
            
            syncingView = (FrameLayout) findViewById(R.id.syncing);

            scrollAreaLeft = findViewById(R.id.scroll_area_left);
            scrollAreaRight = findViewById(R.id.scroll_area_right);

        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find necessary layout elements for AllAppsScreen");
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            workspace.requestFocus();
        }
    }

    /**
     * Snaps progress to exactly 0 or 1, hiding the view when closed, tells the launcher the final
     * value, and frees the children's drawing caches.
     */
    @Override
    protected void onAnimationEnd() {
        if (!isOpen()) {
            setVisibility(GONE);
            progress = 0.0f;
        } else {
            progress = 1.0f;
        }

        launcher.onWorkspaceScroll(progress);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }
    }

	/**
	 * Ends the reload started by removeItem by hiding the syncing overlay and clearing reloading.
	 */
	@Override
	public final void onLoadFinished() {
		syncingView.setVisibility(View.INVISIBLE);
		reloading = false;
	}

	@Override
	public final void onLoadStarted() {
		syncingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the grid style key matters here: the new size is loaded and every page is rebuilt
		// at that size.
		if (key.equals("applist_grid_style_preference")) {
			loadGridStyle();
			finishBinding();
		}
		
	}
}
