package com.zennenor.android.redx.util;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;

import java.util.Calendar;

/*
 * Stand-in for the engine SDK: converts frame times (milliseconds since 1970, read in the
 * phone's time zone) to and from the engine's date and time types.
 */
public final class TimeConverter {

    private TimeConverter() {
    }

    /** Date and time of day. */
    public static RDateTime toTime(long millis) {
        RDateTime value = new RDateTime();
        value.setDate(toDate(millis));
        value.setTime(toRTime(millis));
        return value;
    }

    /** Date only (month from 1). */
    public static RDate toDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        RDate date = new RDate();
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /** Time of day only. */
    public static RTime toRTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        RTime time = new RTime();
        time.set(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        return time;
    }

    /** Back to milliseconds since 1970. */
    public static long toMillis(RDateTime value) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(value.getDate().getYear(), value.getDate().getMonth() - 1, value.getDate().getDay(),
                value.getTime().getHour(), value.getTime().getMinute(), value.getTime().getSecond());
        return calendar.getTimeInMillis();
    }
}
