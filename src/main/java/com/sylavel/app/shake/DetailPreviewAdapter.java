/*
 * Supplies preview images for the detail activity's adapterItems, one ImageView per position, and
 * recovers when decoding a preview runs out of memory. getView keeps a weak reference to each
 * image it fills, oldest first, in previewRefs. On OutOfMemoryError it hands the oldest half to
 * ReferenceUtils and retries the same position. recycleViews releases all references and leaves
 * previewRefs null, so it must be the last call made on the adapter.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylavel.app.home.R;
import com.sylavel.app.home.ReferenceUtils;
import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class DetailPreviewAdapter extends BaseAdapter {
   private final LayoutInflater inflater;
   /**
    * Weak references let the images be collected, and list order is the order in which getView
    * filled them.
    */
   private List<WeakReference<View>> previewRefs = new ArrayList<>();
   final ContentDetailActivity activity;


   public DetailPreviewAdapter(ContentDetailActivity activity, Context context) {
      this.activity = activity;
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
   }


   public final void recycleViews() {
      ReferenceUtils.releaseReferences(this.previewRefs);
      this.previewRefs.clear();
      this.previewRefs = null;
   }

   @Override
   public final int getCount() {
      return this.activity.adapterItems.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.activity.adapterItems.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      // Loops only to retry the same position after an OutOfMemoryError; a successful fill returns
      // at once.
      while(true) {
         ContentResourceCache item = this.activity.adapterItems.get(position);
         DetailPreviewHolder holder;
         if(view == null) {
            // The layout's root view is itself the ImageView, which is why it is cast directly.
            view = this.inflater.inflate(R.layout.content_detail_preview, parent, false);
            holder = new DetailPreviewHolder(this.activity);
            holder.image = (ImageView)view;
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setTag(holder);
         } else {
            holder = (DetailPreviewHolder)view.getTag();
         }

         try {
            holder.image.setImageDrawable(item.getPreviewDrawable());
         } catch (OutOfMemoryError e) {
            // With 10 tracked images and 4 children, 5 are released and the fill is retried; with
            // 4 tracked and 4 children, the error is rethrown.
            if(this.previewRefs.size() <= parent.getChildCount()) {
               throw e;
            }

            // Release the older half of the previews and retry
            int releaseCount = this.previewRefs.size() / 2;
            ReferenceUtils.releaseReferences(this.previewRefs.subList(0, releaseCount));

            for(int index = 0; index < releaseCount; ++index) {
               // Removing index 0 releaseCount times drops exactly the released prefix and keeps
               // the newest half.
               this.previewRefs.remove(0);
            }

            System.gc();
            continue;
         }

         this.previewRefs.add(new WeakReference(holder.image));
         return view;
      }
   }
}
