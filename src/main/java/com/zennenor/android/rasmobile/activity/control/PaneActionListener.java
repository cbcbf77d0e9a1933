package com.zennenor.android.rasmobile.activity.control;

import android.os.Bundle;

/**
 * Receives the commands of a screen's control bar by id (e.g. 11213112 audio, 11213210-11213213
 * page types). The optional data may carry "REPEAT" (boolean) for held buttons.
 */
public interface PaneActionListener {
    void onCommand(int commandId, Bundle data);
}
