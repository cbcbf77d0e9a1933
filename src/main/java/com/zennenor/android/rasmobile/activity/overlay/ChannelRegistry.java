package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.util.SparseArray;

/**
 * The render channels of the video screens: each channel id has the ImageSaver that holds the
 * panes of the VideoLayout built on it.
 */
public class ChannelRegistry {
    private static ChannelRegistry instance = null;

    private final SparseArray<ImageSaver> savers = new SparseArray<ImageSaver>();
    private int nextChannelId = 1;

    public static synchronized ChannelRegistry getInstance() {
        if (instance == null) {
            instance = new ChannelRegistry();
        }
        return instance;
    }

    /** A new channel id with an empty ImageSaver. */
    public synchronized int allocate(Context context) {
        int channelId = nextChannelId++;
        savers.put(channelId, new ImageSaver(context, channelId));
        return channelId;
    }

    /** The channel's ImageSaver, or null when the channel was removed or never allocated. */
    public synchronized ImageSaver get(int channelId) {
        return savers.get(channelId);
    }

    public synchronized void remove(int channelId) {
        savers.remove(channelId);
    }
}
