/*
 * Answers device questions for the app: Android API level checks, tablet and screen-size checks,
 * OpenGL ES 2 support and a readable device name. Resource and system-service lookups go through a
 * static Context. setContext must store that Context before isTablet, getDipDescription,
 * supportsOpenGlEs2 or supportsTabletUi runs. The API checks compare SDK_INT, cached once in
 * SdkVersion, with Build.VERSION_CODES constants.
 */
package com.zennenor.android.rasmobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.revo.android.revomobile.R;

public class DeviceUtil {
    private final static String TAG = "DeviceUtil";

    /**
     * Process-wide context used only for resources and system services; it is null until
     * setContext runs.
     */
    private static Context appContext;

    public static void setContext(Context context){
        DeviceUtil.appContext = context;
    }

    
    /**
     * The && short-circuits, so below Honeycomb ScreenLayout is never touched and its initializer,
     * which needs appContext, does not run. The LARGE and XLARGE sizes both pass the >= LARGE
     * test.
     */
    public static boolean supportsTabletUi() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB && ScreenLayout.screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    public static boolean isTablet() {
        return appContext.getResources().getBoolean(R.bool.IS_TABLET);
    }
    
    public static String getDipDescription(){
        return appContext.getResources().getString(R.string.DIP_DESCRIPSION);
    }
    
    public static boolean supportsOpenGlEs2() {
        final ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits and the minor version in its
        // lower 16 bits, so 0x20000 is 2.0; a device reporting 0x30000 (3.0) also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }
    
    public static boolean isAtLeastHoneycombMr2() {
         return isHoneycombMr2OrLater();
    }

    public static boolean isAtLeastJellyBeanMr1() {
        return isJellyBeanMr1OrLater();
    }

    public static boolean isAtLeastIceCreamSandwich() {
        return isIceCreamSandwichOrLater();
    }

    public static boolean isAtLeastKitKat() {
        return isKitKatOrLater();
    }

    public static boolean isAtLeastHoneycomb() {
        return isHoneycombOrLater();
    }

    /**
     * True only on the three Honeycomb releases, API 11 to 13; later versions give false here,
     * unlike isHoneycombOrLater.
     */
    public static boolean isHoneycomb() {
        return
                SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB ||
                SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB_MR1 ||
                SdkVersion.sdkInt == Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isHoneycombOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1OrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isHoneycombMr2OrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isIceCreamSandwichOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isNotSupported() {
        isJellyBeanOrLater();
        return false;
    }

    public static boolean isJellyBeanMr1OrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isKitKatOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return SdkVersion.sdkInt >= Build.VERSION_CODES.M;
    }

    public static class ScreenLayout {
        /**
         * Computed once, when the class is first used, from the configuration at that moment, and
         * never refreshed afterwards; appContext must already be set by then, or class
         * initialization fails.
         */
        public static final int screenLayoutSize = appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

    }

    public static class SdkVersion {
        public static final int sdkInt = Build.VERSION.SDK_INT;

    }


    public static class DeviceNameHelper {

        /**
         * The prefix test is case-sensitive. Manufacturer "maker" with model "maker X1" gives
         * "Maker X1", and with model "X1" gives "Maker X1". With model "Maker X1" it gives "Maker
         * Maker X1".
         */
        public static String getDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                return capitalize(model);
            } else {
                return capitalize(manufacturer) + " " + model;
            }
        }
        
        /**
         * Uppercases only the first character and leaves the rest as given; null and empty input
         * both give an empty string.
         */
        private static String capitalize(String s) {
            if (s == null || s.length() == 0) {
                return "";
            }
            char first = s.charAt(0);
            if (Character.isUpperCase(first)) {
                return s;
            } else {
                return Character.toUpperCase(first) + s.substring(1);
            }
        }

    }

}
