/*
 * Reacts to pane, page, aspect-ratio and options events from SearchActivity's video screen,
 * reading and writing that activity's fields directly. During replay, a page change restarts
 * playback from the screen's last frame time: at once on devices reporting at least 2,000,000,000
 * bytes of total memory, and through a 1 s delayed Runnable otherwise. When not yet replaying, a
 * page change only sets isReplaying and jumps to the current camera's page. The options request
 * builds a list dialog whose row positions map through a TreeMap to menu codes, camera indexes or
 * page types, and OptionClickListener acts on the chosen code.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.ListDialog;
import com.zennenor.android.rasmobile.activity.overlay.PagedLayout.LayoutHelper;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.util.TimeConverter;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Extends SearchActivity.DeferredAction, an inner class, so the constructor binds it to its
 * activity with a qualified super call; runPendingAction is inherited from that base.
 */
class SearchScreenChangeListener extends SearchActivity.DeferredAction {
    final SearchActivity searchActivity;

    SearchScreenChangeListener(final SearchActivity searchActivity) {
        searchActivity.super();
        this.searchActivity = searchActivity;
    }

    @Override
    public void onPaneSelected(final int channel) {
        if (!this.searchActivity.isFinishing()) {
            // Page type 0 is the single-channel page. Selecting a pane there restores the page,
            // and the control bar follows the selected channel unless in full screen.
            if (this.searchActivity.videoScreen.getPageType() == 0) {
                this.searchActivity.videoScreen.restorePage();
                if (!ScreenUtil.isFullScreen()) {
                    this.searchActivity.controlBar.updateChannel(this.searchActivity.videoScreen.getSelectedChannel());
                }
                return;
            }
            // With page layouts enabled, any state group other than 0 only clears the selection
            // and does not change the page.
            if (AppFeatures.AppSettings.usesPageLayouts() && SearchActivity.SearchState.getStateGroup() != 0) {
                this.searchActivity.videoScreen.resetSelection();
            }
            // Only state group 0 switches to the single page for a channel, and it first keeps the
            // current page type in layoutMode, where the back key returns to.
            if (SearchActivity.SearchState.getStateGroup() == 0) {
                this.searchActivity.layoutMode = this.searchActivity.videoScreen.getPageType();
                this.searchActivity.videoScreen.updatePage(0, channel);
            }
        }
    }

    @Override
    public void onRatioToggleRequested(final int layoutId, final int page) {
        if (!this.searchActivity.isFinishing()) {
            // Ignored while loading. ratioToggle flips on every toggle, choosing which toast is shown,
            // and the aspect ratio is applied either way.
            if (!this.searchActivity.isLoading) {
                if (this.searchActivity.ratioToggle) {
                    this.searchActivity.videoRatioToast.show();
                    // Each toast is cancelled 500 ms after it is shown, so it is visible for about
                    // half a second.
                    new Handler().postDelayed(new VideoRatioToastHider(this), 500L);
                    this.searchActivity.ratioToggle = false;
                }
                else {
                    this.searchActivity.screenRatioToast.show();
                    new Handler().postDelayed(new ScreenRatioToastHider(this), 500L);
                    this.searchActivity.ratioToggle = true;
                }
                this.searchActivity.videoScreen.toggleAspectRatio();
            }
        }
    }

