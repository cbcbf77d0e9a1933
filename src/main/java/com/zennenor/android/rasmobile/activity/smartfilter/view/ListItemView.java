/*
 * Builds a list row in code with RelativeLayout rules that chain from right to left. The right
 * button is pinned to the parent's right edge and the left button sits left of it. A vertical
 * column of two one-line texts fills the remaining space from the left edge. Each rule names an id
 * generated on an earlier line, so every id exists before the rule that uses it. Getters hand out
 * the child views so callers set texts and click handlers themselves.
 */
package com.zennenor.android.rasmobile.activity.smartfilter.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.ScreenUtil;

/**
 * A list row with two lines of text on the left and two buttons on the right; the right button
 * shows the text given to setTextRight. Both buttons are direct children of the row.
 */
public class ListItemView extends RelativeLayout {
    private final TextView text1;
    private final TextView text2;
    private final Button buttonLeft;
    private final Button buttonRight;

    public ListItemView(Context context) {
        super(context);

        final int padding = ScreenUtil.dpToPx(8);
        // The left edge gets 12dp; the other three sides get 8dp.
        setPadding(ScreenUtil.dpToPx(12), padding, padding, padding);

        buttonRight = new Button(context);
        // generateViewId gives each button a fresh id, so several rows never share ids for their
        // rules.
        buttonRight.setId(View.generateViewId());
        // In a ListView, focusable children keep the row itself from taking item clicks; turning
        // focus off lets both work.
        buttonRight.setFocusable(false);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonRight, rightParams);

        buttonLeft = new Button(context);
        buttonLeft.setId(View.generateViewId());
        buttonLeft.setFocusable(false);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left button's right edge is tied to the right button, so its position depends on the
        // right button's width.
        leftParams.addRule(RelativeLayout.LEFT_OF, buttonRight.getId());
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(buttonLeft, leftParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textParams.addRule(RelativeLayout.LEFT_OF, buttonLeft.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(texts, textParams);

        text1 = new TextView(context);
        text1.setSingleLine(true);
        // Each line stays single and ends in an ellipsis when it is too long, so the row keeps two
        // lines of height.
        text1.setEllipsize(TextUtils.TruncateAt.END);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        texts.addView(text1);

        text2 = new TextView(context);
        text2.setSingleLine(true);
        text2.setEllipsize(TextUtils.TruncateAt.END);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(text2);
    }

    public TextView getText1() {
        return text1;
    }

    public TextView getText2() {
        return text2;
    }

    public Button getButtonLeft() {
        return buttonLeft;
    }

    public Button getButtonRight() {
        return buttonRight;
    }

    /**
     * Sets the right button's label; the button returned by getButtonRight takes the same text.
     */
    public void setTextRight(String text) {
        buttonRight.setText(text);
    }
}
