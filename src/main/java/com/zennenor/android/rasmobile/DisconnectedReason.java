package com.zennenor.android.rasmobile;

import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

/**
 * Text for the reason code of a failed or ended connection of the older watch engine
 * (sdk.watch.WatchClass): the whyDisconn of CallbackWatch.onDisconnected, or the negative result
 * of connectDvrns.
 */
public class DisconnectedReason {
    private static final String TAG = "DisconnectedReason";

    /** No reason known (also used for a failed direct connect and a cancel). */
    public static final int UNKNOWN = 0;
    /** The connection was closed, by the user or by the site. */
    public static final int CLOSED = 1;
    /** Nothing answers at the site's address. */
    public static final int UNREACHABLE = 2;
    /** The site refused the user ID or password. */
    public static final int LOGIN_FAILED = 3;
    /** connectDvrns: the DVRNS server does not answer. */
    public static final int DVRNS_UNREACHABLE = -1;
    /** connectDvrns: the DVRNS server knows no DVR of that name. */
    public static final int DVR_NOT_FOUND = -2;

    public static String getString(int reason) {
        switch (reason) {
        case CLOSED:
            return StringManager.getString(R.string.RS_WATCH_CONNECTION_CLOSED);
        case UNREACHABLE:
            return StringManager.getString(R.string.SITE_NOT_FOUND);
        case LOGIN_FAILED:
            return StringManager.getString(R.string.LOGIN_FAILED);
        case DVRNS_UNREACHABLE:
            return StringManager.getString(R.string.DVRNS_SERVER_NOT_FOUND);
        case DVR_NOT_FOUND:
            return StringManager.getString(R.string.DVR_NOT_REGISTERED);
        default:
            return StringManager.getString(R.string.CONNECTION_FAILED);
        }
    }
}
