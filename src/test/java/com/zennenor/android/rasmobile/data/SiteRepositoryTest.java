/*
 * Saves two sites and a layout group through the two repository singletons, clears memory, loads
 * both back from app storage, and checks the saved fields and the site order. A second test checks
 * that a missing sites file and a truncated groups file each load as an empty list. tearDown
 * resets the singletons because they outlive a single test.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Sites and layout groups saved into the app's storage and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class SiteRepositoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SiteRepository.getInstance().clear();
        // Deleting the groups file before reloading leaves the group singleton without the group a
        // test added, so the next test starts with no groups.
        app.deleteFile("site_groups.json");
        SiteGroupRepository.getInstance().load(app);
    }

    @Test
    public void sitesAndGroupsSurviveSaveAndLoad() {
        SiteInfo office = SiteInfo.create("Office", "admin", "secret", "myfen", "srv", true, 9000, 1, 2, 3, true, "key");
        office.setFavorite(true);
        office.setPushEnabled(true);
        office.setSearchSupported(false);
        SiteRepository sites = SiteRepository.getInstance();
        // Home is given after Office, so the check at index 1 shows that the list order survives
        // the round trip.
        sites.replaceSites(Arrays.asList(office, SiteInfo.create("Home", "u", "p", "10.0.0.2", "", false, 8016, 0, 0, 0, false, "")));
        sites.save(app);
        SiteGroup group = new SiteGroup("Both", 1, Arrays.asList("Office", "Home"));
        group.setFavorite(true);
        SiteGroupRepository.getInstance().addGroup(group);
        SiteGroupRepository.getInstance().save(app);

        // Memory is cleared first, so every value checked below has to come from the saved files
        // and not from the objects built above.
        sites.clear();
        sites.load(app);
        SiteGroupRepository.getInstance().load(app);

        assertEquals(2, sites.getCount());
        SiteInfo back = sites.findSite("Office");
        assertEquals("admin", back.getUserId());
        assertEquals("secret", back.getPassword());
        assertEquals("myfen", back.getAddress());
        assertEquals(9000, back.getPort());
        assertTrue(back.usesFen());
        assertTrue(back.usesRelay());
        assertEquals(3, back.getTfaState());
        assertTrue(back.isLocked() && back.isFavorite() && back.isPushEnabled());
        assertFalse(back.isSearchSupported());
        assertEquals("Home", sites.getSites().get(1).getName());
        List<SiteGroup> groups = SiteGroupRepository.getInstance().getGroups();
        assertEquals(1, groups.size());
        assertEquals(1, groups.get(0).getLayoutType());
        assertEquals(Arrays.asList("Office", "Home"), groups.get(0).getSiteKeys());
        assertTrue(groups.get(0).isFavorite());
    }

    @Test
    public void missingOrDamagedFilesLoadAsEmpty() throws Exception {
        app.deleteFile("sites.json");
        // A blank site is added before loading, so the empty result shows that load replaces the
        // list in memory instead of leaving it as it was.
        SiteRepository.getInstance().addSite(new SiteInfo());
        SiteRepository.getInstance().load(app);
        assertFalse(SiteRepository.getInstance().hasSites());

        // Mode 0 is MODE_PRIVATE. The JSON is cut off after the opening bracket, so loading has to
        // treat a parse failure as no groups.
        try (FileOutputStream out = app.openFileOutput("site_groups.json", 0)) {
            out.write("{\"groups\": [".getBytes("UTF-8"));
        }
        SiteGroupRepository.getInstance().load(app);
        assertTrue(SiteGroupRepository.getInstance().getGroups().isEmpty());
    }
}
