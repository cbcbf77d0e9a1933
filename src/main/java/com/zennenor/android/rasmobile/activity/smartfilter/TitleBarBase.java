package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the title bars that place their buttons with RelativeLayout rules.
 */
public class TitleBarBase extends RelativeLayout {

    public TitleBarBase(Context context) {
        super(context);
    }
}
