package com.zennenor.android.redx;

/* Stand-in for the engine SDK: a time of day (hour 0-23, minute, second). */
public class RTime {
    private int hour;
    private int minute;
    private int second;

    public RTime() {
    }

    public void set(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
