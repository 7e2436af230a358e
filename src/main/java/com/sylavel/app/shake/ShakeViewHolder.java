/*
 * Holds a grid cell's thumbnail, tag and checkbox views, found once at inflation and reused
 * through the cell's tag.
 */
package com.sylavel.app.shake;

import android.view.View;

import com.sylavel.app.home.ShakeImageView;

public final class ShakeViewHolder {
	 public ShakeImageView thumbnail;
     public View tagView;	
     public View checkBox;
     final ShakeCategoryFragment fragment;
     
      public ShakeViewHolder( ShakeCategoryFragment fragment) {
      this.fragment = fragment;
   }
      
}
