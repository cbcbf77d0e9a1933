/*
 * A two-line list row: a large first line with a small second line directly beneath it, inside a
 * RelativeLayout with the list selector background and the shared 66 dip minimum height.
 * Subclasses in this package add one more child with id TEXT2_ID + 10 and change the layout rules
 * or appearance of mText1 and mText2 directly.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.MetricUtil;

public class IDIS_TwoLineListItem extends RelativeLayout {
	private static final String TAG = IDIS_TwoLineListItem.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;
	
	protected TextView mText1;
	protected TextView mText2;
	
	/**
	 * The ids let the second line's layout rules, and those of subclasses, refer to the first
	 * line.
	 */
	protected static final int TEXT1_ID = 1000;
	protected static final int TEXT2_ID = 1010;
	
	protected static final int LEFT_PADDING_DIP = 0;
	protected static final int TOP_PADDING_DIP = 2;
	protected static final int RIGHT_PADDING_DIP = 0;
	protected static final int BOTTOM_PADDING_DIP = 2;
	
	public IDIS_TwoLineListItem(Context context)
	{
		super(context, null, android.R.attr.listPreferredItemHeight);
		
		int lPad = MetricUtil.getPixelsFromDIP(LEFT_PADDING_DIP);
		int tPad = MetricUtil.getPixelsFromDIP(TOP_PADDING_DIP);
		int rPad = MetricUtil.getPixelsFromDIP(RIGHT_PADDING_DIP);
		int bPad = MetricUtil.getPixelsFromDIP(BOTTOM_PADDING_DIP);
		setPadding(lPad, tPad, rPad, bPad);
		
		int minHeight = MetricUtil.getPixelsFromDIP(IDIS_Widget_Property.Default.ROW_HEIGHT);
		setMinimumHeight(minHeight);
		
		setBackgroundResource(android.R.drawable.list_selector_background);
		
		mText1 = new TextView(context, null, android.R.attr.textAppearanceLarge);
		mText1.setId(TEXT1_ID);

		LayoutParams text1_layout_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		mText1.setLayoutParams(text1_layout_param);
		// Neither text line takes focus, so focus and clicks go to the row itself.
		mText1.setFocusable(false);
		mText1.setFocusableInTouchMode(false);
		
		int lMargin = MetricUtil.getPixelsFromDIP(16);
		int tMargin = MetricUtil.getPixelsFromDIP(6);
		int rMargin = MetricUtil.getPixelsFromDIP(0);
		int bMargin = MetricUtil.getPixelsFromDIP(0);
		text1_layout_param.setMargins(lMargin, tMargin, rMargin, bMargin);
		
		addView(mText1);
		
		mText2 = new TextView(context, null, android.R.attr.textAppearanceSmall);
		mText2.setId(TEXT2_ID);
		
		LayoutParams text2_layout_param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mText2.setLayoutParams(text2_layout_param);
		mText2.setFocusable(false);
		mText2.setFocusableInTouchMode(false);
		
		addView(mText2);
		
		// The params object is already attached, so rules added after addView still apply at the
		// next layout; aligning left with the first line gives the second line the same 16 dip
		// inset without margins of its own.
		text2_layout_param.addRule(ALIGN_LEFT, mText1.getId());
		text2_layout_param.addRule(BELOW, mText1.getId());
	}
	
	/**
	 * Return the first line(Large font size) of list item label
	 * @return TextView
	 */
	public TextView getText1()
	{
		return mText1;
	}
	
	/**
	 * Return the second line(Small font size) of list item label
	 * @return TextView
	 */
	public TextView getText2()
	{
		return mText2;
	}
}
