/*
 * Drives the delete screen reached from the AppBaseActivity home. Three sites are saved and the
 * home is started through the OldVersionTestSupport helpers. Menu item 1010 opens
 * DeleteSiteActivity, where rows are checked and the deletion is confirmed. The test then checks
 * the home list, the saved sitelist.xml and the home's own context-menu delete. The home
 * controller is kept in a field so tearDown can end it after closeAll closes the screens the test
 * started.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.contextMenu;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.siteListView;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteInfo;
import com.zennenor.android.rasmobile.widget.AppBaseListItem;
import com.zennenor.android.rasmobile.widget.DeleteSiteListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

/** The delete screen opened from the older home's options menu. */
@RunWith(RobolectricTestRunner.class)
public class DeleteSiteActivityTest {
    private ActivityController<AppBaseActivity> home;

    @After
    public void tearDown() {
        closeAll();
        home.pause().stop().destroy();
    }

    private static SiteInfo olderSite(String name) {
        return new SiteInfo(name, "admin", "admin", "127.0.0.1", false, 8016);
    }

    @Test
    public void olderMenuDeletesTheCheckedOlderSites() throws Exception {
        home = startHome(olderSite("Office"), olderSite("Shop"), olderSite("Depot"));
        AppBaseActivity a = home.get();
        shadowOf(a).clickMenuItem(1010);
        // The home is paused and stopped as if the new screen covered it. This is why restart and
        // resume later act as a return to it.
        home.pause().stop();
        DeleteSiteActivity screen = start(DeleteSiteActivity.class, shadowOf(a).getNextStartedActivity());
        ListView list = views(screen, ListView.class).get(0);
        // A ListView creates its child rows only after measure and layout. A 480x800 area leaves
        // room for all three rows, so getChildAt(2) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Depot", ((DeleteSiteListItem) list.getChildAt(2)).getText1().getText().toString());

        // Pressing delete with no row checked must not raise a confirmation.
        click(screen, R.string.DELETE);
        assertNull("nothing checked, nothing asked", ShadowDialog.getLatestDialog());
        // Checks the first and third rows, Office and Depot, leaving Shop.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        assertTrue(((DeleteSiteListItem) list.getChildAt(2)).isChecked());
        click(screen, R.string.DELETE);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        // Returning to the home must reload the list, leaving only Shop. The saved file must also
        // name only Shop.
        home.restart().resume();
        ListView rows = siteListView(a);
        assertEquals(1, rows.getChildCount());
        assertEquals("Shop", ((AppBaseListItem) rows.getChildAt(0)).getText1().getText().toString());
        String file = new String(Files.readAllBytes(a.getFileStreamPath("sitelist.xml").toPath()));
        assertTrue(file.contains("<NAME>Shop</NAME>"));
        assertFalse(file.contains("Office") || file.contains("Depot"));

        // the home list follows its own deletions again
        contextMenu(a, 0, "Delete");
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows.getCount());
    }
}
