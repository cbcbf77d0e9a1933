package com.zennenor.android.rasmobile.util;

import android.content.Context;

/**
 * Holds the application context for the static helpers that need one.
 */
public class ContextUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
