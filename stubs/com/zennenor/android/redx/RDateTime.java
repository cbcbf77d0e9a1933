package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/*
 * Stand-in for the engine SDK: a date with a time of day, as frame times and seek targets carry
 * them. It can travel in a Bundle (Parcelable).
 */
public class RDateTime implements Parcelable {
    private final RDate date = new RDate();
    private final RTime time = new RTime();

    public RDateTime() {
    }

    /** Copies the date's fields. */
    public void setDate(RDate value) {
        date.set(value.getYear(), value.getMonth(), value.getDay());
    }

    /** Copies the time's fields. */
    public void setTime(RTime value) {
        time.set(value.getHour(), value.getMinute(), value.getSecond());
    }

    public RDate getDate() {
        return date;
    }

    public RTime getTime() {
        return time;
    }

    /** The date and time as "yyyyMMdd_HHmmss", safe to use in a file name. */
    public String format() {
        return String.format(Locale.US, "%04d%02d%02d_%02d%02d%02d", date.getYear(), date.getMonth(),
                date.getDay(), time.getHour(), time.getMinute(), time.getSecond());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(date.getYear());
        out.writeInt(date.getMonth());
        out.writeInt(date.getDay());
        out.writeInt(time.getHour());
        out.writeInt(time.getMinute());
        out.writeInt(time.getSecond());
    }

    public static final Parcelable.Creator<RDateTime> CREATOR = new Parcelable.Creator<RDateTime>() {
        @Override
        public RDateTime createFromParcel(Parcel in) {
            RDateTime value = new RDateTime();
            value.date.set(in.readInt(), in.readInt(), in.readInt());
            value.time.set(in.readInt(), in.readInt(), in.readInt());
            return value;
        }

        @Override
        public RDateTime[] newArray(int size) {
            return new RDateTime[size];
        }
    };
}
