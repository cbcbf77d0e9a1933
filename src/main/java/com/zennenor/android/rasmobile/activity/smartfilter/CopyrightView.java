package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppInfo;

/**
 * The app's version and copyright lines, for the copyright and information dialogs.
 */
public class CopyrightView extends LinearLayout {

    public CopyrightView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        // The float pixel size is truncated by the cast; for example, at density 1.5 this is 24
        // px.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        TextView version = new TextView(context);
        version.setText(AppInfo.getVersionInfo(true));
        addView(version);

        TextView copyright = new TextView(context);
        copyright.setText(AppInfo.getCopyrightInfo());
        copyright.setPadding(0, padding / 2, 0, 0);
        addView(copyright);
    }
}
