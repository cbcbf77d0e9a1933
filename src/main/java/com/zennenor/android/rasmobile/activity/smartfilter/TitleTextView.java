/*
 * Wraps one TextView that fills the frame, so the frame's own size decides where the text is cut;
 * setText passes straight through to it.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen title for the action bar: one line of text, left-aligned and centred vertically.
 */
public class TitleTextView extends FrameLayout {
    private final TextView textView;

    public TitleTextView(Context context) {
        super(context);

        textView = new TextView(context);
        textView.setSingleLine(true);
        // Text wider than the frame ends in an ellipsis rather than wrapping or scrolling.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        // With MATCH_PARENT on both axes, the TextView's own gravity is what places the text
        // inside the frame.
        addView(textView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER_VERTICAL | Gravity.START));
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
