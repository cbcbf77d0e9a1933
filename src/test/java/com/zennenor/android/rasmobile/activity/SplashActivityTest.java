/*
 * Tests the splash: the permissions it asks for, and how a launch intent or link is turned into
 * the intent that starts the site list. Each test runs the splash through SiteScreens, reads the
 * START_TYPE it sends, starts the list with that intent, and checks which screen the list then
 * opens and with which extras. reset and closeAll surround every test because the app's singletons
 * outlive a test. The app's own link scheme leads to START_TYPE 2, the other scheme to 3, and a
 * plain launch to 0.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.redx.RDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The splash: its permission requests, and links or launch extras from another app followed to the screen the list opens. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Turns off the data warning and the notice, and clears TemporalSiteInfo, so no dialog or
        // leftover linked site from an earlier test gets in the way.
        reset();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** The splash on the link, then the list it starts; startType is the START_TYPE it must send. */
    private static SiteListActivity follow(String link, int startType) throws InterruptedException {
        // throughSplash grants both permissions first, so the splash goes straight to starting the
        // list.
        Intent next = throughSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(startType, next.getIntExtra("START_TYPE", -1));
        return start(SiteListActivity.class, next);
    }

    @Test
    public void permissionsAreAskedInTurnAndADenialStillOpensTheList() throws Exception {
        // With a rationale due for storage, the splash shows its explanation dialog before asking
        // for that permission. The dialog is checked at 470.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Only audio is asked for first. The storage request comes after the audio answer, so the
        // permissions are asked one at a time.
        assertEquals(asList(Manifest.permission.RECORD_AUDIO), asList(asked.requestedPermissions));
        // A denial does not end the flow: the splash still moves on to explain and request the
        // next permission.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        AlertDialog why = latestDialog();
        assertEquals(splash.getString(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG), shadowOf(why).getMessage().toString());
        press(why, AlertDialog.BUTTON_POSITIVE);
        asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), asList(asked.requestedPermissions));
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // awaitHome polls the main looper for up to about ten seconds. It then gives the splash a
        // short wait to finish after it starts the list.
        assertEquals(SiteListActivity.class.getName(), awaitHome(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchExtrasNamingASiteOpenItLive() throws Exception {
        storeSites(site("Office", "127.0.0.1", 8016));
        Intent next = throughSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("WATCH_SITENAME", "Office").putExtra("WATCH_CAMERA", 3).putExtra("BACKWARD_ACTIVITY_DESTINATION", 1));
        // Launch extras do not change START_TYPE. The list itself reads them and opens the named
        // stored site.
        assertEquals(0, next.getIntExtra("START_TYPE", -1));

        // The list forwards the camera and BACKWARD_ACTIVITY_DESTINATION extras unchanged. It
        // marks the stored site with host type DEVICE.
        Intent watch = opened(start(SiteListActivity.class, next), WatchActivity.class, R.id.LAUNCH_WATCH);
        assertEquals("Office", watch.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", watch.getStringExtra("HOST_INFO_TYPE"));
        assertEquals(3, watch.getIntExtra("INITIAL_CAMERA", -1));
        assertEquals(1, watch.getIntExtra("BACKWARD_ACTIVITY_DESTINATION", -1));
    }

    @Test
    public void registerLinkOpensNewSiteFilledIn() throws Exception {
        // The port in the link (9000) ends up in the editor's port field next to the name, id and
        // password from the query. The fields are compared from top to bottom.
        SiteListActivity home = follow("revomobile://127.0.0.1:9000/register?name=Shop&id=admin&pw=admin", 2);

        Intent add = opened(home, SiteInfoActivity.class, R.id.LAUNCH_SITE);
        assertEquals(2, add.getIntExtra("SITE_INFO_TYPE", -1));
        SiteInfoActivity editor = start(SiteInfoActivity.class, add);
        List<String> shown = new ArrayList<String>();
        for (EditText field : views(editor, EditText.class)) {
            shown.add(field.getText().toString());
        }
        assertEquals(asList("Shop", "127.0.0.1", "9000", "admin", "admin"), shown);

        click(editor, R.string.SAVE);
        // Hands the editor's result back to the list, which then shows the new row. The linked
        // details are cleared afterwards, so the request type is back to EMPTY.
        returnResult(editor, home, add);
        assertEquals(asList("Shop"), rowNames(home));
        assertEquals(TemporalSiteInfo.RequestType.EMPTY, TemporalSiteInfo.getInstance().getRequestType());
    }

    @Test
    public void watchAndSearchLinksOpenTheLinkedSiteUnstored() throws Exception {
        SiteListActivity home = follow("revomobile://127.0.0.1/watch?id=admin&pw=admin&camera=2&layout=1", 2);
        Intent watch = opened(home, WatchActivity.class, R.id.LAUNCH_WATCH);
        // Linked sites are passed under a temporary key with host type TEMPORAL_DEVICE and are
        // never stored, which is why the list shows no rows at 527.
        assertEquals("##TEMPORARY##", watch.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("TEMPORAL_DEVICE", watch.getStringExtra("HOST_INFO_TYPE"));
        assertEquals(2, watch.getIntExtra("INITIAL_CAMERA", -1));
        assertEquals(1, watch.getIntExtra("INITIAL_LAYOUT", -1));

        home = follow("revomobile://127.0.0.1/search?id=admin&pw=admin&camera=3", 2);
        Intent search = opened(home, SearchActivity.class, R.id.LAUNCH_SEARCH);
        assertEquals("##TEMPORARY##", search.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals(3, search.getIntExtra("INITIAL_CAMERA", -1));
        assertEquals(0, rowNames(home).size());
    }

    @Test
    public void unusableSiteLinksOpenNothing() throws Exception {
        // Port 0 makes the link unusable. The list shows the invalid-link toast and opens no
        // screen.
        SiteListActivity home = follow("revomobile://127.0.0.1:0/register?name=Shop", 2);
        assertEquals(home.getString(R.string.RS_INVALID_WEB_LINK), ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(home));

        // A camera value that is not a number makes the splash send START_TYPE 0, as a plain
        // launch does, and nothing is opened.
        assertNull(nextForResult(follow("revomobile://127.0.0.1/watch?camera=two", 0)));
    }

    @Test
    public void g2clientLinksOpenTheStoredSiteLiveOrInPlayback() throws Exception {
        storeSites(site("Office", "127.0.0.1", 8016));
        // The site is found by matching the link's address and port against the stored site, whose
        // name is passed as the key. With no layout in the link, INITIAL_LAYOUT is 0.
        Intent watch = opened(follow("g2client://proto/live?address=127.0.0.1&port=8016&chs=2", 3), WatchActivity.class, R.id.LAUNCH_WATCH);
        assertEquals("Office", watch.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("G2CLIENT_URI", watch.getStringExtra("HOST_INFO_TYPE"));
        assertEquals(2, watch.getIntExtra("INITIAL_CAMERA", -1));
        assertEquals(0, watch.getIntExtra("INITIAL_LAYOUT", -1));

        Intent search = opened(follow("g2client://proto/play?address=127.0.0.1&chs=1&time=20240105103000&ts=90", 3),
                SearchActivity.class, R.id.LAUNCH_SEARCH);
        assertEquals(1, search.getIntExtra("INITIAL_CAMERA", -1));
        RDateTime at = search.getParcelableExtra("DATE_TIME");
        // The asserted time is 90 seconds, the link's ts value, earlier than the time in the link.
        assertEquals(asList(2024, 1, 5, 10, 28, 30), asList(at.getDate().getYear(), at.getDate().getMonth(),
                at.getDate().getDay(), at.getTime().getHour(), at.getTime().getMinute(), at.getTime().getSecond()));

        // A time in the future still opens search, but only without the time extra.
        search = opened(follow("g2client://proto/play?address=127.0.0.1&time=20991231120000", 3), SearchActivity.class, R.id.LAUNCH_SEARCH);
        assertFalse("a future time is not passed on", search.hasExtra("DATE_TIME"));
    }

    @Test
    public void g2clientLinkToUnknownSiteOrWrongPortIsToldByCode() throws Exception {
        storeSites(site("Office", "127.0.0.1", 8016));
        // An address that matches no stored site and a port that does not match the stored one
        // produce different error codes in the toast. In both cases nothing is opened.
        SiteListActivity home = follow("g2client://proto/live?address=10.9.9.9", 3);
        assertEquals("g2client link error 201", ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(home));

        home = follow("g2client://proto/live?address=127.0.0.1&port=9000", 3);
        assertEquals("g2client link error 21", ShadowToast.getTextOfLatestToast());
        assertNull(nextForResult(home));
    }
}
