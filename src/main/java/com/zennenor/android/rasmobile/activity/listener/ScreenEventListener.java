package com.zennenor.android.rasmobile.activity.listener;

/**
 * Told by MessageBaseActivity how its screen stands: ready once it first has the user's focus,
 * blocked while something (a dialog, another screen) covers it, unblocked when it has the focus
 * back.
 */
public interface ScreenEventListener {
    void onUnblocked();

    void onBlocked();

    void onReady();
}
