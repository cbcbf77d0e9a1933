/*
 * When run, applies command -200 to the given SearchActivity and shows a short connection-closed
 * toast.
 */
package com.zennenor.android.rasmobile.activity;

import android.widget.Toast;

import com.revo.android.revomobile.R;

class SearchConnectionClosedNotice implements Runnable {
    final SearchActivity activity;

    SearchConnectionClosedNotice(final SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.applyCommand(-200);
        Toast.makeText(this.activity, this.activity.getString(R.string.RS_SEARCH_CONNECTION_CLOSED), Toast.LENGTH_SHORT).show();
    }
}
