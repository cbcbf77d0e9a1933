package com.zennenor.android.rasmobile.activity.control;

/**
 * Where a screen goes back to when it closes: the site list (0, the default) or the Android
 * launcher (1), as sent in the BACKWARD_ACTIVITY_DESTINATION extra.
 */
public enum BackwardDestination {
    SITE_LIST_ACTIVITY,
    ANDROID_LAUNCHER;

    /**
     * 1 is the launcher; any other value, including 0 for a missing extra, is the site list.
     */
    public static BackwardDestination fromInt(int value) {
        return value == 1 ? ANDROID_LAUNCHER : SITE_LIST_ACTIVITY;
    }
}
