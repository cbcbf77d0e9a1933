/*
 * A RelativeLayout row with the shared default padding and minimum height from
 * IDIS_Widget_Property, centering its children vertically.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.util.MetricUtil;

public class IDIS_FlexibleItem extends RelativeLayout {
	private static final String TAG = IDIS_FlexibleItem.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;
	
	public IDIS_FlexibleItem(Context context) {
		super(context);
		
		// The values are in dip; with the defaults this gives 15, 6, 15 and 6 dip of padding and a
		// 66 dip minimum height, converted to pixels for the device.
		int lPad = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.Padding.LEFT);
		int tPad = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.Padding.TOP);
		int rPad = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.Padding.RIGHT);
		int bPad = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.Padding.BOTTOM);
		setPadding(lPad, tPad, rPad, bPad);
		
		int minHeight = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.ROW_HEIGHT);
		setMinimumHeight(minHeight);
		
		// Center children vertically
		this.setGravity(Gravity.CENTER_VERTICAL);
	}
}
