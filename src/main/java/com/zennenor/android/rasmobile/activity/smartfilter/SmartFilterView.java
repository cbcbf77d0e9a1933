/*
 * Builds the smart filter panel: an ROI button on top, a strength slider beside a column of three
 * mode buttons, and a toggle button at the bottom. The click handlers share filterMode, roiActive
 * and panelVisible, and the toggle button's artwork is picked from the first two: the current
 * mode, in its ROI or plain variant. The ROI and mode handlers call the listener with no null
 * check, so setListener must run before those buttons can be clicked. reset() and hidePanel() let
 * the owner put this state back from outside.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.revo.android.revomobile.R;

/**
 * Smart filter control panel with ROI, strength slider and filter mode buttons.
 */
public class SmartFilterView extends RelativeLayout
{
	/**
	 * Set only through setListener; the slider checks it for null, the ROI and mode buttons do
	 * not.
	 */
	private FilterListener listener;

	/**
	 * The ROI handler switches on this value to pick the toggle artwork; a value outside 0 to 2
	 * would leave the toggle's background unchanged there.
	 */
	private int filterMode = 0;  // 0: auto, 1: defog, 2: low light
	/**
	 * True while the slider row and ROI row are shown; the toggle row itself stays visible either
	 * way.
	 */
	private boolean panelVisible = true;
	/**
	 * Picks between the "_roi" and "_check" variants of the toggle button's artwork.
	 */
	private boolean roiActive = false;
	
	private Button roiButton = null;
	private Button lightButton = null;
	private Button defogButton = null;
	private Button autoButton = null;
	private Button toggleButton = null;
	private SeekBar strengthSeekBar = null;
	
	private LinearLayout panelLayout = null;
	private LinearLayout roiLayout = null;
	private LinearLayout sliderLayout = null;
	private LinearLayout modeLayout = null;
	private LinearLayout toggleLayout = null;
	
	/**
	 * Constructor.
	 */
	public SmartFilterView(Context context, int rawSliderValue)
	{
		super(context);

		// rawSliderValue becomes the slider's starting progress; no listener can be set yet, so
		// building the views reports nothing.
		buildViews(context, rawSliderValue);
	}
	
