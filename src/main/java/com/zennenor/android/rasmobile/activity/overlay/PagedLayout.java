/*
 * Builds one page of a grid of panes and keeps it sized for the current orientation. Each cell
 * gets the global id page × capacity + cell index and a fixed size from the layout's portrait or
 * landscape pane size. The page's own size comes from the matching page size. All pane work goes
 * through the ImageSaver registered for channelId, and each method returns without doing anything
 * when none is registered. A configuration change to a new orientation reruns the sizing through
 * relayout, and LayoutHelper maps layout types 0 to 3 to a name and a font size.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.revo.android.revomobile.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One page of the video grid. Cells are placed by margins inside this FrameLayout. The panes
 * themselves are added to and removed from the ImageSaver registered under channelId.
 */
public class PagedLayout extends FrameLayout {
	private static final String TAG = "PagedLayout";
	private int currentPage = 0;
	private PageLayout layout = null;
	/**
	 * Orientation last applied. Configuration changes compare against it so that relayouts which
	 * change nothing are skipped.
	 */
	private AtomicBoolean portrait = new AtomicBoolean();

	private int channelId = 0;

	/**
	 * Types 0 to 3 map to the 1X1 to 4X4 name strings, and isValidLayout accepts exactly these.
	 */
	public static class LayoutHelper {
		public static String getLayoutName(Context context, int pageType) {
			switch (pageType) {
				case 0:
					return context.getString(R.string.RS_LAYOUT_1X1);
				case 1:
					return context.getString(R.string.RS_LAYOUT_2X2);
				case 2:
					return context.getString(R.string.RS_LAYOUT_3X3);
				case 3:
					return context.getString(R.string.RS_LAYOUT_4X4);
				default:
					return "Undefined";
			}
		}

		public static boolean isValidLayout(int index) {
			return index >= 0 && index < 4;
		}

		/**
		 * Text shrinks as the grid gets denser, from 18 for type 0 to 12 for type 3 and for any
		 * unknown type.
		 */
		public static float getLayoutFontSize(int pageType) {
			switch (pageType) {
				case 0:
					return 18;
				case 1:
					return 16;
				case 2:
					return 14;
				case 3:
					return 12;
				default:
					return 12;
			}
		}
	}

	public PagedLayout(Context context, int channelId, int page, PageLayout layout, boolean portrait) {
		super(context);

		this.channelId = channelId;

		this.currentPage = page;
		this.layout =  layout;

		this.addItems(page, this.layout, portrait);
		this.portrait.set(portrait);
	}

	public void removeItems() {
		ImageSaver saver = ChannelRegistry.getInstance().get(channelId);
		if (saver == null) return;

		int paneId = 0;
		final PageLayout layout = this.layout;
		for (int row = 0; row < layout.grid.y; row++) {
			for (int col = 0; col < layout.grid.x; col++, paneId++) {
				// Global pane id = page * capacity + cell index. With capacity 4, page 2, cell 1
				// gives 9. Ids stay distinct across pages only while grid.x * grid.y does not
				// exceed capacity.
				int id = (currentPage * layout.capacity) + paneId;

				saver.removePane(id);
			}
		}
	}
	/**
	 * Ids come from the page argument rather than currentPage. The constructor passes the same
	 * value for both.
	 */
	public void addItems(int page, PageLayout layout, boolean portrait) {
		ImageSaver saver = ChannelRegistry.getInstance().get(channelId);
		if (saver == null) return;


		int cellWidth = (portrait ? layout.portraitPaneSize : layout.landscapePaneSize).x;
		int cellHeight = (portrait ? layout.portraitPaneSize : layout.landscapePaneSize).y, paneId = 0;

		for (int row = 0; row < layout.grid.y; row++) {
			for (int col = 0; col < layout.grid.x; col++, paneId++) {
				int id = (page * layout.capacity) + paneId;

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
				// Cells are placed only by offsets from the top-left corner. With 300 × 200 cells,
				// column 2 of row 1 sits at left 600, top 200.
				params.setMargins(cellWidth * col, cellHeight * row, 0, 0);
				params.gravity = Gravity.LEFT | Gravity.TOP;

				saver.addPane(id, layout.type, this, params);
			}
		}
		int pageWidth = (portrait ? layout.portraitPageSize : layout.landscapePageSize).x;
		int pageHeight = (portrait ? layout.portraitPageSize : layout.landscapePageSize).y;
		// These are LinearLayout params, so the page size applies inside a LinearLayout parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth, pageHeight);
		this.setLayoutParams(params);
	}

	/**
	 * Updates the existing panes' params in place instead of re-adding the panes, then requests a
	 * layout so the new sizes are measured.
	 */
	public void relayout(final boolean portrait) {
		ImageSaver saver = ChannelRegistry.getInstance().get(channelId);
		if (saver == null) return;


		final PageLayout layout = this.layout;

		int paneId = 0;
		int cellWidth = (portrait ? layout.portraitPaneSize : layout.landscapePaneSize).x;
		int cellHeight = (portrait ? layout.portraitPaneSize : layout.landscapePaneSize).y;
		for (int row = 0; row < layout.grid.y; row++) {
			for (int col = 0; col < layout.grid.x; col++, paneId++) {
				int id = (currentPage * layout.capacity) + paneId;

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cellWidth, cellHeight);
				params.setMargins(cellWidth * col, cellHeight * row, 0, 0);

				saver.setPaneLayout(id, params);
			}
		}
		int pageWidth = (portrait ? layout.portraitPageSize : layout.landscapePageSize).x;
		int pageHeight = (portrait ? layout.portraitPageSize : layout.landscapePageSize).y;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth, pageHeight);
		this.setLayoutParams(params);
		this.requestLayout();
	}

	public int getVideoPageType() {
		return layout.type;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean portrait = this.portrait.get();
		// Any orientation other than portrait, including undefined, is treated as landscape.
		boolean newPortrait = (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		this.portrait.set(newPortrait);
		if (portrait != newPortrait) {
			this.relayout(newPortrait);
		}
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
