/*
 * Builds one list row by stacking a SiteControlView and a SiteInfoView in a FrameLayout, with only
 * one of them visible at a time. bindSiteItem chooses which one is shown and passes the host to
 * both. Clicks from either child become calls on the SiteListAdapter.OnCommandListener, or toggle
 * events for the ListItemToggleListener to open or close the control view. Commands that need a
 * host carry the key and type name read back from infoView in a Bundle.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.HostInfo.HostType;

@SuppressLint("ViewConstructor")
public class SiteItemView extends FrameLayout {
	static final String TAG = "SiteItemView";
	
	public interface ListItemToggleListener {
		void onItemSelected(SiteItemView itemView);
		void onItemMenuClosed(SiteItemView itemView);
	}

	private SiteControlView controlView = null;
	private SiteInfoView infoView = null;
	private ListItemToggleListener toggleListener = null;

	/**
	 * The watch, search and edit handlers check this for null, but the favorite and guard handlers
	 * call it directly, so it must be non-null before those can be clicked.
	 */
	SiteListAdapter.OnCommandListener callback = null;

	/**
	 * Each control action sends the key and type currently held by infoView, so it always refers
	 * to the last bound host. Back asks the toggle listener to close this row's menu instead.
	 */
	SiteControlView.ControlListener controlListener = new SiteControlView.ControlListener() {
		@Override
		public void onWatchClick() {
			if (SiteItemView.this.callback != null) {
				Bundle args = new Bundle();

				args.putString("SITE_INFO_SITEKEY", infoView.getKey());
				args.putString("HOST_INFO_TYPE", infoView.getType().name());

				SiteItemView.this.callback.onCommand(11211511, args);
			}
		}

		@Override
		public void onSearchClick() {
			if (SiteItemView.this.callback != null) {
				Bundle args = new Bundle();

				args.putString("SITE_INFO_SITEKEY", infoView.getKey());
				args.putString("HOST_INFO_TYPE", infoView.getType().name());

				SiteItemView.this.callback.onCommand(11211512, args);
			}
		}

		@Override
		public void onEditClick() {
			if (SiteItemView.this.callback != null) {
				Bundle args = new Bundle();

				args.putString("SITE_INFO_SITEKEY", infoView.getKey());
				args.putString("HOST_INFO_TYPE", infoView.getType().name());

				SiteItemView.this.callback.onCommand(11211514, args);
			}
		}

		@Override
		public void onBackClick() {
			if (SiteItemView.this.toggleListener != null) {
				SiteItemView.this.toggleListener.onItemMenuClosed(SiteItemView.this);
			}
		}
	};
	
	SiteInfoView.SiteInfoListener infoListener = new SiteInfoView.SiteInfoListener() {
		public void onFavoriteClick() {
			// Sent with no arguments, since SiteInfoView has already flipped and stored the
			// favorite flag itself.
			SiteItemView.this.callback.onCommand(11211416, null);
		}
		
		public void onItemClick() {
			if (SiteItemView.this.toggleListener != null) {
				SiteItemView.this.toggleListener.onItemSelected(SiteItemView.this);
			}
		}

		public void onGuardClick() {
			Bundle args = new Bundle();

			args.putString("SITE_INFO_SITEKEY", infoView.getKey());
			args.putString("HOST_INFO_TYPE", infoView.getType().name());

			SiteItemView.this.callback.onCommand(11211419, args);
		}

	};
	
	public SiteItemView(Context context, SiteListAdapter.OnCommandListener callback) {
		super(context);
		
		initViews(context, callback);
	}
	
	private void initViews(Context context, SiteListAdapter.OnCommandListener callback) {
		this.callback = callback;
		
		Resources res = getResources();
		
		setId(11211300);
		
		// controlView is added first, so infoView is drawn on top of it, although
		// setControlViewVisibleImmediately leaves only one of them visible.
		controlView = new SiteControlView(context, controlListener);
		addView(controlView);

		infoView = new SiteInfoView(context, infoListener);
		addView(infoView);

		// A full-width row 56 dp high, for example 112 px at density 2.
		int rowHeight = (int)(res.getDisplayMetrics().density * 56.0F);

		setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, rowHeight));

		setBackgroundColor(AppFeatures.isTransparentTheme() ? Color.TRANSPARENT : ColorResolver.getColor(getId()));
	}
	
	/**
	 * Visibility is set before binding. Read-only hosts make the controls non-editable, and LAYOUT
	 * hosts make them non-searchable.
	 */
	public void bindSiteItem(HostInfo hostInfo, boolean isControlViewVisible) {
		setControlViewVisibleImmediately(isControlViewVisible);
		
		// binding siteinfo to infoView
		infoView.setHostInfo(hostInfo);
		
		// binding siteitem to controlView
		controlView.setNonEditable(hostInfo.isReadOnly());
		// binding host info to controlView
		controlView.setNonSearchable(hostInfo.getHostType() == HostType.LAYOUT);
	}

	public SiteInfoView getInfoView() {
		return infoView;
	}
	
	public SiteControlView getControlView() {
		return controlView;
	}
	
	/**
	 * Switches with no animation, leaving exactly one child VISIBLE and the other GONE.
	 */
	protected void setControlViewVisibleImmediately(boolean visible) {
		controlView.setVisibility(visible ? View.VISIBLE : View.GONE);
		
		infoView.setVisibility(visible ? View.GONE : View.VISIBLE);
	}
	
	public void setOnListItemToggleListener(ListItemToggleListener listener) {
		this.toggleListener = listener;
	}
}
