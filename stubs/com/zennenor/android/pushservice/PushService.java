package com.zennenor.android.pushservice;

import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the push delivery service the app registers with (the real one cannot be had
 * here). register() hands out a token and keeps the app's receiver; deliver() passes a message a
 * test or caller hands it to that receiver, as the service would when a recorder sends a push.
 * A message is a map of text values: "address" (the recorder's address), "title", "message".
 */
public final class PushService {

    /** Receives what the service delivers. */
    public interface Receiver {
        void onMessage(Map<String, String> data);
    }

    private static Receiver receiver = null;

    private PushService() {
    }

    /** Registers the app under appId and returns its token. */
    public static synchronized String register(String appId, Receiver r) {
        receiver = r;
        return appId + ":" + UUID.randomUUID().toString();
    }

    /** Delivers a message to the registered app; false when none is registered. */
    public static boolean deliver(Map<String, String> data) {
        Receiver r;
        synchronized (PushService.class) {
            r = receiver;
        }
        if (r == null) {
            return false;
        }
        r.onMessage(data);
        return true;
    }
}
