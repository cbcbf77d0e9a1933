package com.zennenor.android.redx;

import android.os.Parcel;
import android.os.Parcelable;

/*
 * Stand-in for the engine SDK: the detail that comes with a disconnect reason (which address or
 * account was refused, and why). toString gives the text. It can travel in a Bundle.
 */
public class RDisconnectInfo implements Parcelable {
    private final String message;

    public RDisconnectInfo(String message) {
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(message);
    }

    public static final Parcelable.Creator<RDisconnectInfo> CREATOR = new Parcelable.Creator<RDisconnectInfo>() {
        @Override
        public RDisconnectInfo createFromParcel(Parcel in) {
            return new RDisconnectInfo(in.readString());
        }

        @Override
        public RDisconnectInfo[] newArray(int size) {
            return new RDisconnectInfo[size];
        }
    };
}
