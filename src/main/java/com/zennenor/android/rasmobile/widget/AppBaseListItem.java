/*
 * Adds a tappable detail icon, vertically centered at the right edge, to the two-line list row it
 * extends. The icon is returned by getIcon, where callers can attach click listeners.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

import com.zennenor.android.rasmobile.util.MetricUtil;
import com.revo.android.revomobile.R;

public class AppBaseListItem extends IDIS_TwoLineListItem {
	private static final String TAG = AppBaseListItem.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;

	/**
	 * 1010 + 10 = 1020, which keeps it apart from the ids 1000 and 1010 of the two text lines in
	 * the same layout.
	 */
	protected static final int ICON_ID = IDIS_TwoLineListItem.TEXT2_ID + 10;
	
	protected ImageButton mIcon;
	
	public AppBaseListItem(Context context) {
		super(context);
		
		mIcon = new ImageButton(context);
		mIcon.setId(ICON_ID);
		
		LayoutParams icon_layout_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mIcon.setLayoutParams(icon_layout_param);
		icon_layout_param.addRule(ALIGN_PARENT_RIGHT);
		icon_layout_param.addRule(CENTER_VERTICAL);
		mIcon.setBackgroundColor(Color.TRANSPARENT);
		
		Resources res = context.getResources();
		Drawable iconDr = res.getDrawable(R.drawable.list_item_detail);
		mIcon.setImageDrawable(iconDr);
		// Not focusable, so the row keeps its focus and click handling inside a list, while the
		// button still takes its own clicks.
		mIcon.setFocusable(false);
		mIcon.setFocusableInTouchMode(false);
		mIcon.setClickable(true);
		int lMargin = 0;
		int tMargin = 0;
		int rMargin = MetricUtil.getPixelsFromDIP(6);
		int bMargin = 0;
		icon_layout_param.setMargins(lMargin, tMargin, rMargin, bMargin);

		addView(mIcon);
	}
	
	/**
	 * Access the Icon within the ListItem
	 * 
	 * @return The Icon.
	 */
	public ImageButton getIcon() {
		return mIcon;
	}
}
