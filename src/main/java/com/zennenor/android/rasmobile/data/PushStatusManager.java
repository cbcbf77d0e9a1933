package com.zennenor.android.rasmobile.data;

/**
 * The push status the site list shows under a site: the text of the newest push message from the
 * site's address.
 */
public class PushStatusManager {

    private static final PushStatusManager instance = new PushStatusManager();

    private PushStatusManager() {
    }

    public static PushStatusManager getInstance() {
        return instance;
    }

    public boolean hasStatus(String address) {
        return PushMessageStore.getInstance().findLatest(address) != null;
    }

    /** The status text for the address, or "" when there is none. */
    public String getStatus(String address) {
        PushMessageStore.Message latest = PushMessageStore.getInstance().findLatest(address);
        return (latest != null) ? latest.getText() : "";
    }
}
