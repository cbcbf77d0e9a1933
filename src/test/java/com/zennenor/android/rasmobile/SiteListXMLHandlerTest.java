/*
 * Checks that the XML written by SiteList.toXML parses back through SiteListXMLHandler into
 * matching SiteInfo entries, and that a hand-written file gets default values. The read helper
 * runs a namespace-aware SAX parser with the handler as its content handler. Each round-trip test
 * builds a list, serializes it, reads it back and compares the fields one by one. One test writes
 * the site list and the Settings XML into the app's private files, then starts AppBaseActivity and
 * checks what its static getters return.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.revo.android.revomobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

/** The older version's site list file: SiteList.toXML read back through SiteListXMLHandler. */
@RunWith(RobolectricTestRunner.class)
public class SiteListXMLHandlerTest {

    /**
     * Parses the string with a new handler each time. The handler is given an empty SiteList
     * before parsing, and getSiteList afterwards returns the list holding the entries read.
     */
    private static SiteList read(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        SiteListXMLHandler handler = new SiteListXMLHandler();
        handler.setSiteList(new SiteList());
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getSiteList();
    }

    @Test
    public void sitesRoundTripWithTheirPasswordsEncrypted() throws Exception {
        SiteList list = new SiteList();
        // The two sites differ in every field, so a dropped or swapped field shows up in the
        // asserts. The first has dvrns on and port 9000; the second has it off and port 8016.
        list.add(new SiteInfo("Office", "admin", "secret99", "192.168.0.10", true, 9000));
        list.add(new SiteInfo("Home", "guest", "pw", "home.example.com", false, 8016));

        String xml = list.toXML();
        // The plain password must not appear in the serialized text. The round trip below shows
        // the handler turns the stored form back into the plain value.
        assertFalse(xml.contains("secret99"));
        SiteList back = read(xml);

        // Order is kept: the first site added is read back at index 0.
        assertEquals(2, back.size());
        SiteInfo office = back.get(0);
        assertEquals("Office", office.getSiteName());
        assertEquals("admin", office.getUserId());
        assertEquals("secret99", office.getPassword());
        assertEquals("192.168.0.10", office.getAddress());
        assertTrue(office.getUseDvrns());
        assertEquals(9000, office.getPort());
        SiteInfo home = back.get(1);
        assertEquals("Home", home.getSiteName());
        assertEquals("pw", home.getPassword());
        assertFalse(home.getUseDvrns());
        assertEquals(8016, home.getPort());
    }

    @Test
    public void namesAddressesAndUsersWithAmpersandsOrAngleBracketsRoundTrip() throws Exception {
        SiteList list = new SiteList();
        // These values contain characters that are markup in XML. They come back unchanged only if
        // toXML escapes them and the parser unescapes them.
        list.add(new SiteInfo("R&D <2F>", "sales&ops", "pw", "cam<1>&co", false, 8016));
        list.add(new SiteInfo("Home", "guest", "pw", "127.0.0.1", false, 8016));

        SiteList back = read(list.toXML());

        assertEquals(2, back.size());
        assertEquals("R&D <2F>", back.get(0).getSiteName());
        assertEquals("sales&ops", back.get(0).getUserId());
        assertEquals("cam<1>&co", back.get(0).getAddress());
        assertEquals("pw", back.get(0).getPassword());
    }

    @Test
    public void olderHomeScreenLoadsTheSavedSitesAndSettings() throws Exception {
        // The two files are written under the names held in R.string, with mode 0
        // (Context.MODE_PRIVATE). AppBaseActivity finds them there when it is set up below.
        Application app = RuntimeEnvironment.getApplication();
        SiteList list = new SiteList();
        list.add(new SiteInfo("Office", "admin", "secret99", "192.168.0.10", false, 8016));
        Settings settings = new Settings();
        settings.setDvrns("dvrns.example.com", 10088);
        settings.setCodepage(949);
        try (FileOutputStream out = app.openFileOutput(app.getString(R.string.SITELIST_XML_FILE), 0)) {
            out.write(list.toXML().getBytes(StandardCharsets.UTF_8));
        }
        try (FileOutputStream out = app.openFileOutput(app.getString(R.string.SETTINGS_XML_FILE), 0)) {
            out.write(settings.toXML().getBytes(StandardCharsets.UTF_8));
        }

        // setup runs create, start and resume, so the saved sites and settings are loaded before
        // the static getters are read.
        ActivityController<AppBaseActivity> home = Robolectric.buildActivity(AppBaseActivity.class).setup();

        assertEquals(1, AppBaseActivity.getSiteList().size());
        assertEquals("secret99", AppBaseActivity.getSiteList().get(0).getPassword());
        assertEquals("dvrns.example.com", AppBaseActivity.getSettings().getDvrnsAddress());
        assertEquals(949, AppBaseActivity.getSettings().getCodepage());
        home.pause().stop().destroy();
    }

    @Test
    public void handwrittenEntriesKeepDefaultsAndPlainPasswords() throws Exception {
        // A hand-written file. The first entry uses lower-case element names, a plain-text
        // password and usedvrns true. The second uses upper-case names and USEDVRNS 0. Neither
        // entry has a port element, and the second has no address.
        SiteList back = read("<?xml version=\"1.0\"?>\n<SITELIST VERSION=\"1.0\">\n"
                + "<siteinfo><name>Shop</name><address>10.0.0.1</address><userid>u</userid>"
                + "<password>1234</password><usedvrns>true</usedvrns></siteinfo>\n"
                + "<SITEINFO><NAME>Yard</NAME><USEDVRNS>0</USEDVRNS></SITEINFO>\n</SITELIST>");

        // The plain password comes back as written, the missing port becomes 8016, the missing
        // address becomes the empty string, and "0" reads as false.
        assertEquals(2, back.size());
        assertEquals("1234", back.get(0).getPassword());
        assertTrue(back.get(0).getUseDvrns());
        assertEquals(8016, back.get(0).getPort());
        assertEquals("Yard", back.get(1).getSiteName());
        assertEquals("", back.get(1).getAddress());
        assertFalse(back.get(1).getUseDvrns());
    }
}
