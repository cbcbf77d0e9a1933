/*
 * Static pixel helpers. Dip conversion and display size go straight to ScreenUtil on each call.
 * The status and title bar heights are static fields that read 0 until their setters run, so
 * callers get real values only after the bars have been measured.
 */
package com.zennenor.android.rasmobile.util;

/**
 * Pixel metrics of the older screens: dip conversion, display size and the bar heights that
 * AppBaseActivity measures.
 */
public class MetricUtil {
    /**
     * Shared by every caller in the process; the last set call wins.
     */
    private static int statusBarHeightPixel;
    private static int titleBarHeightPixel;

    public static int getPixelsFromDIP(float dip) {
        return ScreenUtil.dpToPx(dip);
    }

    public static int getDisplayWidthPixel() {
        return ScreenUtil.getScreenSize().x;
    }

    public static int getDisplayHeightPixel() {
        return ScreenUtil.getScreenSize().y;
    }

    public static void setStatusBarHeightPixel(int height) {
        statusBarHeightPixel = height;
    }

    public static int getStatusBarHeightPixel() {
        return statusBarHeightPixel;
    }

    public static void setTitleBarHeightPixel(int height) {
        titleBarHeightPixel = height;
    }

    public static int getTitleBarHeightPixel() {
        return titleBarHeightPixel;
    }
}
