/*
 * A list header row: a bold, small text label on the platform's dark header background, returned
 * by getText so callers can set its text.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.MetricUtil;

public class IDIS_ListItemSeparator extends RelativeLayout
{
	private static final String TAG = IDIS_ListItemSeparator.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;
	
	protected TextView mText;
	
	protected static final int TEXT_ID = 2789;
	protected static final int LEFT_PADDING_DIP = 0;
	protected static final int TOP_PADDING_DIP = 2;
	protected static final int RIGHT_PADDING_DIP = 0;
	protected static final int BOTTOM_PADDING_DIP = 2; 
	
	public IDIS_ListItemSeparator(Context context)
	{
		super(context, null, android.R.attr.listSeparatorTextViewStyle);
		
		// The minimum height follows the title bar; if that reports 0, the status bar height is
		// used instead.
		int minHeight = MetricUtil.getTitleBarHeightPixel();
		if (minHeight == 0)
			minHeight = MetricUtil.getStatusBarHeightPixel();
		setMinimumHeight(minHeight);
		
		setBackgroundResource(android.R.drawable.dark_header);
		// Only 2 dip at top and bottom; the label's own margins below give its horizontal inset.
		int lPad = MetricUtil.getPixelsFromDIP(LEFT_PADDING_DIP);
		int tPad = MetricUtil.getPixelsFromDIP(TOP_PADDING_DIP);
		int rPad = MetricUtil.getPixelsFromDIP(RIGHT_PADDING_DIP);
		int bPad = MetricUtil.getPixelsFromDIP(BOTTOM_PADDING_DIP);
		setPadding(lPad, tPad, rPad, bPad);
		
		mText = new TextView(context, null, android.R.attr.textAppearanceSmall);
		mText.setId(TEXT_ID);
		
		LayoutParams text_layout_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mText.setLayoutParams(text_layout_param);
		// 4 dip from the left and 6 from the top, a smaller left inset than the 16 dip used by the
		// other list rows.
		int lMargin = MetricUtil.getPixelsFromDIP(4);
		int tMargin = MetricUtil.getPixelsFromDIP(6);
		int rMargin = MetricUtil.getPixelsFromDIP(0);
		int bMargin = MetricUtil.getPixelsFromDIP(0);
		text_layout_param.setMargins(lMargin, tMargin, rMargin, bMargin);
		text_layout_param.addRule(CENTER_VERTICAL);
		
		addView(mText);
		
		// A null typeface with BOLD picks the default font in bold.
		mText.setTypeface(null, Typeface.BOLD);
	}
	
	/**
	 * Returns the TextView label for this item
	 */
	public TextView getText() {
		return mText;
	}

}
