package com.zennenor.android.rasmobile.activity;

/**
 * Hides the video ratio toast 500 ms after it was shown.
 */
class SearchActivity$19$4 implements Runnable {
    final SearchActivity$19 outer;

    SearchActivity$19$4(final SearchActivity$19 outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        this.outer.searchActivity.videoRatioToast.cancel();
    }
}
