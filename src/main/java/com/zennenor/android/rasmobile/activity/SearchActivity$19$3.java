package com.zennenor.android.rasmobile.activity;

import android.content.DialogInterface;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;

import java.util.TreeMap;

class SearchActivity$19$3 implements DialogInterface.OnClickListener {
    final SearchActivity$19 outer;
    final TreeMap map;

    SearchActivity$19$3(final SearchActivity$19 outer, final TreeMap map) {
        this.outer = outer;
        this.map = map;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Converts the clicked row position into the code that onShowOptions stored for that row.
        final int intValue = (Integer) this.map.get(n);
        // 1000, 1010 and 1020 are the menu, capture and smart filter rows; any other value is a
        // camera index or a page type.
        if (intValue != 1000 && intValue != 1010 && intValue != 1020) {
            // Without page layouts the value is a camera index, so ROI, smart filter and zoom
            // state are cleared before showing that camera's page.
            if (!AppFeatures.AppSettings.usesPageLayouts()) {
                this.outer.searchActivity.roiDelegate.reset();
                this.outer.searchActivity.isSmartFilterReady = false;
                this.outer.searchActivity.isZoomed = false;
                this.outer.searchActivity.zoomLevel = 100;
                this.outer.searchActivity.zoomMode = 0;
                this.outer.searchActivity.setSingleView(false);
                this.outer.searchActivity.applyCommand(101);
                this.outer.searchActivity.resetControls();
                final int page = this.outer.searchActivity.videoScreen.findPagePosition(this.outer.searchActivity.videoScreen.getPageType(), intValue);
                this.outer.searchActivity.videoScreen.updatePage(this.outer.searchActivity.videoScreen.getPageType(), page);
            }
            else if (intValue == 0) {
                this.outer.searchActivity.onCommand(11213210, null);
            }
            else if (intValue == 1) {
                this.outer.searchActivity.onCommand(11213211, null);
            }
            else if (intValue == 2) {
                this.outer.searchActivity.onCommand(11213212, null);
            }
            else if (intValue == 3) {
                this.outer.searchActivity.onCommand(11213213, null);
            }
        }
        else {
            this.outer.searchActivity.handleMenuItem(intValue);
            this.outer.searchActivity.invalidateOptionsMenu();
        }
        // The dialog closes whichever row was picked.
        DialogManager.getInstance().dismiss();
    }
}
