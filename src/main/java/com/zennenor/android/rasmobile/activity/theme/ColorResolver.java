package com.zennenor.android.rasmobile.activity.theme;

import android.graphics.Color;
import android.util.SparseIntArray;

/**
 * Colours of the screens, keyed by the numeric view ids the views use (1121xxxx). A light list
 * under a dark title bar; an unknown key gives the default text colour.
 */
public class ColorResolver {
    private static final int DEFAULT_COLOR = 0xFF4A575E;

    private static final SparseIntArray colors = new SparseIntArray();

    static {
        colors.put(11210112, Color.WHITE);      // title bar: app name
        colors.put(11211300, 0xFFF2F4F5);       // site list background and site row
        colors.put(11211400, Color.WHITE);      // site row: info area
        colors.put(11211412, 0xFF1F2A30);       // site row: name
        colors.put(11211413, 0xFF2E7D32);       // site row: push status
        colors.put(11211414, 0xFF6B7780);       // site row: address or layout
        colors.put(11211415, 0xFF2E7D32);       // site row: push label
        colors.put(11212000, 0xFFF2F4F5);       // two-factor list background
        colors.put(11212100, 0xFF4A575E);       // two-factor header background
        colors.put(11212110, Color.WHITE);      // two-factor header text
        colors.put(11214300, Color.WHITE);      // calendar background
        colors.put(11214315, 0xFF1F2A30);       // calendar: time-lapse label
    }

    public static int getColor(int key) {
        return colors.get(key, DEFAULT_COLOR);
    }
}
