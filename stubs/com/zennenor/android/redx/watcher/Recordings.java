package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.StandInDevice;
import com.zennenor.android.redx.util.TimeConverter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * Stand-in for the engine SDK: the stand-in device's recordings, worked out from the recording
 * window in StandInDevice: today and the RECORDED_DAYS - 1 days before it, from
 * RECORDING_FROM_HOUR up to RECORDING_TO_HOUR on each of them, never later than now, with one
 * motion event every EVENT_MINUTES (cameras in turn). Times are in the phone's time zone.
 */
final class Recordings {
    static final int MOTION = 1;

    private Recordings() {
    }

    /** True when the device has video recorded at this time. */
    static boolean isRecorded(long millis) {
        long now = System.currentTimeMillis();
        if (millis > now) {
            return false;
        }
        for (int d = 0; d < StandInDevice.RECORDED_DAYS; d++) {
            long from = hourOf(now, -d, StandInDevice.RECORDING_FROM_HOUR);
            long to = hourOf(now, -d, StandInDevice.RECORDING_TO_HOUR);
            if (millis >= from && millis < to) {
                return true;
            }
        }
        return false;
    }

    /** The dates that have any recording, oldest first. */
    static RDate[] dates() {
        long now = System.currentTimeMillis();
        List<RDate> dates = new ArrayList<RDate>();
        for (int d = StandInDevice.RECORDED_DAYS - 1; d >= 0; d--) {
            long from = hourOf(now, -d, StandInDevice.RECORDING_FROM_HOUR);
            if (StandInDevice.RECORDING_FROM_HOUR < StandInDevice.RECORDING_TO_HOUR && from <= now) {
                dates.add(TimeConverter.toDate(from));
            }
        }
        return dates.toArray(new RDate[dates.size()]);
    }

    /** 24 flags for the date: true for each hour that has any recording. */
    static boolean[] hours(RDate date) {
        boolean[] hours = new boolean[24];
        for (int h = 0; h < 24; h++) {
            hours[h] = isRecorded(startOf(date, h, 0));
        }
        return hours;
    }

    /** The events recorded on the date, in time order. */
    static REvent[] events(RDate date) {
        List<REvent> events = new ArrayList<REvent>();
        int index = 0;
        for (int m = StandInDevice.RECORDING_FROM_HOUR * 60; m < StandInDevice.RECORDING_TO_HOUR * 60;
                m += StandInDevice.EVENT_MINUTES) {
            long t = startOf(date, m / 60, m % 60);
            if (isRecorded(t)) {
                events.add(new REvent(TimeConverter.toTime(t), index % StandInDevice.CAMERA_COUNT, MOTION));
                index++;
            }
        }
        return events.toArray(new REvent[events.size()]);
    }

    /** The given hour (0-24) of the day dayOffset days from the day of now. */
    private static long hourOf(long now, int dayOffset, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.add(Calendar.DAY_OF_MONTH, hour / 24);
        c.set(Calendar.HOUR_OF_DAY, hour % 24);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long startOf(RDate date, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay(), hour, minute, 0);
        return c.getTimeInMillis();
    }
}
