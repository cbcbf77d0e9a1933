/*
 * Builds a title bar in code. A 40dp back image button is pinned to the left and a 40dp "i" button
 * to the right. A one-line title is stretched between them by RIGHT_OF and LEFT_OF rules that name
 * the two buttons' fixed ids. Taps on the two buttons go to a single TitleVideoListener that is
 * read at tap time, so it can be set after construction; with none set, taps do nothing. setText
 * changes only the title.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.revo.android.revomobile.R;

/**
 * Title bar of the video screens: a back arrow on the left, the site's name in the middle and
 * an info button on the right.
 */
public class TitleVideoView extends TitleBarBase {
    /**
     * These fixed ids exist for the RelativeLayout rules inside this bar; each button must carry
     * its id before the title's rules refer to it.
     */
    private static final int BACK_ID = 0x00AB0F01;
    private static final int INFO_ID = 0x00AB0F02;

    /**
     * Null until setOnTitleVideoListener is called; both click handlers check it on every tap.
     */
    private TitleVideoListener listener = null;
    private final TextView titleText;

    public interface TitleVideoListener {
        void onCloseRequested();

        void onInfoRequested();
    }

    public TitleVideoView(Context context) {
        super(context);
        // Converts dp to pixels for the 40dp squares: at density 3 each button is 120px.
        float density = getResources().getDisplayMetrics().density;

        TouchTintImageButton backButton = new TouchTintImageButton(context);
        backButton.setId(BACK_ID);
        backButton.setImageDrawable(getResources().getDrawable(R.drawable.common_prearrow));
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseRequested();
                }
            }
        });
        // A square of 40dp that RelativeLayout pins to the left edge and centres vertically.
        LayoutParams backParams = new LayoutParams((int) (40 * density), (int) (40 * density));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backButton, backParams);

        Button infoButton = new Button(context, null, android.R.attr.textAppearanceButton);
        infoButton.setId(INFO_ID);
        infoButton.setText("i");
        infoButton.setTextColor(Color.WHITE);
        infoButton.setBackgroundColor(Color.TRANSPARENT);
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoRequested();
                }
            }
        });
        // Same size as the back button, which keeps the title's centre on the bar's centre.
        LayoutParams infoParams = new LayoutParams((int) (40 * density), (int) (40 * density));
        infoParams.addRule(ALIGN_PARENT_RIGHT);
        infoParams.addRule(CENTER_VERTICAL);
        addView(infoButton, infoParams);

        titleText = new TextView(context);
        titleText.setTextColor(Color.WHITE);
        // Given in dp, not sp, so the title does not follow the user's font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The title stays on one line; longer text ends in an ellipsis.
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER);
        // MATCH_PARENT combined with RIGHT_OF and LEFT_OF limits the title to the gap between the
        // two buttons, and centred gravity places the text in that gap.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RIGHT_OF, BACK_ID);
        titleParams.addRule(LEFT_OF, INFO_ID);
        titleParams.addRule(CENTER_VERTICAL);
        addView(titleText, titleParams);
    }

    public void setOnTitleVideoListener(TitleVideoListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        titleText.setText(text);
    }
}
