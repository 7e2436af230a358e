/*
 * Orders ContentResourceCache items by their installed-date strings using the default locale's
 * Collator; both arguments must be ContentResourceCache objects, or the casts in compare throw
 * ClassCastException.
 */
package com.sylavel.app.shake;

import com.sylavel.app.home.contentinit.ContentResourceCache;

import java.text.Collator;
import java.util.Comparator;

final class DetailNameComparator implements Comparator<Object> {
   private final Collator collator;
   final ContentDetailActivity activity;

   DetailNameComparator(ContentDetailActivity activity) {
      this.activity = activity;
      this.collator = Collator.getInstance();
   }

   @Override
   public final int compare(Object first, Object second) {
      ContentResourceCache firstItem = (ContentResourceCache)first;
      ContentResourceCache secondItem = (ContentResourceCache)second;
      // The collator compares the date strings by locale rules rather than by raw char values.
      return this.collator.compare(firstItem.getInstalledDate(), secondItem.getInstalledDate());
   }
}
