/*
 * Pager adapter for the four ShakeCategoryFragment pages, where each page's position is also its
 * status. It keeps the live fragment for each position in pages: added when created or
 * instantiated, removed when destroyed. getPage therefore returns null for a page that is not
 * currently alive.
 */
package com.sylavel.app.shake;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;

public final class ShakePagerAdapter extends FragmentStatePagerAdapter {
   private final HashMap<Integer, ShakeCategoryFragment> pages;
   private final ContentActivity activity;

   public ShakePagerAdapter(FragmentManager manager, ContentActivity activity) {
      super(manager);
      this.pages = new HashMap();
      this.activity = activity;
   }

   public final ShakeCategoryFragment getPage(int position) {
      return this.pages.get(Integer.valueOf(position));
   }

   @Override
   public final void destroyItem(ViewGroup container, int position, Object object) {
      // Removed before the base class destroys the page, so getPage stops returning it.
      this.pages.remove(Integer.valueOf(position));
      super.destroyItem(container, position, object);
   }

   @Override
   public final Object instantiateItem(ViewGroup container, int position) {
      // The base adapter may hand back a fragment restored from saved state without calling
      // getItem, so the live fragment is recorded here.
      Object item = super.instantiateItem(container, position);
      if (item instanceof ShakeCategoryFragment) {
         this.pages.put(Integer.valueOf(position), (ShakeCategoryFragment)item);
      }
      return item;
   }

   @Override
   public final int getCount() {
      return 4;
   }

   @Override
   public final Fragment getItem(int position) {
      // Passing the position as status selects which category ShakeLoadTask loads for the page.
      ShakeCategoryFragment page = ShakeCategoryFragment.newInstance(position, this.activity);
      this.pages.put(Integer.valueOf(position), page);
      return page;
   }
}
