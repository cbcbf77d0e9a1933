/*
 * Holds layout sizes in dip for the list widgets, grouped into default values and bottom bar
 * values, each with padding and margin sets. Callers convert them to pixels with
 * MetricUtil.getPixelsFromDIP, as IDIS_FlexibleItem does for the default padding and the list item
 * classes do for ROW_HEIGHT.
 */
package com.zennenor.android.rasmobile.widget;

public class IDIS_Widget_Property {
	private static final String TAG = "IDIS_ItemProperty";
	private static final boolean DEBUG_LOG = false;

	public static class Default {
		/**
		 * The minimum height of the list rows (IDIS_FlexibleItem and the list item classes).
		 */
		public static final int ROW_HEIGHT = 66;
		
		public static class Padding {
			public static final int LEFT = 15;
			public static final int TOP = 6;
			public static final int RIGHT = 15;
			public static final int BOTTOM = 6;
		}
		
		public static class Margin {
			public static final int LEFT = 0;
			public static final int TOP = 0;
			public static final int RIGHT = 0;
			public static final int BOTTOM = 0;
		}
	}
	
	public static class BottomBar {
		public static class Padding {
			/**
			 * Bottom bar padding is uneven vertically: 5 dip on top and 1 dip below.
			 */
			public static final int LEFT = 4;
			public static final int TOP = 5;
			public static final int RIGHT = 4;
			public static final int BOTTOM = 1;
		}
		
		public static class Margin {
			public static final int LEFT = 0;
			public static final int TOP = 0;
			public static final int RIGHT = 0;
			public static final int BOTTOM = 0;
		}
	}
}
