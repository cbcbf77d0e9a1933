/*
 * Transparent full-size view on which the user drags out a rectangle. Raw touch points, clamped to
 * the view bounds, drive a cyan outline drawn in onDraw, and every event is also passed to a
 * TouchGestureDetector. The detector's move callback builds an RMotionCommand from the start and
 * end touches and keeps the first point of its two positions, clamped to 0..1, as corners. When
 * the gesture ends, those corners are reordered by the raw drag direction and handed to the
 * CameraRectListener. After a drag the view hides itself; after a short tap it stays visible.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector;
import com.zennenor.android.redx.RMotionCommand;

import java.util.Calendar;

public class ZoomSelectionView extends RelativeLayout {
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel corners clamped to 0..width and 0..height. down is set on ACTION_DOWN and up only on
     * ACTION_MOVE, so after a press with no move, up still holds the previous drag's value.
     */
    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;
    private int viewHeight;
    private int viewWidth;
    /**
     * True from the first move until the next up or down; onDraw draws nothing while it is false.
     */
    private boolean drawing = false;
    private long pressTime;
    private TouchGestureDetector gestureDetector = null;
    /**
     * Set by any move and cleared on up; an up with no move in between never hides the view.
     */
    private boolean moved = false;

    private CameraPane.CameraRectListener listener;

    /**
     * Corners from the latest onGestureMove, each clamped to 0..1; they keep their values between
     * gestures.
     */
    float normX1 = 0, normY1 = 0, normX2 = 0, normY2 = 0;

    public ZoomSelectionView(Context context) {
        super(context);
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void initPaint() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0f);
        strokePaint.setColor(Color.CYAN);

        // Called from the constructor, so the detector exists before any touch reaches
        // onTouchEvent.
        initGestureDetector(getContext());
    }

    private void initGestureDetector(Context context) {
        gestureDetector = new TouchGestureDetector(context);

        gestureDetector.setGestureListener(new TouchGestureDetector.GestureListener() {
            @Override
            public void onGestureMove(TouchGestureDetector.TouchPoint startTouchpoint, TouchGestureDetector.TouchPoint secondTouchpoint, TouchGestureDetector.TouchPoint endTouchpoint) {
                RMotionCommand command = RMotionCommand.createMove(startTouchpoint.getPosition(), endTouchpoint.getPosition());
                command.setScreenSize(getWidth(), getHeight());
                double X1 = 0.0;
                // Only the first point of positions 0 and 1 is read. Each value is clamped to
                // 0..1: for example 1.2 becomes 1, -0.1 becomes 0 and 0.4 stays 0.4.
                X1 = (float) command.getPositions()[0].getPoints()[0].getX();
                if (X1 <= 1 && X1 >= 0) {
                    normX1 = (float) command.getPositions()[0].getPoints()[0].getX();
                } else if (X1 > 1) {
                    normX1 = 1;
                } else {
                    normX1 = 0;
                }
                double Y1 = 0.0;
                Y1 = (float) command.getPositions()[0].getPoints()[0].getY();
                if (Y1 <= 1 && Y1 >= 0) {
                    normY1 = (float) command.getPositions()[0].getPoints()[0].getY();
                } else if (Y1 > 1) {
                    normY1 = 1;
                } else {
                    normY1 = 0;
                }
                double X2 = 0.0;
                X2 = (float) command.getPositions()[1].getPoints()[0].getX();
                if (X2 <= 1 && X2 >= 0) {
                    normX2 = (float) command.getPositions()[1].getPoints()[0].getX();
                } else if (X2 > 1) {
                    normX2 = 1;
                } else {
                    normX2 = 0;
                }
                double Y2 = 0.0;
                Y2 = (float) command.getPositions()[1].getPoints()[0].getY();
                if (Y2 <= 1 && Y2 >= 0) {
                    normY2 = (float) command.getPositions()[1].getPoints()[0].getY();
                } else if (Y2 > 1) {
                    normY2 = 1;
                } else {
                    normY2 = 0;
                }
            }

            @Override
            public void onGestureEnd(TouchGestureDetector.TouchPoint centerTouchpoint) {
            	// The raw pixel drag direction picks the swap so that x1,y1 holds the smaller
            	// values of each axis. Example: down at (300,200) and up at (100,50) take the
            	// first branch, so the 2 pair becomes x1,y1.
            	float x1, y1, x2, y2;
            	if(downX > upX && downY > upY) {
            		x1 = normX2; y1 = normY2; x2 = normX1; y2 = normY1;
            	} else if(downX > upX) {
            		x1 = normX2; y1 = normY1; x2 = normX1; y2 = normY2;
            	} else if(downY > upY ) {
            		x1 = normX1; y1 = normY2; x2 = normX2; y2 = normY1;
            	} else {
            		x1 = normX1; y1 = normY1; x2 = normX2; y2 = normY2;
            	}
            	
            	listener.onRectSelected(x1, y1, x2, y2, getWidth(), getHeight());
                listener.onRectSelectionEnd();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Orders the raw corners so left <= right and top <= bottom whichever way the finger
        // moved. Example: down (50,200) and up (150,100) take the third branch, giving left 50,
        // top 100, right 150, bottom 200.
        float left, right, top, bottom = 0.0f;
        if (drawing) {
            if(downX > upX && downY > upY ) {
            	left = upX; top = upY; right = downX; bottom = downY;
            } else if(downX > upX) {
            	left = upX; top = downY; right = downX; bottom = upY;
            } else if(downY > upY ) {
            	left = downX; top = upY; right = upX; bottom = downY;
            } else {
            	left = downX;
                right = upX;
                top = downY;
                bottom = upY;
            }
            canvas.drawRect(left, top, right, bottom, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode, so the view takes the full size the parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read on every event, so clamping follows the current layout size.
        viewHeight = getHeight();
        viewWidth = getWidth();
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            drawing = true;
            if(event.getX() <= viewWidth && event.getX() >= 0) {
            	upX = event.getX();
            } else if(event.getX() > viewWidth ) {
            	upX = viewWidth;
            } else {
            	upX = 0;
            }
            
            if(event.getY() <= viewHeight && event.getY() >= 0) {
            	upY = event.getY();
            } else if(event.getY() > viewHeight) {
                upY =  viewHeight;
            } else {
            	upY = 0;
            }
            moved = true;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            drawing = false;
            // Wall-clock time of the press, compared on release to tell a tap from a drag.
            pressTime = Calendar.getInstance().getTimeInMillis();
            if(event.getX() <= viewWidth && event.getX() >= 0) {
            	downX = event.getX();
            } else if(event.getX() > viewWidth ) {
            	downX = viewWidth;
            } else {
            	downX = 0;
            }
            if(event.getY() <= viewHeight && event.getY() >= 0) {
            	downY = event.getY();
            } else if(event.getY() > viewHeight) {
                downY = viewHeight;
            } else {
            	downY = 0;
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            drawing = false;
            performClick();
            // Example: a release after 150 ms with at most 19 px of travel on each axis counts as
            // a tap and keeps the view; a move of 20 px or more, or a press of 200 ms or longer,
            // hides it, provided a move event arrived.
            long duration = Calendar.getInstance().getTimeInMillis() - pressTime;

            // a short tap keeps the view visible
            if(!(duration < 200 && Math.abs(downX - upX) < 20 && Math.abs(downY - upY) < 20) && moved) {
                setVisibility(View.INVISIBLE);
            }
            moved = false;
        }
        // The redraw is requested before the detector sees the event. Returning true claims the
        // whole gesture, so move and up events keep arriving here.
        invalidate();
        gestureDetector.handleTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Must be set before the first gesture ends, because onGestureEnd calls the listener directly.
     */
    public void setListener(CameraPane.CameraRectListener listener) {
        this.listener = listener;
    }
}
