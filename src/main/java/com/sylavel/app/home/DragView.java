/*
 * Shows a bitmap of the dragged item in its own sub-panel window above the app. show adds the
 * window with the layout params that moveTo later updates, so show must run first. remove takes
 * the window away, and detaching recycles the bitmap. The stored offset keeps the finger over the
 * same spot of the image while it moves.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

public final class DragView extends View {
    /**
     * x and y are the touch offset inside the image; the bitmap is cropped to whatx by whaty from
     * its top-left corner.
     */
    public DragView(Context context, Bitmap bitmap, int x, int y, int whatx, int whaty) {
        super(context);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, whatx, whaty, null,
                true);
        offsetX = x;
        offsetY = y;
    }

    final void remove() {
        windowManager.removeView(this);
    }

    /**
     * An offset of (50, 20) with the finger at (300, 500) puts the window at (250, 480).
     */
    final void moveTo(int rawX, int rawY) {
        WindowManager.LayoutParams layoutparams = this.layoutParams;
        layoutparams.x = rawX - offsetX;
        layoutparams.y = rawY - offsetY;
        windowManager.updateViewLayout(this, layoutparams);
    }

    public final void setPaint(Paint paint1) {
        this.paint = paint1;
        invalidate();
    }

    /**
     * binder is the window token the sub-panel window is attached to.
     */
    public final void show(IBinder binder, int x, int y) {
        WindowManager.LayoutParams layoutparams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, x
                - this.offsetX, y - this.offsetY,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        layoutparams.gravity = 51;
        layoutparams.token = binder;
        layoutparams.setTitle("DragView");
        this.layoutParams = layoutparams;
        this.windowManager.addView(this, layoutparams);
    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.bitmap.recycle();
    }

    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, this.paint);
    }

    /**
     * Sized to the bitmap, ignoring the measure specs.
     */
    protected final void onMeasure(int i, int j) {
        setMeasuredDimension(this.bitmap.getWidth(), this.bitmap.getHeight());
    }

    private final Bitmap bitmap;
    private final int offsetX;
    private final int offsetY;
    private WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private Paint paint;
}
