/*
 * Tests the site row views. The first test saves one site, starts SiteListActivity and fires the
 * guard command of the first row. It expects an intent for iotDialogActivity with that site's key
 * and host type "DEVICE". The second test sets an OEM id by reflection and fills one SiteInfoView
 * first with a site and then with a group. After a fixed-size layout it checks where the name sits
 * against the guard button.
 */
package com.zennenor.android.rasmobile.activity.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.iotDialogActivity;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SiteItemViewTest {

    /** This build's rows have no guard button; the row's guard command opens the IoT panel all the same. */
    @Test
    public void guardCommandOfRowOpensIotPanelForItsSite() {
        // Notices are off while the site list starts, and are turned back on at the end of the
        // test.
        AppSession.getInstance().setNoticeEnabled(false);
        SiteRepository.getInstance().replaceSites(Collections.singletonList(
                SiteInfo.create("Office", "admin", "admin", "127.0.0.1", "", false, 8016, -1, -1, -1, false, "")));
        // Saved so SiteListActivity loads this single site when it starts.
        SiteRepository.getInstance().save(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SiteListActivity.class).putExtra("START_TYPE", 0);
        ActivityController<SiteListActivity> home = Robolectric.buildActivity(SiteListActivity.class, start).setup();

        // The list is found through a row's view id: the first view with that id is cast to
        // SiteItemView, and its parent is the ListView.
        ListView list = (ListView) ((SiteItemView) home.get().getWindow().getDecorView().findViewById(11211300)).getParent();
        SiteItemView row = (SiteItemView) list.getChildAt(0);
        // The listener is called directly, in place of a click.
        row.infoListener.onGuardClick();

        // Robolectric records the intent the activity started; it must target iotDialogActivity.
        Intent iot = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(iotDialogActivity.class.getName(), iot.getComponent().getClassName());
        assertEquals("Office", iot.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", iot.getStringExtra("HOST_INFO_TYPE"));
        home.pause().stop().destroy();
        AppSession.getInstance().setNoticeEnabled(true);
    }

    /** A build with guard buttons: a row recycled from a site without guard to a group keeps its name clear of the guard button. */
    @Test
    public void groupRowAfterSiteWithoutGuardPutsNameBesideGuardButton() {
        // The OEM id is set as a static, so it is restored in finally and later tests see UNKNOWN
        // again.
        ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.OEM_ID_SCSKT);
        try {
            SiteInfoView row = new SiteInfoView(RuntimeEnvironment.getApplication(), null);
            row.setHostInfo(SiteInfo.create("Office", "admin", "admin", "127.0.0.1", "", false, 8016, -1, -1, -1, false, ""));
            // The same view is reused from a site to a group, as when a list recycles a row.
            row.setHostInfo(new SiteGroup("Floor 1", 1, new ArrayList<String>()));
            // Measure and layout at an exact 1080x112 give real edges to compare.
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(112, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, 1080, 112);

            View guard = row.findViewById(11211419);
            assertEquals(View.VISIBLE, guard.getVisibility());
            // The name view's right edge may touch the guard button but not pass its left edge.
            assertTrue(row.findViewById(11211418).getRight() <= guard.getLeft());
        } finally {
            ReflectionHelpers.setStaticField(AppInfo.class, "oemId", OemId.UNKNOWN);
        }
    }
}
