/*
 * Robolectric tests cover importing sites from a file opened from outside the app. throughSplash
 * takes a view intent and returns the intent the splash would send on, with START_TYPE 1 and
 * EXPORT_SETUP_PATH pointing at the copy it made in the app's files. importCopied skips the splash
 * by writing that copy itself. A ".json" file is read as a plain site list, with a choice to
 * append or replace. A ".dat" device export asks for a password, then lists devices to pick from.
 * setUp stores one site, "Old", so each test can see whether the existing sites survive.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.data.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Importing sites from a file another app opens with the splash: a plain site file or a device export. */
@RunWith(RobolectricTestRunner.class)
public class SiteImportTest {
    /**
     * Export header line followed by the password line; the tests that enter "secret" get past the
     * password check and the one entering "guess" does not.
     */
    private static final String EXPORT = "IDIS.G2C.DeviceInformationFile\npassword=secret\n";

    @Before
    public void setUp() {
        reset();
        storeSites(site("Old", "10.0.0.9", 8016));
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * Writes the text into a fresh temporary directory outside the app's storage and returns a
     * file Uri to it, as another app would share it.
     */
    private static Uri outsideFile(String name, String text) throws Exception {
        File dir = Files.createTempDirectory("shared").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // deleteOnExit removes files in the reverse of the order they were registered, so the file
        // is deleted first and the directory is then empty when its turn comes.
        dir.deleteOnExit();
        file.deleteOnExit();
        return Uri.fromFile(file);
    }

    /** What the splash leaves in the app's files before it starts the list with START_TYPE 1. */
    private static SiteListActivity importCopied(String name, String text) throws Exception {
        // The stream is closed by try-with-resources before the list starts, so the import reads
        // the whole file.
        try (FileOutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return start(SiteListActivity.class, homeIntent(1).putExtra("EXPORT_SETUP_PATH", name));
    }

    /**
     * Checks that the latest dialog is the password prompt, types the password into its first text
     * field, and confirms.
     */
    private static void enterPassword(String password) {
        AlertDialog ask = latestDialog();
        assertEquals(app().getString(R.string.RS_RAS_DATA_IMPORT_ENTER_PASSWORD), title(ask));
        views(ask.getWindow().getDecorView(), EditText.class).get(0).setText(password);
        press(ask, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void plainSiteFileIsAppendedOrReplacesAndDamagedEntriesAreCounted() throws Exception {
        Uri file = outsideFile("sites.json", "{\"version\":1,\"key\":\"k1\",\"type\":2,\"sites\":["
                + "{\"name\":\"Office\",\"address\":\"127.0.0.1\",\"port\":8016},{\"name\":\"\",\"address\":\"10.0.0.5\"}]}");
        Intent next = throughSplash(new Intent(Intent.ACTION_VIEW, file));
        assertEquals(1, next.getIntExtra("START_TYPE", -1));
        // The splash keeps the file's ".json" ending in the name of its copy, and that ending
        // decides how the list reads the file.
        assertEquals("Setup.import.json", next.getStringExtra("EXPORT_SETUP_PATH"));

        SiteListActivity home = start(SiteListActivity.class, next);
        assertEquals("1 of the sites can not be imported.", ShadowToast.getTextOfLatestToast());
        // Choice 0 appends, so the existing "Old" stays beside the imported "Office".
        choose(0);
        assertEquals(asList("Office", "Old"), rowNames(home));

        // The same intent is started again and still finds the copied file. Choice 1 replaces
        // everything, which leaves Office only, in memory and in storage.
        SiteListActivity again = start(SiteListActivity.class, next);
        choose(1);
        assertEquals(asList("Office"), rowNames(again));
        SiteRepository.getInstance().load(app());
        assertEquals(1, SiteRepository.getInstance().getCount());
    }

    @Test
    public void unreadableSiteFileIsReportedAndNothingIsImported() throws Exception {
        importCopied("Setup.import.json", "sites: Office");
        // Text that is not JSON is reported with a "Parsing failure" dialog; the next file is
        // valid JSON but declares version 2 and gets "Unknown version".
        assertEquals("Parsing failure", title(latestDialog()));

        importCopied("Setup.import.json", "{\"version\":2,\"sites\":[]}");
        assertEquals("Unknown version", title(latestDialog()));

        SiteRepository.getInstance().load(app());
        assertEquals(1, SiteRepository.getInstance().getCount());
    }

    @Test
    public void deviceExportAsksPasswordAndAddsTheChosenDevices() throws Exception {
        Uri file = outsideFile("export.dat", EXPORT
                + "device=1|Office|office.local.|127.0.0.1|8016|admin|admin\n"
                + "device=0|Mdns|cam.local.||8016|admin|admin\n"
                + "device=0|Lobby|lobby.example.com||8017|admin|admin\n");
        // The ".dat" file is copied as Setup.import.dat, which leads the list into the password
        // step.
        Intent next = throughSplash(new Intent(Intent.ACTION_VIEW, file));
        assertEquals("Setup.import.dat", next.getStringExtra("EXPORT_SETUP_PATH"));

        SiteListActivity home = start(SiteListActivity.class, next);
        enterPassword("secret");
        Dialog select = ShadowDialog.getLatestDialog();
        ListView devices = views(select.getWindow().getDecorView(), ListView.class).get(0);
        // Three devices are in the file and two are offered. Office also has a .local. host but is
        // kept because it has an address; Mdns, whose address is empty and whose host ends in
        // .local., is the one dropped.
        assertEquals("a host name ending in .local. is left out", 2, devices.getCount());
        // Unchecking the first offered device, Office, leaves Lobby as the only one added.
        devices.setItemChecked(0, false);
        click(select.getWindow().getDecorView(), R.string.RS_OK);

        assertEquals(asList("Lobby", "Old"), rowNames(home));
        SiteRepository.getInstance().load(app());
        SiteInfo lobby = SiteRepository.getInstance().findSite("Lobby");
        assertEquals("lobby.example.com", lobby.getAddress());
        // Lobby's address field is empty, so its host name "lobby.example.com" becomes the site
        // address, and 8017 is kept as its port.
        assertEquals(8017, lobby.getPort());
    }

    @Test
    public void wrongPasswordEmptyOrForeignExportIsToldWithItsCode() throws Exception {
        // Each failing case names its own status code: -2 for a wrong password, 1 for an export
        // with no device lines. A file without the export header fails to load.
        importCopied("Setup.import.dat", EXPORT + "device=1|Office||127.0.0.1|8016|admin|admin\n");
        enterPassword("guess");
        assertEquals(app().getString(R.string.RS_RAS_DATA_IMPORT_PASSWORD_NOT_MATCHED) + " (-2)", ShadowToast.getTextOfLatestToast());

        importCopied("Setup.import.dat", EXPORT);
        enterPassword("secret");
        assertEquals(app().getString(R.string.RS_RAS_DATA_IMPORT_NO_DATA) + " (1)", ShadowToast.getTextOfLatestToast());

        importCopied("Setup.import.dat", "sites.json\n");
        enterPassword("secret");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.RS_RAS_DATA_IMPORT_FAILED_TO_LOAD_FILE)));

        SiteRepository.getInstance().load(app());
        // None of the failures imported anything, so only "Old" remains in storage.
        assertEquals(1, SiteRepository.getInstance().getCount());
    }
}
