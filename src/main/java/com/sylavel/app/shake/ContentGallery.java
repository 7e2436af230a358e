/*
 * Extends Gallery with two switches that callers set. enable3D makes getChildStaticTransformation
 * push back and tilt each child by its distance from the centre, and restrictFling caps fling
 * speed. For the cap, onTouchEvent zeroes scrollOffset on each touch-down, onScroll adds each
 * horizontal scroll distance to it, and onFling limits velocityX using the width left after that
 * offset.
 */
package com.sylavel.app.shake;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Transformation;
import android.widget.Gallery;

public class ContentGallery extends Gallery {

    private boolean threeDEnabled = false;
    private final float flingDeceleration;
    private float scrollOffset;
    private boolean unlimitedFling = true;

    private final Camera camera = new Camera();

    public ContentGallery(Context context, AttributeSet attr) {
        super(context, attr);
        // Deceleration constant for the fling cap, scaled by screen density and the platform
        // scroll friction.
        this.flingDeceleration = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f
                * ViewConfiguration.getScrollFriction();
        this.setSpacing(10);
    }

    protected final void enable3D() {
        threeDEnabled = true;
    }

    protected final void restrictFling() {
        this.unlimitedFling = false;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {

        if (this.threeDEnabled) {
            final int galleryCenter = (getWidth() - getPaddingLeft()
                    - getPaddingRight())
                    / 2 + getPaddingLeft();
            final int viewCenter = child.getLeft() + child.getWidth() / 2;
            final int deltaCenter = child.getWidth();
            t.clear();
            t.setTransformationType(Transformation.TYPE_MATRIX);

            // v is the child's distance from the centre in half child widths. A 200 px child 100
            // px off centre gives v = 1, so the camera moves it 100 units back and rotates it 100
            // * 0.08 = 8 degrees about Y, the sign following its side.
            final float v = Math.abs((float) (galleryCenter - viewCenter) / deltaCenter * 2.0F);

            final Matrix m = t.getMatrix();
            camera.save();
            camera.translate(0, 0, (float)(100.0 * v));
            camera.rotateY((galleryCenter - viewCenter) * 0.08f);
            camera.getMatrix(m);
            camera.restore();
            // The pre and post translations apply the camera transform about the point (w/2, w/2),
            // with w the child width, instead of the child's top-left corner.
            m.preTranslate(-deltaCenter / 2, -deltaCenter / 2);
            m.postTranslate(deltaCenter / 2, deltaCenter / 2);
        }
        return true;
    }


    @Override
    public boolean onFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        if (this.unlimitedFling) {
            return super.onFling(ev1, ev2, velocityX, velocityY);
        } else {
            // Uses v = sqrt(2 * a * d), with a = flingDeceleration and d = width minus the
            // distance scrolled this touch. For example, width 480 and scrollOffset -80 give d =
            // 400 and a cap of sqrt(800 * a).
            final float maxSpeed = (float) Math.sqrt(2.0f * this.flingDeceleration * (getWidth() - Math.abs(this.scrollOffset)));

            // The sign of velocityX is kept; only its size is clamped.
            if (velocityX > 0) {
                velocityX = Math.min(velocityX, maxSpeed);
            } else {
                velocityX = Math.max(velocityX, -maxSpeed);
            }

            return super.onFling(ev1, ev2, velocityX, velocityY);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Summed with sign, so back-and-forth scrolling partly cancels before onFling takes the
        // absolute value.
        this.scrollOffset += distanceX;

        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Ignores touches while the gallery is empty and resets the scroll
     * offset at the start of each touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getAdapter() == null || getAdapter().getCount() == 0) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.scrollOffset = 0.0f;
        }

        return super.onTouchEvent(event);
    }

}
