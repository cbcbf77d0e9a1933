package com.zennenor.android.redx;

/* Stand-in for the engine SDK: a text the engine hands out (camera titles, device names); toString gives it. */
public class RString {
    private final String text;

    public RString(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    public String toString() {
        return text;
    }
}
