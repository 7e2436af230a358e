/*
 * Binds ShakeCategoryFragment.items to grid cells. Each cell shows the item's thumbnail from the
 * fragment's thumbnails map, a tag for default or in-use content, and a delete checkbox in
 * selection mode. Cell size is fixed from the screen width at construction, and views are reused
 * through ShakeViewHolder.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.sylavel.app.home.R;
import com.sylavel.app.home.ShakeImageView;
import com.sylavel.app.home.contentinit.ContentResourceCache;

public final class ShakeGridAdapter extends BaseAdapter {
   private LayoutInflater inflater = null;
   final ShakeCategoryFragment fragment;
   public final int thumbWidth;
   public final int thumbHeight;

   public ShakeGridAdapter(ShakeCategoryFragment fragment, Context context) {
      this.fragment = fragment;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      // A quarter of the screen width: a 1080-pixel width gives 270 by 297 pixel cells.
      this.thumbWidth = fragment.getResources().getDisplayMetrics().widthPixels / 4;
      this.thumbHeight = (int)((double)this.thumbWidth * 1.1D);
   }

   @Override
   public final int getCount() {
      // Reports no cells until the load task has set items.
      return this.fragment.items == null?0:this.fragment.items.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.fragment.items.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ShakeViewHolder holder;
      if(convertView == null) {
         // Inflated without a parent, so the AbsListView.LayoutParams set below give the cell its
         // size.
         view = this.inflater.inflate(R.layout.content_item_layout, (ViewGroup)null);
         holder = new ShakeViewHolder(this.fragment);
         holder.thumbnail = (ShakeImageView)view.findViewById(R.id.contentThumbnail);
     
         holder.tagView = view.findViewById(R.id.contentTag);
        
         holder.checkBox = view.findViewById(R.id.contentDeleteCheckBox);
         view.setLayoutParams(new AbsListView.LayoutParams(this.thumbWidth,this.thumbHeight));
         view.setTag(holder);
      } else {
         holder = (ShakeViewHolder)view.getTag();
      }

      // A position past the current list leaves the reused view as it was.
      if(position < this.fragment.items.size()) {
         ContentResourceCache item = this.fragment.items.get(position);
         // The load task writes thumbnails under this same lock. A position not yet loaded yields
         // null, which clears any image left on a reused view.
         synchronized(this.fragment) {
            holder.thumbnail.setImageDrawable(this.fragment.thumbnails.get(position));
         }
         View tagView = holder.tagView;
         String mid = item.getMid();
         int isDefault = item.getIsDefault();
         // The tag is hidden only for non-default items whose mid matches neither currentFilter
         // nor any of the first four statsValues.
         if(!mid.equals(this.fragment.currentFilter) && !mid.equals(ContentActivity.statsValues[0]) && !mid.equals(ContentActivity.statsValues[1]) && !mid.equals(ContentActivity.statsValues[2]) && !mid.equals(ContentActivity.statsValues[3]) && isDefault != 1) {
            tagView.setVisibility(View.GONE);
         } else {
            if(isDefault == 1) {
               tagView.setBackgroundResource(R.drawable.content_tag_default);
            } else {
               tagView.setBackgroundResource(R.drawable.content_tag_use);
            }
            tagView.setVisibility(View.VISIBLE);
         }

         View checkBox = holder.checkBox;
         int tagVisibility = holder.tagView.getVisibility();
         String selectedMid = item.getMid();
         if(ContentActivity.mode == 0) {
        	 checkBox.setVisibility(View.GONE);
         } else if(tagVisibility == 0) {
        	 checkBox.setVisibility(View.GONE);
         } else {
       	  	checkBox.setVisibility(View.VISIBLE);
            if(this.fragment.selectedNames.contains(selectedMid)) {
               checkBox.setSelected(true);
            } else {
               checkBox.setSelected(false);
            }
         }
      }

      return view;
   }
}
