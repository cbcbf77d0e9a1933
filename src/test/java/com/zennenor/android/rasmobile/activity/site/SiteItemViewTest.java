package com.zennenor.android.rasmobile.activity.site;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.iotDialogActivity;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SiteItemViewTest {

    /** This build's rows have no guard button; the row's guard command opens the IoT panel all the same. */
    @Test
    public void guardCommandOfRowOpensIotPanelForItsSite() {
        AppSession.getInstance().setNoticeEnabled(false);
        SiteRepository.getInstance().replaceSites(Collections.singletonList(
                SiteInfo.create("Office", "admin", "admin", "127.0.0.1", "", false, 8016, -1, -1, -1, false, "")));
        SiteRepository.getInstance().save(RuntimeEnvironment.getApplication());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SiteListActivity.class).putExtra("START_TYPE", 0);
        ActivityController<SiteListActivity> home = Robolectric.buildActivity(SiteListActivity.class, start).setup();

        ListView list = (ListView) ((SiteItemView) home.get().getWindow().getDecorView().findViewById(11211300)).getParent();
        SiteItemView row = (SiteItemView) list.getChildAt(0);
        row.infoListener.onGuardClick();

        Intent iot = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(iotDialogActivity.class.getName(), iot.getComponent().getClassName());
        assertEquals("Office", iot.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", iot.getStringExtra("HOST_INFO_TYPE"));
        home.pause().stop().destroy();
        AppSession.getInstance().setNoticeEnabled(true);
    }
}
