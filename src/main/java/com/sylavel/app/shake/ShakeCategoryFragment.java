/*
 * One page of the content pager: a four-column grid of one category's items, chosen by status,
 * with a selection mode for picking items to delete. refresh posts ShakePollRunnable, which waits
 * until the content manager is idle, resets the grid and starts a ShakeLoadTask. That task fills
 * items and, under this fragment's lock, thumbnails, posting ShakeRefreshRunnable so
 * ShakeGridAdapter redraws. selectedNames and selectionCount drive the select-all state reported
 * through updateSelectAllState, and the static ContentActivity.mode decides whether a click opens
 * an item or toggles its selection.
 */
package com.sylavel.app.shake;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sylavel.app.home.DrawableIcon;
import com.sylavel.app.home.R;
import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ShakeCategoryFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
   /**
    * Keyed by position in items and filled from the load task's background thread, so it is used
    * only while holding this fragment's lock.
    */
   HashMap<Integer, Drawable> thumbnails;
   GridView grid;
   /**
    * mid of the in-use item for this category, set by the load task; matching items are tagged and
    * left out of selection.
    */
   String currentFilter;
   /**
    * mids picked for deletion while ContentActivity.mode is not 0; created in onCreateView.
    */
   ArrayList<String> selectedNames;
   
   /**
    * Pager position 0 to 3, read back from the arguments in onCreate; it chooses which lists
    * ShakeLoadTask loads.
    */
   int status;
   ShakeLoadTask loadTask;
   protected ArrayList<ContentResourceCache> items;
   ShakeGridAdapter adapter;
   ContentActivity activity;
   final Handler handler;
   final Runnable refreshRunnable;
   final Runnable pollRunnable;
   /**
    * Count of items that may be selected, recomputed by reloadItems(false); onItemClick compares
    * the selection size against it.
    */
   private int selectionCount;

   public ShakeCategoryFragment() {
      this.handler = new Handler();
      this.refreshRunnable = new ShakeRefreshRunnable(this);
      this.pollRunnable = new ShakePollRunnable(this);
   }

   /**
    * Status travels in the arguments, which survive re-creation; the activity is also stored
    * before onAttach runs.
    */
   private ShakeCategoryFragment(int status, ContentActivity activity) {
      this();
      Bundle arguments = new Bundle();
      arguments.putInt("status", status);
      this.setArguments(arguments);
      this.activity = activity;
   }


   static ShakeCategoryFragment newInstance(int status, ContentActivity activity) {
      return new ShakeCategoryFragment(status, activity);
   }

   
   final void clearItems() {
      if (this.items != null) {
         this.items.clear();
      }

   }

   final void clearSelected() {
      if (this.selectedNames != null) {
         this.selectedNames.clear();
      }

   }

   public final void refresh() {
      this.handler.post(this.pollRunnable);
   }

   /**
    * State 200 adds every eligible item not already selected; any other state clears the
    * selection.
    */
   protected final void updateSelection(int state) {
      if(state == 200) {
         Iterator iterator = this.items.iterator();

         while(iterator.hasNext()) {
            ContentResourceCache item = (ContentResourceCache)iterator.next();
            String mid = item.getMid();
            int isDefault = item.getIsDefault();
            // Skips the in-use item, the first three statsValues mids and default items; the
            // contains check keeps each mid listed once.
            if(!mid.equals(this.currentFilter) && !mid.equals(ContentActivity.statsValues[0]) && !mid.equals(ContentActivity.statsValues[1]) && !mid.equals(ContentActivity.statsValues[2]) && isDefault != 1 && !this.selectedNames.contains(item.getMid())) {
               this.selectedNames.add(item.getMid());
            }
         }
      } else {
         this.selectedNames.clear();
      }

      this.adapter.notifyDataSetChanged();
   }

   protected final void reloadItems(boolean reload) {
      // false clears the selection and recounts selectionCount; true reloads the whole page
      // through the poll runnable.
      if(!reload) {
  
         this.clearSelected();
         this.adapter.notifyDataSetChanged();
         
         String firstMid = ContentActivity.statsValues[0];
         String secondMid = ContentActivity.statsValues[1];
         String thirdMid = ContentActivity.statsValues[2];
         int count = 0;
         Iterator iterator = this.items.iterator();

         // Count the items that can be selected for deletion
         while(iterator.hasNext()) {
            ContentResourceCache item = (ContentResourceCache)iterator.next();
            if(item.getIsDefault() == 0) {
               String mid = item.getMid();
               // For example, five non-default items, one of whose mids equals statsValues[0],
               // give a count of 4.
               if(!mid.equals(firstMid) && !mid.equals(thirdMid) && !mid.equals(secondMid)) {
                  ++count;
               }
            }
         }
         
         this.selectionCount = count;         
      } else {
    	  this.handler.post(this.pollRunnable);
      }
   }

   protected final ArrayList<String> getSelectedNames() {
      return this.selectedNames;
   }
   
   
   
   public final synchronized void releaseThumbnails() {
      HashMap thumbnails = this.thumbnails;
      Iterator iterator = thumbnails.keySet().iterator();
      do {
         if (!iterator.hasNext()) {
            break;
         }
         Integer key = (Integer)iterator.next();
         Drawable drawable = (Drawable)thumbnails.get(key.intValue());
         if (drawable == null)
            continue;
         
        
         // Detaches the drawable from any view callback and recycles a DrawableIcon's bitmap if
         // not yet recycled, freeing its pixels now rather than at collection.
         drawable.setCallback((Drawable.Callback)null);
         if (drawable instanceof DrawableIcon) {
            
            Bitmap bitmap = ((DrawableIcon) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
               bitmap.recycle();
            }
         }
      } while(true);
      thumbnails.clear();
      // A new map replaces the cleared one, so thumbnails is not null after this call.
      this.thumbnails = new HashMap<>();
   }
   
  

   protected final void cancelLoadTask() {
      if(this.loadTask != null) {
         AsyncTask.Status taskStatus = this.loadTask.getStatus();
         // cancel(true) may interrupt a running doInBackground; the reference is dropped even when
         // the task has already finished.
         if(taskStatus != AsyncTask.Status.FINISHED) {
            this.loadTask.cancel(true);
         }

         this.loadTask = null;
      }
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      this.activity = (ContentActivity) activity;
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Hands this page to the activity's task queue rather than loading it here.
      this.activity.enqueueTask(this);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Status defaults to 1 when no arguments were set.
      this.status = 1;
      if(this.getArguments() != null) {
         this.status = this.getArguments().getInt("status");
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.grid = (GridView)inflater.inflate(R.layout.content_category_page_layout, container, false);
      // Four columns, matching the cell width ShakeGridAdapter takes as a quarter of the screen.
      this.grid.setNumColumns(4);
      this.grid.setOnItemClickListener(this);
      this.grid.setOnScrollListener(this);
      // Both are created with the view, so they exist only once onCreateView has run.
      this.selectedNames = new ArrayList<>();
      this.thumbnails = new HashMap<>();
      return this.grid;
   }

   @Override
   public final void onDestroy() {
      // The adapter is nulled first, so refreshes still queued from the task do nothing.
      this.adapter = null;
      this.cancelLoadTask();
      this.clearItems();
      this.clearSelected();
      this.releaseThumbnails();    
      super.onDestroy();
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ContentResourceCache item = this.items.get(position);
      Intent intent;
      // In mode 0 a click opens the item: category -1 shows an error, category 6 opens
      // ContentMakeActivity, and any other category opens the detail page with this status.
      if(ContentActivity.mode == 0) {
         int categoryCode = item.getCategoryCode();
         String mid = item.getMid();
         if(categoryCode == -1) {
            Toast.makeText(this.activity, "Error", Toast.LENGTH_SHORT).show();
         } else if(categoryCode == 6) {
            intent = new Intent(this.activity, ContentMakeActivity.class);
            intent.putExtra("mid", mid);
            this.startActivity(intent);
         } else {
            intent = new Intent(this.activity, ContentDetailActivity.class);
            intent.putExtra("status", this.status);
            intent.putExtra("mid", mid);
            this.startActivity(intent);
         }
      } else {
         RelativeLayout layout = (RelativeLayout)view;
         if(item.getIsDefault() == 1) {
            Toast.makeText(this.activity, "Default content can not delete", Toast.LENGTH_SHORT).show();
         } else if(layout.getChildAt(1).getVisibility() == View.VISIBLE) {
            Toast.makeText(this.activity, R.string.toast_current_content_cannot_select, Toast.LENGTH_SHORT).show();
         } else {
            View checkBox = layout.getChildAt(2);
            String mid = item.getMid();
            if(this.selectedNames.contains(mid)) {
               checkBox.setSelected(false);
               this.selectedNames.remove(mid);
            } else {
               checkBox.setSelected(true);
               this.selectedNames.add(mid);
            }

            // With selectionCount 3, selecting a third item reports 201, and deselecting one of
            // them reports 200.
            if(this.selectedNames.size() < this.selectionCount) {
               this.activity.updateSelectAllState(200, false);
            } else {
               this.activity.updateSelectAllState(201, false);
            }
         }
      }

   }

   @Override
   public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   @Override
   public final void onScrollStateChanged(AbsListView view, int scrollState) {
      // State 1 is SCROLL_STATE_TOUCH_SCROLL, so touching the grid while the task runs redraws it
      // with thumbnails loaded since the last refresh.
      if(this.loadTask != null && this.loadTask.getStatus() == AsyncTask.Status.RUNNING && scrollState == 1) {
         this.adapter.notifyDataSetChanged();
      }

   }
}
