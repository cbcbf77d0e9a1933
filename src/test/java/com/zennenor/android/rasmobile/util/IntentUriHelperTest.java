/*
 * Tests how incoming VIEW intents are sorted and turned into data. revomobile links fill the
 * shared TemporalSiteInfo with a pending site. g2client links become a LaunchRequest, matched
 * against stored sites, with the outcome left in static LaunchRequest fields. Files and content
 * URIs are copied into app storage under a fixed import name. Those statics and both singletons
 * carry over between tests, so setUp and tearDown reset them.
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zennenor.android.rasmobile.data.LaunchRequest;
import com.zennenor.android.rasmobile.data.LaunchRequest.LaunchResult;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Incoming links and files: site links, g2client links and setup files. */
@RunWith(RobolectricTestRunner.class)
public class IntentUriHelperTest {

    /**
     * Source files live in a temporary folder outside the app's files directory, so they count as
     * outside files to copy in.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LaunchRequest.launchResult = LaunchResult.DEFAULT;
        TemporalSiteInfo.getInstance().clear();
        SiteRepository.getInstance().clear();
        SiteRepository.getInstance().addSite(SiteInfo.create("Office", "admin", "admin", "192.168.0.10", "",
                false, 8016, 0, 0, 0, false, ""));
        SiteRepository.getInstance().addSite(SiteInfo.create("Cloud", "admin", "admin", "myfen", "",
                true, 8016, 0, 0, 0, false, ""));
    }

    @After
    public void tearDown() {
        SiteRepository.getInstance().clear();
        TemporalSiteInfo.getInstance().clear();
        LaunchRequest.launchResult = LaunchResult.DEFAULT;
        // parseLaunchIntent leaves mode and channel code in static fields, so they are zeroed here
        // along with the result.
        LaunchRequest.mode = 0;
        LaunchRequest.channelCode = 0;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    @Test
    public void registerLinkBecomesAPendingSite() {
        // The link's host and port become the site's address and port. The name, id and pw query
        // values become its name, user id and password.
        assertTrue(IntentUriHelper.isSiteIntent(view("revomobile://192.168.0.20:9000/register?name=Shop&id=user&pw=1234&fen=0")));

        TemporalSiteInfo pending = TemporalSiteInfo.getInstance();
        assertEquals(TemporalSiteInfo.RequestType.REGISTER, pending.getRequestType());
        SiteInfo site = pending.getSiteInfo();
        assertEquals("Shop", site.getName());
        assertEquals("192.168.0.20", site.getAddress());
        assertEquals(9000, site.getPort());
        assertEquals("user", site.getUserId());
        assertEquals("1234", site.getPassword());
        // A register link gives a site that is not temporal, unlike the watch link below, and a
        // complete link applies.
        assertFalse(site.isTemporal());
        assertTrue(pending.apply());
    }

    @Test
    public void watchLinksAndLinksThatAreNoSiteLinks() {
        // The brackets belong only to the URI, so the site's address is the bare "fe80::1". With
        // no port in the link, the site gets SiteInfo.DEFAULT_PORT.
        assertTrue(IntentUriHelper.isSiteIntent(view("revomobile://[fe80::1]/watch?camera=2&layout=1")));
        TemporalSiteInfo pending = TemporalSiteInfo.getInstance();
        assertEquals(TemporalSiteInfo.RequestType.WATCH, pending.getRequestType());
        assertEquals("fe80::1", pending.getSiteInfo().getAddress());
        assertEquals(SiteInfo.DEFAULT_PORT, pending.getSiteInfo().getPort());
        assertEquals(2, pending.getInitialCamera());
        assertEquals(1, pending.getInitialLayout());
        assertTrue(pending.getSiteInfo().isTemporal());

        // A non-numeric camera still counts as a site link, so the intent is taken. The singleton
        // is refilled and marked as an invalid link, and apply refuses it.
        assertTrue(IntentUriHelper.isSiteIntent(view("revomobile://192.168.0.20/search?camera=x")));
        assertTrue(pending.isInvalidLink());
        assertFalse(pending.apply());

        // Only the revomobile scheme with a known path counts: an http URI, an unknown path and an
        // intent without data are all refused.
        assertFalse(IntentUriHelper.isSiteIntent(view("http://192.168.0.20/watch")));
        assertFalse(IntentUriHelper.isSiteIntent(view("revomobile://192.168.0.20/unknown")));
        assertFalse(IntentUriHelper.isSiteIntent(new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void sharedSiteLinkReadsBackAsTheSite() {
        // An ampersand in the name and a plus in the user id would break a query unless encoded,
        // so reading them back unchanged shows that toShareText encodes them and leaves out the
        // password.
        SiteInfo shared = SiteInfo.create("Smith & Sons", "ad+min", "secret", "192.168.0.10", "", false, 9000, 0, 0, 0,
                false, "");
        String link = TemporalSiteInfo.toShareText(shared);
        assertFalse(link.contains("secret"));

        assertTrue(IntentUriHelper.isSiteIntent(view(link)));
        SiteInfo site = TemporalSiteInfo.getInstance().getSiteInfo();
        assertEquals("Smith & Sons", site.getName());
        assertEquals("ad+min", site.getUserId());
        assertEquals("192.168.0.10", site.getAddress());
        assertEquals(9000, site.getPort());
    }

    @Test
    public void g2clientLiveLinkNamesAStoredSiteAndCamera() {
        Intent intent = view("g2client://proto/live?address=192.168.0.10&port=8016&chs=3,5");
        assertTrue(IntentUriHelper.isG2ClientIntent(intent));
        assertFalse(IntentUriHelper.isG2ClientIntent(view("revomobile://192.168.0.10/watch")));

        LaunchRequest request = IntentUriHelper.parseLaunchIntent(intent);

        // A live link sets mode 0 and channel code -3 and keeps 3, the first channel of "3,5". The
        // play link below gives mode 1 and -4.
        assertEquals(LaunchResult.DEFAULT, LaunchRequest.launchResult);
        assertEquals(0, LaunchRequest.mode);
        assertEquals(-3, LaunchRequest.channelCode);
        assertEquals("Office", request.getSiteName());
        assertEquals(3, request.getChannel());
    }

    @Test
    public void g2clientPlayLinkByFenCarriesTheTime() {
        // The fen value is the Base64 of the FEN name, and NO_WRAP keeps a line break out of the
        // query. Decoded, it reads "myfen", which is Cloud's address, so the request names Cloud.
        String fen = android.util.Base64.encodeToString("myfen".getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
        LaunchRequest request = IntentUriHelper.parseLaunchIntent(
                view("g2client://proto/play?fen=" + fen + "&chs=2&time=20240101120000&ts=30&laf=true"));

        assertEquals(LaunchResult.DEFAULT, LaunchRequest.launchResult);
        assertEquals(1, LaunchRequest.mode);
        assertEquals(-4, LaunchRequest.channelCode);
        assertEquals("Cloud", request.getSiteName());
        assertEquals("myfen", request.getAddress());
        assertEquals(2, request.getChannel());
        assertEquals("20240101120000", request.getTime());
        assertEquals("30", request.getTimestamp());
    }

    @Test
    public void g2clientLinkErrors() {
        // Each refused link maps to one result. A host other than "proto" gives PROTOCAL, the
        // record path gives SESSION, and no address gives PARSING. A host name in place of an IP
        // address gives IPADDRESS, a stored address with another port gives PORT, and an address
        // no site has gives NO_REG.
        assertEquals(LaunchResult.PROTOCAL, resultOf("g2client://other/live?address=192.168.0.10"));
        assertEquals(LaunchResult.SESSION, resultOf("g2client://proto/record?address=192.168.0.10"));
        assertEquals(LaunchResult.PARSING, resultOf("g2client://proto/live"));
        assertEquals(LaunchResult.PARSING, resultOf("g2client://proto/live?chs=1"));
        assertEquals(LaunchResult.IPADDRESS, resultOf("g2client://proto/live?address=office.example.com"));
        assertEquals(LaunchResult.PORT, resultOf("g2client://proto/live?address=192.168.0.10&port=9000"));
        assertEquals(LaunchResult.NO_REG, resultOf("g2client://proto/live?address=192.168.0.99"));
    }

    @Test
    public void linksWithoutAHostAreRefusedWithoutACrash() {
        assertEquals("", IntentUriHelper.importIntentFile(app, view("g2client:proto/live?address=192.168.0.10")));
        assertEquals(LaunchResult.PROTOCAL, resultOf("g2client:proto/live?address=192.168.0.10"));
        assertEquals(LaunchResult.PROTOCAL, resultOf("g2client:///live?address=192.168.0.10"));
        assertTrue(IntentUriHelper.isSiteIntent(view("revomobile:///watch?camera=2")));
        assertEquals("", TemporalSiteInfo.getInstance().getSiteInfo().getAddress());
    }

    /**
     * The result is static and keeps its last value, so it is reset before each parse. Every
     * refused link must also leave the request's address empty.
     */
    private static LaunchResult resultOf(String uri) {
        LaunchRequest.launchResult = LaunchResult.DEFAULT;
        LaunchRequest request = IntentUriHelper.parseLaunchIntent(view(uri));
        assertEquals("", request.getAddress());
        return LaunchRequest.launchResult;
    }

