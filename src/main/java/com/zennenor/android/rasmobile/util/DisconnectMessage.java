package com.zennenor.android.rasmobile.util;

import com.revo.android.revomobile.R;
import com.zennenor.android.redx.RDisconnectInfo;

/**
 * The text shown when a connection to a device fails or drops: the failure, and the detail the
 * engine sent with it.
 */
public class DisconnectMessage {

    public static String getText(int whyDisconnect, RDisconnectInfo info) {
        String text = StringManager.getString(R.string.RS_CONNECTION_FAILED);
        String detail = info != null ? info.toString() : "";
        if (detail.length() > 0) {
            return text + "\n" + detail;
        }
        return text;
    }
}
