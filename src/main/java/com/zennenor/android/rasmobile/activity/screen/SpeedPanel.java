package com.zennenor.android.rasmobile.activity.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Transparent panel over the video screen that shows the fast play speed for a moment
 * (e.g. "◀◀ x4") when it changes.
 */
public class SpeedPanel extends FrameLayout {
    private static final long SHOW_MILLIS = 1000;

    private final TextView speedText;

    private final Runnable hideText = new Runnable() {
        @Override
        public void run() {
            speedText.setVisibility(INVISIBLE);
        }
    };

    public SpeedPanel(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);

        speedText = new TextView(context);
        speedText.setTextColor(Color.WHITE);
        speedText.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        speedText.setGravity(Gravity.CENTER);
        speedText.setVisibility(INVISIBLE);
        addView(speedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the speed in the middle of the panel; the text is larger in landscape
     * (screenMode is a Configuration orientation).
     */
    public void showSpeed(PlaySpeeds.PlaySpeed speed, int screenMode) {
        if (speed == null) {
            return;
        }
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                screenMode == Configuration.ORIENTATION_LANDSCAPE ? 40 : 28);
        speedText.setText((speed.isBackward() ? "\u25C0\u25C0 " : "\u25B6\u25B6 ") + speed.getLabel());
        speedText.setVisibility(VISIBLE);
        removeCallbacks(hideText);
        postDelayed(hideText, SHOW_MILLIS);
    }
}
