/*
 * Shows session data figures in a single right-aligned line. `start` posts a runnable on the
 * main-looper handler, and that runnable redraws the text and reposts itself every second until
 * `stop` clears `running` and removes the pending post. The figures come from the delegate on each
 * tick, so the view itself holds no counts.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * A small strip that shows the data received in the session, the current speed and the number
 * of connections, refreshed every second while started.
 */
public class DataUsageView extends TextView {
    private static final long REFRESH_MILLIS = 1000;

    private DataUsageUpdateDelegate delegate = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    /**
     * Supplies the figures: bytes received, speed in kilobits per second, and connections (0 for
     * none to show).
     */
    public interface DataUsageUpdateDelegate {
        long getReceivedBytes();

        float getSpeed();

        int getConnectionCount();
    }

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            // A run that was already dequeued when `stop` ran would otherwise repost itself; this
            // check ends the loop.
            if (!running) {
                return;
            }
            update();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public DataUsageView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setSingleLine();
        setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setDataUsageUpdateDelegate(DataUsageUpdateDelegate delegate) {
        this.delegate = delegate;
    }

    public void start() {
        // Without this guard a second call would start a second chain, and the text would refresh
        // twice a second.
        if (running) {
            return;
        }
        running = true;
        handler.post(refresher);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(refresher);
    }

    /** Stops and empties the strip. */
    public void clear() {
        stop();
        setText("");
    }

    private void update() {
        // With no delegate the text is left as it was, but the loop keeps running, so a delegate
        // set later shows on the next tick.
        if (delegate == null) {
            return;
        }
        String text = formatBytes(delegate.getReceivedBytes()) + "  "
                + String.format(Locale.US, "%.0f kbps", delegate.getSpeed());
        int connections = delegate.getConnectionCount();
        // A count of zero or less omits the suffix; 3 gives "  x3".
        if (connections > 0) {
            text += "  x" + connections;
        }
        setText(text);
    }

    /**
     * Uses 1024-based units: 512 gives "512 B", 1536 gives "1.5 KB", 3145728 gives "3.0 MB", and
     * gigabytes show two decimals.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2f GB", bytes / (1024.0 * 1024 * 1024));
    }
}
