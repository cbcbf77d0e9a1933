/*
 * A two-line list row with the text sizes swapped, a small first line over a large second line,
 * applied over the appearances set by the parent constructor.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;

public class IDIS_TwoLineListItemEx  extends IDIS_TwoLineListItem {
	private static final String TAG = IDIS_TwoLineListItemEx.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;
	
	public IDIS_TwoLineListItemEx(Context context) {
		super(context);
		
		mText1.setTextAppearance(context, android.R.style.TextAppearance_Small);
		mText2.setTextAppearance(context, android.R.style.TextAppearance_Large);
	}
}
