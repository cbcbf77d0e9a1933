/*
 * Draws a month calendar from plain views: a header with previous and next arrows around a
 * "yyyy-MM" title, a row of weekday names, and a 6×7 grid of day cells. Each month change runs
 * showMonth, which refills every cell, colours recorded and selected days, and attaches click
 * listeners only to recorded days. The selected date and the shown month are kept separately, so
 * paging does not change the selection. Tapping a recorded day stores it as the selection, redraws
 * the grid and then notifies the listener. A gesture detector, if one is set, sees every touch
 * before the cells do.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RDate;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar of the search screen. Dates that have recordings are highlighted and can be
 * tapped, which selects them and reports them to the OnMintCalendarListener; the arrows in the
 * header page through the months. Months count from 1, as in RDate.
 */
public class MintCalendarView extends LinearLayout {

    public interface OnMintCalendarListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * Opaque ARGB colours. When a day is both selected and recorded, the selected colour wins.
     */
    private static final int RECORDED_COLOR = 0xFF2E7DD2;
    private static final int SELECTED_COLOR = 0xFFF0A030;

    /**
     * A null array becomes empty, so isRecorded never has to check the array itself. Null entries
     * inside it are skipped there.
     */
    private final RDate[] recordedDates;
    private final TextView title;
    /**
     * 42 cells always fit a month. A 31-day month starting on Saturday has offset 6 and ends at
     * cell 6 + 31 − 1 = 36, still inside the sixth row.
     */
    private final TextView[] dayCells = new TextView[42];

    private int shownYear;
    private int shownMonth;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    private GestureDetector gestureDetector = null;
    private OnMintCalendarListener calendarListener = null;

    public MintCalendarView(Context context, RDate[] recordedDates) {
        super(context);
        this.recordedDates = recordedDates != null ? recordedDates : new RDate[0];
        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = newCell("\u25C0");
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // May pass month 0 or 13. showMonth lets the lenient Calendar roll that into
                // December of the previous year or January of the next.
                showMonth(shownYear, shownMonth - 1);
            }
        });
        title = newCell("");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        TextView next = newCell("\u25B6");
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(shownYear, shownMonth + 1);
            }
        });
        header.addView(previous, new LayoutParams(0, ScreenUtil.dpToPx(44), 1f));
        header.addView(title, new LayoutParams(0, ScreenUtil.dpToPx(44), 5f));
        header.addView(next, new LayoutParams(0, ScreenUtil.dpToPx(44), 1f));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekdays = new LinearLayout(context);
        // The array is indexed by Calendar.SUNDAY (1) through SATURDAY (7), and index 0 is unused.
        // Columns therefore always start on Sunday, which matches the offset computed in
        // showMonth.
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = Calendar.SUNDAY; i <= Calendar.SATURDAY; i++) {
            TextView name = newCell(names[i]);
            name.setTextColor(Color.LTGRAY);
            weekdays.addView(name, new LayoutParams(0, ScreenUtil.dpToPx(28), 1f));
        }
        addView(weekdays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                TextView cell = newCell("");
                dayCells[week * 7 + i] = cell;
                LayoutParams params = new LayoutParams(0, ScreenUtil.dpToPx(40), 1f);
                params.setMargins(ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(1), ScreenUtil.dpToPx(1));
                row.addView(cell, params);
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so +1 gives the 1-based month this view uses. This call
        // also makes today the initial selection.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextColor(Color.WHITE);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        cell.setGravity(Gravity.CENTER);
        return cell;
    }

    /** Selects the date and shows its month; a year of 0 (no date given) keeps today's month. */
    public void setDate(int year, int month, int day) {
        // An invalid year or month shows today's month but leaves the previous selection as it
        // was. The day itself is not range-checked.
        if (year <= 0 || month < 1 || month > 12) {
            Calendar today = Calendar.getInstance();
            showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
            return;
        }
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        showMonth(year, month);
    }

    /** Touches on the calendar are shown to the detector first. */
    public void setGestureDetector(GestureDetector detector) {
        gestureDetector = detector;
    }

    public void setOnMintCalendarListener(OnMintCalendarListener listener) {
        calendarListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the detector consumes an event, the child cells and arrows never receive it.
        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isRecorded(int year, int month, int day) {
        // A linear scan that runs once per visible day, so a redraw scans the array up to 31
        // times.
        for (RDate date : recordedDates) {
            if (date != null && date.getYear() == year && date.getMonth() == month && date.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    private void showMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time fields, so the calendar holds exactly day 1 of the
        // month. The year and month are then read back already normalised.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        shownYear = calendar.get(Calendar.YEAR);
        shownMonth = calendar.get(Calendar.MONTH) + 1;
        title.setText(String.format(Locale.US, "%04d-%02d", shownYear, shownMonth));

        // Gives the number of blank cells before day 1. A month starting on Wednesday gives 4 − 1
        // = 3, so day 1 lands in cell 3.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            final int day = i - offset + 1;
            // Cells are reused across months, so an old listener must be removed first. Otherwise
            // a day that is no longer recorded would stay tappable.
            cell.setOnClickListener(null);
            cell.setClickable(false);
            if (day < 1 || day > days) {
                cell.setText("");
                // Blank cells keep their last text colour, but they show no text.
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            cell.setText(String.valueOf(day));
            boolean recorded = isRecorded(shownYear, shownMonth, day);
            boolean selected = shownYear == selectedYear && shownMonth == selectedMonth && day == selectedDay;
            cell.setTextColor(recorded ? Color.WHITE : Color.GRAY);
            cell.setBackgroundColor(selected ? SELECTED_COLOR : (recorded ? RECORDED_COLOR : Color.TRANSPARENT));
            if (recorded) {
                // The listener captures the month it was built for, rather than reading the
                // fields, which change when the user pages.
                final int year0 = shownYear;
                final int month0 = shownMonth;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedYear = year0;
                        selectedMonth = month0;
                        selectedDay = day;
                        // Redraws first so the highlight moves before the listener reacts.
                        showMonth(year0, month0);
                        if (calendarListener != null) {
                            calendarListener.onDateSelected(year0, month0, day);
                        }
                    }
                });
            }
        }
    }
}
