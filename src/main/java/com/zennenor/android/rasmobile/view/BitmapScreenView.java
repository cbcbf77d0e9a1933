/*
 * Shows a raw 512 by 256 RGB_565 frame in an ImageView at the size given by setSize. onMeasure
 * reports that size as the view's own, and drawImage uses it to stretch the frame vertically, so
 * setSize comes before drawImage.
 */
package com.zennenor.android.rasmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BitmapScreenView
extends ImageView
{
	private static final String TAG = BitmapScreenView.class.getSimpleName();
	private static final boolean DEBUG_LOG = false;

	private int		mScreenViewWidth = 0;
	private int		mScreenViewHeight = 0;

	public BitmapScreenView(Context context )
	{
		super(context);
	}

	public void setSize(int width, int height)
	{
		mScreenViewWidth = width;
		mScreenViewHeight = height;
	}

	public void drawImage(byte[] image)
	{
		ByteBuffer image_byte_buffer = ByteBuffer.wrap(image);
		((Buffer) image_byte_buffer).position(0);

		// At 2 bytes per pixel, image must hold at least 262144 bytes to fill this bitmap.
		Bitmap	bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.RGB_565);
		if(bitmap != null)
		{
			bitmap.copyPixelsFromBuffer(image_byte_buffer);

			// 0.5 is the frame's own height-to-width ratio; a 1024x768 view gives 0.75/0.5 = 1.5,
			// so the 256 rows become 384 while the width stays 512.
			float scale_factor = (float)(((float)mScreenViewHeight/(float)mScreenViewWidth)/0.5f);			
			Matrix transform = new Matrix();
			transform.postScale(1.0f, scale_factor);

			Bitmap resized_bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  bitmap.getHeight(), transform, true);
			if(resized_bitmap != null)
			{				
				setImageBitmap(resized_bitmap);
			}
		}
	}

	public void reset()
	{

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if( mScreenViewWidth != 0 && mScreenViewHeight != 0 )
		{
			setMeasuredDimension(mScreenViewWidth, mScreenViewHeight);
		}
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