    @Override
    public void onPageChanged(final int pageType, final int page, final boolean changed) {
        // totalMem is in bytes, so the 2,000,000,000 threshold below is about 2 GB. For example, a
        // device reporting 1,500,000,000 takes the delayed path.
        final ActivityManager activityManager = (ActivityManager) this.searchActivity.getSystemService(Context.ACTIVITY_SERVICE);
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        final long totalMem = memoryInfo.totalMem;
        if (this.searchActivity.isFinishing()) {
            return;
        }
        final boolean singlePage = this.searchActivity.videoScreen.getPageType() == 0;
        this.searchActivity.videoScreen.applyRefresh();
        // Single-page mode is on only when the page type is 0 and the screen is not in full
        // screen.
        this.searchActivity.videoScreen.setSinglePageMode(singlePage && !ScreenUtil.isFullScreen());
        if (this.searchActivity.isReplaying) {
            if (SearchActivity.SearchState.getState() == 101 && SearchActivity.SearchState.getStateGroup() == 0) {
                // devices with less memory restart playback after a delay
                if (totalMem >= 2000000000L) {
                    this.searchActivity.updateSelection();
                    this.searchActivity.applyCommand(101);
                    // If the base class had an action waiting and runs it, the seek and play below
                    // are skipped.
                    if (this.runPendingAction()) {
                        return;
                    }
                    // Both the seek target and the play time come from the same last frame time,
                    // so playback resumes where the old page stopped.
                    final RTime time = TimeConverter.toRTime(this.searchActivity.videoScreen.getLastFrameTime());
                    RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(this.searchActivity.videoScreen.getLastFrameTime()));
                    RSearcherWrapper.getInstance().play(time);
                }
                else {
                    new Handler().postDelayed(new DelayedSeekAndPlay(this), 1000L);
                }
            }
            else if (changed) {
                // While replaying, a changed page with a nonzero state group does not restart
                // playback: group 2 flashes a control button, group 1 logs, and any other group
                // returns silently.
                if (SearchActivity.SearchState.getStateGroup() != 0) {
                    if (SearchActivity.SearchState.getStateGroup() == 2) {
                        this.searchActivity.controlBar.flashButton(11213614);
                    }
                    else if (SearchActivity.SearchState.getStateGroup() == 1) {
                        Log.w(SearchActivity.logTag, "Busy it can't be changed");
                    }
                    return;
                }
                // Unlike the state-101 path, this one plays without seeking first and does not
                // check for a pending action.
                if (totalMem >= 2000000000L) {
                    this.searchActivity.updateSelection();
                    this.searchActivity.applyCommand(101);
                    RSearcherWrapper.getInstance().play(TimeConverter.toRTime(this.searchActivity.videoScreen.getLastFrameTime()));
                }
                else {
                    new Handler().postDelayed(new DelayedPlay(this), 1000L);
                }
            }
        }
        else {
            this.searchActivity.isReplaying = true;
            // Only a currentCamera inside cameraIndexes bounds moves the page, so -1 or an
            // out-of-range index leaves the page as it is.
            if (this.searchActivity.currentCamera != -1 && this.searchActivity.currentCamera < this.searchActivity.cameraIndexes.length) {
                this.searchActivity.videoScreen.updatePage(this.searchActivity.videoScreen.getPageType(), this.searchActivity.videoScreen.findPagePosition(this.searchActivity.videoScreen.getPageType(), this.searchActivity.currentCamera));
            }
        }
    }

    @Override
    public void onOptionsRequested(final int layoutId) {
        // No options are offered in full screen or while the state group is not 0.
        if (this.searchActivity.isFinishing() || ScreenUtil.isFullScreen()) {
            return;
        }
        if (SearchActivity.SearchState.getStateGroup() != 0) {
            return;
        }
        final ArrayList<String> list = new ArrayList<String>();
        final TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();
        // Keys are row positions and values are the codes read back by OptionClickListener; 1000,
        // 1010 and 1020 are kept for menu rows.
        if (!this.searchActivity.isMenuRestricted()) {
            list.add(AppFeatures.Texts.getWatchMenuTitle());
            treeMap.put(list.size() - 1, 1000);
            // The capture row appears only in single-view mode, and the smart-filter row needs all
            // three conditions below.
            if (this.searchActivity.isSingleViewMode()) {
                list.add(this.searchActivity.getString(R.string.RS_CAPTURE));
                treeMap.put(list.size() - 1, 1010);
            }
            if (AppFeatures.AppSettings.supportsSmartFilter() && this.searchActivity.isSmartFilterReady && this.searchActivity.isSmartFilterNeeded) {
                String smartFilterTitle;
                // With the filter on, the smart filter row gets an "off" suffix.
                if (!this.searchActivity.smartFilterOn) {
                    smartFilterTitle = this.searchActivity.getString(R.string.RS_SMART_FILTER);
                }
                else {
                    smartFilterTitle = this.searchActivity.getString(R.string.RS_SMART_FILTER) + " " + this.searchActivity.getString(R.string.RS_OFF);
                }
                list.add(smartFilterTitle);
                treeMap.put(list.size() - 1, 1020);
            }
        }
        // Example: no restriction, single view, no smart filter, no page layouts and three cameras
        // give the rows Watch→1000, Capture→1010, cam0→0, cam1→1 and cam2→2. Camera rows need more
        // than one camera, and cameraNames must hold at least cameraIndexes.length entries.
        final int length = this.searchActivity.cameraIndexes.length;
        if (length > 1) {
            if (!AppFeatures.AppSettings.usesPageLayouts()) {
                final String[] cameraNames = RSearcherWrapper.getInstance().getStatus().getCameraNames();
                for (int i = 0; i < this.searchActivity.cameraIndexes.length; ++i) {
                    list.add(cameraNames[i]);
                    treeMap.put(list.size() - 1, i);
                }
            }
            else {
                for (final int pageType : this.searchActivity.videoScreen.getAvailablePageTypes()) {
                    // When max split is limited, page types 2 and 3 are left out of the list.
                    if (AppFeatures.AppSettings.isMaxSplitLimited() && (pageType == 2 || pageType == 3)) {
                        continue;
                    }
                    list.add(LayoutHelper.getLayoutName(this.searchActivity, pageType));
                    treeMap.put(list.size() - 1, pageType);
                }
            }
        }
        final int size = list.size();
        // With no rows at all, no dialog is shown.
        if (size == 0) {
            return;
        }
        ListDialog.show(this.searchActivity, list.toArray(new String[size]), new OptionClickListener(this, treeMap));
    }

    /**
     * Runs the immediate state-101 path from onPageChanged after the 1 s delay used on
     * lower-memory devices.
     */
    static class DelayedSeekAndPlay implements Runnable {
        final SearchScreenChangeListener outer;

        DelayedSeekAndPlay(final SearchScreenChangeListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // the screen may have closed since the page change (its video view is released)
            if (this.outer.searchActivity.isFinishing()) {
                return;
            }
            this.outer.searchActivity.updateSelection();
            this.outer.searchActivity.applyCommand(101);
            if (!this.outer.runPendingAction()) {
                final RTime time = TimeConverter.toRTime(this.outer.searchActivity.videoScreen.getLastFrameTime());
                RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(this.outer.searchActivity.videoScreen.getLastFrameTime()));
                RSearcherWrapper.getInstance().play(time);
            }
        }
    }

    /**
     * Runs the immediate play-only path from onPageChanged after the same 1 s delay.
     */
    static class DelayedPlay implements Runnable {
        final SearchScreenChangeListener outer;

        DelayedPlay(final SearchScreenChangeListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            // the screen may have closed since the page change (its video view is released)
            if (this.outer.searchActivity.isFinishing()) {
                return;
            }
            this.outer.searchActivity.updateSelection();
            this.outer.searchActivity.applyCommand(101);
            RSearcherWrapper.getInstance().play(TimeConverter.toRTime(this.outer.searchActivity.videoScreen.getLastFrameTime()));
        }
    }

    static class OptionClickListener implements DialogInterface.OnClickListener {
        final SearchScreenChangeListener outer;
        final TreeMap<Integer, Integer> map;

        OptionClickListener(final SearchScreenChangeListener outer, final TreeMap<Integer, Integer> map) {
            this.outer = outer;
            this.map = map;
        }

        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            // Converts the clicked row position into the code that onOptionsRequested stored for that row.
            final int code = this.map.get(which);
            // Codes 1000, 1010 and 1020 are menu rows handed to handleMenuItem. Any other code is
            // a camera index without page layouts, or a page type with them.
            if (code != 1000 && code != 1010 && code != 1020) {
                if (!AppFeatures.AppSettings.usesPageLayouts()) {
                    // Switching camera resets the region of interest and all smart-filter state:
                    // filter off, level 100 and mode 0. It then leaves single view, applies
                    // command 101, resets the controls, and moves to the page holding that camera.
                    this.outer.searchActivity.roiDelegate.reset();
                    this.outer.searchActivity.isSmartFilterReady = false;
                    this.outer.searchActivity.smartFilterOn = false;
                    this.outer.searchActivity.filterLevel = 100;
                    this.outer.searchActivity.filterMode = 0;
                    this.outer.searchActivity.setSingleView(false);
                    this.outer.searchActivity.applyCommand(101);
                    this.outer.searchActivity.resetControls();
                    final int page = this.outer.searchActivity.videoScreen.findPagePosition(this.outer.searchActivity.videoScreen.getPageType(), code);
                    this.outer.searchActivity.videoScreen.updatePage(this.outer.searchActivity.videoScreen.getPageType(), page);
                }
                else if (code == 0) {
                    this.outer.searchActivity.onCommand(11213210, null);
                }
                else if (code == 1) {
                    this.outer.searchActivity.onCommand(11213211, null);
                }
                else if (code == 2) {
                    this.outer.searchActivity.onCommand(11213212, null);
                }
                else if (code == 3) {
                    this.outer.searchActivity.onCommand(11213213, null);
                }
            }
            else {
                this.outer.searchActivity.handleMenuItem(code);
                // Invalidating the options menu rebuilds it, so titles such as the smart filter's
                // "off" suffix reflect the new state.
                this.outer.searchActivity.invalidateOptionsMenu();
            }
            // The list dialog is dismissed through DialogManager in every branch.
            DialogManager.getInstance().dismiss();
        }
    }

    /**
     * Posted by onRatioToggleRequested to cancel the video-ratio toast 500 ms after it is shown.
     */
    static class VideoRatioToastHider implements Runnable {
        final SearchScreenChangeListener outer;

        VideoRatioToastHider(final SearchScreenChangeListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            this.outer.searchActivity.videoRatioToast.cancel();
        }
    }

    /**
     * Does the same for the screen-ratio toast shown on the other toggle.
     */
    static class ScreenRatioToastHider implements Runnable {
        final SearchScreenChangeListener outer;

        ScreenRatioToastHider(final SearchScreenChangeListener outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            this.outer.searchActivity.screenRatioToast.cancel();
        }
    }
}
