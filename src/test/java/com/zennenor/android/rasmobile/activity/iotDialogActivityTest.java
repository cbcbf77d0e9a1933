package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.TfaTestSupport.addSite;
import static com.zennenor.android.rasmobile.activity.TfaTestSupport.waitUntil;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.data.SiteRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class iotDialogActivityTest {
    /**
     * Tests compare against both texts without assuming which state the device starts in.
     */
    private static final String ARMED = "경계 중";
    private static final String DISARMED = "해제 중";

    private ActivityController<iotDialogActivity> controller;

    @Before
    public void setUp() {
        // Cleared before adding, and again in tearDown, so sites from other tests never reach the
        // popup.
        SiteRepository.getInstance().clear();
        addSite("Guard", "127.0.0.1", "admin", 0, false);
        addSite("Wrong", "127.0.0.1", "secret", 0, false);
    }

    @After
    public void tearDown() {
        // Only the latest controller is reached here; a test that opens a second popup destroys
        // the first itself.
        controller.pause().stop().destroy();
        SiteRepository.getInstance().clear();
    }

    /** Opens the popup with the extras SiteListActivity sends for its row command 11211419. */
    private iotDialogActivity open(String siteKey, String hostType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), iotDialogActivity.class)
                .putExtra("SITE_INFO_SITEKEY", siteKey).putExtra("HOST_INFO_TYPE", hostType);
        controller = Robolectric.buildActivity(iotDialogActivity.class, intent).setup();
        return controller.get();
    }

    private static String status(iotDialogActivity a) {
        return ((TextView) a.findViewById(R.id.iotGuardStatusText)).getText().toString();
    }

    private static String connectedStatus(iotDialogActivity a) throws InterruptedException {
        // An empty status means the device has not answered yet, so the helper waits for any text
        // before reading it.
        waitUntil("self-guard status", () -> !status(a).isEmpty());
        return status(a);
    }

    private static void close(iotDialogActivity a) throws InterruptedException {
        a.findViewById(R.id.iotGuardClose).performClick();
        waitUntil("popup closed", a::isFinishing);
    }

    @Test
    public void opensForADeviceAndShowsItsSelfGuardState() throws Exception {
        iotDialogActivity a = open("Guard", "DEVICE");
        String state = connectedStatus(a);
        String button = ((TextView) a.findViewById(R.id.selfGuardText)).getText().toString();
        // The button label must follow the state: one label when ARMED, the other otherwise.
        assertEquals(state.equals(ARMED) ? "자가보안 끄기" : "자가보안 켜기", button);
        assertTrue(state.equals(ARMED) || state.equals(DISARMED));
        close(a);
    }

    @Test
    public void guardButtonArmsAndDisarms() throws Exception {
        // Lowercase "device" still gets a status, so the host type must match regardless of case.
        iotDialogActivity a = open("Guard", "device");
        String before = connectedStatus(a);
        // For example, ARMED before gives DISARMED as the state expected after one click.
        String other = before.equals(ARMED) ? DISARMED : ARMED;

        a.findViewById(R.id.selfGuardImage).performClick();
        waitUntil("guard switched", () -> status(a).equals(other));
        a.findViewById(R.id.selfGuardImage).performClick();
        waitUntil("guard switched back", () -> status(a).equals(before));
        close(a);
    }

    @Test
    public void sirenSoundsAndTheDeviceReportsBackWhenItStops() throws Exception {
        iotDialogActivity a = open("Guard", "DEVICE");
        String state = connectedStatus(a);
        TextView statusView = (TextView) a.findViewById(R.id.iotGuardStatusText);
        // Cleared so the wait below passes only once the device writes its status again after the
        // siren, not at once.
        statusView.setText("");

        a.findViewById(R.id.sirenImage).performClick();
        waitUntil("status after the siren", () -> status(a).equals(state));
        close(a);
    }

    @Test
    public void closeButtonEndsTheSessionAndClosesThePopup() throws Exception {
        iotDialogActivity a = open("Guard", "DEVICE");
        connectedStatus(a);
        close(a);
    }

    @Test
    public void backKeyEndsTheSessionOfThePopup() throws Exception {
        iotDialogActivity left = open("Guard", "DEVICE");
        String before = connectedStatus(left);
        left.onBackPressed();
        // The first popup is destroyed but kept as left, so its status can be checked after the
        // second popup switches the guard.
        controller.pause().stop().destroy();

        iotDialogActivity a = open("Guard", "DEVICE");
        connectedStatus(a);
        a.findViewById(R.id.selfGuardImage).performClick();
        waitUntil("guard switched", () -> !status(a).equals(before));
        // The pause gives any stray update time to arrive; left must still show its old status, so
        // an ended session gets no updates.
        Thread.sleep(300);
        waitUntil("idle", () -> true);
        assertEquals(before, status(left));
        close(a);
    }

    @Test
    public void popupClosesOnAFailedConnectionAndIgnoresOtherHosts() throws Exception {
        iotDialogActivity a = open("Wrong", "DEVICE");
        // The wrong password must make the popup finish on its own.
        waitUntil("closed after the login failed", a::isFinishing);
        controller.pause().stop().destroy();

        a = open("Guard", "LAYOUT");
        Thread.sleep(600);
        waitUntil("idle", () -> true);
        // A LAYOUT host type leaves the popup open with an empty status after the pause, so it
        // never connected.
        assertFalse(a.isFinishing());
        assertEquals("", status(a));
    }
}
