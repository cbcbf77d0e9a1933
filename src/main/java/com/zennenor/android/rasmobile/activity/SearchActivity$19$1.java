package com.zennenor.android.rasmobile.activity;

import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.util.TimeConverter;

class SearchActivity$19$1 implements Runnable {
    final SearchActivity$19 outer;

    SearchActivity$19$1(final SearchActivity$19 outer) {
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
        // A pending action takes over if one ran; otherwise playback resumes at the last frame
        // time, seeking there before playing.
        if (!this.outer.runPendingAction()) {
            final RTime time = TimeConverter.toRTime(this.outer.searchActivity.videoScreen.getLastFrameTime());
            RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(this.outer.searchActivity.videoScreen.getLastFrameTime()));
            RSearcherWrapper.getInstance().play(time);
        }
    }
}
