/*
 * Checks that Settings.toXML and SettingsXMLHandler agree, and that a version 100 file is upgraded
 * when read. The read helper parses a string with a namespace-aware SAX reader into a fresh
 * Settings held by the handler, so each parse starts from defaults.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/** The older version's settings file: Settings.toXML read back through SettingsXMLHandler. */
@RunWith(RobolectricTestRunner.class)
public class SettingsXMLHandlerTest {

    /**
     * The handler fills the Settings it is given and returns it afterwards, so setSettings must
     * come before parse.
     */
    private static Settings read(String xml) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        SettingsXMLHandler handler = new SettingsXMLHandler();
        handler.setSettings(new Settings());
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler.getSettings();
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        Settings settings = new Settings();
        settings.setDvrns("dvrns.example.com", 10088);
        settings.setCodepage(1251);

        // A file written by toXML reads back with every field kept and the latest version number.
        Settings back = read(settings.toXML());

        assertEquals(Settings.LATEST_VERSION, back.getVersion());
        assertEquals("dvrns.example.com", back.getDvrnsAddress());
        assertEquals(10088, back.getDvrnsPort());
        assertEquals(1251, back.getCodepage());
    }

    @Test
    public void version100UpgradesToTheCodePageOfItsLocale() throws Exception {
        // A version 100 file with a Korean locale and no CODEPAGE is read as version 101 with code
        // page 949, and the DVRNS fields are kept.
        Settings korean = read("<?xml version=\"1.0\"?>\n<SETTINGS>\n<VERSION>100</VERSION>\n"
                + "<DVRNS>\n\t<DVRNS_ADDRESS>dvrns.example.com</DVRNS_ADDRESS>\n\t<DVRNS_PORT>10088</DVRNS_PORT>\n</DVRNS>\n"
                + "<LOCALE>\n\t<LANGUAGE_CODE>ko</LANGUAGE_CODE>\n\t<COUNTRY_CODE>KR</COUNTRY_CODE>\n</LOCALE>\n</SETTINGS>");
        assertEquals(101, korean.getVersion());
        assertEquals(949, korean.getCodepage());
        assertEquals("dvrns.example.com", korean.getDvrnsAddress());

        // At version 100 the locale decides even when a CODEPAGE is stored: 1252 becomes 936 for a
        // Chinese locale.
        Settings chinese = read("<SETTINGS><VERSION>100</VERSION><LOCALE><LANGUAGE_CODE>zh</LANGUAGE_CODE>"
                + "<COUNTRY_CODE>CN</COUNTRY_CODE><CODEPAGE>1252</CODEPAGE></LOCALE></SETTINGS>");
        assertEquals(101, chinese.getVersion());
        assertEquals(936, chinese.getCodepage());

        // At version 101 the stored CODEPAGE is kept as written, whatever the locale.
        Settings current = read("<SETTINGS><VERSION>101</VERSION><LOCALE><LANGUAGE_CODE>ko</LANGUAGE_CODE>"
                + "<CODEPAGE>1250</CODEPAGE></LOCALE></SETTINGS>");
        assertEquals(1250, current.getCodepage());
    }
}
