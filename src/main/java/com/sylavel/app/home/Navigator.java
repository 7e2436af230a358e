/*
 * Draws a page indicator. With two to nine pages it draws one bitmap per page from the current
 * icon set, centred across the screen width, using the "on" image for the current page. With more
 * than nine it draws a gradient rounded slot for the current page over a background. setPageCount
 * picks the mode and visibility, and setCurrentPage redraws. setContentManager must precede
 * loadIndicatorBitmaps, which loads and scales the bitmaps that setIndicatorVisible(false)
 * recycles.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.sylavel.app.home.contentinit.ContentResourceCache;

public class Navigator extends View {

    /**
     * Width of one slot in bar mode, set only when setPageCount gets more than nine pages.
     */
    private float pageWidth;

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(pageCount <= 1 || !showIndicator){
			return;
		}
		
		// Bar mode spans pageWidth per page, inset by edgeInset on the left, top and bottom. At
		// density 3 on 1080 px with setDefaultPadding (90 px) and 12 pages, pageWidth is
		// (1080-90-12)/12 = 81.5, so page 2 spans x 175 to 244.5.
		if(pageCount > 9) {
				float left = currentPage * pageWidth + edgeInset;
				float top = edgeInset;
				float right = (currentPage + 1) * pageWidth;
				float bottom = maxBitmapHeight - edgeInset;
				indicatorRect = new RectF(left, top, right, bottom);

				paint.setShader(
					new LinearGradient(left, top, right, bottom,
									   Color.rgb(0, 150, 255), Color.rgb(0, 198, 255),
									   Shader.TileMode.CLAMP)
					);

				canvas.drawRoundRect(indicatorRect, cornerRadius, cornerRadius, paint);
			}
			else if(indicatorBitmaps[0]==null || indicatorBitmaps[0].isRecycled() || indicatorBitmaps[1]==null || indicatorBitmaps[1].isRecycled()){
				// 인디케이터 이미지가 없으면 표시하지 않음
			}else {
				// Dot mode puts index pageCount/2 at the midpoint of the padded width, spaced
				// indicatorSpacing apart, and odd counts shift left by oddOffset. At density 1 on
				// 480 px with no padding and 5 pages, the start is 230 and the dots are at x 180,
				// 205, 230, 255 and 280, top-aligned at y 0.
				float oddMetricsOffsetX = (pageCount % 2 == 0) ? 0 : oddOffset;
				float indicatorStartX = (screenWidth - sidePadding)/2 - oddMetricsOffsetX;

				int    indicatorCenter = pageCount/2;

				for (int i = 0; i < pageCount; i++) {
					float offsetY = 0;
					float offsetX = indicatorStartX + (i -indicatorCenter) * indicatorSpacing;

					Bitmap indicator = (i==currentPage) ? indicatorBitmaps[1] : indicatorBitmaps[0];
					canvas.drawBitmap(indicator, offsetX, offsetY, null);
				}

			}
	}

	protected final void setDefaultPadding(){
		// 30 dp in pixels. It narrows the dot midpoint and, if set before setPageCount, the bar
		// slot width.
		sidePadding = (int) (30 * MLauncherApplication.getDensity());
	}

	protected final void setCurrentPage(int currentPage){

		this.currentPage = currentPage;

		invalidate();
	}

	private boolean showIndicator = false;



	protected final void setContentManager(IconProvider manager){
		contentManager = manager;
	}

	/**
	 * Hiding also recycles the bitmaps, so loadIndicatorBitmaps must run again before dots can
	 * show.
	 */
	protected final void setIndicatorVisible(boolean visible) {
		showIndicator = visible;

		if (!showIndicator) {
			recycleBitmaps();
		}

		invalidate();
	}

	/**
	 * Recycles old bitmaps, then takes the "indi_off" and "indi_on" icons from content item 3 and
	 * stores scaled copies; slot 0 holds the off image, and slot 1 holds the on image used for the
	 * current page.
	 */
	protected final void loadIndicatorBitmaps(){

		recycleBitmaps();

		ContentResourceCache item = contentManager.getItem(3);

		indicatorBitmaps[0] = item.getIcon("indi_off", "indi_off");
		indicatorBitmaps[0] = scaleBitmap(indicatorBitmaps[0]);

		indicatorBitmaps[1] = item.getIcon("indi_on", "indi_on");
		indicatorBitmaps[1] = scaleBitmap(indicatorBitmaps[1]);
	}

	/**
	 * More than nine pages switches to bar mode with the paging background and recomputes
	 * pageWidth, two to nine clear the background, and zero or one hide the view.
	 */
	protected final void setPageCount(int count){

		this.pageCount = count;

		if(pageCount > 9) {
			this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.paging_bg));
			pageWidth = (screenWidth - sidePadding - edgeInset) / (float)pageCount;
			this.setVisibility(View.VISIBLE);
		}
		else if(pageCount > 1){
			this.setBackgroundDrawable(null);
			this.setVisibility(View.VISIBLE);
		}
		else {
			this.setVisibility(View.GONE);
		}
	}
	
	public Navigator(Context context) {
		this(context, null);
	}
	

	public Navigator(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		
		maxBitmapHeight = context.getResources().getDimensionPixelSize(R.dimen.navigator_height);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		sidePadding = 0;
    }
	
	/**
	 * Copies the bitmap as ARGB_8888 and, if it is taller than maxBitmapHeight, scales both sides
	 * by the same ratio; a 40x60 image with a 48 px limit scales by 0.8 to 32x48.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap){
		Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		
		if (newBitmap.getHeight() > maxBitmapHeight){
			int xSize = newBitmap.getHeight();
			int ySize = newBitmap.getWidth();

			float ratio = (float) maxBitmapHeight
					/ (float) xSize;

			newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) (ySize * ratio), (int) (xSize * ratio),
					true);
		}
		
		return newBitmap;
	}
	
	/**
	 * Only slots holding a live bitmap are recycled and nulled.
	 */
	private void recycleBitmaps(){
		for(int i=0; i<indicatorBitmaps.length; i++){
			if(indicatorBitmaps[i]!=null && !indicatorBitmaps[i].isRecycled()){
				indicatorBitmaps[i].recycle();
				indicatorBitmaps[i] = null;
			}
		}
	}

	private int pageCount;

	private int currentPage;
	private Paint paint;

	private Context context;
	
	// ui params
	private int screenWidth;
	private int sidePadding;
	private int maxBitmapHeight;
	/**
	 * These density-scaled sizes are computed once, when the class loads.
	 */
	private static final float indicatorSpacing = 25 * MLauncherApplication.getDensity();
	private static final float oddOffset = 10 * MLauncherApplication.getDensity();

	private static final float edgeInset = 4 * MLauncherApplication.getDensity();
	private static final float cornerRadius = 6 * MLauncherApplication.getDensity();

	private RectF indicatorRect;
	
	private final Bitmap[] indicatorBitmaps = new Bitmap[2];

	private IconProvider contentManager;
}
