package com.zennenor.android.rasmobile.data;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.MessageBaseActivity;

/**
 * Keeps the push data: loads the stored messages at start-up and stores each message that
 * arrives, then tells the open screens (message 908531225) so the site list shows it.
 */
public class PushDataManager {

    private static final PushDataManager instance = new PushDataManager();

    private Context context = null;

    private PushDataManager() {
    }

    public static PushDataManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        PushMessageStore.getInstance().load(this.context);
    }

    /** Stores a message that arrived and saves the store. */
    public void addMessage(PushMessageStore.Message message) {
        PushMessageStore.getInstance().add(message);
        synchronized (this) {
            if (context != null) {
                PushMessageStore.getInstance().save(context);
            }
        }
        MessageBaseActivity.sendMessage(908531225, null);
    }
}
