/*
 * An image button whose focus search returns a target only for upward moves, so directional focus
 * cannot leave it sideways or downward.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

	public class AllAppsScreen$HomeButton extends ImageButton {

		// Focus may only leave the button upwards.
		@Override
		public View focusSearch(int direction) {
			return direction == View.FOCUS_UP ? super.focusSearch(direction) : null;
		}

		public AllAppsScreen$HomeButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
	}
