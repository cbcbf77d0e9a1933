/*
 * Robolectric tests open the site editor and the layout-group editor directly, with the same two
 * extras the site list sends: SITE_INFO_TYPE, which is 0 to add and 1 to edit, and
 * SITE_INFO_SITEKEY, which names the entry. setUp stores two sites, Office and Shop, and a group
 * "Floor" with layout value 2 that holds Shop. The tests run each refusal in turn, then check that
 * edits are saved by reloading the repositories from storage. saveRefused is the shared check that
 * a save showed the expected toast and left the editor open.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.data.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks of the site and layout-group editors, opened with the extras the site list sends. */
@RunWith(RobolectricTestRunner.class)
public class SiteEditorTest {

    @Before
    public void setUp() {
        reset();
        storeSites(site("Office", "10.0.0.1", 8016), site("Shop", "10.0.0.2", 8016));
        storeGroup("Floor", 2, "Shop");
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Starts the given editor with an intent built in the same way as the site list's: the mode
     * goes in SITE_INFO_TYPE and the key goes in SITE_INFO_SITEKEY, which stays null when adding.
     */
    private static <T extends Activity> T editor(Class<T> screen, int type, String key) {
        return start(screen, new Intent(app(), screen).putExtra("SITE_INFO_TYPE", type).putExtra("SITE_INFO_SITEKEY", key));
    }

    /**
     * A refused save shows the given message as the latest toast and keeps the editor open, so the
     * user can correct the field.
     */
    private static void saveRefused(Activity editor, int messageId) {
        click(editor, R.string.SAVE);
        assertEquals(editor.getString(messageId), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void siteEditorRefusesEmptyNameOrAddressBadPortAndTakenName() {
        SiteInfoActivity editor = editor(SiteInfoActivity.class, 0, null);
        // A new site's third field, the port, already holds 8016.
        assertEquals("8016", views(editor, EditText.class).get(2).getText().toString());

        saveRefused(editor, R.string.RS_ENTER_SITE_NAME);
        type(editor, "Yard");
        saveRefused(editor, R.string.RS_ENTER_ADDRESS);
        // Port 0 is refused; the next step tries 65536, one past the largest TCP port, which is
        // refused as well.
        type(editor, null, "10.0.0.3", "0");
        saveRefused(editor, R.string.INVALID_PORT);
        type(editor, null, null, "65536");
        saveRefused(editor, R.string.INVALID_PORT);
        // "Office" is already stored, so adding a second site with that name is refused as a
        // duplicate. No add succeeded, so the count stays at the two sites from setUp.
        type(editor, "Office", null, "8016");
        saveRefused(editor, R.string.DUPLICATE_SITE_DESCRIPTION_EXISTS);
        assertEquals(2, SiteRepository.getInstance().getCount());
    }

    @Test
    public void siteEditKeepingItsOwnNameSavesAndUnknownSiteCloses() {
        // Editing Office while keeping its name is not treated as a duplicate. Only the port
        // changes, from 8016 to 9000.
        SiteInfoActivity edit = editor(SiteInfoActivity.class, 1, "Office");
        type(edit, null, null, "9000");
        click(edit, R.string.SAVE);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        SiteRepository.getInstance().load(app());
        assertEquals(9000, SiteRepository.getInstance().findSite("Office").getPort());

        // An edit key with no stored site makes the editor finish as soon as it starts.
        assertTrue(editor(SiteInfoActivity.class, 1, "Gone").isFinishing());
    }

    @Test
    public void groupEditorRefusesEmptyOrTakenNameAndAGroupWithoutSites() {
        SiteGroupInfoActivity editor = editor(SiteGroupInfoActivity.class, 0, null);
        // The group editor refuses an empty name with the same message the site editor uses.
        saveRefused(editor, R.string.RS_ENTER_SITE_NAME);
        type(editor, "Floor");
        withText(editor, CheckBox.class, "Office").setChecked(true);
        // "Floor" already exists, so the name is refused even though a site is checked.
        saveRefused(editor, R.string.DUPLICATE_SITE_DESCRIPTION_EXISTS);
        type(editor, "Yard");
        withText(editor, CheckBox.class, "Office").setChecked(false);
        // With a new name but no site checked, the save is refused, and setUp's single group stays
        // the only one.
        saveRefused(editor, R.string.RS_SELECT_SITES);
        assertEquals(1, SiteGroupRepository.getInstance().getGroups().size());
    }

    @Test
    public void groupEditShowsTheGroupAndSavesChanges() {
        SiteGroupInfoActivity editor = editor(SiteGroupInfoActivity.class, 1, "Floor");
        assertEquals("Floor", views(editor, EditText.class).get(0).getText().toString());
        // Stored layout value 2 shows as "3x3". Picking "1x1" below saves layout value 0.
        assertTrue(withText(editor, RadioButton.class, "3x3").isChecked());
        assertTrue(withText(editor, CheckBox.class, "Shop").isChecked());

        withText(editor, CheckBox.class, "Office").setChecked(true);
        withText(editor, RadioButton.class, "1x1").performClick();
        click(editor, R.string.SAVE);
        assertTrue(editor.isFinishing());
        SiteGroupRepository.getInstance().load(app());
        assertEquals(0, SiteGroupRepository.getInstance().getGroup("Floor").getLayoutType());
        // Office was checked after Shop but is listed first, so the saved keys do not follow the
        // order in which the boxes were checked.
        assertEquals(asList("Office", "Shop"), SiteGroupRepository.getInstance().getGroup("Floor").getSiteKeys());
    }
}