    @Test
    public void setupFilesAreCopiedIntoAppStorage() throws Exception {
        File plain = folder.newFile("sites.json");
        Files.write(plain.toPath(), "{\"version\":1,\"sites\":[]}".getBytes(StandardCharsets.UTF_8));
        // A JSON file is copied byte for byte under the fixed name Setup.import.json, whatever its
        // own name.
        assertEquals("Setup.import.json", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(plain))));
        assertEquals("{\"version\":1,\"sites\":[]}", read("Setup.import.json"));

        File export = folder.newFile("device.txt");
        Files.write(export.toPath(), "IDIS.G2C.DeviceInformationFile 1.0\npassword=x\n".getBytes(StandardCharsets.UTF_8));
        // A .txt file whose text starts with the device-information header is copied as
        // Setup.import.dat.
        assertEquals("Setup.import.dat", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(export))));
        assertTrue(read("Setup.import.dat").startsWith("IDIS.G2C.DeviceInformationFile"));

        // Robolectric's shadow resolver supplies the stream for this content URI. The URI has no
        // file extension, yet it still comes out as Setup.import.dat.
        Uri content = Uri.parse("content://mail.attachments/1");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(content,
                () -> new ByteArrayInputStream("IDIS.G2C.DeviceInformationFile\n".getBytes(StandardCharsets.UTF_8)));
        assertEquals("Setup.import.dat", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, content)));

        // A file already inside the app's own files directory is not imported and gives "", as
        // does an intent without data.
        File own = new File(app.getFilesDir(), "sites.json");
        Files.write(own.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        assertEquals("", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(own))));
        assertEquals("", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_MAIN)));
    }

    @Test
    public void setupFilesWithASpaceInTheirNameAreImported() throws Exception {
        // Uri.fromFile percent-encodes the space, so the path has to be decoded before the file
        // can be found.
        File plain = folder.newFile("my sites.json");
        Files.write(plain.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        assertEquals("Setup.import.json", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(plain))));

        File export = folder.newFile("my device.txt");
        Files.write(export.toPath(), "IDIS.G2C.DeviceInformationFile 1.0\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("Setup.import.dat", IntentUriHelper.importIntentFile(app, new Intent(Intent.ACTION_VIEW, Uri.fromFile(export))));
    }

    private String read(String name) throws Exception {
        try (FileInputStream in = app.openFileInput(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
