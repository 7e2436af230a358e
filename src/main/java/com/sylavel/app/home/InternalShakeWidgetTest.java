/*
 * A LinearLayout subclass that adds nothing beyond the XML-inflation constructor.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InternalShakeWidgetTest extends LinearLayout {

	public InternalShakeWidgetTest(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
