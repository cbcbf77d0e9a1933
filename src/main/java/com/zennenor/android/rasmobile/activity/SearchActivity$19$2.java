package com.zennenor.android.rasmobile.activity;

import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.util.TimeConverter;

/**
 * Delayed page-change restart: plays from the last frame time without seeking or checking pending
 * actions.
 */
class SearchActivity$19$2 implements Runnable {
    final SearchActivity$19 outer;

    SearchActivity$19$2(final SearchActivity$19 outer) {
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