	/**
	 * Builds the views.
	 */
	private void buildViews(Context context, int rawSliderValue)
	{
		DisplayMetrics met = getResources().getDisplayMetrics();
		LinearLayout.LayoutParams llp = null;

		// This wrapper holds panelLayout and is the only child added to this view.
		RelativeLayout rl = new RelativeLayout(context);
		rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		{
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			// Vertical stack in this order: ROI row, slider row (slider plus mode column), toggle
			// row, all right-aligned.
			panelLayout = new LinearLayout(context);
			panelLayout.setId(0x00101011);
			panelLayout.setOrientation(LinearLayout.VERTICAL);
			panelLayout.setGravity(Gravity.RIGHT);
			panelLayout.setLayoutParams(llp);
		}
		{
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			roiLayout = new LinearLayout(context);
			roiLayout.setOrientation(LinearLayout.VERTICAL);
			roiLayout.setId(0x00101013);
			roiLayout.setGravity(Gravity.RIGHT);
			roiLayout.setBackgroundResource(R.drawable.mint_p_smartfilter_button_roi);

			panelLayout.addView(roiLayout, llp);
		}
		{
			roiButton = new Button(context, null, android.R.attr.textAppearanceButton);
			roiButton.setId(0x00202025);
			roiButton.setBackgroundResource(R.drawable.play_p_filter_roi);
			roiButton.setTextColor(Color.WHITE);
			roiButton.setText("ROI");
			roiButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
			roiButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			roiButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Turning ROI on swaps the row to its active background and the toggle to the
					// ROI variant of the current mode; turning it off restores both. Example:
					// filterMode 1 with ROI off, click gives play_p_filter_defog_roi and onRoiOn.
					if (roiActive == false)
					{
						roiLayout.setBackgroundResource(R.drawable.play_p_filter_roiback_a);

						switch (filterMode)
						{
							case 0:	toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_roi); 		break;
							case 1:	toggleButton.setBackgroundResource(R.drawable.play_p_filter_defog_roi); 	break;
							case 2:	toggleButton.setBackgroundResource(R.drawable.play_p_filter_light_roi); 	break;
						}

						roiActive = true;
						listener.onRoiOn();
					}
					else
					{
						roiLayout.setBackgroundResource(R.drawable.play_p_filter_back);

						switch (filterMode)
						{
							case 0:	toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);	break;	
							case 1:	toggleButton.setBackgroundResource(R.drawable.play_p_filter_defog_check);	break;	
							case 2: toggleButton.setBackgroundResource(R.drawable.play_p_filter_light_check);	break;	
						}

						roiActive = false;
						listener.onRoiOff();
					}
				}
			});
			
			// llp here is still the params object created for roiLayout.
			roiLayout.addView(roiButton, llp);
		}
		{
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			sliderLayout = new LinearLayout(context);
			sliderLayout.setOrientation(LinearLayout.HORIZONTAL);
			panelLayout.addView(sliderLayout, llp);
		}
		{
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			RotatedLayout rotl = new RotatedLayout(context);

			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			// 3 * 16 gives a right margin of 48 raw pixels, not scaled by screen density.
			llp.setMargins(0, 0, (int)(3 * 16), 0);
			rotl.setLayoutParams(llp);
			// The SeekBar is added to this RotatedLayout, not straight to sliderLayout.
			rotl.setAngle(90);
			rotl.setId(0x00101014);
			sliderLayout.addView(rotl, llp);

			{
				llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				llp.gravity = Gravity.LEFT;
				
				strengthSeekBar = new SeekBar(context, null, android.R.attr.seekBarStyle);
				strengthSeekBar.setThumb(getResources().getDrawable(R.drawable.play_p_filter_scroll));
				strengthSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.play_p_filter_scroll_back));
				strengthSeekBar.setProgress(rawSliderValue);
				// Adds 1 to the current progress; the second setProgress below overwrites that.
				strengthSeekBar.incrementProgressBy(1);
				// Strength runs from 0 to 200, and reset() puts it back to 100, the middle. The
				// starting value is set again under this maximum: above 100 it was clamped before.
				strengthSeekBar.setMax(200);
				strengthSeekBar.setProgress(rawSliderValue);
				strengthSeekBar.setLayoutParams(llp);
				strengthSeekBar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				// Attached after the starting progress is set, so construction fires no callback.
				// Later programmatic changes do fire it, since fromUser is ignored; reset's
				// setProgress(100) reaches the listener as onStrengthChanged(100).
				strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Needed because setListener may come after the view is built.
						if (listener != null)
							listener.onStrengthChanged(progress);
					}
				});
				
				rotl.addView(strengthSeekBar);
			}
		}
		{
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// 0.75 * 16 gives 12 pixel top and bottom margins; this llp is shared by modeLayout
			// and all three mode buttons.
			llp.setMargins(0, (int)(0.75 * 16), 0, (int)(0.75 * 16));

			// Column of the three mode buttons, placed to the right of the slider.
			modeLayout = new LinearLayout(context);
			modeLayout.setOrientation(LinearLayout.VERTICAL);
			modeLayout.setId(0x00101012);
			modeLayout.setBackgroundResource(R.drawable.play_p_filter_back);
			modeLayout.setGravity(Gravity.CENTER);
			sliderLayout.addView(modeLayout, llp);
		}
		{
			lightButton = new Button(context, null, android.R.attr.textAppearanceButton);
			lightButton.setId(0x00202024);
			lightButton.setClickable(true);
			lightButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Selects mode 2: the listener hears first, then this button gets its checked
					// artwork, the other two their plain artwork, and the toggle takes the low
					// light art and label.
					listener.onModeSelected(2);

					filterMode = 2;
					
					lightButton.setBackgroundResource(R.drawable.play_p_filter_light_check);
					defogButton.setBackgroundResource(R.drawable.play_p_filter_defog);
					autoButton.setBackgroundResource(R.drawable.play_p_filter_auto);
					
					if (roiActive)
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_light_roi);
					else
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_light_check);
					
					toggleButton.setText(R.string.RS_LOW_LIGHT);
				}
			});
			// The starting artwork is the mint variant; after another mode is picked it becomes
			// play_p_filter_light, and reset() restores the mint variant.
			lightButton.setBackgroundResource(R.drawable.mint_p_smartfilter_button_light);
			lightButton.setText(context.getString(R.string.RS_LOW_LIGHT));
			// setTextSize(float) uses scaled sp units, unlike the ROI button's explicit dip.
			lightButton.setTextSize(8);
			lightButton.setTextColor(Color.WHITE);
			lightButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

			modeLayout.addView(lightButton, llp);
		}
		{	
			defogButton = new Button(context, null, android.R.attr.textAppearanceButton);
			defogButton.setClickable(true);
			defogButton.setId(0x00202023);
			defogButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Selects mode 1 with the same steps as the low light handler.
					listener.onModeSelected(1);
					
					filterMode = 1;
					
					lightButton.setBackgroundResource(R.drawable.play_p_filter_light);
					defogButton.setBackgroundResource(R.drawable.play_p_filter_defog_check);
					autoButton.setBackgroundResource(R.drawable.play_p_filter_auto);
					
					if (roiActive)
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_defog_roi);
					else
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_defog_check);

					toggleButton.setText(R.string.RS_DEFOG);
				}
			});
			defogButton.setBackgroundResource(R.drawable.mint_p_smartfilter_button_defog);
			defogButton.setText(context.getString(R.string.RS_DEFOG));
			defogButton.setTextSize(8);
			defogButton.setTextColor(Color.WHITE);
			defogButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

			modeLayout.addView(defogButton, llp);
		}
		{
			autoButton = new Button(context, null, android.R.attr.textAppearanceButton);
			autoButton.setClickable(true);
			autoButton.setId(0x00202022);
			autoButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Selects mode 0 with the same steps as the low light handler.
					listener.onModeSelected(0);
					
					filterMode = 0;

					lightButton.setBackgroundResource(R.drawable.play_p_filter_light);
					defogButton.setBackgroundResource(R.drawable.play_p_filter_defog);
					autoButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
					
					if (roiActive)
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_roi);
					else
						toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
					
					toggleButton.setText(R.string.RS_AUTO);
				}
			});
			// Starts checked, matching filterMode's initial 0.
			autoButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
			autoButton.setText(context.getString(R.string.RS_AUTO));
			autoButton.setTextSize(8);
			autoButton.setTextColor(Color.WHITE);
			autoButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

			modeLayout.addView(autoButton, llp);
		}
		{
			llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			toggleLayout = new LinearLayout(context);
			toggleLayout.setId(0x00101015);
			toggleLayout.setBackgroundResource(R.drawable.play_p_filter_back);
			
			panelLayout.addView(toggleLayout, llp);
		}
		{
			toggleButton = new Button(context, null, android.R.attr.textAppearanceButton);
			toggleButton.setId(0x00202021);
			toggleButton.setClickable(true);
			toggleButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hides or shows the slider and ROI rows; the toggle stays on screen so the
					// panel can be opened again.
					if (panelVisible == true)
					{
						sliderLayout.setVisibility(View.GONE);
						roiLayout.setVisibility(View.GONE);
						panelVisible = false;
					}
					else
					{
						sliderLayout.setVisibility(View.VISIBLE);
						roiLayout.setVisibility(View.VISIBLE);
						panelVisible = true;
					}
				}
			});
			// Starting art and label match auto mode with ROI off.
			toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
			toggleButton.setText(context.getString(R.string.RS_AUTO));
			toggleButton.setTextSize(8);
			toggleButton.setTextColor(Color.WHITE);
			toggleButton.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

			toggleLayout.addView(toggleButton, llp);
		}

		rl.addView(panelLayout);

		addView(rl);
	}

	/**
	 * Reset config for normal setting.
	 */
	public void reset()
	{
		// Puts every field and artwork back to its construction state, then hides the whole view.
		// onReset is not called here, but the slider change below does reach onStrengthChanged.
		roiLayout.setBackgroundResource(R.drawable.play_p_filter_back);
		roiActive = false;

		lightButton.setBackgroundResource(R.drawable.mint_p_smartfilter_button_light);
		defogButton.setBackgroundResource(R.drawable.mint_p_smartfilter_button_defog);
		autoButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
		toggleButton.setBackgroundResource(R.drawable.play_p_filter_auto_check);
		toggleButton.setText(R.string.RS_AUTO);
		
		// 100 is the middle of the 0 to 200 range.
		strengthSeekBar.setProgress(100);
		
		sliderLayout.setVisibility(View.VISIBLE);
		roiLayout.setVisibility(View.VISIBLE);
		
		panelVisible = true;
		roiActive = false;
		filterMode = 0;
		// The panel ends up hidden; setShown(true) brings it back with the rows already visible.
		setShown(false);
	}
	
	/**
	 * Shows/hides the view.
	 */
	public void setShown(boolean isShown)
	{
		// GONE also removes the view from layout, unlike INVISIBLE.
		setVisibility(isShown ? VISIBLE : GONE);
	}
	
	/**
	 * Displays only toggle button.
	 */
	public void hidePanel(boolean resetRoi)
	{
		// Only ever hides; showing the rows again is left to the toggle button or reset().
		if (panelVisible == true)
		{
			sliderLayout.setVisibility(View.GONE);
			roiLayout.setVisibility(View.GONE);
			panelVisible = false;
		}

		// An active ROI is turned off as its button does it: the toggle's artwork goes back to
		// the mode's and the listener hears onRoiOff.
		if (resetRoi == true)
		{
			// callOnClick runs the ROI handler, which flips roiActive to false.
			if (roiActive)
				roiButton.callOnClick();
			// These two lines leave ROI off whether or not the click above ran.
			roiLayout.setBackgroundResource(R.drawable.play_p_filter_back);
			roiActive = false;
		}
	}

	/**
	 * Sets the listener object.
	 */
	public void setListener(FilterListener listener)
	{
		// Replaces any earlier listener; null silences the slider but not the buttons.
		this.listener = listener;
	}
	
	/**
	 * FilterListener.
	 */
	public interface FilterListener
	{
		/**
		 * Handles strength change event.
		 */
		public void onStrengthChanged(int progress);
		
		/**
		 * Handles filter mode change to light, defog, or auto.
		 */
		public void onModeSelected(int mode);
		
		/**
		 * Handles ROI button on.
		 */
		public default void onRoiOn() {}
		
		/**
		 * Handles ROI button off.
		 */
		public void onRoiOff();

		/**
		 * Handles the filter being closed.
		 */
		public void onReset();
	}
}
