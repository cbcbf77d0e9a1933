package com.zennenor.android.redx;

/* Stand-in for the engine SDK: a calendar date. The month counts from 1 (January is 1). */
public class RDate {
    private int year;
    private int month;
    private int day;

    public RDate() {
    }

    public void set(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
