package com.zennenor.android.rasmobile;

import android.content.Context;

import com.revo.android.revomobile.R;

/**
 * Build flags read from resources at start-up (MainApp.initialize).
 */
public class AppFlags {

    /** The bitrate meter behind the data-usage view of the live and playback screens. */
    public static boolean perfEnabled = false;

    public static void init(Context context) {
        perfEnabled = context.getResources().getBoolean(R.bool.PERF_ENABLED);
    }
}
