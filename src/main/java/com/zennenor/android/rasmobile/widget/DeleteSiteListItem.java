/*
 * Puts a checkbox at the left of the two-line list row and moves the first text line to its right,
 * making the whole row Checkable. The Checkable methods pass straight to the checkbox, so a list
 * that sets the row's checked state drives the box.
 */
package com.zennenor.android.rasmobile.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Checkable;

public class DeleteSiteListItem extends IDIS_TwoLineListItem implements Checkable
{
	private static final String TAG = "SiteListItem";
	private static final boolean DEBUG_LOG = false;
	
	protected static final int CHECKBOX_ID = IDIS_TwoLineListItem.TEXT2_ID + 10;
	private CheckBox mCheckBox;
	
	public DeleteSiteListItem(Context context)
	{
		super(context);
		mCheckBox = new CheckBox(context);
		mCheckBox.setId(CHECKBOX_ID);
		
		LayoutParams checkbox_layout_param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mCheckBox.setLayoutParams(checkbox_layout_param);
		
		checkbox_layout_param.addRule(ALIGN_PARENT_LEFT);
		checkbox_layout_param.addRule(CENTER_VERTICAL);
		
		// The box ignores touches and focus itself, so taps reach the row and its state changes
		// only through setChecked or toggle.
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		
		LayoutParams text1_layout_param = (LayoutParams)mText1.getLayoutParams();
		text1_layout_param.addRule(IDIS_TwoLineListItem.RIGHT_OF, mCheckBox.getId());
		addView(mCheckBox);
	}
	
	public CheckBox getCheckBox()
	{
		return mCheckBox;
	}

	@Override
	public void setChecked(boolean checked )
	{
		if(mCheckBox != null)
			mCheckBox.setChecked(checked);
	}

	@Override
	public boolean isChecked()
	{
		return (mCheckBox != null) ? mCheckBox.isChecked() : false;
	}

	@Override
	public void toggle()
	{
		if(mCheckBox != null)
			mCheckBox.toggle();
		
	}
	
}
