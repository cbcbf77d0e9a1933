package com.zennenor.android.rasmobile.activity.style;

import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Text sizes (in sp), keyed by the numeric view ids the views use (1121xxxx), and the typefaces
 * of the screens.
 */
public class TextStyles {
    private static final float DEFAULT_TEXT_SIZE = 14f;

    private static final SparseArray<Float> sizes = new SparseArray<Float>();

    static {
        sizes.put(11210112, 20f);   // title bar: app name
        sizes.put(11211412, 17f);   // site row: name
        sizes.put(11211413, 12f);   // site row: push status
        sizes.put(11211414, 14f);   // site row: address or layout
        sizes.put(11211415, 12f);   // site row: push label
    }

    public static float getTextSize(int key) {
        return sizes.get(key, DEFAULT_TEXT_SIZE);
    }

    /** style is a Typeface style: Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public static Typeface getTypeface(int style) {
        return Typeface.defaultFromStyle(style);
    }
}
