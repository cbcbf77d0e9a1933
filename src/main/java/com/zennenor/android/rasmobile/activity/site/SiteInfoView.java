/*
 * Builds the visible part of one site list row, which shows a host that is either a single device
 * site or a site group, and passes taps on to a SiteInfoListener. initViews creates the whole
 * child tree once and gives each child a fixed numeric id. setHostInfo later finds those children
 * by id and fills them, so the same view can be rebound to a different host. The hostType and
 * hostKey fields remember the last bound host, and the favorite and long-press handlers use them
 * to fetch that host again from SiteRepository or SiteGroupRepository when clicked. On
 * OEM_ID_SCSKT builds, an extra guard button sits between the favorite button and the text
 * columns.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppFeatures.AppSettings;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.HostInfo.HostType;
import com.zennenor.android.rasmobile.data.PushStatusManager;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.revo.android.revomobile.R;

public class SiteInfoView extends RelativeLayout {
	/**
	 * Written by setHostInfo and read by the click handlers, which use hostType to choose the
	 * repository and hostKey (the host's name) as the lookup key.
	 */
	private HostType hostType = HostType.DEVICE;
	private String hostKey = "";
	private SiteInfoListener listener = null;
	
	/**
	 * Every click handler in this view checks the listener for null before calling it.
	 */
	interface SiteInfoListener {
		void onFavoriteClick();
		void onItemClick();
		void onGuardClick();
	}

	public SiteInfoView(Context context, SiteInfoListener listener) {
		super(context);

		initViews(context, listener);
	}
	
	/**
	 * Places children with RelativeLayout rules that point to ids added earlier. The favorite
	 * button is pinned to the right, the optional guard button goes left of it, l1 goes left of
	 * the rightmost button (lastId), and l2 runs from the parent's left edge up to l1. l1 must
	 * therefore be added only after lastId is settled.
	 */
	private void initViews(Context context, SiteInfoListener listener) {
		this.listener = listener;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();

		TextView view;

		RelativeLayout.LayoutParams layoutParams;

		// The same number serves as this view's id and as its ColorResolver key, and each child
		// below follows the same pattern.
		setId(11211400);
		if (AppFeatures.isTransparentTheme())
			setBackgroundColor(Color.TRANSPARENT);
		else
			setBackgroundColor(ColorResolver.getColor(11211400));

		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SiteInfoView.this.listener != null)
					SiteInfoView.this.listener.onItemClick();
			}
		});
	
		// When copying is disabled, long clicks are switched off and any earlier listener is
		// removed.
		if (AppSettings.isSiteCopyEnabled()) { 
			setLongClickable(true);
			
			// copies the device site's settings to the clipboard
			setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					SiteInfo site = null;
					
					// Only device sites can be copied. For a group, site stays null and the long
					// press is consumed with no effect.
					if (hostType == HostType.DEVICE)
						site = SiteRepository.getInstance().findSite(hostKey);
					
					if (site == null)
						return true;
					
					String tempSettings = TemporalSiteInfo.toShareText(site);
					
					ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// The share text is used both as the clip label and as its content, and the
					// toast below shows it as well.
					clipboard.setPrimaryClip(ClipData.newPlainText(tempSettings, tempSettings));
					
					Toast.makeText(SiteInfoView.this.getContext(), tempSettings, Toast.LENGTH_SHORT).show();

					return true;
				}
			});
		}
		else {
			setLongClickable(false);
			setOnLongClickListener(null);
		}
		
		
		// Widths are dp values scaled by density, and l2 gets what remains of the screen. For
		// example, at density 2 on a 1080 px screen: favorite 88, name 240, width 1080 - 88 - 240
		// - 56 = 696 px.
		int favoriteWidth = (int)(1.f * 44 * dm.density);
		int nameWidth = (int)(1.f * 120 * dm.density);
		int width = ScreenUtil.getScreenWidth() - favoriteWidth - nameWidth - (int)(1.f * 28 * dm.density); 
		
		// Id of the rightmost button that l1 must sit left of: the favorite button, or the guard
		// button once it is created.
		int lastId = 11211416;
		
		Button favoriteButton = new Button(context);
		favoriteButton.setId(11211416);
		favoriteButton.setBackgroundColor(Color.TRANSPARENT);
		favoriteButton.setFocusable(true);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The host is looked up fresh by type and key at click time. Its favorite flag is
				// flipped and the drawable is swapped to match, and the listener is still notified
				// when no host is found.
				HostInfo host = null;
				
				if (hostType == HostType.DEVICE)
					host = SiteRepository.getInstance().findSite(hostKey);
				else
					host = SiteGroupRepository.getInstance().getGroup(hostKey);
				
				if (host != null) {
					boolean favorite = !host.isFavorite();
					host.setFavorite(favorite);
							
					v.setBackgroundResource(favorite ? R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
				}
				
				if (SiteInfoView.this.listener != null)
					SiteInfoView.this.listener.onFavoriteClick();
			}
		});
		
		layoutParams = new RelativeLayout.LayoutParams(favoriteWidth, (int)(1.f * 32 * dm.density));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(favoriteButton, layoutParams);

		
		// 가디언 버튼
		if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) {
			lastId = 11211419;
			Button guardButton = new Button(context);
			guardButton.setId(11211419);
			guardButton.setBackgroundColor(Color.TRANSPARENT);
			guardButton.setFocusable(true);
			guardButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (SiteInfoView.this.listener != null)
						SiteInfoView.this.listener.onGuardClick();
				}
			});
			
			layoutParams = new RelativeLayout.LayoutParams(252, (int)(1.f * 32 * dm.density));
			layoutParams.addRule(RelativeLayout.LEFT_OF, 11211416);
			layoutParams.leftMargin = 24;
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			addView(guardButton, layoutParams);
		}
	

		// 이름 및 상태 영역
		LinearLayout l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.VERTICAL);
		l1.setId(11211418);

		// For this OEM, l1 starts sized to its content. setSiteInfo later reapplies either this
		// sizing or the fixed nameWidth, depending on guard support.
		if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) { // 레이아웃 wrap_contents으로 변경
			layoutParams =	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		else {
			layoutParams =	new RelativeLayout.LayoutParams(nameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.LEFT_OF, lastId);
		addView(l1, layoutParams);
		
		view = new TextView(context);
		view.setId(11211414);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextStyles.getTextSize(11211414));
		view.setTextColor(ColorResolver.getColor(11211414));
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(0, 0, 0, 0);
		
		l1.addView(view);

		view = new TextView(context);
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setId(11211415);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextStyles.getTextSize(11211415));
		view.setTextColor(ColorResolver.getColor(11211415));
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(0, 0, 0, 0);

		
		l1.addView(view);
		view.setVisibility(View.GONE);

		// l2 holds the host name in 11211412 and the push status in 11211413, which is hidden
		// until a status exists. It is pinned to both the parent's left edge and l1's left edge,
		// with a 20 dp left margin.
		LinearLayout l2 = new LinearLayout(context);
		l2.setOrientation(LinearLayout.VERTICAL);
		l2.setId(11211417);
		
		layoutParams =	new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.LEFT_OF, 11211418);
		layoutParams.setMargins((int)(20 * dm.density), 0, 0, 0);
		addView(l2, layoutParams);
		
		
		view = new TextView(context);
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setId(11211412);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextStyles.getTextSize(11211412));
		view.setTextColor(ColorResolver.getColor(11211412));
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(0, 0, 0, 0);
		
		l2.addView(view);


		view = new TextView(context);
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setId(11211413);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextStyles.getTextSize(11211413));
		view.setTextColor(ColorResolver.getColor(11211413));
		view.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		view.setPadding(0, 0, 0, 0);
		
		l2.addView(view);

		view.setVisibility(View.GONE);
	}

	
	public HostType getType() {
		return hostType;
	}
	
	public String getKey() {
		return hostKey;
	}
	
	/**
	 * Recomputes l2's width after a configuration change such as rotation, since it is the only
	 * child sized from the screen width. For example, at density 2 on a 1920 px screen it becomes
	 * 1920 - 88 - 240 - 40 = 1552 px.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The address column, whose width follows the screen width.
		final int RS_ID_SITE_INFO_BACKGROUND = 11211417;

		View bg = findViewById(RS_ID_SITE_INFO_BACKGROUND);
		if (bg == null)
			return;
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		int favoriteWidth = (int)(1.f * 44 * dm.density);
		int nameWidth = (int)(1.f * 120 * dm.density);
		int width = ScreenUtil.getScreenWidth() - favoriteWidth - nameWidth - (int)(1.f * 20 * dm.density);
		
		ViewGroup.LayoutParams layoutParams= bg.getLayoutParams();
		layoutParams.width = width;
		
		bg.setLayoutParams(layoutParams);
	}

	/**
	 * Stores type and key for the click handlers, then casts by type. A DEVICE host must be a
	 * SiteInfo and any other type a SiteGroup, otherwise a ClassCastException is thrown.
	 */
	public void setHostInfo(HostInfo hostInfo) {
		hostType = hostInfo.getHostType();
		hostKey = hostInfo.getName();
		
		if (hostType == HostType.DEVICE)
			setSiteInfo((SiteInfo) hostInfo);
		else
			setSiteGroupInfo((SiteGroup) hostInfo);
	}

	/**
	 * A group shows only its name and a layout label. The status and push lines are cleared and
	 * hidden so that nothing from a previously bound site remains.
	 */
	private void setSiteGroupInfo(SiteGroup siteGroup) {
		View view;

		view = findViewById(11211412);
		if (view != null)
			((TextView)view).setText(siteGroup.getName());

		view = findViewById(11211413);
		if (view != null) {
			((TextView)view).setText("");
			view.setVisibility(View.GONE);
		}
				
		view = findViewById(11211414);
		if (view != null) {
			int layout = siteGroup.getLayoutType();
			String layoutStr;
			
			// Layout codes 0, 1 and 2 map to the 1x1, 2x2 and 3x3 strings, and any other value,
			// negatives included, shows 4x4.
			switch (layout) {
			case 0:	layoutStr = getContext().getResources().getString(R.string.RS_LAYOUT_1X1); break;
			case 1: layoutStr = getContext().getResources().getString(R.string.RS_LAYOUT_2X2); break;
			case 2: layoutStr = getContext().getResources().getString(R.string.RS_LAYOUT_3X3); break;
			default: layoutStr = getContext().getResources().getString(R.string.RS_LAYOUT_4X4); break;
			}
			
			((TextView)view).setText(layoutStr);
		}
		
		view = findViewById(11211415);
		if (view != null) {
			((TextView)view).setText("");
			view.setVisibility(View.GONE);
		}

		// Reset to VISIBLE because a locked site bound earlier may have hidden it.
		view = findViewById(11211416);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
			view.setBackgroundResource(siteGroup.isFavorite() ? 
					R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
		}
		
		//	가디언 버튼
		view = findViewById(11211419);
		if (view != null) {
			view.setVisibility(View.VISIBLE);		
			view.setBackgroundResource(R.drawable.btn_iot_guard);

			// A row last bound to a site without guard has the name column beside the favorite
			// button, so it goes back beside the guard button, as for a site with guard.
			RelativeLayout.LayoutParams layoutParams =	new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.addRule(RelativeLayout.LEFT_OF, 11211419);
			findViewById(11211418).setLayoutParams(layoutParams);
		}
	}

	/**
	 * Fills every child and sets visibility in each branch, because the row may have shown a
	 * different host before.
	 */
	private void setSiteInfo(SiteInfo site) {
		View view;
		
		view = findViewById(11211412);
		if (view != null)
			((TextView)view).setText(site.getName());
		
		view = findViewById(11211413);
		if (view != null) {
			// The status line appears only when push is enabled for the site and PushStatusManager
			// has a status for its address.
			if (PushStatusManager.getInstance().hasStatus(site.getAddress())
					&& site.isPushEnabled()) {
				((TextView)view).setText(PushStatusManager.getInstance().getStatus(site.getAddress()));
				view.setVisibility(View.VISIBLE);
			}
			else {
				((TextView)view).setText("");
				view.setVisibility(View.GONE);
			}
		}

		view = findViewById(11211414);
		if (view != null) {
			// A locked site's address uses INVISIBLE rather than GONE, so the column keeps its
			// height.
			view.setVisibility(site.isLocked() && AppFeatures.isSiteLockEnabled() ? View.INVISIBLE : View.VISIBLE);
			((TextView)view).setText(site.getAddress());
		}

		view = findViewById(11211415);
		if (view != null) {
			if (site.isPushEnabled()) {
				((TextView)view).setText(getResources().getString(R.string.RS_PUSH_ON));
				view.setVisibility(View.VISIBLE);
			}
			else {
				((TextView)view).setText("");
				view.setVisibility(View.GONE);
			}
		}
		
		view = findViewById(11211416);
		if (view != null) {
			if (AppFeatures.isSiteLockEnabled())
				view.setVisibility(site.isLocked() ? View.INVISIBLE : View.VISIBLE);
			
			view.setBackgroundResource(site.isFavorite() ? 
					R.drawable.list_cell_favorit_f : R.drawable.list_cell_favorit_n);
		}
		
		// With guard support, l1 wraps its content and sits left of the guard button. Without it,
		// the guard button is removed from layout and l1 returns to the fixed nameWidth beside the
		// favorite button.
		if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) {
			if (site.isGuardSupported()) { // 가디언 버튼 표시
				view = findViewById(11211419);
				if (view != null)
					view.setBackgroundResource(R.drawable.btn_iot_guard);
				view.setVisibility(View.VISIBLE);		
				
				DisplayMetrics dm = getResources().getDisplayMetrics();
				
				RelativeLayout.LayoutParams layoutParams =	new RelativeLayout.LayoutParams(
																																		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.LEFT_OF, 11211419);
				findViewById(11211418).setLayoutParams(layoutParams);
			} else { // 가디언 버튼 미표시
				findViewById(11211419).setVisibility(View.GONE);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				
				int nameWidth = (int)(1.f * 120 * dm.density);
				RelativeLayout.LayoutParams layoutParams =	new RelativeLayout.LayoutParams(nameWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.addRule(RelativeLayout.LEFT_OF, 11211416);
				findViewById(11211418).setLayoutParams(layoutParams);

			}
		}
		
	}
}
