/*
 * Robolectric tests drive the settings screen, opened either from the site list's title-bar setup
 * button or from the older home screen's menu, and check where each saved value ends up: the
 * "app_session" shared preferences, the current code page, or settings.xml in the app's files.
 * AppSession and RCore are singletons shared by every test, so setUp records the session's code
 * page and device name and tearDown puts them back. tearDown also clears the idle timeout and
 * relay server that a test may have saved.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.connect;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.StringManager;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/** The settings screen, opened from the site list's title bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Session code page as it was when the test started, restored in tearDown because the save
     * test switches it to Korean.
     */
    private int codePage;
    private String deviceName;

    @Before
    public void setUp() {
        reset();
        // The relay server starts empty so the refused-port test can assert it is still "" after
        // its failed save.
        AppSession.getInstance().setRelayServer("", 0);
        // Captured after reset() and the relay clear, so tearDown restores the state each test
        // actually began from.
        codePage = AppSession.getInstance().getCodePage();
        deviceName = AppSession.getInstance().getDeviceName();
    }

    @After
    public void tearDown() {
        // Screens are closed before the session is restored, so no open activity acts on the
        // restored values.
        closeAll();
        AppSession session = AppSession.getInstance();
        session.setCodePage(codePage);
        session.setDeviceName(deviceName);
        session.setIdleTimeoutMinutes(0);
        session.setRelayServer("", 0);
        // Runs after the session code page is restored, so whatever CodePageHelper reports at that
        // point is pushed into the RCore singleton.
        RCore.getInstance().setCodePage(CodePageHelper.currentCodePage());
    }

    /**
     * Clicks the title-bar setup button, takes the intent the home screen sent for request code
     * R.id.LAUNCH_SETTINGS, and starts the settings screen from that intent, the same way the app
     * would.
     */
    private static SettingsActivity openSettings(SiteListActivity home) {
        titleButton(home, R.id.btn_titlebar_setup).performClick();
        return start(SettingsActivity.class, opened(home, SettingsActivity.class, R.id.LAUNCH_SETTINGS));
    }

    @Test
    public void setupButtonOpensSettingsThatAreSaved() {
        SettingsActivity settings = openSettings(home());
        CheckBox warning = withText(settings, CheckBox.class,
                settings.getString(R.string.RS_DATA_USAGE_WARNING_TITLE));
        assertFalse(warning.isChecked());
        warning.setChecked(true);
        // The code-page spinner is the first spinner, and its position is set by enum ordinal, so
        // this relies on the spinner's items following CodePage's declaration order.
        views(settings, Spinner.class).get(0).setSelection(CodePage.Korean.ordinal());
        // Fills the text fields in view order: idle timeout 5 minutes, device name, relay host,
        // relay port 9100. The preference reads below match them in that order.
        type(settings, "5", "Pixel", "relay.example.com", "9100");
        click(settings, R.string.SAVE);

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        SharedPreferences saved = app().getSharedPreferences("app_session", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("dataWarningEnabled", false));
        assertEquals(5, saved.getInt("idleTimeoutMinutes", -1));
        assertEquals("Pixel", saved.getString("deviceName", ""));
        assertEquals("relay.example.com", saved.getString("relayServer", ""));
        assertEquals(9100, saved.getInt("relayServerPort", -1));
        assertEquals(CodePage.Korean, CodePageHelper.currentCodePage());
    }

    @Test
    public void relayServerWithoutAValidPortIsRefused() {
        SettingsActivity settings = openSettings(home());
        // The two nulls skip the first two fields, so only a relay host is given and its port is
        // left blank.
        type(settings, null, null, "relay.example.com", "");
        click(settings, R.string.SAVE);

        assertEquals(settings.getString(R.string.INVALID_PORT), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertEquals("", AppSession.getInstance().getRelayServer());
    }

    @Test
    public void olderMenuEditsTheDvrnsServerItsSitesConnectThrough() throws Exception {
        // The older home screen runs with a single site whose boolean flag is set; the rest of
        // this test shows that such a site depends on the DVRNS server edited here.
        ActivityController<AppBaseActivity> home = startHome(new com.zennenor.android.rasmobile.SiteInfo(
                "Dvrns", "admin", "admin", "Stand-in recorder", true, 8016));
        AppBaseActivity a = home.get();
        shadowOf(a).clickMenuItem(1020);
        // The home screen is paused and stopped while settings is in front, and it is restarted at
        // the end, so settings.xml is read the way the real screen switch would leave it.
        home.pause().stop();
        SettingsActivity settings = start(SettingsActivity.class, shadowOf(a).getNextStartedActivity());
        List<EditText> fields = views(settings, EditText.class);
        assertEquals("localhost", fields.get(0).getText().toString());
        assertEquals("10088", fields.get(1).getText().toString());

        // "10O88" has a letter O in place of a zero, so the port is refused as invalid even though
        // it looks like 10088.
        type(settings, "10.9.9.9", "10O88");
        click(settings, R.string.SAVE);
        assertEquals(settings.getString(R.string.INVALID_PORT), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        views(settings, Spinner.class).get(0).setSelection(CodePage.Korean.ordinal());
        type(settings, null, "10090");
        click(settings, R.string.SAVE);
        assertTrue(settings.isFinishing());

        home.restart().resume();
        String file = new String(Files.readAllBytes(a.getFileStreamPath("settings.xml").toPath()));
        // CODEPAGE is written as 949 after the Korean entry is picked, so the file stores a number
        // rather than the enum name.
        assertTrue(file, file.contains("<DVRNS_ADDRESS>10.9.9.9</DVRNS_ADDRESS>") && file.contains("<DVRNS_PORT>10090</DVRNS_PORT>")
                && file.contains("<CODEPAGE>949</CODEPAGE>"));
        // EUC-KR bytes decode back to the same text, which shows that StringManager now follows
        // the Korean code page.
        assertEquals("카메라", StringManager.getString("카메라".getBytes(Charset.forName("EUC-KR"))));
        // Connecting the one site returns null and raises the DVRNS-not-found message, so the site
        // goes through the edited server rather than its own address.
        assertNull(connect(a, 0));
        assertEquals(a.getString(R.string.DVRNS_SERVER_NOT_FOUND), shadowOf(latestDialog()).getMessage().toString());
        home.pause().stop().destroy();
    }
}
