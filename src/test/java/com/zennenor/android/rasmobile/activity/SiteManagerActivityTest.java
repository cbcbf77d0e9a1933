/*
 * Tests the screen that adds and edits sites. Each test starts the home screen, opens the site
 * manager from it, types into its fields by view id and checks two things: whether Save is
 * enabled, and what ends up in the static list from AppBaseActivity.getSiteList(). Each test must
 * assign home first, because tearDown shuts down that controller.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.contextMenu;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs the activities, views and toasts on the JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteManagerActivityTest {
    /**
     * View ids of the site manager's fields and buttons, looked up with findViewById. type and
     * text cast to EditText, so the ids passed to them must name text fields.
     */
    private static final int DESCRIPTION = 150;
    private static final int USE_DVRNS = 450;
    private static final int ADDRESS = 250;
    private static final int PORT = 350;
    private static final int USER = 550;
    private static final int PASSWORD = 650;
    private static final int SAVE = 710;
    private static final int CANCEL = 750;

    /**
     * Assigned at the start of every test. tearDown dereferences it, so a test that never sets it
     * fails there with a NullPointerException.
     */
    private ActivityController<AppBaseActivity> home;

    @After
    public void tearDown() {
        home.pause().stop().destroy();
    }

    /** Opens the site manager as the home screen's New site menu item does. */
    private SiteManagerActivity newSite() {
        // setup() takes the started screen through create, start and resume, so its fields exist
        // and hold their initial values when the method returns.
        shadowOf(home.get()).clickMenuItem(1000);
        return Robolectric.buildActivity(SiteManagerActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
    }

    /**
     * Tests check Save right after calling this, so the screen has to revalidate on every text
     * change.
     */
    private static void type(SiteManagerActivity m, int field, String text) {
        ((EditText) m.findViewById(field)).setText(text);
    }

    private static String text(SiteManagerActivity m, int field) {
        return ((EditText) m.findViewById(field)).getText().toString();
    }

    /**
     * The assertion makes a test fail before the click if the form would not allow saving, instead
     * of failing later on a missing site.
     */
    private static void save(SiteManagerActivity m) {
        assertTrue("save enabled", m.findViewById(SAVE).isEnabled());
        m.findViewById(SAVE).performClick();
    }

    @Test
    public void addsADirectAndADvrnsSite() throws Exception {
        home = startHome();
        SiteManagerActivity m = newSite();
        // A new site starts with port 8016 filled in and Save disabled while the other fields are
        // empty.
        assertEquals("8016", text(m, PORT));
        assertFalse(m.findViewById(SAVE).isEnabled());
        type(m, DESCRIPTION, "Office");
        type(m, ADDRESS, "127.0.0.1");
        type(m, USER, "admin");
        type(m, PASSWORD, "admin");
        save(m);
        assertTrue(m.isFinishing());

        // This second site gets only a description and an address, with no user or password, and
        // Save is still enabled. So those two fields are optional.
        m = newSite();
        type(m, DESCRIPTION, "Recorder");
        type(m, ADDRESS, "Stand-in recorder");
        ((CheckBox) m.findViewById(USE_DVRNS)).setChecked(true);
        save(m);

        // Sites are appended in the order they were saved, so index 0 is the first one, "Office".
        assertEquals(2, AppBaseActivity.getSiteList().size());
        SiteInfo office = AppBaseActivity.getSiteList().get(0);
        assertEquals("127.0.0.1", office.getAddress());
        assertEquals(8016, office.getPort());
        assertEquals("admin", office.getPassword());
        assertFalse(office.getUseDvrns());
        assertTrue(AppBaseActivity.getSiteList().get(1).getUseDvrns());
    }

    @Test
    public void editsASiteInPlace() throws Exception {
        home = startHome(new SiteInfo("Office", "admin", "admin", "127.0.0.1", false, 8016));
        SiteInfo office = AppBaseActivity.getSiteList().get(0);
        // Picks Edit from row 0's context menu. The intent this starts opens the manager on that
        // site with its fields already filled in.
        contextMenu(home.get(), 0, "Edit");
        Intent edit = shadowOf(home.get()).getNextStartedActivity();
        SiteManagerActivity m = Robolectric.buildActivity(SiteManagerActivity.class, edit).setup().get();

        assertEquals("Office", text(m, DESCRIPTION));
        assertEquals("127.0.0.1", text(m, ADDRESS));
        assertEquals("admin", text(m, PASSWORD));
        assertTrue(m.findViewById(SAVE).isEnabled());
        type(m, PORT, "9000");
        save(m);

        assertEquals(1, AppBaseActivity.getSiteList().size());
        // assertSame checks that editing changes the stored SiteInfo object itself, rather than
        // swapping in a new one.
        assertSame(office, AppBaseActivity.getSiteList().get(0));
        assertEquals(9000, office.getPort());
        assertEquals("Office", office.getSiteName());
    }

    @Test
    public void saveNeedsAUniqueNameAnAddressAndAPositivePort() throws Exception {
        home = startHome(new SiteInfo("Office", "admin", "admin", "127.0.0.1", false, 8016));
        SiteManagerActivity m = newSite();
        type(m, ADDRESS, "127.0.0.1");
        // "Office" already exists, so Save stays disabled and a toast reports the duplicate.
        // Changing the name to "Shop" enables Save. Port 0 disables it again with "Invalid port".
        // Port 80 is accepted, but an empty address then disables Save.
        type(m, DESCRIPTION, "Office");
        assertFalse(m.findViewById(SAVE).isEnabled());
        assertEquals("Duplicate site description exists", ShadowToast.getTextOfLatestToast());
        type(m, DESCRIPTION, "Shop");
        assertTrue(m.findViewById(SAVE).isEnabled());
        type(m, PORT, "0");
        assertFalse(m.findViewById(SAVE).isEnabled());
        assertEquals("Invalid port", ShadowToast.getTextOfLatestToast());
        type(m, PORT, "80");
        type(m, ADDRESS, "");
        assertFalse(m.findViewById(SAVE).isEnabled());

        // Cancel closes the screen without adding anything, so the list still holds only the one
        // stored site.
        m.findViewById(CANCEL).performClick();
        assertTrue(m.isFinishing());
        assertEquals(1, AppBaseActivity.getSiteList().size());
    }

    @Test
    public void editOfAMissingSiteFallsBackToAdding() throws Exception {
        home = startHome();
        // Asks to edit index 3 while the site list is empty, so there is no site at that index.
        Intent edit = new Intent(home.get(), SiteManagerActivity.class)
                .putExtra("BUNDLE_PARAM_SITE_MANAGE_MODE", 10).putExtra("BUNDLE_PARAM_SELECTED_ITEM_INDEX", 3);
        SiteManagerActivity m = Robolectric.buildActivity(SiteManagerActivity.class, edit).setup().get();
        // With nothing to edit, the screen acts as an add. It shows the New site title and starts
        // with Save disabled.
        assertEquals("New site", m.getTitle().toString());
        assertFalse(m.findViewById(SAVE).isEnabled());
        type(m, DESCRIPTION, "Office");
        type(m, ADDRESS, "127.0.0.1");
        type(m, PORT, "8016");
        save(m);
        assertEquals(1, AppBaseActivity.getSiteList().size());
    }
}
