/*
 * Lays out one 15sp full-width TextView inside a LinearLayout padded by 10dp on every side. There
 * is no setter of its own, so callers set the text and style through the TextView that getText
 * returns.
 */
package com.zennenor.android.rasmobile.activity.smartfilter.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list header: one line of text with padding; getText() gives the line to set.
 */
public class HeaderTextView extends LinearLayout {
    private final TextView textView;

    public HeaderTextView(Context context) {
        super(context);

        // 10dp in pixels, for example 20px at density 2, applied equally to all four sides.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Returns the TextView itself, not its text, so callers change it in place.
     */
    public TextView getText() {
        return textView;
    }
}
