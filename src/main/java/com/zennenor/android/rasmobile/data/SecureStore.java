package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This phone's id for the engine and two-factor authentication: made once, on first use, and
 * kept in the app's private preferences, so it stays the same across starts.
 */
public class SecureStore {
    private static final String PREFS = "secure_store";
    private static final String KEY_DEVICE_ID = "deviceId";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }
}
