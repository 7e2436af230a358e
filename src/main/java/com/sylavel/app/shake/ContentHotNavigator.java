/*
 * Draws a row of page-indicator dots centred horizontally, one per gallery item, with the selected
 * item drawn using the white bitmap. The gallery sets the count, the visibility and the selection;
 * only setSelected calls invalidate, so count and visibility changes appear on the next redraw.
 * Both dot bitmaps are decoded and scaled once in the two-argument constructor; after recycleDots,
 * onDraw draws nothing.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;

public class ContentHotNavigator extends View
{
	/**
	 * Sizes scale with screen density: at density 2 the spacing is 20px, each slot 50px and each
	 * dot 16px.
	 */
	private static final float itemSpacing = 10.0f * MLauncherApplication.getDensity();
	private static final float itemWidth = 25.0f * MLauncherApplication.getDensity();
	private static final int iconSize = (int) (8.0f * MLauncherApplication.getDensity());

	private int screenWidth;
	private int selected;
	private int count;
	private boolean visible;

	// Graphics resources
	private Bitmap activeDot;
	private Bitmap inactiveDot;
	
	/**
	 * This constructor loads no bitmaps, so onDraw draws nothing for a navigator created this way.
	 */
	public ContentHotNavigator(final Context context)
	{
		super(context, null);
	}

	public ContentHotNavigator(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;

		// Set default state
		visible = false;

		// Initialize graphics resources
		activeDot = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.content_hot_white);
		activeDot = Bitmap.createScaledBitmap(activeDot, iconSize, iconSize, false);
		inactiveDot = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.content_hot_black);
		inactiveDot = Bitmap.createScaledBitmap(inactiveDot, iconSize, iconSize, false);
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
	}

	protected final void recycleDots()
	{
		if ((activeDot != null) && !activeDot.isRecycled())
		{
			activeDot.recycle();
			activeDot = null;
		}

		if ((inactiveDot != null) && !inactiveDot.isRecycled())
		{
			inactiveDot.recycle();
			inactiveDot = null;
		}
	}
	
	protected final void setSelected(int position)
	{
		selected = position;
		invalidate();
	}

	protected final void setVisible(final boolean state)
	{
		visible = state;
	}

	protected final void setCount(int length)
	{
		count = length;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);

		if (visible)
		{
			// Check if bitmaps exist
			if ((activeDot != null) && !activeDot.isRecycled() && (inactiveDot != null)
					&& !inactiveDot.isRecycled())
			{
				float offset = itemSpacing;
				// Odd counts are shifted left by one spacing and even counts are not, to keep the
				// row roughly centred.
				if ((count % 2) == 0)
				{
					offset = 0.0f;
				}

				final float center = (screenWidth / 2) - offset;
				// Integer division: a count of 3 gives 1, not 1.5.
				final float middle = count / 2;
				for (int index = 0; index < count; ++index)
				{
					// With width 480 at density 1, count 4 gives x 190, 215, 240, 265; count 3
					// gives a centre of 230 and x 205, 230, 255.
					final float x = center + ((index - middle) * itemWidth);
					final Bitmap dot = (index == selected) ? activeDot : inactiveDot;
					canvas.drawBitmap(dot, x, 0.0f, null);
				}
			}
		}
	}
}
