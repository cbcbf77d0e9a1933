/*
 * Draws its first child turned by 0, 90, 180 or 270 degrees, and sends touches back in the child's
 * own coordinates. onMeasure swaps the width and height specs for the sideways angles. onLayout
 * gives the child its unturned frame and builds the matrix and its inverse. dispatchDraw and
 * dispatchTouchEvent then rely on those two matrices, so a new angle takes effect only after the
 * layout pass that setAngle requests. Only child 0 is measured and laid out.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows its one child turned by a multiple of 90 degrees clockwise, for example a horizontal
 * SeekBar as a vertical slider. Touches are turned back to the child's own coordinates.
 */
public class RotatedLayout extends ViewGroup {
    /**
     * Kept in 0..359 by setAngle; only 90 and 270 count as sideways.
     */
    private int angle = 0;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();

    public RotatedLayout(Context context) {
        super(context);
    }

    public void setAngle(int angle) {
        // The double modulo maps negative input into range: -90 gives 270, and 450 gives 90.
        this.angle = ((angle % 360) + 360) % 360;
        requestLayout();
        invalidate();
    }

    private boolean isSideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final View child = getChildAt(0);
        if (isSideways()) {
            // For a sideways angle the child is measured against the swapped specs, so its width
            // is bounded by this layout's height.
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
            // Swapped back again: the child's measured height becomes this layout's width.
            setMeasuredDimension(resolveSize(child.getMeasuredHeight(), widthMeasureSpec),
                    resolveSize(child.getMeasuredWidth(), heightMeasureSpec));
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(resolveSize(child.getMeasuredWidth(), widthMeasureSpec),
                    resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        final View child = getChildAt(0);
        final int width = r - l;
        final int height = b - t;
        // The child is laid out in its own (unturned) frame, which fills this layout once turned.
        final int cw = isSideways() ? height : width;
        final int ch = isSideways() ? width : height;
        // The child is placed at the origin of its own frame; the matrix alone decides where it
        // appears.
        child.layout(0, 0, cw, ch);

        // Rotating about the origin pushes the child's frame into negative coordinates.
        matrix.setRotate(angle);
        RectF bounds = new RectF(0, 0, cw, ch);
        matrix.mapRect(bounds);
        // The turned bounds are shifted back to start at 0,0: at 90 degrees a 200x40 child maps to
        // x from -40 to 0, so a shift of +40 makes it fill a 40x200 layout.
        matrix.postTranslate(-bounds.left, -bounds.top);
        // The inverse maps touch points on screen back into the child's unturned frame.
        matrix.invert(inverse);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A copy is transformed so the caller's event stays untouched; the copy is recycled once
        // dispatch returns.
        MotionEvent turned = MotionEvent.obtain(event);
        turned.transform(inverse);
        boolean handled = super.dispatchTouchEvent(turned);
        turned.recycle();
        return handled;
    }
}
