/*
 * Builds a title bar with a cancel button on the left and a filter or query button on the right,
 * and forwards their clicks to a TitleActionListener. DisplayFeatures decides each side's style: a
 * plain text Button with a title background, or a PushableButton configured through
 * PushableButtonParams. Sizes and margins are given in dp and turned into pixels with the display
 * density, truncated to int. Clicks before a listener is set are ignored.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.activity.smartfilter.PushableButton.PushableButtonParams;
import com.zennenor.android.rasmobile.AppFeatures.DisplayFeatures;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.revo.android.revomobile.R;

/**
 * Title bar with cancel and filter buttons.
 */
public class TitleBarFilterView extends TitleBarBase
{
	/**
	 * Stays null until setOnTitleEventListener; both click handlers check for it.
	 */
	private TitleActionListener listener = null;

	/**
	 * Constructor.
	 */
	public TitleBarFilterView(Context context)
	{
		super(context);
		
		Resources resources = getResources();
		// density converts the dp sizes below to pixels.
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// left
		if (DisplayFeatures.useTextTitleButtons())
		{
			// Text style: a standard Button whose text color comes from a color state list.
			Button cancelBtn = new Button(context, null, android.R.attr.textAppearanceButton);
			// Both branches give the cancel button this same id.
			cancelBtn.setId(0x00AB0E47);
			cancelBtn.setBackgroundColor(Color.TRANSPARENT);
			cancelBtn.setClickable(true);
			cancelBtn.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			cancelBtn.setText(context.getString(R.string.RS_CANCEL));
			cancelBtn.setGravity(Gravity.CENTER);
			cancelBtn.setTypeface(TextStyles.getTypeface(1));
			cancelBtn.setBackgroundResource(R.drawable.common_title_btn);
			cancelBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onCancelClick();
					}
				}
			});
			// 48 dp minimum width; at density 2.0 that is 96 pixels.
			cancelBtn.setMinWidth((int)(48*metrics.density));
			cancelBtn.setPadding(ScreenUtil.dpToPx(4), 0, ScreenUtil.dpToPx(4), 0);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 8 dp margins left, top and bottom; none on the right.
			rlp.setMargins((int)(8*metrics.density), (int)(8*metrics.density), 0, (int)(8*metrics.density));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(cancelBtn, rlp);
		}
		else
		{
			// Pushable style: the text, weight, size and colors are passed to the button as one
			// params object.
			PushableButton cancelBtn = new PushableButton(context);
			PushableButtonParams params = new PushableButtonParams();
			params.text     = context.getString(R.string.RS_CANCEL);
			params.bold     = true;
			params.textSize = 20;
			// White title text, or otherwise a fixed color.
			if (DisplayFeatures.useWhiteTitleText())
			{
				params.textColor = Color.WHITE;
			}
			else
			{
				params.textColor = 0xFF4A575E;
			}
			params.pressedColor = 0xAABBBBBB;
			cancelBtn.setPushableViewParams(params);
			cancelBtn.setId(0x00AB0E47);
			cancelBtn.setBackgroundColor(Color.TRANSPARENT);
			cancelBtn.setClickable(true);
			cancelBtn.setPadding(0, 0, 0, 0);
			cancelBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onCancelClick();
					}
				}
			});
			// Height is 24 dp, or 40 dp when gray icons or large title buttons are in use; width
			// wraps the content. At density 3.0 that is 72 or 120 pixels.
			int height = 24;
			if (DisplayFeatures.useGrayIcons() || DisplayFeatures.useLargeTitleButtons())
			{
				height = 40;
			}
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,  (int)(height * metrics.density));
			// 14.5 dp left margin, truncated: at density 1.5 it gives 21.75, so 21 pixels.
			rlp.setMargins((int)(14.5*metrics.density), 0, 0, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(cancelBtn, rlp);
		}

		// right
		if (DisplayFeatures.useTextTitleButtons())
		{
			// Right side, text style, labelled RS_FILTER; the pushable branch labels it RS_QUERY
			// instead.
			Button setupSearchBtn = new Button(context, null, android.R.attr.textAppearanceButton);
			setupSearchBtn.setId(0x00AB0E48);
			setupSearchBtn.setBackgroundColor(Color.TRANSPARENT);
			setupSearchBtn.setClickable(true);
			setupSearchBtn.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			setupSearchBtn.setGravity(Gravity.CENTER);
			setupSearchBtn.setText(context.getString(R.string.RS_FILTER));
			setupSearchBtn.setTypeface(TextStyles.getTypeface(1));
			setupSearchBtn.setBackgroundResource(R.drawable.common_title_btn);
			setupSearchBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onFilterClick();
					}
				}
			});
			setupSearchBtn.setMinWidth((int)(48*metrics.density));
			setupSearchBtn.setPadding(ScreenUtil.dpToPx(4), 0, ScreenUtil.dpToPx(4), 0);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, (int)(8*metrics.density), (int)(8*metrics.density), (int)(8*metrics.density));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(setupSearchBtn, rlp);
		}
		else
		{
			// Both branches of the right button call onFilterClick.
			PushableButton setupSearchBtn = new PushableButton(context);
			PushableButtonParams params = new PushableButtonParams();
			params.text     = context.getString(R.string.RS_QUERY);
			params.bold     = true;
			params.textSize = 20;
			if (DisplayFeatures.useWhiteTitleText())
			{
				params.textColor = Color.WHITE;
			}
			else
			{
				params.textColor = 0xFF4A575E;
			}
			params.pressedColor = 0xAABBBBBB;
			setupSearchBtn.setPushableViewParams(params);
			setupSearchBtn.setId(0x00AB0E48);
			setupSearchBtn.setBackgroundColor(Color.TRANSPARENT);
			setupSearchBtn.setClickable(true);
			setupSearchBtn.setPadding(0, 0, 0, 0);
			setupSearchBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onFilterClick();
					}
				}
			});
			// The right button is always 40 dp tall, without the flag check used on the left.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(40 * metrics.density));
			rlp.setMargins(0, 0, (int)(14.5 * metrics.density), 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(setupSearchBtn, rlp);
		}
	}

	/**
	 * Sets the listener object.
	 */
	public void setOnTitleEventListener(TitleActionListener listener)
	{
		// Replaces any earlier listener; passing null makes both buttons do nothing.
		this.listener = listener;
	}
	
	/**
	 * Listener for events on the title bar.
	 */
	public interface TitleActionListener
	{
		/**
		 * Handles click event on cancel button of the title bar.
		 */
		public void onCancelClick();
		
		/**
		 * Handles click event on filter button.
		 */
		public void onFilterClick();
	}
}
