package com.zennenor.android.rasmobile.util;

import android.content.Context;

import com.zennenor.android.redx.RDate;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Formats engine dates for display in the user's date format.
 */
public class DateFormatter {
    private static DateFormatter instance = new DateFormatter(DateFormat.getDateInstance(DateFormat.MEDIUM));

    private final DateFormat dateFormat;

    private DateFormatter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /** Takes the date format of the device settings. */
    public static void init(Context context) {
        instance = new DateFormatter(android.text.format.DateFormat.getDateFormat(context));
    }

    public static DateFormatter getInstance() {
        return instance;
    }

    /** The month of an RDate counts from 1. */
    public String format(RDate date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay());
        return dateFormat.format(calendar.getTime());
    }
}
