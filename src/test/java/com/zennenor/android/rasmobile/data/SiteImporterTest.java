/*
 * Feeds SiteImporter.parse JSON text and checks the Result: the key, the type, good sites and
 * set-apart damaged sites. Files with an unknown version, broken JSON or no version must throw.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plain site files: good, damaged and unknown-version input. */
@RunWith(RobolectricTestRunner.class)
public class SiteImporterTest {

    @Test
    public void goodFileGivesItsSitesKeyAndType() throws Exception {
        SiteImporter.Result result = SiteImporter.parse("{\"version\":1,\"key\":\"K1\",\"type\":2,\"sites\":["
                + "{\"name\":\"Office\",\"address\":\"192.168.0.10\",\"port\":9000,\"userId\":\"admin\",\"useFen\":true}]}");

        assertEquals("K1", result.key);
        assertEquals(2, result.type);
        assertEquals(0, result.damagedSites.size());
        assertEquals(1, result.sites.size());
        SiteInfo site = result.sites.get(0);
        assertEquals("Office", site.getName());
        assertEquals("192.168.0.10", site.getAddress());
        assertEquals(9000, site.getPort());
        assertEquals("admin", site.getUserId());
        assertEquals(true, site.usesFen());
    }

    @Test
    public void damagedSitesAreSetApartAndBadFilesRefused() throws Exception {
        // Five entries: one good, and four damaged ones: no address, no name, port 70000 above
        // 65535, and a bare string.
        SiteImporter.Result result = SiteImporter.parse("{\"version\":1,\"sites\":["
                + "{\"name\":\"Good\",\"address\":\"10.0.0.1\"},"
                + "{\"name\":\"NoAddress\"},{\"address\":\"10.0.0.2\"},"
                + "{\"name\":\"BadPort\",\"address\":\"10.0.0.3\",\"port\":70000},\"text\"]}");
        assertEquals(1, result.sites.size());
        // A site without a port gets SiteInfo.DEFAULT_PORT.
        assertEquals(SiteInfo.DEFAULT_PORT, result.sites.get(0).getPort());
        assertEquals(4, result.damagedSites.size());
        // A file without a key gives an empty key.
        assertEquals("", result.key);

        // Version 2 is refused with its own exception type rather than a JSON error.
        assertThrows(SiteImporter.UnknownVersionException.class,
                () -> SiteImporter.parse("{\"version\":2,\"sites\":[]}"));
        assertThrows(JSONException.class, () -> SiteImporter.parse("{\"version\":1,\"sites\":[{\"name\""));
        // A missing version is a JSONException, not UnknownVersionException.
        assertThrows(JSONException.class, () -> SiteImporter.parse("{\"sites\":[]}"));
    }
}
