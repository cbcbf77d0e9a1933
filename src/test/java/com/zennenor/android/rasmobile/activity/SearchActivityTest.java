package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.activity.dialog.InfoDialog;
import com.zennenor.android.rasmobile.activity.overlay.PageScrollView;
import com.zennenor.android.rasmobile.activity.smartfilter.DataUsageView;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SecureStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.tips.keys.TipKeys;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.TimeConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Button labels exactly as the control bar shows them. Buttons are looked up by this text, so
     * a changed label breaks every lookup.
     */
    private static final String PLAY = "\u25B6", PAUSE = "\u275A\u275A", FAST_FORWARD = "\u25B6\u25B6",
            FAST_BACKWARD = "\u25C0\u25C0", STEP_FORWARD = "|\u25B6", STEP_BACKWARD = "\u25C0|",
            SKIP_BACKWARD = "|\u25C0\u25C0", SKIP_FORWARD = "\u25B6\u25B6|";

    private ActivityController<SearchActivity> controller;
    private SearchActivity a;

    @Before
    public void setUp() {
        app();
    }

    @After
    public void tearDown() {
        // smartFilterStartsAtAStrengthAboveTheMiddle opens no screen, so controller is still null
        // in that test.
        close(controller);
    }

    private void openReady() {
        controller = SearchTestSupport.openReady();
        a = controller.get();
    }

    /** Opens the search of the saved site as its row does, without waiting. */
    private void openSite() {
        controller = open(rowIntent(SITE));
        a = controller.get();
    }

    /** The alert up now (not the connecting progress), once it is shown. */
    private static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so the connecting progress is excluded
        // explicitly in order to wait past it for the real alert.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    private static void tap(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        settle(50);
    }

    private static void waitDisconnected() {
        waitUntil(() -> !RSearcherWrapper.getInstance().isConnected());
    }

    private long time() {
        // The playback position is the time of the last frame the video screen drew, in epoch
        // milliseconds. It is compared directly with Calendar millis below.
        return a.videoScreen.getLastFrameTime();
    }

    private static Calendar at(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    /** Goes to the start of the shown date (08:00:00), so that playing has recordings ahead. */
    private void toStartOfDay() {
        tapAndWait(a, SKIP_BACKWARD);
        assertEquals(8, at(time()).get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at(time()).get(Calendar.MINUTE));
    }

    @Test
    public void searchButtonOfASiteRowOpensTheLatestRecordings() {
        openReady();

        // The recorder has four cameras, and the screen opens on the latest recorded date.
        assertEquals(4, a.cameraIndexes.length);
        assertNotNull(findText(a.getActionBar().getCustomView(), SITE));
        RDate[] dates = RSearcherWrapper.getInstance().getStatus().getRecordedDates();
        assertEquals(dates[dates.length - 1].getDay(), at(time()).get(Calendar.DAY_OF_MONTH));
        assertTrue(findText(a.controlBar, PLAY).isEnabled());
        assertTrue(findText(a.controlBar, "\u2630").isEnabled());
    }

    /** The recorded date and time the pane of the camera shows in its info line. */
    private boolean showsTime(int camera, long millis) {
        // The pane's info line ends with the time in this pattern. Only views that are shown
        // count, so a hidden line cannot match.
        String shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(millis);
        return findAll(pane(a, camera), TextView.class).stream().anyMatch(v -> v.isShown() && v.getText().toString().endsWith(shown));
    }

    @Test
    public void playLinkPlaysItsCameraFromItsTimeAndShowsThePlayedTime() throws Exception {
        SiteScreens.reset();
        SiteScreens.storeSites(SiteScreens.site(SITE, "127.0.0.1", 8016));
        // Builds yesterday at 10:30:00.000 local time. Clearing the milliseconds keeps the link
        // time and the expected start exact.
        Calendar yesterday = at(System.currentTimeMillis() - 86400000L);
        yesterday.set(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH), 10, 30, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // chs selects camera 3, and ts=90 starts playback 90 seconds early. For example, 10:30:00
        // minus 90000 ms gives a start of 10:28:30.
        String link = "g2client://proto/play?address=127.0.0.1&chs=3&ts=90&time=" + new SimpleDateFormat("yyyyMMddHHmmss").format(yesterday.getTime());
        // The link enters as an ACTION_VIEW intent through the splash screen to the site list. The
        // list then opens the search, and its intent is taken and started here.
        SiteListActivity home = SiteScreens.start(SiteListActivity.class, SiteScreens.throughSplash(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        controller = open(SiteScreens.opened(home, SearchActivity.class, R.id.LAUNCH_SEARCH));
        a = controller.get();
        waitUntil(() -> SearchActivity.SearchState.getState() == -10 && pane(a, 3).getFrame() != null);

        long start = yesterday.getTimeInMillis() - 90000;
        settle(500);
        assertEquals(start, time());
        assertEquals(3, a.videoScreen.getFirstCameraInCurrentPage());
        // Only the linked camera plays, so pane 0 has no frame.
        assertNull(pane(a, 0).getFrame());
        assertTrue(showsTime(3, start));
        tapAndWait(a, STEP_FORWARD);
        assertTrue(showsTime(3, start + 1000));
        SiteScreens.closeAll();
    }

    @Test
    public void siteWithoutSearchAlertsAndGoesBack() {
        // A site marked as not supporting search must alert without starting a connection.
        saveSite("127.0.0.1", "admin").setSearchSupported(false);
        openSite();

        AlertDialog alert = alert();
        assertEquals(a.getString(R.string.RS_UNSUPPORTED_PRODUCT), message(alert));
        assertFalse(RSearcherWrapper.getInstance().isConnecting());
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void recorderWithoutRecordingsAlertsNoDataAndGoesBack() {
        openReady();

        // Called off the main thread; the alert must still appear.
        new Thread(() -> a.onNoRecordedData()).start();
        AlertDialog alert = alert();
        assertEquals(a.getString(R.string.RS_NO_RECORDED_DATA), message(alert));
        tap(alert, DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        waitDisconnected();
    }

    @Test
    public void playButtonPlaysAndPauses() {
        openReady();
        toStartOfDay();

        findText(a.controlBar, PLAY).performClick();
        assertEquals(2, SearchActivity.SearchState.getState());
        long start = time();
        waitUntil(() -> time() >= start + 2000);
        findText(a.controlBar, PAUSE).performClick();
        waitUntil(() -> SearchActivity.SearchState.getState() == -10);
        long paused = time();
        // Pausing must stop the clock: after 1.5 s of settling, the frame time still equals the
        // paused time.
        settle(1500);
        assertEquals(paused, time());
        assertNotNull(findText(a.controlBar, PLAY));
    }

    @Test
    public void fastButtonsPlayFasterOnEachPressAndBackward() {
        openReady();
        toStartOfDay();

        // Each press doubles the speed shown: x2, then x4. At x4, 2000 ms must advance at least
        // 6000 ms of recording, which is below the 8000 a full x4 would give and leaves room for
        // start-up.
        findText(a.controlBar, FAST_FORWARD).performClick();
        assertEquals(3, SearchActivity.SearchState.getState());
        assertNotNull(findText(a.getWindow().getDecorView(), "\u25B6\u25B6 x2"));
        findText(a.controlBar, FAST_FORWARD).performClick();
        assertNotNull(findText(a.getWindow().getDecorView(), "\u25B6\u25B6 x4"));
        long from = time();
        settle(2000);
        assertTrue(time() - from >= 6000);
        findText(a.controlBar, PAUSE).performClick();
        waitUntil(() -> SearchActivity.SearchState.getState() == -10);

        long forward = time();
        // Fast backward from the paused point must move the time back by more than a second.
        findText(a.controlBar, FAST_BACKWARD).performClick();
        assertEquals(-3, SearchActivity.SearchState.getState());
        waitUntil(() -> time() < forward - 1000);
    }

    @Test
    public void stepButtonsMoveOneSecond() {
        openReady();
        toStartOfDay();

        long start = time();
        tapAndWait(a, STEP_FORWARD);
        // A step moves exactly 1000 ms of recording in either direction.
        assertEquals(start + 1000, time());
        tapAndWait(a, STEP_BACKWARD);
        assertEquals(start, time());
    }

    @Test
    public void skipButtonsGoToTheFirstAndLastRecordingOfTheDate() {
        openReady();
        long opened = time();

        // Skip back lands on 08:00:00 of the opened date, the first recording. Skip forward lands
        // no earlier than where the screen opened, still on that date.
        tapAndWait(a, SKIP_BACKWARD);
        Calendar first = at(time());
        assertEquals(8, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, first.get(Calendar.MINUTE) + first.get(Calendar.SECOND));
        assertEquals(at(opened).get(Calendar.DAY_OF_YEAR), first.get(Calendar.DAY_OF_YEAR));
        tapAndWait(a, SKIP_FORWARD);
        assertTrue(time() >= opened);
        assertEquals(at(opened).get(Calendar.DAY_OF_YEAR), at(time()).get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void ptzPadMovesTheCameraOfThePage() {
        openReady();
        // Camera 0's pan value before the move. Holding the left arrow for 300 ms must change it.
        int pan = devicePtz(0)[0];

        tapMenuRow(a, "PTZ");
        TextView left = findText(a.getWindow().getDecorView(), "\u25C0");
        // A down and an up 300 ms apart in event time, with settling between them, act as holding
        // the arrow.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(300);
        left.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 1, 1, 0));
        settle(100);
        assertNotEquals(pan, devicePtz(0)[0]);
    }

    @Test
    public void ptzMenuRowLocksAndUnlocksScrolling() {
        openReady();
        // Scrolling is locked while the PTZ pad is up, and the menu row gains a check mark.
        // Turning it off unlocks scrolling and removes the pad's left arrow.
        PageScrollView pager = find(a.videoScreen, PageScrollView.class);
        assertFalse(pager.isScrollLocked());

        tapMenuRow(a, "PTZ");
        assertTrue(pager.isScrollLocked());
        tapMenuRow(a, "\u2713 PTZ");
        assertFalse(pager.isScrollLocked());
        assertNull(findText(a.getWindow().getDecorView(), "\u25C0"));
    }

    @Test
    public void layoutRowsSwitchBetweenSingleAndQuadView() {
        openReady();
        // The screen opens with page type 1, four cameras per page. Single view is type 0, where
        // option 1010 exists; it is gone again in quad view.
        assertEquals(1, a.videoScreen.getPageType());

        showSingleView(a);
        assertEquals(0, a.videoScreen.getFirstCameraInCurrentPage());
        assertNotNull(option(a, 1010));
        tapMenuRow(a, "2x2");
        waitUntil(() -> a.videoScreen.getPageType() == 1 && SearchActivity.SearchState.getState() == -10);
        assertEquals(4, a.videoScreen.getCameraListInCurrentPage().length);
        assertNull(option(a, 1010));
    }

    @Test
    public void longPressListsOptionsAndLayouts() {
        openReady();

        // A down with no up, followed by one second of looper time, counts as a long press and
        // brings up the options list.
        pane(a, 0).dispatchTouchEvent(touch(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 30, 30));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Watch", options.getListView().getAdapter().getItem(0));
        assertEquals("1x1", options.getListView().getAdapter().getItem(1));
        // Item 1 is the 1x1 layout, which switches to page type 0.
        shadowOf(options).clickOnItem(1);
        waitUntil(() -> a.videoScreen.getPageType() == 0 && SearchActivity.SearchState.getState() == -10);
        assertFalse(options.isShowing());
    }

    @Test
    public void cameraRowShowsThePickedPage() {
        openReady();
        showSingleView(a);

        tapMenuRow(a, "Cam");
        AlertDialog pages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, pages.getListView().getCount());
        // In single view each camera is its own page, so there are four. Labels count from 1, so
        // item 2 reads Page 3 and shows camera index 2.
        assertEquals("Page 3: Camera 3", pages.getListView().getAdapter().getItem(2));
        shadowOf(pages).clickOnItem(2);
        waitUntil(() -> a.videoScreen.getCurrentPage() == 2 && SearchActivity.SearchState.getState() == -10);
        assertEquals(2, a.videoScreen.getFirstCameraInCurrentPage());
    }

    @Test
    public void watchOptionSwitchesToLiveViewOfThePage() {
        openReady();
        showSingleView(a);
        tapMenuRow(a, "Cam");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> a.videoScreen.getCurrentPage() == 1 && SearchActivity.SearchState.getState() == -10);

        // Watch passes the page's camera, the site key and the host type to WatchActivity. The
        // search then finishes and drops its connection.
        a.onOptionsItemSelected(option(a, 1000));
        Intent live = shadowOf(a).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(SITE, live.getStringExtra("SITE_INFO_SITEKEY"));
        assertEquals("DEVICE", live.getStringExtra("HOST_INFO_TYPE"));
        // The default of -2 tells a missing extra apart from any camera value the screen could
        // send.
        assertEquals(1, live.getIntExtra("INITIAL_CAMERA", -2));
        assertTrue(a.isFinishing());
        waitDisconnected();
    }

    @Test
    public void captureOptionSavesAStillOfTheSingleView() {
        openReady();
        showSingleView(a);

        a.onOptionsItemSelected(option(a, 1010));
        // The still is written to a file and announced with a media-scan broadcast. The file must
        // be non-empty, and a success toast follows.
        waitUntil(() -> !shadowOf(a.getApplication()).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(a.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertTrue(new File(scan.getData().getPath()).length() > 0);
        waitUntil(() -> "Save image success".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void titleBarInfoShowsAboutAndCloseLeavesTheSearch() {
        openReady();
        View title = a.getActionBar().getCustomView();

        findText(title, "i").performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof InfoDialog);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        title.findViewById(0x00AB0F01).performClick();
        waitUntil(() -> a.isFinishing());
        waitDisconnected();
    }

    @Test
    public void dataUsageShowsWhatWasReceivedAndItsTipOnTap() {
        openReady();
        DataUsageView usage = find(a.getWindow().getDecorView(), DataUsageView.class);

        // The expected text format: size with unit, two spaces, bit rate in kbps, two spaces,
        // speed.
        waitUntil(() -> usage.getText().toString().matches("[0-9.]+ (B|KB|MB)  [0-9]+ kbps  x1"));
        assertTrue(usage.isShown());
        usage.performClick();
        assertEquals(TipKeys.MESSAGE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idleTimeoutOnMobileNetworkClosesWithTheAutoLogoutResult() {
        // Sets a one-minute idle timeout, which 61 s of looper time passes. On Wi-Fi the screen
        // stays; on a mobile network it finishes with result code 11218127. The finally block
        // resets the shared AppSession so later tests are unaffected.
        AppSession.getInstance().setIdleTimeoutMinutes(1);
        try {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            openReady();
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            assertFalse(a.isFinishing());

            setNetwork(ConnectivityManager.TYPE_MOBILE);
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            assertTrue(a.isFinishing());
            assertEquals(11218127, shadowOf(a).getResultCode());
        } finally {
            AppSession.getInstance().setIdleTimeoutMinutes(0);
        }
    }

    @Test
    public void lostConnectionShowsTheErrorWithRetry() {
        // With a wrong password the alert shows the error together with a toast, and play is
        // disabled. Retry connects only after the saved site's password has been corrected.
        saveSite("127.0.0.1", "wrong");
        openSite();

        AlertDialog error = alert();
        assertTrue(message(error).contains("Wrong user or password"));
        assertEquals("Search connection closed", ShadowToast.getTextOfLatestToast());
        assertFalse(findText(a.controlBar, PLAY).isEnabled());
        SiteRepository.getInstance().findSite(SITE).setPassword("admin");
        tap(error, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> SearchActivity.SearchState.getState() == -10 && time() > 0);
    }

    @Test
    public void closeAfterTheConnectionIsLostLeavesTheSearch() {
        // Close must still leave the screen while the error alert is up.
        saveSite("127.0.0.1", "wrong");
        openSite();
        alert();

        a.getActionBar().getCustomView().findViewById(0x00AB0F01).performClick();
        waitUntil(() -> a.isFinishing());
    }

    @Test
    public void eventRowListsTheEventsAndJumpsToThePickedOne() {
        openReady();
        long shown = time();

        tapMenuRow(a, "Event");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent request = started.intent;
        // The event list opens for a result with request code 10. It receives the camera count and
        // the shown time as the end of the search.
        assertEquals(10, started.requestCode);
        assertEquals(SearchEventListActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(4, request.getIntExtra("EVENT_SEARCH_CAMERA_COUNT", 0));
        assertEquals(shown, request.getLongExtra("EVENT_SEARCH_END_TIME_ID", 0));
        // The event list is run for real on that intent. Its first row's result gives an index
        // into the searcher's event array and that event's camera.
        ActivityController<SearchEventListActivity> list = Robolectric.buildActivity(SearchEventListActivity.class, request).setup();
        ListView rows = find(list.get().getWindow().getDecorView(), ListView.class);
        shadowOf(rows).performItemClick(0);
        Intent picked = shadowOf(list.get()).getResultIntent();
        int index = picked.getIntExtra("SEARCH_EVENT_RESULT_INDEX", -1);
        REvent event = RSearcherWrapper.getInstance().getStatus().getEvents()[index];
        assertEquals(event.getCamera(), picked.getIntExtra("SEARCH_EVENT_RESULT_CAMERA", -1));
        list.destroy();

        // Feeding the result back jumps to the event's time and switches to single view on its
        // camera.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, picked);
        waitUntil(() -> time() == TimeConverter.toMillis(event.getTime()) && SearchActivity.SearchState.getState() == -10);
        assertEquals(0, a.videoScreen.getPageType());
        assertEquals(event.getCamera(), a.videoScreen.getFirstCameraInCurrentPage());
    }

    @Test
    public void calendarRowPicksATimeToJumpTo() {
        openReady();
        Calendar shown = at(time());

        tapMenuRow(a, "Calendar");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent request = started.intent;
        // The calendar opens with request code 20 and the shown day. Picking hour 8 returns that
        // hour and finishes the calendar.
        assertEquals(20, started.requestCode);
        assertEquals(SearchCalendarActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(shown.get(Calendar.DAY_OF_MONTH), request.getIntExtra("SEARCH_DATE_DAY", 0));
        ActivityController<SearchCalendarActivity> calendar = Robolectric.buildActivity(SearchCalendarActivity.class, request).setup();
        tapHour(calendar.get(), 8);
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        Intent picked = shadowOf(calendar.get()).getResultIntent();
        assertEquals(8, picked.getIntExtra("SEARCH_TIME_HOUR", -1));
        assertTrue(calendar.get().isFinishing());
        calendar.destroy();

        shadowOf(a).receiveResult(request, Activity.RESULT_OK, picked);
        // The jump lands on 08:00:00 of the same day.
        waitUntil(() -> at(time()).get(Calendar.HOUR_OF_DAY) == 8 && SearchActivity.SearchState.getState() == -10);
        assertEquals(0, at(time()).get(Calendar.MINUTE) + at(time()).get(Calendar.SECOND));
        assertEquals(shown.get(Calendar.DAY_OF_YEAR), at(time()).get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void pinchZoomsTheSingleView() {
        openReady();
        showSingleView(a);
        assertFalse(a.videoScreen.isScaled());

        pinch(pane(a, 0));
        assertTrue(a.videoScreen.isScaled());
    }

    @Test
    public void backKeyUndoesZoomMenuFastPlayAndLayoutBeforeLeaving() {
        openReady();
        // A double tap on pane 1 goes to single view of page 1, and a pinch then zooms it.
        doubleTap(pane(a, 1));
        waitUntil(() -> a.videoScreen.getPageType() == 0 && a.videoScreen.getCurrentPage() == 1
                && SearchActivity.SearchState.getState() == -10);
        pinch(pane(a, 1));

        // Each back press undoes one thing, in this order: zoom, the open menu, fast play (back to
        // state -10), then the single layout (back to type 1). Only the press after all of these
        // finishes the screen and disconnects.
        a.onBackPressed();
        assertFalse(a.videoScreen.isScaled());
        findText(a.controlBar, "\u2630").performClick();
        a.onBackPressed();
        assertFalse(a.controlBar.isMenuOpen());
        tapAndWait(a, SKIP_BACKWARD);
        findText(a.controlBar, FAST_FORWARD).performClick();
        a.onBackPressed();
        waitUntil(() -> SearchActivity.SearchState.getState() == -10);
        a.onBackPressed();
        waitUntil(() -> a.videoScreen.getPageType() == 1);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        waitDisconnected();
    }

    @Test
    public void smartFilterOptionFiltersTheSingleView() {
        openReady();
        showSingleView(a);
        // Pixel (1,1) of the unfiltered frame. It must change while the filter is on and return
        // once the filter is off. The option title toggles between Smart filter and Smart filter
        // Off.
        int plain = pane(a, 0).getFrame().getPixel(1, 1);

        MenuItem filter = option(a, 1020);
        assertEquals("Smart filter", filter.getTitle().toString());
        a.onOptionsItemSelected(filter);
        assertTrue(find(pane(a, 0), SmartFilterView.class).isShown());
        waitUntil(() -> pane(a, 0).getFrame().getPixel(1, 1) != plain);
        filter = option(a, 1020);
        assertEquals("Smart filter Off", filter.getTitle().toString());
        a.onOptionsItemSelected(filter);
        waitUntil(() -> pane(a, 0).getFrame().getPixel(1, 1) == plain);
    }

    @Test
    public void smartFilterStartsAtAStrengthAboveTheMiddle() {
        // The view is built directly with 150, and the slider starts at that value.
        assertEquals(150, find(new SmartFilterView(app(), 150), SeekBar.class).getProgress());
    }

    /** A site that checks two-factor registration, with its saved state, and a fresh phone id. */
    private String saveTwoFactorSite(TwoFactorAuthenticator.TfaState state) {
        // Turns on two-factor for the saved site with the value of the given state. It also sets
        // the core's device id to this app's id, so the recorder sees the same phone.
        SiteInfo site = saveSite("127.0.0.1", "admin");
        site.setTfaSupported(true);
        site.setTfaState(state.value());
        String phone = SecureStore.getDeviceId(app());
        RCore.getInstance().setDeviceId(phone);
        return phone;
    }

    private static boolean isRegistered(String phone) {
        // Asks the recorder directly for the verification result. The phone counts as registered
        // when the second reply argument is 2.
        return (Integer) askDevice("onReceiveTwoFactorAuthenticationVerificationResult",
                w -> w.requestTwoFactorAuthenticationVerification(phone))[1] == 2;
    }

    @Test
    public void unregisteredPhoneGetsTheTwoFactorNotice() {
        saveTwoFactorSite(TwoFactorAuthenticator.TfaState.Register);
        openSite();

        // In the Register state, the screen shows the toast for a phone that is not registered.
        waitUntil(() -> a.getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void siteToVerifyRegistersThePhone() {
        String phone = saveTwoFactorSite(TwoFactorAuthenticator.TfaState.Verify);
        assertFalse(isRegistered(phone));
        openSite();

        // In the Verify state, the screen creates its authenticator and the recorder ends up with
        // the phone registered, with no toast shown.
        waitUntil(() -> a.twoFactorAuth != null);
        waitUntil(() -> isRegistered(phone));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- rules the jobs rest on

    @Test
    public void fastPressesCycleSpeedsWithOnlyTheirButtonEnabled() {
        openReady();
        toStartOfDay();

        // Fast forward cycles through x2, x4, x8 and x16, then wraps back to x2. While fast play
        // runs, only its own button stays enabled, and the menu button is disabled too.
        for (String speed : new String[] {"x2", "x4", "x8", "x16", "x2"}) {
            findText(a.controlBar, FAST_FORWARD).performClick();
            assertNotNull(speed, findText(a.getWindow().getDecorView(), FAST_FORWARD + " " + speed));
        }
        assertTrue(findText(a.controlBar, FAST_FORWARD).isEnabled());
        for (String other : new String[] {FAST_BACKWARD, STEP_FORWARD, STEP_BACKWARD, SKIP_FORWARD, SKIP_BACKWARD, "\u2630"}) {
            assertFalse(other, findText(a.controlBar, other).isEnabled());
        }
    }

    @Test
    public void playingPastTheRecordingsReturnsToTheLastFrame() {
        openReady();

        // Starting from the latest position, fast play runs out of recordings. A toast says so,
        // playback stops, and play is enabled again.
        findText(a.controlBar, FAST_FORWARD).performClick();
        waitUntil(() -> "No recorded data".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> SearchActivity.SearchState.getState() == -10);
        assertTrue(findText(a.controlBar, PLAY).isEnabled());
    }

    @Test
    public void leavingEndsTheSearchUnlessAChildScreenIsOpen() {
        openReady();
        long shown = time();

        tapMenuRow(a, "Event");
        // Starting the event list and then pausing must not end the search. A cancelled result
        // followed by resume leaves the time and state as they were. A later pause, with no child
        // screen open, finishes the screen and disconnects.
        Intent request = shadowOf(a).getNextStartedActivity();
        controller.pause();
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
        settle(300);
        assertEquals(shown, time());
        assertEquals(-10, SearchActivity.SearchState.getState());
        controller.pause();
        assertTrue(a.isFinishing());
        waitDisconnected();
    }

    @Test
    public void unreachableRecorderCanBeGivenUp() {
        // No recorder answers at 10.1.2.3. The alert names that address, and the negative button
        // gives up and finishes the screen.
        saveSite("10.1.2.3", "admin");
        openSite();

        AlertDialog error = alert();
        assertTrue(message(error).contains("No recorder answers at 10.1.2.3"));
        tap(error, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }
}
