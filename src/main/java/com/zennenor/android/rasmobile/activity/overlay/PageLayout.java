package com.zennenor.android.rasmobile.activity.overlay;

import android.graphics.Point;

/**
 * One grid layout of video panes (1x1 to 4x4), with its pane and page sizes in both orientations.
 * PageMetrics fills it; PagedLayout and VideoLayout read it.
 */
public class PageLayout {
    public int type;
    public int capacity;
    public Point grid;
    public Point portraitPaneSize;
    public Point landscapePaneSize;
    public Point portraitPageSize;
    public Point landscapePageSize;

    public static PageLayout create() {
        PageLayout layout = new PageLayout();
        layout.grid = new Point();
        layout.portraitPaneSize = new Point();
        layout.landscapePaneSize = new Point();
        layout.portraitPageSize = new Point();
        layout.landscapePageSize = new Point();
        return layout;
    }
}
