/*
 * Robolectric tests of the older version's home screen. Each test writes a saved site list through
 * OldVersionTestSupport.startHome and opens AppBaseActivity. It then drives the site list, its
 * menus and its connection attempts, and checks the screens started, the dialogs shown and the
 * static state of AppBaseActivity and MainApp. Connection tests tap a row and poll the main looper
 * until either the watch screen intent or a non-progress alert appears. A test that reaches the
 * watch screen ends with leaveWatchScreen, so its connection is closed before the next test.
 */
package com.zennenor.android.rasmobile;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.awaitConnection;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.connect;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.contextMenu;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.leaveWatchScreen;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.siteListView;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.DeleteSiteActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteDetailActivity;
import com.zennenor.android.rasmobile.activity.SiteManagerActivity;
import com.zennenor.android.rasmobile.activity.WatchScreenActivity;
import com.zennenor.android.rasmobile.widget.AppBaseListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class AppBaseActivityTest {
    /**
     * Every test assigns this before tearDown runs, and tearDown calls it without a null check, so
     * a new test must assign it too.
     */
    private ActivityController<AppBaseActivity> home;

    @After
    public void tearDown() {
        // The site list persistence test reassigns home after destroying its first activity, so
        // this call ends the second one.
        home.pause().stop().destroy();
    }

    /**
     * Every site from this helper has user admin, port 8016 and false for the flag that the two
     * DVRNS sites in this class set to true.
     */
    private static SiteInfo site(String name, String password, String address) {
        return new SiteInfo(name, "admin", password, address, false, 8016);
    }

    /**
     * Joins the latest dialog's title and message with " / ", so one assertEquals checks both, as
     * in "Connection failed / ...".
     */
    private static String alertMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(d).getTitle() + " / " + shadowOf(d).getMessage();
    }

    @Test
    public void listsTheSavedSitesAndKeepsPasswordsEncrypted() throws Exception {
        // Office is saved first and Shop second, so row 1 shows Shop.
        home = startHome(site("Office", "secret1", "127.0.0.1"), site("Shop", "admin", "10.1.2.3"));
        AppBaseActivity a = home.get();

        ListView lv = siteListView(a);
        assertEquals(2, lv.getChildCount());
        AppBaseListItem row = (AppBaseListItem) lv.getChildAt(1);
        assertEquals("Shop", row.getText1().getText().toString());
        assertEquals("10.1.2.3", row.getText2().getText().toString());
        // The in-memory list holds the plain password, while the file read below, after destroy,
        // must hold the name but not the password.
        assertEquals("secret1", AppBaseActivity.getSiteList().get(0).getPassword());

        home.pause().stop().destroy();
        String file = new String(Files.readAllBytes(a.getFileStreamPath("sitelist.xml").toPath()));
        assertTrue(file.contains("<NAME>Office</NAME>"));
        assertFalse(file.contains("secret1"));
        // A fresh activity reads both sites back, and the settings, which no test writes, hold the
        // default DVRNS address and port asserted below.
        home = Robolectric.buildActivity(AppBaseActivity.class).setup();
        assertEquals(2, AppBaseActivity.getSiteList().size());
        assertEquals("localhost", AppBaseActivity.getSettings().getDvrnsAddress());
        assertEquals(10088, AppBaseActivity.getSettings().getDvrnsPort());
    }

    @Test
    public void aSiteListFileBrokenPartwayIsKeptAsideNotOverwritten() throws Exception {
        // An empty list with its closing tag removed, then one complete site, then a second site
        // cut off inside its ADDRESS tag, so only Office is whole.
        String broken = new SiteList().toXML().replace("</SITELIST>", "")
                + site("Office", "admin", "127.0.0.1").toXML() + "<SITEINFO><NAME>Shop</NAME><ADDRESS>10.1.2.3</ADDR";
        Path file = RuntimeEnvironment.getApplication().getFileStreamPath("sitelist.xml").toPath();
        Files.write(file, broken.getBytes());
        home = Robolectric.buildActivity(AppBaseActivity.class).setup();
        assertEquals(1, AppBaseActivity.getSiteList().size());

        // Pausing saves the list: the broken text must be copied unchanged to sitelist.xml.bak and
        // the main file rewritten with Office.
        home.pause();
        assertEquals(broken, new String(Files.readAllBytes(file.resolveSibling("sitelist.xml.bak"))));
        assertTrue(new String(Files.readAllBytes(file)).contains("<NAME>Office</NAME>"));
    }

    @Test
    public void detailsIconOpensTheSiteItsRowShowsAfterScrolling() throws Exception {
        // Thirty rows do not fit in the 800-pixel list, so it must scroll and reuse row views.
        SiteInfo[] sites = new SiteInfo[30];
        for (int i = 0; i < sites.length; i++) {
            sites[i] = site("Site " + i, "admin", "127.0.0.1");
        }
        home = startHome(sites);
        ListView lv = siteListView(home.get());
        // Forty scrolls of 60 pixels (2400 in all) go past the end and leave Site 29 as the last
        // child.
        for (int i = 0; i < 40; i++) {
            lv.scrollListBy(60);
        }
        AppBaseListItem last = (AppBaseListItem) siteListView(home.get()).getChildAt(lv.getChildCount() - 1);
        assertEquals("Site 29", last.getText1().getText().toString());
        // The icon of a reused row must open the site the row shows now, so the intent carries
        // index 29.
        last.getIcon().performClick();
        Intent details = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SiteDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(29, details.getIntExtra("BUNDLE_PARAM_SELECTED_ITEM_INDEX", -1));
    }

    @Test
    public void optionsMenuOpensNewSiteDeleteSitesAndSettings() throws Exception {
        // With no saved sites the screen shows a hint toast, and the prepared menu has no item
        // 1010.
        home = startHome();
        AppBaseActivity a = home.get();
        assertEquals("Press menu key to add a site", ShadowToast.getTextOfLatestToast());
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(1010));

        // Item 1000 opens SiteManagerActivity in mode 0, and item 1020 opens SettingsActivity.
        shadowOf(a).clickMenuItem(1000);
        Intent newSite = shadowOf(a).getNextStartedActivity();
        assertEquals(SiteManagerActivity.class.getName(), newSite.getComponent().getClassName());
        assertEquals(0, newSite.getIntExtra("BUNDLE_PARAM_SITE_MANAGE_MODE", -1));
        shadowOf(a).clickMenuItem(1020);
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Preparing the menu again after a site is added makes item 1010 appear, which opens
        // DeleteSiteActivity.
        AppBaseActivity.getSiteList().add(site("Office", "admin", "127.0.0.1"));
        a.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(1010));
        shadowOf(a).clickMenuItem(1010);
        assertEquals(DeleteSiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contextMenuDeletesASiteAfterConfirming() throws Exception {
        home = startHome(site("Office", "admin", "127.0.0.1"), site("Shop", "admin", "10.1.2.3"));
        AppBaseActivity a = home.get();

        // Delete asks for confirmation first, and the negative button leaves both sites.
        contextMenu(a, 0, "Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete site", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, AppBaseActivity.getSiteList().size());

        contextMenu(a, 0, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the removal and the list refresh run; Shop then moves up to row 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, AppBaseActivity.getSiteList().size());
        assertEquals("Shop", ((AppBaseListItem) siteListView(a).getChildAt(0)).getText1().getText().toString());
    }

    @Test
    public void tappingASiteConnectsAndOpensTheWatchScreen() throws Exception {
        home = startHome(site("Local", "admin", "127.0.0.1"));
        AppBaseActivity a = home.get();

        // The tap shows a Connecting progress dialog while the attempt runs, and awaitConnection
        // polls until the watch screen is started.
        shadowOf(siteListView(a)).performItemClick(0);
        ProgressDialog connecting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting", shadowOf(connecting).getMessage().toString());
        Intent watch = awaitConnection(a);
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(4, MainApp.getCountOfCamera());
        // The spinner may still be showing when the intent appears, so the test waits for it to go
        // as well.
        waitUntil("spinner hidden", () -> !connecting.isShowing());
        leaveWatchScreen(watch);
    }

    @Test
    public void aFailedConnectionShowsTheReason() throws Exception {
        // Each site fails for a different reason: a wrong password, an address that does not
        // answer, and a DVRNS name that is not registered. connect returns null when an alert ends
        // the wait.
        SiteInfo dvrns = new SiteInfo("Dvrns", "admin", "admin", "nobody", true, 8016);
        home = startHome(site("Wrong", "secret", "127.0.0.1"), site("Far", "admin", "10.1.2.3"), dvrns);
        AppBaseActivity a = home.get();

        assertNull(connect(a, 0));
        assertEquals("Connection failed / The user ID or password is wrong.", alertMessage());
        assertNull(connect(a, 1));
        assertEquals("Connection failed / No site answers at this address.", alertMessage());
        assertNull(connect(a, 2));
        assertEquals("Connection failed / No DVR is registered under this name on the DVRNS server.", alertMessage());
    }

    @Test
    public void aDvrnsSiteConnectsThroughTheServerInTheSettings() throws Exception {
        // With the DVRNS flag set, the name is looked up through the server in the settings; it
        // must resolve there for the watch screen to open.
        home = startHome(new SiteInfo("Dvrns", "admin", "admin", "Stand-in recorder", true, 8016));
        Intent watch = connect(home.get(), 0);
        assertEquals(WatchScreenActivity.class.getName(), watch.getComponent().getClassName());
        leaveWatchScreen(watch);
    }

    @Test
    public void cancellingTheSpinnerAbortsTheAttemptQuietly() throws Exception {
        home = startHome(site("Local", "admin", "127.0.0.1"));
        AppBaseActivity a = home.get();

        shadowOf(siteListView(a)).performItemClick(0);
        // Cancelling does not stop the attempt already running; the wait passes once it has
        // connected with four cameras and the channel is back at -1.
        ShadowDialog.getLatestDialog().cancel();
        waitUntil("late connection closed", () -> MainApp.getCountOfCamera() == 4 && MainApp.getChannel() == -1);
        // The extra sleep and idle give any late callback time to run, after which no activity may
        // be started and the progress dialog must still be the latest dialog.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void withoutANetworkAnAlertNamesTheSite() throws Exception {
        home = startHome(site("Local", "admin", "127.0.0.1"));
        AppBaseActivity a = home.get();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network type in the loop is set to disconnected, so the connectivity check fails
        // before any connection is made.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, 6}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }

        // The alert names the site, and no channel is opened, so the channel stays at -1.
        shadowOf(siteListView(a)).performItemClick(0);
        assertEquals("No network connection / Mobile Viewer cannot connect to Local: no network connection.", alertMessage());
        assertEquals(-1, MainApp.getChannel());
    }
}
