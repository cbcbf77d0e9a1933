/*
 * Drives TwoFactorAuthenticationActivity under Robolectric against sites written into the
 * SiteRepository singleton. The screen lists only sites that support two-factor, each with a
 * Register or Verify button chosen by its tfa state. The tests tap those buttons, wait for the
 * toast the session reports, and check the site's state in memory and again after reloading the
 * repository. setUp and tearDown clear the repository and set the session device name, so each
 * test starts from the same shared singletons. open keeps the controller so that tearDown can
 * destroy the screen. list and row find widgets by position, so they depend on the list being the
 * first child's first child of the content view.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.TfaTestSupport.addSite;
import static com.zennenor.android.rasmobile.activity.TfaTestSupport.laidOut;
import static com.zennenor.android.rasmobile.activity.TfaTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.activity.smartfilter.view.HeaderTextView;
import com.zennenor.android.rasmobile.activity.smartfilter.view.ListItemView;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwoFactorAuthenticationActivityTest {
    /**
     * Set only by open; tests that build another controller destroy it themselves.
     */
    private ActivityController<TwoFactorAuthenticationActivity> controller;

    @Before
    public void setUp() {
        // The repository is process-wide, so without clearing it sites left by an earlier test
        // would show in this test's list.
        SiteRepository.getInstance().clear();
        // The list header shows this name, as "Device name : Test phone".
        AppSession.getInstance().setDeviceName("Test phone");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Null when the test never called open; otherwise the full pause, stop, destroy
            // sequence ends the screen before the next test builds its own.
            controller.pause().stop().destroy();
        }
        SiteRepository.getInstance().clear();
    }

    private TwoFactorAuthenticationActivity open() {
        controller = Robolectric.buildActivity(TwoFactorAuthenticationActivity.class).setup();
        return controller.get();
    }

    private static ListView list(TwoFactorAuthenticationActivity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // The list is taken as the first child of the first child of android.R.id.content; laidOut
        // measures it at 480x800 so that it creates the row views getChildAt reads.
        return laidOut((ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
    }

    /** The row of the named site, or null when the list does not show it. */
    private static ListItemView row(TwoFactorAuthenticationActivity a, String name) {
        ListView lv = list(a);
        // Rows start after the header views (the device-name header sits at index 0), and only row
        // views the list has created are searched, so a site not laid out yields null as well.
        for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
            ListItemView row = (ListItemView) lv.getChildAt(i);
            if (row.getText1().getText().toString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void titleBarButtonOpensTheScreen() {
        // START_TYPE 0 is the value the splash passes, as StartAppTest checks.
        ActivityController<SiteListActivity> home = Robolectric.buildActivity(SiteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SiteListActivity.class).putExtra("START_TYPE", 0)).setup();
        home.get().findViewById(R.id.btn_titlebar_tfa).performClick();
        // Robolectric records started intents instead of launching them, so the test reads the
        // recorded intent and checks its target class.
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(TwoFactorAuthenticationActivity.class.getName(), started.getComponent().getClassName());
        home.pause().stop().destroy();
    }

    @Test
    public void listsTwoFactorSitesWithStateAndDeviceName() {
        addSite("Office", "127.0.0.1", "admin", 1, true);
        addSite("Home", "10.1.2.3", "admin", 0, true);
        addSite("Old", "127.0.0.1", "admin", 0, false);
        TwoFactorAuthenticationActivity a = open();

        ListView lv = list(a);
        // The adapter count includes the header, so subtracting the header count leaves 2, Office
        // and Home; Old, with tfaSupported false, is not listed.
        assertEquals(2, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        ListItemView office = row(a, "Office");
        // The second line is address and port; 8016 is the port addSite gives every site.
        assertEquals("127.0.0.1:8016", office.getText2().getText().toString());
        // State 1 gives Verify and a visible left button (the reset button, per the reset test
        // below); state 0 gives Register with the left button gone.
        assertEquals("Verify", office.getButtonRight().getText().toString());
        assertEquals(View.VISIBLE, office.getButtonLeft().getVisibility());
        ListItemView home = row(a, "Home");
        assertEquals("Register", home.getButtonRight().getText().toString());
        assertEquals(View.GONE, home.getButtonLeft().getVisibility());
        assertNull(row(a, "Old"));
        HeaderTextView header = (HeaderTextView) lv.getChildAt(0);
        assertEquals("Device name : Test phone", header.getText().getText().toString());
        AppSession.getInstance().setDeviceName("Renamed");
        // The same header view object is read after pause and resume, so the test requires the
        // screen to update that view with the new name.
        controller.pause().resume();
        assertEquals("Device name : Renamed", header.getText().getText().toString());
    }

    /** Taps the site's register/verify button; true when the tap started a session (the wait dialog shows). */
    private static boolean tapRegister(TwoFactorAuthenticationActivity a, String name) {
        // getLatestDialog returns the most recently created dialog; requiring a ProgressDialog
        // that is showing separates a started session from a tap that opened nothing, or another
        // kind of dialog.
        row(a, name).getButtonRight().performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        return wait instanceof ProgressDialog && waitShown(wait);
    }

    private static boolean waitShown(Dialog wait) {
        // Both isShowing and the decor view's visibility must hold, so a dialog that reports
        // showing while its window content is hidden counts as not shown.
        return wait.isShowing() && wait.getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    private static void waitForToast(String text) throws InterruptedException {
        // ShadowToast keeps only the latest toast's text, so the wait ends at the first poll where
        // the most recent toast matches exactly.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registersThisPhoneWithASite() throws Exception {
        SiteInfo site = addSite("Office", "127.0.0.1", "admin", 0, true);
        TwoFactorAuthenticationActivity a = open();

        assertTrue(tapRegister(a, "Office"));
        // The result arrives through engine callbacks that run on the main looper, so the test
        // idles the looper until the toast appears instead of asserting at once.
        waitForToast("Done.\nThis phone is registered.");
        assertEquals(1, site.getTfaState());
        assertEquals("Verify", row(a, "Office").getButtonRight().getText().toString());
        // The wait dialog is hidden separately from the toast, so it is polled on its own.
        waitUntil("wait dialog hidden", () -> !waitShown(ShadowDialog.getLatestDialog()));
        controller.pause();
        // load rereads the stored sites, so findSite returns what was saved instead of the
        // SiteInfo object this test holds, proving the new state reached storage.
        SiteRepository.getInstance().load(a);
        assertEquals(1, SiteRepository.getInstance().findSite("Office").getTfaState());
    }

    @Test
    public void aRegisterAnswerReportingAFailureKeepsTheSiteOnRegister() throws Exception {
        SiteInfo site = addSite("Office", "127.0.0.1", "admin", 0, true);
        TwoFactorAuthenticationActivity a = open();
        assertTrue(tapRegister(a, "Office"));
        waitForToast("Done.\nThis phone is registered.");

        // Calls the result callback directly with (1, 0) after a successful registration; the test
        // expects this answer to put the state back to 0 and the button back to Register.
        a.onRegisterResult(1, 0);
        waitUntil("register answer handled", () -> site.getTfaState() == 0);
        assertEquals("Register", row(a, "Office").getButtonRight().getText().toString());
    }

    @Test
    public void verifyChecksTheRegistrationAndSendsAnUnknownPhoneBackToRegister() throws Exception {
        SiteInfo site = addSite("Office", "127.0.0.1", "admin", 1, true);
        TwoFactorAuthenticationActivity a = open();

        // With state 1 the tap runs a verify; the device does not know this phone, so the session
        // reports it as not registered and resets the state to 0.
        assertTrue(tapRegister(a, "Office"));
        waitForToast("Done.\nThis phone is not registered.");
        assertEquals(0, site.getTfaState());

        // The tap is retried inside the wait until one of them shows a showing wait dialog, so the
        // previous session need not be fully finished before this tap counts.
        waitUntil("register accepted", () -> tapRegister(a, "Office"));
        waitForToast("Done.\nThis phone is registered.");
        waitUntil("verify accepted", () -> tapRegister(a, "Office"));
        waitForToast("Done.\nThis phone is verified.");
        assertEquals(1, site.getTfaState());
    }

    @Test
    public void failedConnectionShowsTheReasonAndKeepsTheState() throws Exception {
        // Only password "admin" signs in, so "secret" makes the session fail; the toast starts
        // with "Connection failed" and gives the reason on the next line.
        SiteInfo wrong = addSite("Office", "127.0.0.1", "secret", 0, true);
        TwoFactorAuthenticationActivity a = open();

        assertTrue(tapRegister(a, "Office"));
        waitUntil("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Connection failed\n"));
        // After a failure the wait dialog must be gone and the state must stay at 0.
        assertFalse(waitShown(ShadowDialog.getLatestDialog()));
        assertEquals(0, wrong.getTfaState());

        SiteRepository.getInstance().clear();
        // Unlike addSite, this site has 1 as its eighth argument; together with the relay server
        // set below, the test expects registration of this site to succeed.
        SiteInfo relayed = SiteInfo.create("Relay", "admin", "admin", "127.0.0.1", "", false, 8016, 1, 0, 0, false, "");
        relayed.setTfaSupported(true);
        SiteRepository.getInstance().addSite(relayed);
        AppSession.getInstance().setRelayServer("127.0.0.1", 9000);
        // The screen is rebuilt so that it lists the new site; the old controller is destroyed
        // first because open replaces the field.
        controller.pause().stop().destroy();
        a = open();
        assertTrue(tapRegister(a, "Relay"));
        waitForToast("Done.\nThis phone is registered.");
    }

    @Test
    public void resetPutsASiteBackToRegisterAfterConfirming() throws Exception {
        SiteInfo site = addSite("Office", "127.0.0.1", "admin", 1, true);
        TwoFactorAuthenticationActivity a = open();

        // The left button asks for confirmation first; the negative button must leave the state at
        // 1.
        row(a, "Office").getButtonLeft().performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset site confirm", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted by the dialog click before the state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, site.getTfaState());

        row(a, "Office").getButtonLeft().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, site.getTfaState());
        assertEquals("Register", row(a, "Office").getButtonRight().getText().toString());
        SiteRepository.getInstance().load(a);
        assertEquals(0, SiteRepository.getInstance().findSite("Office").getTfaState());
    }

    @Test
    public void refreshScansEverySiteForTwoFactorSupport() throws Exception {
        addSite("Local", "127.0.0.1", "admin", 0, false);
        addSite("Remote", "10.1.2.3", "admin", 0, false);
        TwoFactorAuthenticationActivity a = open();
        assertNull(row(a, "Local"));

        // Clicking menu item 1000 starts the scan; the progress message names the site being
        // scanned and its position, "Local (1/2)" for the first of two sites in the order they
        // were added.
        shadowOf(a).clickMenuItem(1000);
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertEquals("Local (1/2)", shadowOf((ProgressDialog) scanning).getMessage().toString());
        waitUntil("scan finished", () -> !scanning.isShowing());
        assertNotNull(row(a, "Local"));
        assertNull(row(a, "Remote"));
        SiteRepository.getInstance().load(a);
        assertTrue(SiteRepository.getInstance().findSite("Local").isTfaSupported());
    }

    @Test
    public void refreshCanBeCancelledAndNeedsSites() throws Exception {
        TwoFactorAuthenticationActivity a = open();
        shadowOf(a).clickMenuItem(1000);
        // With no sites the scan gives a toast and opens no dialog.
        assertEquals("No site exists", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Remote is added first, so the scan starts on the address that does not answer and has
        // not reached Local when it is cancelled.
        addSite("Remote", "10.1.2.3", "admin", 0, false);
        SiteInfo local = addSite("Local", "127.0.0.1", "admin", 0, false);
        shadowOf(a).clickMenuItem(1000);
        Dialog scanning = ShadowDialog.getLatestDialog();
        // Back cancels the scan dialog; the loop then idles the main looper over about 300 ms so
        // that any callback still due can run, and Local must still be unsupported.
        scanning.onBackPressed();
        assertFalse(scanning.isShowing());
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(local.isTfaSupported());
    }
}
