/*
 * Opens the live video screen through LiveScreen, the way the site list opens it, and checks it
 * through its buttons, menus, touch gestures, broadcasts and RedxManager state. Tests that need
 * the device's side open a LiveScreen.Device and wait on its state with await. screen holds the
 * open screen of the current test. tearDown closes it and sets the idle timeout on the shared
 * AppSession back to 0, so a test that set the timeout does not pass it on. Tests that open a
 * second screen close the first before reassigning screen. The tests are grouped as jobs the
 * screen does, rules and error paths, and helpers.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.control.TipManager;
import com.zennenor.android.rasmobile.activity.overlay.CameraPane;
import com.zennenor.android.rasmobile.activity.overlay.PageScrollView;
import com.zennenor.android.rasmobile.activity.overlay.ZoomSelectionView;
import com.zennenor.android.rasmobile.activity.smartfilter.DataUsageView;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.redx.RedxManager;
import com.revo.android.revomobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The live screen against the stand-in device: opened as the site list opens it, driven
 * through its controls, menus, gestures and engine callbacks. The stand-in never offers camera
 * options (RedxManager never calls onChoicesReceived) nor extra NVR audio channels, so the
 * camera-option dialog and the NVR-or-camera audio question cannot be reached and are not tested.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {
    /**
     * Reassigned in tests that open more than one screen; each earlier screen is closed before the
     * next is opened.
     */
    private LiveScreen screen;

    @After
    public void tearDown() {
        // Reset before closing because two tests set this timeout to 1 minute on the process-wide
        // AppSession.
        AppSession.getInstance().setIdleTimeoutMinutes(0);
        if (screen != null) {
            screen.close();
        }
    }

    // ---- jobs

    @Test
    public void siteRowShowsLiveVideoOfEveryCamera() {
        screen = LiveScreen.openLive();
        // Four panes at page type 1, which the layout test below maps to 2x2 (types 0 to 3 are
        // 1x1, 2x2, 3x3, 4x4).
        assertEquals(4, screen.video().getPaneListInCurrentPage().length);
        assertEquals(1, screen.video().getPageType());
        // Waiting for a frame on the last of the four panes shows that video reached every camera.
        screen.waitUntil(() -> screen.pane(3).getFrame() != null);
        // The last dialog shown while connecting must be closed once video plays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The site name is the second TextView in the action bar's custom view.
        TextView title = LiveScreen.find(screen.activity.getActionBar().getCustomView(), TextView.class).get(1);
        assertEquals(LiveScreen.SITE, title.getText().toString());
    }

    @Test
    public void layoutGroupRowShowsTheCamerasOfAllItsSites() {
        LiveScreen.saveGroup("Lobby", 2);
        screen = LiveScreen.open(LiveScreen.rowIntent("Lobby", HostInfo.HostType.LAYOUT));
        // This group opens at page type 2 (3x3) and the current page lists 8 panes, fewer than the
        // nine a 3x3 page has room for.
        screen.waitUntil(() -> screen.pane(7) != null && screen.pane(7).getFrame() != null);
        assertEquals(2, screen.video().getPageType());
        assertEquals(8, screen.video().getPaneListInCurrentPage().length);
    }

    @Test
    public void layoutPopupSwitchesBetween1x1And4x4() throws Exception {
        LiveScreen.saveGroup("Hall", 3);
        screen = LiveScreen.open(LiveScreen.rowIntent("Hall", HostInfo.HostType.LAYOUT));
        screen.waitUntil(() -> screen.pane(11) != null && screen.pane(11).getFrame() != null);
        // panesShown is the pane count each layout gives for this group, whose highest awaited
        // pane index is 11: 4x4 has room for 16 but shows 12.
        String[] names = { "1x1", "2x2", "3x3", "4x4" };
        int[] panesShown = { 1, 4, 9, 12 };
        // type is both the index into the popup's buttons and the expected page type, so the
        // buttons in order must map to page types 0 to 3.
        for (int type = 0; type < 4; type++) {
            screen.button(screen.activity.getString(R.string.RS_LAYOUT)).performClick();
            LiveScreen.windowButton(names[type]).performClick();
            screen.later(300);
            // Choosing a layout must also close the popup.
            assertFalse(screen.bar().isPopupShown());
            assertEquals(type, screen.video().getPageType());
            assertEquals(panesShown[type], screen.video().getPaneListInCurrentPage().length);
        }
    }

    @Test
    public void swipeShowsTheNextCamera() {
        screen = LiveScreen.openLive();
        screen.command(11213210);
        PageScrollView pager = LiveScreen.find(screen.video(), PageScrollView.class).get(0);
        // A leftward drag from 20 px inside the right edge to the middle must move the view and
        // RedxManager's current camera from camera 0 to camera 1.
        LiveScreen.drag(pager, pager.getWidth() - 20, pager.getWidth() / 2, 100);
        screen.later(600);
        assertEquals(1, screen.video().getFirstCameraInCurrentPage());
        assertEquals(1, RedxManager.getInstance().getCurrentCamera());
    }

    @Test
    public void pageDialogShowsTheChosenPage() {
        screen = LiveScreen.openLive();
        screen.command(11213210);
        // The page button's label carries the page count, here 4, and its dialog lists one item
        // per page; choosing item 2 shows camera 2.
        screen.button(screen.activity.getString(R.string.RS_PAGE) + " (4)").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);
        screen.later(300);
        assertEquals(2, screen.video().getFirstCameraInCurrentPage());
        assertEquals(2, RedxManager.getInstance().getCurrentCamera());
    }

    @Test
    public void doubleTapShowsThePaneAloneAndBackReturnsToTheGrid() {
        screen = LiveScreen.openLive();
        // A double tap on pane 2 of the grid switches to page type 0 showing camera 2 alone; a
        // second double tap there hides the camera overlay's content.
        doubleTap(screen.pane(2));
        assertEquals(0, screen.video().getPageType());
        assertEquals(2, screen.video().getFirstCameraInCurrentPage());
        doubleTap(screen.pane(2));
        assertFalse(screen.pane(2).getCameraOverlay().isContentVisible());

        // Back from the single pane returns to the grid (type 1) without finishing the activity.
        screen.activity.onBackPressed();
        screen.later(300);
        assertEquals(1, screen.video().getPageType());
        assertFalse(screen.activity.isFinishing());
    }

    @Test
    public void tapInSingleViewTogglesTheAspectRatio() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(0, 0));
        CameraPane pane = screen.shownPane();
        assertEquals(0xFF000000, topCentre(pane)); // 4:3 video fitted into a square pane
        // One tap switches to screen ratio, where the video fills the pane so the top centre is no
        // longer black; a second tap goes back to the video ratio, and each switch names the new
        // mode in a toast.
        LiveScreen.tap(pane);
        screen.later(400);
        assertEquals(screen.activity.getString(R.string.RS_SCREEN_RATIO), ShadowToast.getTextOfLatestToast());
        assertTrue(topCentre(pane) != 0xFF000000);
        LiveScreen.tap(pane);
        screen.later(400);
        assertEquals(screen.activity.getString(R.string.RS_VIDEO_RATIO), ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF000000, topCentre(pane));
    }

    @Test
    public void pinchZoomsThePaneDragTurnsTheCameraAndBackStops() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(2, 0));
        // Device is closed by the try block even when an assertion fails; await returns the device
        // state that met its condition, which the test reads for starting values.
        try (LiveScreen.Device device = new LiveScreen.Device()) {
            screen.button("PTZ").performClick();
            int pan = device.await(s -> s.isPtzMode(2)).getPtzPosition(2)[0];
            CameraPane pane = screen.shownPane();
            // For the second finger the pointer-down and pointer-up actions carry pointer index 1
            // in the index bits, as MotionEvent encodes multi-touch actions.
            int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            int secondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The fingers start 20 px apart on each axis and spread to 100 px apart, a pinch out
            // that scales the pane; then the remaining finger drags 100 px to the right, which
            // with PTZ on must change index 0 of the camera's position.
            LiveScreen.touch(pane, MotionEvent.ACTION_DOWN, new float[] { 150, 150 });
            LiveScreen.touch(pane, secondDown, new float[] { 150, 150 }, new float[] { 170, 170 });
            LiveScreen.touch(pane, MotionEvent.ACTION_MOVE, new float[] { 110, 110 }, new float[] { 210, 210 });
            LiveScreen.touch(pane, secondUp, new float[] { 110, 110 }, new float[] { 210, 210 });
            assertTrue(pane.isScaled());
            LiveScreen.touch(pane, MotionEvent.ACTION_MOVE, new float[] { 110, 110 });
            LiveScreen.touch(pane, MotionEvent.ACTION_MOVE, new float[] { 210, 110 });
            LiveScreen.touch(pane, MotionEvent.ACTION_UP, new float[] { 210, 110 });
            device.await(s -> s.getPtzPosition(2)[0] != pan);

            // Back first undoes the zoom and leaves PTZ mode, without finishing the activity.
            screen.activity.onBackPressed();
            assertFalse(pane.isScaled());
            device.await(s -> !s.isPtzMode(2));
            assertFalse(screen.activity.isFinishing());
        }
    }

    @Test
    public void ptzPadMovesZoomsAndHomesTheCamera() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 0));
        try (LiveScreen.Device device = new LiveScreen.Device()) {
            View ptz = screen.button("PTZ");
            ptz.performClick();
            int tilt = device.await(s -> s.isPtzMode(1)).getPtzPosition(1)[1];
            View up = screen.padButton(11213311);
            // Holding this pad button must raise index 1 of the position once, and raise it
            // further by release, so it keeps moving while held.
            LiveScreen.touch(up, MotionEvent.ACTION_DOWN, new float[] { 5, 5 });
            device.await(s -> s.getPtzPosition(1)[1] > tilt);
            // A condition that never holds makes poll use its whole span, so the button stays held
            // that long.
            LiveScreen.poll(() -> false, 1200); // held: the camera keeps moving
            LiveScreen.touch(up, MotionEvent.ACTION_UP, new float[] { 5, 5 });
            device.await(s -> s.getPtzPosition(1)[1] > tilt + 1);
            // An always-true condition just reads the current position after the motion, giving
            // the value the next step must exceed.
            int zoom = device.await(s -> true).getPtzPosition(1)[2];
            LiveScreen.tap(screen.padButton(11213331));
            device.await(s -> s.getPtzPosition(1)[2] > zoom);
            screen.padButton(11213337).performClick();
            // The last pad button must bring indexes 1 and 2 of the position back to 0.
            device.await(s -> s.getPtzPosition(1)[1] == 0 && s.getPtzPosition(1)[2] == 0);
            ptz.performClick();
            device.await(s -> !s.isPtzMode(1));
        }
    }

    @Test
    public void audioButtonListensToTheCamera() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 0));
        View audio = screen.button(screen.activity.getString(R.string.RS_AUDIO));
        // Turning audio on must switch RedxManager's audio on, select the listen button, show the
        // pane's icon 0 and show a talk button of type Camera.
        audio.performClick();
        screen.later(100);
        assertTrue(RedxManager.getInstance().isAudioOn());
        assertTrue(screen.button(screen.activity.getString(R.string.RS_LISTEN)).isSelected());
        assertEquals(View.VISIBLE, LiveScreen.icon(screen.shownPane(), 0).getVisibility());
        TouchableButton talk = talkButton();
        assertEquals(View.VISIBLE, talk.getVisibility());
        assertEquals(TouchableButton.Type.Camera, talk.getType());

        // A second press must turn audio off and hide the talk button and icon 0 again.
        audio.performClick();
        screen.later(100);
        assertFalse(RedxManager.getInstance().isAudioOn());
        assertEquals(View.GONE, talk.getVisibility());
        assertEquals(View.GONE, LiveScreen.icon(screen.shownPane(), 0).getVisibility());
    }

    @Test
    public void pushToTalkTalksWhileHeldThenListensAgain() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 0));
        screen.button(screen.activity.getString(R.string.RS_AUDIO)).performClick();
        screen.later(100);
        CameraPane pane = screen.shownPane();
        // While the talk button is held, icon 1 shows instead of icon 0; releasing it swaps them
        // back.
        LiveScreen.touch(talkButton(), MotionEvent.ACTION_DOWN, new float[] { 5, 5 });
        assertEquals(View.VISIBLE, LiveScreen.icon(pane, 1).getVisibility());
        assertEquals(View.GONE, LiveScreen.icon(pane, 0).getVisibility());
        LiveScreen.touch(talkButton(), MotionEvent.ACTION_UP, new float[] { 5, 5 });
        assertEquals(View.GONE, LiveScreen.icon(pane, 1).getVisibility());
        assertEquals(View.VISIBLE, LiveScreen.icon(pane, 0).getVisibility());
    }

    @Test
    public void alarmOutDialogSwitchesOutputsAndBeep() {
        screen = LiveScreen.openLive();
        try (LiveScreen.Device device = new LiveScreen.Device()) {
            screen.button(screen.activity.getString(R.string.RS_ALARM_OUT)).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            List<CheckBox> boxes = LiveScreen.find(dialog.getWindow().getDecorView(), CheckBox.class);
            assertEquals(3, boxes.size()); // two outputs and the beep
            // Each toggle is confirmed on the device before the next click, so every request is
            // checked on its own.
            boxes.get(1).performClick();
            device.await(s -> s.getAlarmOuts()[1]);
            boxes.get(2).performClick();
            device.await(s -> s.isAlarmBeepOn());
            boxes.get(1).performClick();
            device.await(s -> !s.getAlarmOuts()[1]);
            // The positive button must turn the beep off even though its box was left checked.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            device.await(s -> !s.isAlarmBeepOn());
        }
    }

    @Test
    public void captureMenuSavesTheShownFrame() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(0, 0));
        // Choosing item 1010 in single view shows a toast whose text is the saved file's path.
        screen.activity.onOptionsItemSelected(screen.menu().findItem(1010));
        screen.waitUntil(() -> ShadowToast.shownToastCount() > 0);
        File file = new File(ShadowToast.getTextOfLatestToast());
        // The name prefix and a non-empty file are what the test requires of the saved image.
        assertTrue(file.getName().startsWith("Stand-in_1_"));
        assertTrue(file.length() > 0);
        // The capture also broadcasts a media-scanner intent for the same path so that the media
        // store indexes the new file.
        Intent scan = shadowOf(screen.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(file.getPath(), scan.getData().getPath());
        // A second toast, about two seconds later, reports success.
        screen.later(2100);
        assertEquals(screen.activity.getString(R.string.RS_SAVE_IMAGE_SUCCESS), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartFilterAppliesModeStrengthAndRegion() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(0, 0));
        CameraPane pane = screen.shownPane();
        // Pixel (5,5) of the unfiltered frame is the reference: filtering must change it, strength
        // 0 must restore it, and turning the filter off must bring it back.
        int raw = pane.getFrame().getPixel(5, 5);
        screen.activity.onOptionsItemSelected(screen.menu().findItem(1020));
        SmartFilterView filter = LiveScreen.find(pane, SmartFilterView.class).get(0);
        assertEquals(View.VISIBLE, filter.getVisibility());
        screen.waitUntil(() -> pane.getFrame().getPixel(5, 5) != raw); // auto
        int auto = pane.getFrame().getPixel(5, 5);
        filter.findViewById(0x00202024).performClick(); // low light
        // The low-light mode must give a value different from both raw and auto.
        screen.waitUntil(() -> pane.getFrame().getPixel(5, 5) != auto && pane.getFrame().getPixel(5, 5) != raw);
        SeekBar strength = LiveScreen.find(filter, SeekBar.class).get(0);
        // Strength 0 leaves the frame unfiltered; 200 is set before the region step so that the
        // filter acts again.
        strength.setProgress(0);
        screen.waitUntil(() -> pane.getFrame().getPixel(5, 5) == raw);
        strength.setProgress(200);

        filter.findViewById(0x00202025).performClick(); // ROI: select the top-left quarter
        screen.later(100);
        View region = LiveScreen.find(pane, ZoomSelectionView.class).get(0);
        assertEquals(View.VISIBLE, region.getVisibility());
        // Dragging from the region view's top-left corner to its centre selects the top-left
        // quarter, so afterwards (5,5) must differ from raw while the pixel 5 px inside the
        // bottom-right corner must equal it.
        LiveScreen.touch(region, MotionEvent.ACTION_DOWN, new float[] { 0, 0 });
        LiveScreen.touch(region, MotionEvent.ACTION_MOVE, new float[] { region.getWidth() / 2, region.getHeight() / 2 });
        LiveScreen.touch(region, MotionEvent.ACTION_UP, new float[] { region.getWidth() / 2, region.getHeight() / 2 });
        screen.waitUntil(() -> {
            Bitmap f = pane.getFrame();
            return f.getPixel(5, 5) != raw && f.getPixel(f.getWidth() - 5, f.getHeight() - 5) == raw;
        });
        // Choosing item 1020 again turns the filter off and hides its view.
        screen.activity.onOptionsItemSelected(screen.menu().findItem(1020));
        screen.waitUntil(() -> pane.getFrame().getPixel(5, 5) == raw);
        assertEquals(View.GONE, filter.getVisibility());
    }

    @Test
    public void searchMenuOpensPlaybackOfTheSiteAndEndsTheSession() {
        screen = LiveScreen.openLive();
        screen.activity.onOptionsItemSelected(screen.menu().findItem(1000));
        Intent search = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(LiveScreen.SITE, search.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", search.getStringExtra("HOST_INFO_TYPE"));
        // The getIntExtra fallbacks of 0 make a missing extra fail instead of matching -1.
        assertEquals(-1, search.getIntExtra("INITIAL_CAMERA", 0));
        assertEquals(-1, search.getIntExtra("INITIAL_LAYOUT", 0));
        // Opening search must also finish this screen.
        assertTrue(screen.activity.isFinishing());
        LiveScreen.waitIdle();
    }

    @Test
    public void dataUsageStripShowsTrafficAndTapShowsTheTip() throws Exception {
        // a tip an earlier test showed stays "showing": its end was due on that test's main looper
        Field tips = TipManager.class.getDeclaredField("instance");
        // The static instance is cleared by reflection so that this test gets a fresh TipManager
        // whose tip can show on the first tap.
        tips.setAccessible(true);
        tips.set(null, null);
        screen = LiveScreen.openLive();
        TextView strip = LiveScreen.find(screen.activity.getWindow().getDecorView(), DataUsageView.class).get(0);
        screen.later(1100);
        // After about a second the strip shows bytes with an optional K, M or G, the rate in kbps
        // and x1, separated by two spaces, for example "12.5 KB  340 kbps  x1".
        assertTrue(strip.getText().toString(), strip.getText().toString().matches("[0-9.]+ [KMG]?B  [0-9]+ kbps  x1"));
        strip.performClick();
        assertEquals(screen.activity.getString(R.string.RS_DATA_USAGE_TIP), ShadowToast.getTextOfLatestToast());
        strip.performClick(); // not again while it shows
        // One toast in total: the second tap shows nothing while the tip is up.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void idleOnAMobileNetworkClosesWithTheAutoLogoutResult() {
        // With a 1-minute timeout on a mobile network the screen is still open after 30 s and
        // finished after 61 s in total, with result code 11218126.
        LiveScreen.setNetwork(ConnectivityManager.TYPE_MOBILE);
        AppSession.getInstance().setIdleTimeoutMinutes(1);
        screen = LiveScreen.openLive();
        screen.later(30_000);
        assertFalse(screen.activity.isFinishing());
        screen.later(31_000);
        assertTrue(screen.activity.isFinishing());
        assertEquals(11218126, shadowOf(screen.activity).getResultCode());
        LiveScreen.waitIdle();
    }

    @Test
    public void failedConnectionIsReportedAndRetryConnects() {
        // Password "wrong" fails sign-in; the error dialog quotes the reason and a toast reports
        // the connection closed.
        LiveScreen.saveSite(LiveScreen.SITE, "127.0.0.1", "wrong");
        screen = LiveScreen.open(LiveScreen.rowIntent(LiveScreen.SITE, HostInfo.HostType.DEVICE));
        AlertDialog error = awaitErrorDialog();
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().contains("Wrong user or password"));
        assertEquals(screen.activity.getString(R.string.RS_WATCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
        SiteRepository.getInstance().findSite(LiveScreen.SITE).setPassword("admin"); // the site is mended
        // The positive button retries with the mended password, and video must then reach pane 0.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.waitUntil(() -> screen.pane(0) != null && screen.pane(0).getFrame() != null);
    }

    // ---- rules and error paths

    @Test
    public void unreachableSiteReportsWhyAndCancelClosesTheScreen() {
        LiveScreen.saveSite(LiveScreen.SITE, "10.1.2.3", "admin");
        screen = LiveScreen.open(LiveScreen.rowIntent(LiveScreen.SITE, HostInfo.HostType.DEVICE));
        AlertDialog error = awaitErrorDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("No recorder answers at 10.1.2.3"));
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        screen.later(10);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void networkComingBackRetriesAFailedSession() {
        LiveScreen.saveSite(LiveScreen.SITE, "127.0.0.1", "wrong");
        screen = LiveScreen.open(LiveScreen.rowIntent(LiveScreen.SITE, HostInfo.HostType.DEVICE));
        awaitErrorDialog();
        SiteRepository.getInstance().findSite(LiveScreen.SITE).setPassword("admin");
        // poll returns false because no pane appears in that time: a failed session does not retry
        // unless something prompts it.
        assertFalse(LiveScreen.poll(() -> screen.pane(0) != null, 1000)); // no retry on its own
        // -1 is ConnectivityManager.TYPE_NONE; losing the network and then getting Wi-Fi back,
        // each announced by a CONNECTIVITY_ACTION broadcast, must trigger a retry, and the mended
        // password lets video arrive.
        LiveScreen.setNetwork(-1);
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen.later(10);
        LiveScreen.setNetwork(ConnectivityManager.TYPE_WIFI);
        screen.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        screen.waitUntil(() -> screen.pane(0) != null && screen.pane(0).getFrame() != null);
    }

    @Test
    public void idleTimerRestartsOnWifiAndOnEveryTouch() {
        LiveScreen.setNetwork(ConnectivityManager.TYPE_WIFI);
        AppSession.getInstance().setIdleTimeoutMinutes(1);
        screen = LiveScreen.openLive(); // the countdown starts on connect and restarts every minute on Wi-Fi
        // On Wi-Fi the countdown keeps restarting, so 130 s pass, more than twice the 1-minute
        // timeout, without closing.
        screen.later(130_000);
        assertFalse(screen.activity.isFinishing());
        LiveScreen.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // After switching to mobile, the touch starts a fresh 60 s countdown: the screen is still
        // open 55 s later and finished after 65 s in total.
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        screen.later(55_000); // past the end the countdown had before the touch
        assertFalse(screen.activity.isFinishing());
        screen.later(10_000);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void leavingByTitleBackBackOrPauseEndsTheSession() {
        screen = LiveScreen.openLive();
        boolean alone = !BaseActivity.hasPreviousActivity(); // no screen below: the site list opens
        screen.activity.getActionBar().getCustomView().findViewById(0x00AB0F01).performClick();
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        // Comparing the two booleans checks both directions: SiteListActivity is started exactly
        // when no screen lies below.
        assertEquals(alone, next != null && next.getComponent().getClassName().equals(SiteListActivity.class.getName()));
        assertTrue(screen.activity.isFinishing());
        screen.close();

        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 1)); // opened from outside the app
        // Back from a screen opened from outside the app starts the home screen (CATEGORY_HOME)
        // and finishes.
        screen.activity.onBackPressed();
        Intent home = shadowOf(screen.activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.activity.isFinishing());
        screen.close();

        screen = LiveScreen.openLive();
        TextView strip = LiveScreen.find(screen.activity.getWindow().getDecorView(), DataUsageView.class).get(0);
        screen.bar().performCommand(11213210); // a page change, then leaving at once
        shadowOf(screen.activity.getMainLooper()).idle();
        // Pausing right after the page change must finish the screen; the strip is then blanked
        // and time runs on, and it staying blank shows that no timer of the closed screen still
        // writes to it.
        screen.controller.pause();
        assertTrue(screen.activity.isFinishing());
        screen.close();
        strip.setText("");
        screen.later(1500); // neither the camera selection due after the page change nor the strip runs
        assertEquals("", strip.getText().toString());
    }

    @Test
    public void singleViewActionsAreOfferedOnlyThereAndGroupsCannotBeSearched() {
        screen = LiveScreen.openLive();
        Menu grid = screen.menu();
        // On the grid only item 1000 is offered: 1010 and 1020, which other tests use on one
        // camera, are absent, the PTZ button is invisible and audio is disabled.
        assertNull(grid.findItem(1010));
        assertNull(grid.findItem(1020));
        assertNotNull(grid.findItem(1000));
        assertEquals(View.INVISIBLE, screen.button("PTZ").getVisibility());
        assertFalse(screen.button(screen.activity.getString(R.string.RS_AUDIO)).isEnabled());

        // After this command the screen offers item 1010 and a visible PTZ button.
        screen.command(11213210);
        assertNotNull(screen.menu().findItem(1010));
        assertEquals(View.VISIBLE, screen.button("PTZ").getVisibility());
        screen.button("PTZ").performClick();
        screen.activity.onOptionsItemSelected(screen.menu().findItem(1020));
        assertEquals("PTZing...", ShadowToast.getTextOfLatestToast()); // no filter while PTZ is on
        assertEquals(View.GONE, LiveScreen.find(screen.shownPane(), SmartFilterView.class).get(0).getVisibility());
        screen.close();

        LiveScreen.saveGroup("Lobby", 1);
        screen = LiveScreen.open(LiveScreen.rowIntent("Lobby", HostInfo.HostType.LAYOUT));
        // Waiting for the connection first means the group's menu is checked as it stands once
        // connected.
        screen.waitUntil(() -> RedxManager.getInstance().isConnected());
        assertNull(screen.menu().findItem(1000));
    }

    @Test
    public void pagingOrChangingTheLayoutStopsCameraAudio() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 0));
        View audio = screen.button(screen.activity.getString(R.string.RS_AUDIO));
        audio.performClick();
        PageScrollView pager = LiveScreen.find(screen.video(), PageScrollView.class).get(0);
        // Swiping on to camera 2 must turn camera audio off.
        LiveScreen.drag(pager, pager.getWidth() - 20, pager.getWidth() / 2, 100);
        screen.later(600);
        assertEquals(2, screen.video().getFirstCameraInCurrentPage());
        assertFalse(RedxManager.getInstance().isAudioOn());

        audio.performClick();
        screen.later(100);
        assertTrue(RedxManager.getInstance().isAudioOn());
        // Audio is switched back on first, then this command must turn it off and hide the talk
        // button.
        screen.command(11213211);
        assertFalse(RedxManager.getInstance().isAudioOn());
        assertEquals(View.GONE, talkButton().getVisibility());
    }

    @Test
    public void startCameraTheDeviceLacksFallsBackToCameraZero() {
        // Camera 9 with layout 0 opens camera 0 alone, since the device has no camera 9.
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(9, 0));
        assertEquals(0, screen.video().getPageType());
        assertEquals(0, screen.video().getFirstCameraInCurrentPage());
        screen.close();

        screen = LiveScreen.openLive(LiveScreen.rowIntent(LiveScreen.SITE, HostInfo.HostType.G2CLIENT_URI)
                .putExtra("INITIAL_CAMERA", 9).putExtra("INITIAL_LAYOUT", 0)); // a link drops the layout too
        // From a link, both the layout (back to page type 1) and the camera (back to 0) fall back.
        assertEquals(1, screen.video().getPageType());
        assertEquals(0, screen.video().getFirstCameraInCurrentPage());
    }

    @Test
    public void unknownSiteClosesTheScreen() {
        // Removing the site first makes sure it is unknown; the screen finishes during setup, and
        // close then destroys it.
        SiteRepository.getInstance().removeSite("Deleted");
        screen = LiveScreen.open(LiveScreen.rowIntent("Deleted", HostInfo.HostType.DEVICE));
        assertTrue(screen.activity.isFinishing());
        screen.close();
        assertTrue(screen.activity.isDestroyed());
    }

    @Test
    public void landscapeHidesTheStripAndLongPressOffersTheActions() {
        screen = LiveScreen.openLive(LiveScreen.cameraIntent(1, 0));
        // Switching the qualifiers to landscape and delivering the new configuration must hide the
        // data-usage strip and the action bar.
        RuntimeEnvironment.setQualifiers("+land");
        screen.controller.configurationChange(screen.activity.getResources().getConfiguration());
        screen.later(300);
        assertEquals(View.GONE, LiveScreen.find(screen.activity.getWindow().getDecorView(), DataUsageView.class).get(0).getVisibility());
        assertFalse(screen.activity.getActionBar().isShowing());
        CameraPane pane = screen.shownPane();
        // Holding for a second makes a long press that opens a list of six actions; item 4, "2x2",
        // switches to page type 1.
        LiveScreen.touch(pane, MotionEvent.ACTION_DOWN, new float[] { 50, 50 });
        screen.later(1000);
        LiveScreen.touch(pane, MotionEvent.ACTION_UP, new float[] { 50, 50 });
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String[] expected = { "Search", "Capture", "Smart filter", "1x1", "2x2", "Audio" };
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], list.getItemAtPosition(i).toString());
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        screen.later(300);
        assertEquals(1, screen.video().getPageType());
    }

    // ---- helpers

    private TouchableButton talkButton() {
        // The first TouchableButton in the window is the talk button the audio tests use.
        return LiveScreen.find(screen.activity.getWindow().getDecorView(), TouchableButton.class).get(0);
    }

    private void doubleTap(View pane) {
        // The short gap between the taps makes them a double tap; the longer pause after lets its
        // effect take place.
        LiveScreen.tap(pane);
        screen.later(100);
        LiveScreen.tap(pane);
        screen.later(400);
    }

    private AlertDialog awaitErrorDialog() {
        // ProgressDialog extends AlertDialog, so a showing progress dialog is excluded; only a
        // real error dialog ends the wait.
        screen.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static int topCentre(View view) {
        // Draws the view into a bitmap of its own size and reads the pixel 4 px below the top at
        // the horizontal centre; 0xFF000000 is opaque black.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, 4);
    }
}
