/*
 * Keeps a shared table from key to message and a set of keys whose tip is currently on screen.
 * show() does nothing unless register() has already stored a message for the key and ContextUtil
 * has a context. It marks the key, shows a long toast, then clears the mark after TIP_MILLIS
 * through a handler on the main looper.
 */
package com.zennenor.android.rasmobile.activity.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zennenor.android.rasmobile.util.ContextUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Help tips by key: a screen registers a tip's message under its key and shows it on request.
 * A tip counts as shown while its toast is on screen.
 */
public class TipManager {
    /**
     * How long a key stays in the showing set after show(), which is what isShown reports.
     */
    private static final long TIP_MILLIS = 3500;
    private static TipManager instance;

    private final Map<String, String> messages = new HashMap<String, String>();
    private final Set<String> showing = new HashSet<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TipManager getInstance() {
        if (instance == null) {
            instance = new TipManager();
        }
        return instance;
    }

    public void register(String key, String message) {
        messages.put(key, message);
    }

    public boolean isShown(String key) {
        return showing.contains(key);
    }

    public void show(final String key) {
        String message = messages.get(key);
        Context context = ContextUtil.getContext();
        if (message == null || context == null) {
            return;
        }
        // The set holds a key only once. If a tip is shown again before the first delay ends, the
        // earlier removal clears it early.
        showing.add(key);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showing.remove(key);
            }
        }, TIP_MILLIS);
    }
}
