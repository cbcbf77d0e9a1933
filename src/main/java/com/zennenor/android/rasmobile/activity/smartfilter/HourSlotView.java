/*
 * Draws the 24 hours of a day as a grid of 12 columns by 2 rows and colours each hour whose flag
 * is set. It turns a tap on a flagged hour into a callback. setHours copies the caller's flags
 * into a fresh 24-slot array and redraws. onDraw and hourAt map between hour and cell by the same
 * rule: column is hour % 12 and row is hour / 12. A tap counts only when the finger goes down and
 * comes up on the same cell, and that hour is flagged.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strip of the 24 hours of a day in two rows (0-11 and 12-23). Hours with a recording are filled;
 * tapping one of them reports it to the OnHourSelectListener.
 */
public class HourSlotView extends View {
    private static final int COLUMNS = 12;
    private static final int ROWS = 2;

    public interface OnHourSelectListener {
        void onHourSelected(int hour);
    }

    private final Paint slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Always 24 long, so hours[hour] is in range for any hour from 0 to 23; setHours replaces the
     * array rather than filling the old one.
     */
    private boolean[] hours = new boolean[24];
    private OnHourSelectListener hourSelectListener = null;
    /**
     * Cell under the last ACTION_DOWN, or -1 when the press missed the grid; it is reset to -1 on
     * UP and CANCEL, so a stale press never matches a later release.
     */
    private int downHour = -1;

    public HourSlotView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics()));
    }

    /** One flag per hour, true when the hour has a recording; null or short arrays count as none. */
    public void setHours(boolean[] recorded) {
        // A new array each call means entries past a short input stay false and earlier flags
        // never carry over; because the values are copied, later changes to the caller's array
        // show only after another setHours.
        hours = new boolean[24];
        if (recorded != null) {
            System.arraycopy(recorded, 0, hours, 0, Math.min(recorded.length, 24));
        }
        invalidate();
    }

    public void setOnHourSelectListener(OnHourSelectListener listener) {
        hourSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each row asks for 40dp, for example 80px at density 2, so the view requests 160px of
        // height; the width is taken from the spec as given.
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // resolveSize keeps the 2-row height under AT_MOST or UNSPECIFIED, but an EXACTLY spec
        // overrides it.
        setMeasuredDimension(width, resolveSize(rowHeight * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellWidth = (float) getWidth() / COLUMNS;
        float cellHeight = (float) getHeight() / ROWS;
        float gap = 2f;
        for (int hour = 0; hour < 24; hour++) {
            float left = (hour % COLUMNS) * cellWidth;
            float top = (hour / COLUMNS) * cellHeight;
            slotPaint.setColor(hours[hour] ? 0xFF2E7DD2 : 0xFF3A3A3A);
            // The 2px inset on every side of each cell leaves a 4px gutter between neighbouring
            // cells; it is in pixels, not dp.
            canvas.drawRect(left + gap, top + gap, left + cellWidth - gap, top + cellHeight - gap, slotPaint);
            textPaint.setColor(hours[hour] ? Color.WHITE : Color.GRAY);
            // The baseline sits at the cell centre minus half of (ascent + descent), which centres
            // the digits vertically; with ascent -28 and descent 8 the baseline is 10px below the
            // centre.
            canvas.drawText(String.valueOf(hour), left + cellWidth / 2,
                    top + cellHeight / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private int hourAt(float x, float y) {
        // Before layout the width or height is 0, so the cell size would be 0; the early return
        // avoids dividing by it.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return -1;
        }
        // With a width of 600 each cell is 50px wide, so x = 275 gives column 5; a y in the lower
        // half gives row 1, and the result is hour 17.
        int col = (int) (x / ((float) getWidth() / COLUMNS));
        int row = (int) (y / ((float) getHeight() / ROWS));
        // The int cast truncates toward zero, so a point less than one cell left of or above the
        // view still lands in column or row 0; a point at or past the right or bottom edge gives
        // -1.
        if (col < 0 || col >= COLUMNS || row < 0 || row >= ROWS) {
            return -1;
        }
        return row * COLUMNS + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downHour = hourAt(event.getX(), event.getY());
                // Returning true on DOWN makes the view receive the matching UP or CANCEL.
                return true;
            case MotionEvent.ACTION_UP: {
                int hour = hourAt(event.getX(), event.getY());
                // A press that starts on hour 3 and ends on hour 4 reports nothing, and neither
                // does a tap on an unflagged hour or a tap with no listener set.
                if (hour >= 0 && hour == downHour && hours[hour] && hourSelectListener != null) {
                    hourSelectListener.onHourSelected(hour);
                }
                downHour = -1;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                downHour = -1;
                return true;
            default:
                return true;
        }
    }
}
