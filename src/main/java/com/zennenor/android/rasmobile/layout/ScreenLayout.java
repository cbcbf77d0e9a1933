package com.zennenor.android.rasmobile.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.view.BitmapScreenView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The picture area of the older watch screen: a BitmapScreenView showing the current frame,
 * centred at the frame's aspect ratio on black, with a black curtain that can cover it (covert or
 * inactive camera). The time of each frame is written into the time bar, if one is set.
 */
public class ScreenLayout extends FrameLayout {
    private static final String TAG = "ScreenLayout";

    /** Bytes of the 512x256 frame VideoPlayer hands over: RGB565, or 3 bytes per pixel (GL path). */
    private static final int IMAGE_WIDTH = 512;
    private static final int IMAGE_HEIGHT = 256;
    private static final int RGB565_SIZE = IMAGE_WIDTH * IMAGE_HEIGHT * 2;

    private final BitmapScreenView mScreenView;
    private final View mCurtain;
    private TextView mTimeBar;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public ScreenLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);

        mScreenView = new BitmapScreenView(context);
        addView(mScreenView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mCurtain = new View(context);
        mCurtain.setBackgroundColor(Color.BLACK);
        mCurtain.setVisibility(View.GONE);
        addView(mCurtain, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTimeBar(TextView timeBar) {
        mTimeBar = timeBar;
    }

    /** Covers the picture. */
    public void pullDownCurtains() {
        mCurtain.setVisibility(View.VISIBLE);
    }

    public void pullUpCurtains() {
        mCurtain.setVisibility(View.GONE);
    }

    /** Clears the picture and the time; may be called from any thread. */
    public void reset() {
        post(new Runnable() {
            public void run() {
                mScreenView.reset();
                mScreenView.setImageDrawable(null);
                if (mTimeBar != null) {
                    mTimeBar.setText("");
                }
            }
        });
    }

    /**
     * Shows a 512x256 frame (RGB565, or 3 bytes per pixel R, G, B) whose picture is width x height
     * pixels, taken at frameTime (seconds since 1970). Runs on the UI thread; a frame that comes
     * before the layout has a size is skipped.
     */
    public void drawImage(byte[] image, long width, long height, long frameTime) {
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();
        if (layoutWidth <= 0 || layoutHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }

        // the largest area of the picture's aspect ratio that fits the layout
        int viewWidth = layoutWidth;
        int viewHeight = (int) (layoutWidth * height / width);
        if (viewHeight > layoutHeight) {
            viewHeight = layoutHeight;
            viewWidth = (int) (layoutHeight * width / height);
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        if (viewWidth != mViewWidth || viewHeight != mViewHeight) {
            mViewWidth = viewWidth;
            mViewHeight = viewHeight;
            mScreenView.setSize(viewWidth, viewHeight);
            mScreenView.requestLayout();
        }

        mScreenView.drawImage(image.length >= RGB565_SIZE * 3 / 2 ? toRgb565(image) : image);

        if (mTimeBar != null) {
            mTimeBar.setText(mTimeFormat.format(new Date(frameTime * 1000)));
        }
    }

    private static byte[] toRgb565(byte[] rgb) {
        byte[] out = new byte[RGB565_SIZE];
        for (int i = 0, o = 0; o < RGB565_SIZE; i += 3, o += 2) {
            int value = ((rgb[i] & 0xF8) << 8) | ((rgb[i + 1] & 0xFC) << 3) | ((rgb[i + 2] & 0xFF) >> 3);
            out[o] = (byte) value;
            out[o + 1] = (byte) (value >> 8);
        }
        return out;
    }
}
