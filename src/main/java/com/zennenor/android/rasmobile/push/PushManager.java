/*
 * Registers with PushService under the OEM enum constant's name and logs the token it returns;
 * each delivered message then goes from the anonymous Receiver through receive into a
 * PushMessageStore.Message.
 */
package com.zennenor.android.rasmobile.push;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.pushservice.PushService;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.data.PushDataManager;
import com.zennenor.android.rasmobile.data.PushMessageStore;

import java.util.Map;

/**
 * Registers the app with the push delivery service under its OEM and passes each message the
 * service delivers to PushDataManager, which stores it.
 */
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();

    private static final PushManager instance = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so calls on different threads register one after another.
     */
    public synchronized void init(Context context, OemId oemId) {
        String token = PushService.register(oemId.name(), new PushService.Receiver() {
            @Override
            public void onMessage(Map<String, String> data) {
                receive(data);
            }
        });
        Log.i(TAG, "registered for push: " + token);
    }

    private void receive(Map<String, String> data) {
        // The timestamp is the time this device received the message, not a value from the
        // payload.
        PushDataManager.getInstance().addMessage(new PushMessageStore.Message(value(data, "address"),
                value(data, "title"), value(data, "message"), System.currentTimeMillis()));
    }

    private static String value(Map<String, String> data, String key) {
        String text = data.get(key);
        // A missing key becomes an empty string, so {"title":"Door"} yields address "", title
        // "Door" and message "".
        return (text != null) ? text : "";
    }
}
