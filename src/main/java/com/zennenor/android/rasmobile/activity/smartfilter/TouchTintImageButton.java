/*
 * Makes an image button dark while it is pressed: a color filter goes on at touch down and comes
 * off at up or cancel. setImageDrawable records the image it was given so setEnabled(true) can put
 * it back. dispatchTouchEvent reports every event as handled.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button that tints itself while pressed.
 */
public class TouchTintImageButton extends ImageButton
{
	/**
	 * Recorded by setImageDrawable, and shown again when the button is enabled.
	 */
	private Drawable normalDrawable;
	private Drawable disabledDrawable;
	private float xOffset = 0;
	private float yOffset = 0;
	
	public TouchTintImageButton(Context context)
	{
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Disabled buttons get no tint.
		if (8 <= Build.VERSION.SDK_INT && isEnabled())
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Applies the overlay color as a color filter over the image.
				this.setColorFilter(0xAA111111);
			}
			else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
			{
				// A transparent filter clears the tint; ACTION_MOVE leaves it unchanged.
				this.setColorFilter(Color.TRANSPARENT);
			}
		}
		
		super.dispatchTouchEvent(event);
		
		// Returns true whatever the superclass returned, so this view reports every touch event as
		// handled.
		return true;
	}

	public float getXOffset()
	{
		return xOffset;
	}
	
	public float getYOffset()
	{
		return yOffset;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		if (enabled)
		{
			if (normalDrawable != null)
			{
				super.setImageDrawable(normalDrawable);
			}
		}
		else
		{
			if (null != disabledDrawable)
			{
				// Calls the superclass directly so the disabled image is not recorded as
				// normalDrawable.
				super.setImageDrawable(disabledDrawable);
			}
		}
		
		super.setEnabled(enabled);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// Every image set from outside becomes the one restored on enable.
		normalDrawable = drawable;
		super.setImageDrawable(drawable);
	}
	
}
