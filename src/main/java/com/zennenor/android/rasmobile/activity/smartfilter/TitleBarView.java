/*
 * Builds a title bar with an event button on the left and a search button on the right, and
 * forwards their clicks to a TitleEventListener. DisplayFeatures decides each side's style: a
 * plain text Button with a title background, or a PushableButton configured through
 * PushableButtonParams. On the left the pushable form shows an arrow icon instead of text. Sizes
 * are dp values scaled by the display density, and clicks before a listener is set are ignored.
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

import com.zennenor.android.rasmobile.activity.resource.DrawableUtil;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.activity.smartfilter.PushableButton.PushableButtonParams;
import com.zennenor.android.rasmobile.AppFeatures.DisplayFeatures;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.revo.android.revomobile.R;

/**
 * Title bar with event and search buttons.
 */
public class TitleBarView extends TitleBarBase
{
	/**
	 * Stays null until setOnTitleEventListener; both click handlers check for it.
	 */
	private TitleEventListener listener = null;
	
	/**
	 * Constructor.
	 */
	public TitleBarView(Context context)
	{
		super(context);
		
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		
		// Left
		if (DisplayFeatures.useTextTitleButtons())
		{
			// Text style: the label RS_EVENT sits on the pre-arrow background.
			Button eventBtn = new Button(context, null, android.R.attr.textAppearanceButton);
			eventBtn.setId(0x00AB0EAB);
			eventBtn.setBackgroundColor(Color.TRANSPARENT);
			eventBtn.setClickable(true);
			eventBtn.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			eventBtn.setText(context.getString(R.string.RS_EVENT));
			eventBtn.setGravity(Gravity.CENTER);
			eventBtn.setTypeface(TextStyles.getTypeface(1));
			eventBtn.setBackgroundResource(R.drawable.common_prearrow_btn);
			eventBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onEventClick();
					}
				}
			});
			eventBtn.setMinWidth((int)(48*metrics.density));
			// 10 dp of left padding against 4 dp on the right, unlike the other text buttons,
			// which use 4 dp on both sides.
			eventBtn.setPadding(ScreenUtil.dpToPx(10), 0, ScreenUtil.dpToPx(4), 0);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.setMargins((int)(8*metrics.density), (int)(8*metrics.density), 0, (int)(8*metrics.density));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(eventBtn, rlp);
		}
		else
		{
			// Pushable style: params.style 1 with an icon and no text.
			PushableButton eventBtn = new PushableButton(context);
			PushableButtonParams params = new PushableButtonParams();
			params.style = 1;
			int icon = R.drawable.common_prearrow;
			// The gray arrow is used only when gray icons are on.
			if (DisplayFeatures.useGrayIcons())
			{
				icon = R.drawable.common_prearrow_gray;
			}
			params.icon = DrawableUtil.getDrawable(icon);
			eventBtn.setPushableViewParams(params);
			eventBtn.setId(0x00AB0EAB);
			eventBtn.setBackgroundColor(Color.TRANSPARENT);
			eventBtn.setClickable(true);
			eventBtn.setPadding(0, 0, 0, 0);
			eventBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onEventClick();
					}
				}
			});
			// Fixed size of 24 by 24 dp, or 32 by 40 dp with gray icons or large title buttons; at
			// density 2.0 that is 48 by 48 or 64 by 80 pixels.
			int width = 24;
			int height = 24;
			if (DisplayFeatures.useGrayIcons() || DisplayFeatures.useLargeTitleButtons())
			{
				width = 32;
				height = 40;
			}
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				(int)(width * metrics.density),
				(int)(height * metrics.density));
			// 14.5 dp left margin, truncated to whole pixels.
			rlp.setMargins((int) (14.5*metrics.density), 0, 0, 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(eventBtn, rlp);
		}

		// Right
		if (DisplayFeatures.useTextTitleButtons())
		{
			// Right side, text style, labelled RS_SEARCH; the pushable branch shows RS_QUERY.
			Button searchBtn = new Button(context, null, android.R.attr.textAppearanceButton);
			searchBtn.setId(0x00AB0EAC);
			searchBtn.setBackgroundColor(Color.TRANSPARENT);
			searchBtn.setClickable(true);
			searchBtn.setTextColor(getResources().getColorStateList(R.color.mint_title_btn_text));
			searchBtn.setText(context.getString(R.string.RS_SEARCH));
			searchBtn.setGravity(Gravity.CENTER);
			searchBtn.setTypeface(TextStyles.getTypeface(1));
			searchBtn.setBackgroundResource(R.drawable.common_title_btn);
			searchBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onSearchClick();
					}
				}
			});
			searchBtn.setMinWidth((int)(48*metrics.density));
			searchBtn.setPadding(ScreenUtil.dpToPx(4), 0, ScreenUtil.dpToPx(4), 0);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.setMargins(0, (int)(8*metrics.density), (int)(8*metrics.density), (int)(8*metrics.density));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(searchBtn, rlp);
		}
		else
		{
			// Text settings match the pushable query button of the filter title bar.
			PushableButton searchBtn = new PushableButton(context);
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
			searchBtn.setPushableViewParams(params);
			searchBtn.setId(0x00AB0EAC);
			searchBtn.setBackgroundColor(Color.TRANSPARENT);
			searchBtn.setClickable(true);
			searchBtn.setPadding(0, 0, 0, 0);
			searchBtn.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onSearchClick();
					}
				}
			});
			// Always 40 dp tall with a 14.5 dp right margin, whatever the display flags.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(40 * metrics.density));
			rlp.setMargins(0, 0, (int)(14.5 * metrics.density), 0);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(searchBtn, rlp);
		}
	}

	/**
	 * Sets the listener object.
	 */
	public void setOnTitleEventListener(TitleEventListener listener)
	{
		// Replaces any earlier listener; passing null makes both buttons do nothing.
		this.listener = listener;
	}
	
	/**
	 * Listener for events on the title bar.
	 */
	public interface TitleEventListener
	{
		/**
		 * Handles click event on event button ( < Left arrow button ) of the title bar.
		 */
		public void onEventClick();
		
		/**
		 * Handles click event on search button.
		 */
		public void onSearchClick();
		
	}
	
}
