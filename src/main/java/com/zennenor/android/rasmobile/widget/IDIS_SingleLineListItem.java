/*
 * A one-line list row: a large text label inside a RelativeLayout with the platform's list
 * selector background, so the row shows pressed and selected states. Its label id, padding and
 * text margins match the first line of IDIS_TwoLineListItem, giving both row kinds the same look.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.MetricUtil;

public class IDIS_SingleLineListItem
extends RelativeLayout
{
	private static final String TAG = "IDIS_OneLineListItem";
	private static final boolean DEBUG_LOG = false;
	
	protected static final int TEXT_ID = 1000;
	protected static final int LEFT_PADDING_DIP = 0;
	protected static final int TOP_PADDING_DIP = 2;
	protected static final int RIGHT_PADDING_DIP = 0;
	protected static final int BOTTOM_PADDING_DIP = 2;
	
	protected TextView mText;
	
	public IDIS_SingleLineListItem(Context context)
	{
		super(context, null, android.R.attr.listPreferredItemHeight);
		
		// Shares the 66 dip row height from IDIS_Widget_Property with the other list rows.
		int minHeight = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.ROW_HEIGHT);
		setMinimumHeight(minHeight);
		
		setBackgroundResource(android.R.drawable.list_selector_background);
		
		int lPad = MetricUtil.getPixelsFromDIP(LEFT_PADDING_DIP);
		int tPad = MetricUtil.getPixelsFromDIP(TOP_PADDING_DIP);
		int rPad = MetricUtil.getPixelsFromDIP(RIGHT_PADDING_DIP);
		int bPad = MetricUtil.getPixelsFromDIP(BOTTOM_PADDING_DIP);
		setPadding(lPad, tPad, rPad, bPad);
		
		mText = new TextView(context, null, android.R.attr.textAppearanceLarge);
		mText.setId(TEXT_ID);
		
		LayoutParams text_layout_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mText.setLayoutParams(text_layout_param);
		// 16 dip from the left and 6 from the top; with MATCH_PARENT width the label spans the
		// rest of the row.
		int lMargin = MetricUtil.getPixelsFromDIP(16);
		int tMargin = MetricUtil.getPixelsFromDIP(6);
		int rMargin = MetricUtil.getPixelsFromDIP(0);
		int bMargin = MetricUtil.getPixelsFromDIP(0);
		text_layout_param.setMargins(lMargin, tMargin, rMargin, bMargin);
		
		// Centers the label vertically when the row is taller than the text.
		text_layout_param.addRule(CENTER_VERTICAL);
		
		addView(mText);
	}
	
	/**
	 * Returns the TextView label for this item
	 */
	public TextView getText()
	{
		return mText;
	}
}
