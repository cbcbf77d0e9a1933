package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/**
 * Screen size and unit conversions, read from the application context (ContextUtil).
 */
public class ScreenUtil {

    private static Resources resources() {
        Context context = ContextUtil.getContext();
        return context != null ? context.getResources() : Resources.getSystem();
    }

    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics());
    }

    /**
     * The area the display metrics give to applications.
     */
    public static Point getScreenSize() {
        DisplayMetrics dm = resources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The whole display, system bars included.
     */
    public static Point getRealScreenSize() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return getScreenSize();
        }
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isPortrait() {
        return resources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Landscape is the full-screen video mode of the live and playback screens.
     */
    public static boolean isFullScreen() {
        return !isPortrait();
    }

    public static int getScreenWidth() {
        return getScreenSize().x;
    }

    /**
     * The width of the data-usage strip at the top right of the live and playback screens.
     */
    public static int getDataUsageWidth() {
        return dpToPx(200f);
    }
}
