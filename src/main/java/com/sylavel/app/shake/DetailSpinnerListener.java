/*
 * Forwards a spinner selection to ContentDetailActivity.showItem with the selected position.
 */
package com.sylavel.app.shake;

import android.view.View;
import android.widget.AdapterView;

final class DetailSpinnerListener implements AdapterView.OnItemSelectedListener {
   final ContentDetailActivity activity;

   DetailSpinnerListener(ContentDetailActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      this.activity.showItem(position);
   }

   /**
    * With no selection, the item already shown stays unchanged.
    */
   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
