package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.smartfilter.HourSlotView;

/**
 * The hours of the selected date that have recordings, as an hour strip (HourSlotView); a tapped
 * recorded hour goes to the listener.
 */
public class RecordedTimesView extends LinearLayout {
    private final HourSlotView hourSlots;

    public RecordedTimesView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        hourSlots = new HourSlotView(context);
        addView(hourSlots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** One flag per hour of the day, true when that hour has a recording. */
    public void setRecordedTimes(boolean[] hasRecordingPerHour) {
        hourSlots.setHours(hasRecordingPerHour);
    }

    public void setOnRecodedTimeSelect(HourSlotView.OnHourSelectListener listener) {
        hourSlots.setOnHourSelectListener(listener);
    }
}
