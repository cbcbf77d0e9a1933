package com.zennenor.android.rasmobile.tips.keys;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.util.StringManager;

/**
 * Keys of the one-time tips (TipManager): the view a tip belongs to and the text it shows.
 */
public class TipKeys {

    /** The data-usage strip of the live and playback screens. */
    public static final String TARGET = "DataUsage";

    /** The text of the data-usage tip, read when this class is first used. */
    public static final String MESSAGE = StringManager.getString(R.string.RS_DATA_USAGE_TIP);
}
