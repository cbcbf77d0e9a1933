/*
 * Robolectric tests for the site detail screen. The older home screen is started with two sites,
 * and its context-menu "Details" entry is used on index 1. The intent that the entry sends is used
 * to build SiteDetailActivity, so the screen receives the same extras it would get in the app. The
 * tests read each detail row, then use the screen's menu to edit or delete the shown site.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.contextMenu;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteInfo;
import com.zennenor.android.rasmobile.widget.IDIS_TwoLineListItemEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SiteDetailActivityTest {
    /**
     * The home controller is kept so tearDown can take it through pause, stop and destroy; the
     * detail activity is built separately and is not torn down here.
     */
    private ActivityController<AppBaseActivity> home;
    private SiteDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        home = startHome(new SiteInfo("Office", "admin", "admin", "127.0.0.1", false, 8016),
                new SiteInfo("Shop", "viewer", "pass", "Stand-in recorder", true, 9000));
        // Index 1 is the second site, "Shop", which is the one the row assertions expect.
        contextMenu(home.get(), 1, "Details");
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        detail = Robolectric.buildActivity(SiteDetailActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    /**
     * Finds the two-line row view by its numeric id and returns the text of its second line, which
     * holds the value under the row's label.
     */
    private String row(int id) {
        return ((IDIS_TwoLineListItemEx) detail.findViewById(id)).getText2().getText().toString();
    }

    @Test
    public void showsTheSiteWithItsPasswordMasked() {
        assertEquals("Shop", row(100));
        assertEquals("Stand-in recorder", row(110));
        assertEquals("9000", row(120));
        assertEquals("Yes", row(130));
        assertEquals("viewer", row(140));
        // Shop's four-letter password "pass" is shown as eight asterisks.
        assertEquals("********", row(150));
    }

    @Test
    public void menuEditsOrDeletesTheSite() {
        shadowOf(detail).clickMenuItem(1000);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(SiteManagerActivity.class.getName(), edit.getComponent().getClassName());
        // Mode 10 and index 1 tell the site manager to edit the second site, which is the one this
        // screen shows.
        assertEquals(10, edit.getIntExtra("BUNDLE_PARAM_SITE_MANAGE_MODE", -1));
        assertEquals(1, edit.getIntExtra("BUNDLE_PARAM_SELECTED_ITEM_INDEX", -1));

        shadowOf(detail).clickMenuItem(1010);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work posted by the dialog click runs before the site list
        // and the finishing state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppBaseActivity.getSiteList().size());
        assertEquals("Office", AppBaseActivity.getSiteList().get(0).getSiteName());
        assertTrue(detail.isFinishing());
    }
}
