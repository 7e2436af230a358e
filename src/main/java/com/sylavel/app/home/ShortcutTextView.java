/*
 * A TextView for shortcut titles that can draw a rounded dark bubble behind its first line.
 * initPaint sets an anti-aliased paint and density-scaled sizes. While hasBackground is set, draw
 * paints an optional background drawable and the bubble before the text.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShortcutTextView extends TextView {
	private Drawable background;
	private boolean hasBackground = false;
	private Paint backgroundPaint;
	private float cornerRadius;
	private float paddingX;
	private float paddingY;
	private final RectF textBounds = new RectF();
	private boolean needsBounds;

	public ShortcutTextView(Context context) {
		super(context);
		initPaint();
	}

	public ShortcutTextView(Context context, AttributeSet set) {
		super(context, set);
		initPaint();
	}

	public ShortcutTextView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		initPaint();
	}

	/**
	 * Paint flag 1 is ANTI_ALIAS_FLAG. Sizes are dp scaled to pixels: at density 2.0 the corner
	 * radius is 16 px, the horizontal padding 10 px and the vertical padding 2 px.
	 */
	private void initPaint() {
		backgroundPaint = new Paint(1);
		backgroundPaint.setColor(getContext().getResources().getColor(
				R.color.bubble_dark_background));
		float density = getContext().getResources().getDisplayMetrics().density;
		cornerRadius = 8.0F * density;
		paddingX = 5.0F * density;
		paddingY = density * 1.0F;
	}

	@Override
	public void draw(Canvas canvas) {
		if (hasBackground) {
			if (background != null) {
				int scrollX = getScrollX();
				int scrollY = getScrollY();
				if (needsBounds) {
					background.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
					needsBounds = false;
				}
				// The background sits in scrolled coordinates, so a scrolled view shifts the
				// canvas by the scroll offset and back.
				if ((scrollX | scrollY) == 0) {
					background.draw(canvas);
				} else {
					canvas.translate(scrollX, scrollY);
					background.draw(canvas);
					canvas.translate(-scrollX, -scrollY);
				}
			}
			Layout layout = getLayout();
			RectF bounds = textBounds;
			int compoundPaddingLeft = getCompoundPaddingLeft();
			int extendedPaddingTop = getExtendedPaddingTop();
			bounds.set(compoundPaddingLeft + layout.getLineLeft(0) - paddingX, layout.getLineTop(0)
					+ extendedPaddingTop - paddingY, Math.min(compoundPaddingLeft
					+ layout.getLineRight(0) + paddingX, getScrollX() + getRight() - getLeft()),
					layout.getLineBottom(0) + extendedPaddingTop + paddingY);
			canvas.drawRoundRect(textBounds, cornerRadius, cornerRadius, backgroundPaint);
		}
		super.draw(canvas);
	}
}
