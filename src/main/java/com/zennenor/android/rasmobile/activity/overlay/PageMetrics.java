/*
 * Works out, once per process, the pixel geometry of four square page grids from the screen size
 * and answers layout questions from those static values. initMetrics must run before the other
 * methods, because it fills the fields they read: the screen sides, the reserved space, the layout
 * mode and the layouts array. Pane sizes come from integer division of a screen side by the grid
 * size, and page sizes multiply them back, so a page can be a few pixels smaller than the screen.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PageMetrics {
    private static final String TAG = "PageMetrics";

    /**
     * 0 until initMetrics sets it on newer devices: 1 when the tablet UI is supported, 2
     * otherwise. It decides which side loses reservedSpace in getBaseSize, getSpan and the
     * landscape pane sizes.
     */
    private static int layoutMode;
    // difference between the real screen size and the display metrics size
    private static int reservedSpace;
    /**
     * Longest and shortest screen sides in pixels; both 0 means initMetrics has not run yet.
     */
    private static int maxSide;
    private static int minSide;

    /**
     * Indexed by page type 0 to 3; each entry stays null until initMetrics runs.
     */
    private static PageLayout[] layouts = new PageLayout[4];

    /**
     * Number of pages, by ceiling division of the pane count by the capacity; e.g. 10 panes on
     * type 1 (capacity 4) give 2 full pages plus 1 for the 2 left over, 3 in all.
     */
    public static int getRowCount(int pageType, int paneCount) {
        PageLayout pageLayout = getPageLayout(pageType);
        // Zero panes still yield one page, not zero.
        if(paneCount == 0) {
            return 1;
        }

        int remains = paneCount % pageLayout.capacity;
        return (paneCount / pageLayout.capacity) + (remains == 0 ? 0 : 1);
    }

    private static int getBaseSize(boolean portrait) {
        switch (layoutMode) {
            case 1:
                return portrait ? minSide : maxSide;
            case 2:
                // In mode 2 the landscape width loses reservedSpace, e.g. 1920 - 126 = 1794.
                return portrait ? minSide : maxSide - reservedSpace;
            default:
                return portrait ? minSide : maxSide;
        }
    }

    public static int getSizeForType(boolean portrait, int pageType) {
        int BASE_SIZE = getBaseSize(portrait);
        switch (pageType) {
            case 2:
                // Rounds down to a multiple of 3 to match the three-column grid; e.g. 1000 becomes
                // 999.
                return BASE_SIZE - (BASE_SIZE % 3);
            default:
                return BASE_SIZE;
        }
    }

    public static final PageLayout getPageLayout(int type) {
        // A type that isValidLayout rejects falls back to the single-pane layout at index 0.
        if(!PagedLayout.LayoutHelper.isValidLayout(type)) {
            type = 0;
        }

        return layouts[type];
    }

    public static void initMetrics(Context ctx) {
        // Only the first call measures; later calls keep those values even if the screen changes.
        if(maxSide != 0 || minSide != 0) {
            return;
        }

        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        final int rawWidth =  displayMetrics.widthPixels;
        final int rawHeight = displayMetrics.heightPixels;

        final int displayMax = Math.max(rawWidth, rawHeight);
        final int displayMin = Math.min(rawWidth, rawHeight);

        if(DeviceUtil.isAtLeastHoneycombMr2()) {
            final Point screen = DeviceUtil.isAtLeastJellyBeanMr1() ? ScreenUtil.getRealScreenSize() : ScreenUtil.getScreenSize();
            maxSide = Math.max(screen.x, screen.y);
            minSide = Math.min(screen.x, screen.y);
            // The gap on the long side is used if there is one, else the gap on the short side;
            // e.g. a real screen of 1920x1080 against display metrics of 1794x1080 gives 126.
            reservedSpace = (maxSide - displayMax > 0) ? (maxSide - displayMax) : (minSide - displayMin);
            layoutMode = DeviceUtil.supportsTabletUi() ? 1 : 2;
        } else {
            maxSide = Math.max(rawWidth, rawHeight);
            minSide = Math.min(rawWidth, rawHeight);
            reservedSpace = 0;
        }

        for (int i = 0; i < 4; i++) {
            final PageLayout pageLayout = PageLayout.create();

            pageLayout.type = i;
            // Type i gets an (i+1) by (i+1) grid, so the capacities are 1, 4, 9 and 16.
            switch (i) {
                case 0:
                    pageLayout.grid.y = pageLayout.grid.x = 1;
                    pageLayout.capacity =  pageLayout.grid.x * pageLayout.grid.y;
                    break;
                case 1:
                    pageLayout.grid.y = pageLayout.grid.x = 2;
                    pageLayout.capacity =  pageLayout.grid.x * pageLayout.grid.y;
                    break;
                case 2:
                    pageLayout.grid.y = pageLayout.grid.x = 3;
                    pageLayout.capacity =  pageLayout.grid.x * pageLayout.grid.y;
                    break;
                case 3:
                    pageLayout.grid.y = pageLayout.grid.x = 4;
                    pageLayout.capacity =  pageLayout.grid.x * pageLayout.grid.y;
                    break;
            }

            // Integer division drops the remainder; e.g. minSide 1080 gives 270-pixel panes over 4
            // columns and 360 over 3.
            pageLayout.portraitPaneSize.x = minSide / pageLayout.grid.x;
            pageLayout.portraitPaneSize.y = minSide / pageLayout.grid.y;

            switch (layoutMode) {
                case 1:
                    pageLayout.landscapePaneSize.x = maxSide / pageLayout.grid.x;
                    // Tablet mode takes reservedSpace off the landscape height instead of the
                    // width.
                    pageLayout.landscapePaneSize.y = (minSide - reservedSpace) / pageLayout.grid.y;
                    break;
                case 2:
                    // e.g. maxSide 1920, reservedSpace 126 and grid 3 give (1920 - 126) / 3 = 598,
                    // so the landscape page is 1794 wide.
                    pageLayout.landscapePaneSize.x = (maxSide - reservedSpace) / pageLayout.grid.x;
                    pageLayout.landscapePaneSize.y = minSide / pageLayout.grid.y;
                    break;
                default:
                    pageLayout.landscapePaneSize.x = maxSide / pageLayout.grid.x;
                    pageLayout.landscapePaneSize.y = minSide / pageLayout.grid.y;
                    break;
            }

            pageLayout.portraitPageSize.x = pageLayout.portraitPaneSize.x *  pageLayout.grid.x;
            pageLayout.portraitPageSize.y = pageLayout.portraitPaneSize.y *  pageLayout.grid.y;

            pageLayout.landscapePageSize.x = pageLayout.landscapePaneSize.x *  pageLayout.grid.x;
            pageLayout.landscapePageSize.y = pageLayout.landscapePaneSize.y *  pageLayout.grid.y;
            layouts[i] = pageLayout;
        }

    }

    public static final int getPageOfPane(int pageType, int pane) {
        PageLayout pageLayout = getPageLayout(pageType);
        // Zero-based page that holds a zero-based pane; e.g. pane 9 on type 1 (capacity 4) is on
        // page 2.
        int page =  pane / pageLayout.capacity;
        return page;
    }

    /**
     * Mirrors getBaseSize with the sides swapped, so portrait uses the long side. Mode 1 subtracts
     * reservedSpace in both orientations; mode 2 subtracts it only in portrait.
     */
    private static int getSpan(boolean portrait) {
        switch (layoutMode) {
            case 1:
                return (portrait ? maxSide : minSide) - reservedSpace;
            case 2:
                return portrait ? (maxSide - reservedSpace) : minSide;

            default:
                return  portrait ? maxSide : minSide;
        }
    }

    public static int getSpanForType(boolean portrait, int pageType) {
        int SPAN_SIZE = getSpan(portrait);
        switch (pageType) {
            case 2:
                // e.g. a span of 1794 gives 598.
                return SPAN_SIZE / 3;
            default:
                return SPAN_SIZE;
        }
    }

    /**
     * A type is added while the previous type's capacity is below the pane count. E.g. 5 panes: 0,
     * 1 and 4 are each below 5, so types 0, 1 and 2 are added, and 9 excludes type 3. Zero panes
     * give an empty list.
     */
    public static final List<Integer> getPageTypesFor(int paneCount) {
        final List<Integer> types = new ArrayList<>();

        int prev = 0;
        for (PageLayout layout : layouts) {
            if (prev < paneCount) {
                types.add(layout.type);
            }
            prev = layout.capacity;
        }

        return types;
    }
}
