package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.activity.site.SiteListHeader;
import com.zennenor.android.rasmobile.activity.smartfilter.CopyrightView;
import com.zennenor.android.rasmobile.data.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs, started as the splash starts it. */
@RunWith(RobolectricTestRunner.class)
public class SiteListActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void listsSitesAndGroupsFavouriteFirstAndSortsByNameOrFavourite() {
        SiteInfo bravo = site("bravo", "10.0.0.2", 8016);
        bravo.setFavorite(true);
        // bravo is the favourite, and the group "delta" is counted and sorted alongside the three
        // sites, which gives "Sites: 4".
        storeSites(site("Alpha", "10.0.0.1", 8016), bravo, site("charlie", "10.0.0.3", 8016));
        storeGroup("delta", 1, "Alpha");
        SiteListActivity home = home();

        SiteListHeader header = views(home, SiteListHeader.class).get(0);
        assertEquals("Sites: 4", views(header, TextView.class).get(0).getText().toString());
        // Favourite first, then by name ascending: bravo, then Alpha, charlie, delta.
        assertEquals(asList("bravo", "Alpha", "charlie", "delta"), rowNames(home));
        Button byName = views(header, Button.class).get(0);
        Button toggle = views(header, Button.class).get(1);
        // The second header button turns favourite-first off, giving pure name order; pressing it
        // again turns it back on.
        toggle.performClick();
        assertEquals(asList("Alpha", "bravo", "charlie", "delta"), rowNames(home));
        toggle.performClick();
        assertEquals(asList("bravo", "Alpha", "charlie", "delta"), rowNames(home));
        // The first header button reverses the name order to descending (delta, charlie, bravo,
        // Alpha). Turning favourite-first on again lifts bravo to the front and keeps the rest
        // descending.
        byName.performClick();
        assertEquals(asList("delta", "charlie", "bravo", "Alpha"), rowNames(home));
        toggle.performClick();
        assertEquals(asList("bravo", "delta", "charlie", "Alpha"), rowNames(home));
    }

    @Test
    public void favouriteStarIsSaved() {
        storeSites(site("Alpha", "10.0.0.1", 8016), site("bravo", "10.0.0.2", 8016));
        SiteListActivity home = home();

        // Clicking the row child with this id marks bravo as favourite, and reloading the
        // repository from storage shows that the change was written.
        row(home, "bravo").findViewById(11211416).performClick();

        SiteRepository.getInstance().load(app());
        assertTrue(SiteRepository.getInstance().findSite("bravo").isFavorite());
        assertFalse(SiteRepository.getInstance().findSite("Alpha").isFavorite());
    }

    @Test
    public void titleBarMenuAddsDeviceSite() {
        SiteListActivity home = home();

        titleButton(home, R.id.btn_titlebar_menu).performClick();
        // With no sites stored, the first choice of the title-bar menu leads straight to the site
        // editor in add mode (type 0).
        choose(0);
        Intent add = opened(home, SiteInfoActivity.class, R.id.LAUNCH_SITE);
        assertEquals(0, add.getIntExtra("SITE_INFO_TYPE", -1));
        SiteInfoActivity editor = start(SiteInfoActivity.class, add);
        type(editor, "Office", "127.0.0.1", "9000", "admin", "admin");
        click(editor, R.string.SAVE);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());

        // Hands the editor's result back to the home screen under the request code it used, which
        // makes the list refresh and show Office.
        returnResult(editor, home, add);
        assertEquals(asList("Office"), rowNames(home));
        SiteRepository.getInstance().load(app());
        assertEquals(9000, SiteRepository.getInstance().findSite("Office").getPort());
    }

    @Test
    public void addMenuOffersLayoutGroupOnceSitesExist() {
        storeSites(site("Office", "10.0.0.1", 8016), site("Shop", "10.0.0.2", 8016));
        SiteListActivity home = home();

        titleButton(home, R.id.btn_titlebar_menu).performClick();
        // Once sites exist, the first choice opens a second chooser, and its second entry opens
        // the layout-group editor instead of the site editor.
        choose(0);
        choose(1);
        Intent add = opened(home, SiteGroupInfoActivity.class, R.id.LAUNCH_SITE);
        assertEquals(0, add.getIntExtra("SITE_INFO_TYPE", -1));
        SiteGroupInfoActivity editor = start(SiteGroupInfoActivity.class, add);
        type(editor, "Floor");
        withText(editor, CheckBox.class, "Shop").setChecked(true);
        withText(editor, RadioButton.class, "2x2").performClick();
        click(editor, R.string.SAVE);

        returnResult(editor, home, add);
        assertEquals(asList("Floor", "Office", "Shop"), rowNames(home));
        // The new group's row shows its layout as "2x2", and Floor sorts before the two sites by
        // name.
        assertEquals("2x2", text(row(home, "Floor"), 11211414));
        SiteGroupRepository.getInstance().load(app());
        assertEquals(asList("Shop"), SiteGroupRepository.getInstance().getGroup("Floor").getSiteKeys());
    }

    @Test
    public void rowEditOpensSiteOrGroupEditorAndRenameReachesGroups() {
        storeSites(site("Office", "10.0.0.1", 8016), site("Shop", "10.0.0.2", 8016));
        storeGroup("Floor", 1, "Office");
        SiteListActivity home = home();

        rowCommand(home, "Office", R.string.EDIT);
        Intent edit = opened(home, SiteInfoActivity.class, R.id.LAUNCH_SITEINFO);
        assertEquals(1, edit.getIntExtra("SITE_INFO_TYPE", -1));
        assertEquals("Office", edit.getStringExtra("SITE_INFO_SITEKEY"));
        SiteInfoActivity editor = start(SiteInfoActivity.class, edit);
        assertEquals("10.0.0.1", views(editor, EditText.class).get(1).getText().toString());
        // Renames Office to HQ. Afterward, Floor's site keys read HQ, so the rename is carried
        // into the groups that referred to the old name.
        type(editor, "HQ");
        click(editor, R.string.SAVE);
        returnResult(editor, home, edit);
        assertEquals(asList("Floor", "HQ", "Shop"), rowNames(home));
        assertEquals(asList("HQ"), SiteGroupRepository.getInstance().getGroup("Floor").getSiteKeys());

        rowCommand(home, "Floor", R.string.EDIT);
        assertEquals("Floor", opened(home, SiteGroupInfoActivity.class, R.id.LAUNCH_SITEINFO).getStringExtra("SITE_INFO_SITEKEY"));
    }

    @Test
    public void titleBarMenuDeletesCheckedSites() {
        storeSites(site("Office", "10.0.0.1", 8016), site("Shop", "10.0.0.2", 8016));
        storeGroup("Floor", 1, "Office", "Shop");
        SiteListActivity home = home();

        titleButton(home, R.id.btn_titlebar_menu).performClick();
        choose(1);
        Intent delete = opened(home, DeleteSiteActivity.class, R.id.LAUNCH_DELETESITE);
        DeleteSiteActivity deleter = start(DeleteSiteActivity.class, delete);
        // With nothing checked, pressing Delete shows no confirmation and leaves the screen open.
        click(deleter, R.string.DELETE);
        assertFalse("nothing checked, nothing asked", deleter.isFinishing());
        withText(deleter, CheckBox.class, "Office").setChecked(true);
        click(deleter, R.string.DELETE);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(deleter).getResultCode());

        returnResult(deleter, home, delete);
        assertEquals(asList("Floor", "Shop"), rowNames(home));
        SiteGroupRepository.getInstance().load(app());
        // Deleting Office also removes it from Floor, which keeps Shop.
        assertEquals(asList("Shop"), SiteGroupRepository.getInstance().getGroup("Floor").getSiteKeys());
    }

    @Test
    public void rowOpensWatchAndSearchWithItsKeyAndType() {
        storeSites(site("Office", "127.0.0.1", 8016));
        storeGroup("Floor", 1, "Office");
        SiteListActivity home = home();

        rowCommand(home, "Office", R.string.CONNECT);
        Intent watch = opened(home, WatchActivity.class, R.id.LAUNCH_WATCH);
        assertEquals("Office", watch.getStringExtra("SITE_INFO_SITEKEY"));
        // A site row opens its screens with HOST_INFO_TYPE "DEVICE"; a group row opens them with
        // "LAYOUT", and each passes its own name as the key.
        assertEquals("DEVICE", watch.getStringExtra("HOST_INFO_TYPE"));
        rowCommand(home, "Office", R.string.RS_SEARCH);
        Intent search = opened(home, SearchActivity.class, R.id.LAUNCH_SEARCH);
        assertEquals("Office", search.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", search.getStringExtra("HOST_INFO_TYPE"));

        rowCommand(home, "Floor", R.string.CONNECT);
        watch = opened(home, WatchActivity.class, R.id.LAUNCH_WATCH);
        assertEquals("Floor", watch.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("LAYOUT", watch.getStringExtra("HOST_INFO_TYPE"));
    }

    @Test
    public void autoLogoutFromWatchOrSearchIsTold() {
        storeSites(site("Office", "127.0.0.1", 8016));
        SiteListActivity home = home();
        String notice = home.getString(R.string.RS_AUTOLOGOUT_DISCONNECTED_MESSAGE);

        rowCommand(home, "Office", R.string.CONNECT);
        Intent watch = opened(home, WatchActivity.class, R.id.LAUNCH_WATCH);
        // A cancelled result shows nothing; only the two result codes used below bring up the
        // auto-logout notice.
        shadowOf(home).receiveResult(watch, Activity.RESULT_CANCELED, null);
        assertNull(latestDialog());
        shadowOf(home).receiveResult(watch, 11218126, null);
        assertEquals(notice, title(latestDialog()));
        latestDialog().dismiss();

        rowCommand(home, "Office", R.string.RS_SEARCH);
        Intent search = opened(home, SearchActivity.class, R.id.LAUNCH_SEARCH);
        AlertDialog before = latestDialog();
        shadowOf(home).receiveResult(search, 11218127, null);
        // The earlier notice was dismissed, so a different dialog here shows that the search
        // result raised a notice of its own.
        assertNotSame(before, latestDialog());
        assertEquals(notice, title(latestDialog()));
    }

    @Test
    public void titleOpensCopyright() {
        SiteListActivity home = home();

        titleButton(home, R.id.tv_titlebar_title).performClick();

        AlertDialog dialog = latestDialog();
        assertNotNull("no copyright dialog", dialog);
        assertEquals(home.getString(R.string.RS_COPYRIGHT), title(dialog));
        assertEquals(1, views(dialog.getWindow().getDecorView(), CopyrightView.class).size());
    }

    @Test
    public void noticeImageIsShownOnceAtStart() {
        AppSession.getInstance().setNoticeEnabled(true);
        SiteListActivity home = home();

        Intent notice = opened(home, NoticeImageActivity.class, R.id.LAUNCH_NOTICE_IMAGE);
        NoticeImageActivity image = start(NoticeImageActivity.class, notice);
        // The home screen is paused and stopped while the notice image is in front, then restarted
        // after the result is handed back, as in a real switch between screens.
        controllerOf(home).pause().stop();
        ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(image.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(image).getResultCode());

        returnResult(image, home, notice);
        controllerOf(home).restart().resume();
        // After the notice image closes and the home screen resumes, nothing further is started,
        // so the notice shows only once.
        assertNull(nextForResult(home));
    }

    @Test
    public void dataUsageWarningCanBeTurnedOffThenEmptyListHint() {
        AppSession.getInstance().setDataWarningEnabled(true);
        SiteListActivity home = home();

        AlertDialog warning = latestDialog();
        assertEquals(home.getString(R.string.RS_DATA_USAGE_WARNING_TITLE), title(warning));
        // "Do not show again" closes the warning and writes false to the stored preference. With
        // no sites stored, the add-a-site hint toast follows.
        click(warning.getWindow().getDecorView(), R.string.RS_DO_NOT_SHOW_AGAIN);

        assertFalse(warning.isShowing());
        assertFalse(app().getSharedPreferences("app_session", Context.MODE_PRIVATE).getBoolean("dataWarningEnabled", true));
        assertEquals(home.getString(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataUsageWarningContinueKeepsItAndExitLeaves() {
        AppSession.getInstance().setDataWarningEnabled(true);
        storeSites(site("Office", "10.0.0.1", 8016));
        SiteListActivity home = home();
        click(latestDialog().getWindow().getDecorView(), R.string.RS_CONTINUE);
        assertTrue(AppSession.getInstance().isDataWarningEnabled());
        // Continue keeps the warning turned on, and no hint toast appears because a site exists;
        // on a second home screen, Exit finishes the activity.
        assertNull("no hint with sites", ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());

        SiteListActivity again = home();
        click(latestDialog().getWindow().getDecorView(), R.string.RS_EXIT);
        assertTrue(again.isFinishing());
    }

    @Test
    public void optionsMenuAddsAndOffersDeleteOnlyWithSites() {
        SiteListActivity home = home();
        RoboMenu menu = new RoboMenu(home);
        assertTrue(home.onPrepareOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.AddSite));
        assertNull(menu.findItem(R.id.DeleteSite));
        shadowOf(home).clickMenuItem(R.id.AddSite);
        opened(home, SiteInfoActivity.class, R.id.LAUNCH_SITE);

        storeSites(site("Office", "10.0.0.1", 8016));
        // The same menu is prepared again after a site is stored and now offers DeleteSite, so the
        // choice is made on each prepare rather than once at start.
        home.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.DeleteSite));
        shadowOf(home).clickMenuItem(R.id.DeleteSite);
        opened(home, DeleteSiteActivity.class, R.id.LAUNCH_DELETESITE);
    }
}
