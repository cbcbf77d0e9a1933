package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.OldVersionTestSupport.connect;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.setWatchScreenOnTop;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.startHome;
import static com.zennenor.android.rasmobile.OldVersionTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.SiteInfo;
import com.zennenor.android.rasmobile.VideoPlayer;
import com.zennenor.android.rasmobile.adapter.CameraListAdapter;
import com.zennenor.android.rasmobile.layout.ScreenLayout;
import com.zennenor.android.shadow.ShadowWatchClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WatchScreenActivityTest {
    /**
     * tearDown destroys both controllers; the last test reassigns watch, so tearDown then acts on
     * the rebuilt screen.
     */
    private ActivityController<AppBaseActivity> home;
    private ActivityController<WatchScreenActivity> watch;
    /**
     * Kept after connecting because MainApp.getChannel() reads -1 once the connection ends, and
     * tearDown still needs this number to ask the watch core whether the channel closed.
     */
    private int channel;

    /** Connects to the stand-in device from the home screen and opens the watch screen it starts. */
    @Before
    public void setUp() throws Exception {
        home = startHome(new SiteInfo("Local", "admin", "admin", "127.0.0.1", false, 8016));
        Intent intent = connect(home.get(), 0);
        channel = MainApp.getChannel();
        watch = Robolectric.buildActivity(WatchScreenActivity.class, intent).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Back is pressed before the lifecycle calls, the same order the last test uses to end a
        // connection.
        watch.get().onBackPressed();
        watch.pause().stop().destroy();
        // Blocks until the shared channel is -1 and the watch core reports the old channel closed,
        // so the next test's setUp never meets a connection that is still open.
        waitUntil("connection closed", () -> MainApp.getChannel() == -1 && !MainApp.getWatchCore().isConnected(channel));
        home.pause().stop().destroy();
    }

    private String title() {
        return ((TextView) watch.get().findViewById(R.id.cameraTitle)).getText().toString();
    }

    /** The colour in the middle of the picture shown, or 0 before the first one. */
    private int pictureColour() {
        ScreenLayout layout = (ScreenLayout) watch.get().findViewById(WatchScreenActivity.SCREEN_LAYOUT_ID);
        BitmapDrawable picture = (BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable();
        // With no drawable yet this gives 0, whose red and blue are both 0, so mostly() is false
        // and callers keep polling instead of failing.
        if (picture == null) {
            return 0;
        }
        Bitmap bitmap = picture.getBitmap();
        // Samples the centre pixel: a 640x480 frame is read at (320, 240).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Only 0xFF0000 selects red; any other mask checks blue. The channel must be the largest and
     * above 150: 0xFFC80000 has red 200 and passes as red, and grey 0xFFC8C8C8 ties at 200 and
     * passes for either mask.
     */
    private static boolean mostly(int colour, int channelMask) {
        int r = Color.red(colour), g = Color.green(colour), b = Color.blue(colour);
        int top = Math.max(r, Math.max(g, b));
        return channelMask == 0xFF0000 ? r == top && r > 150 : b == top && b > 150;
    }

    @Test
    public void showsTheFirstCameraAndSwitchesCameraFromTheMenu() throws Exception {
        waitUntil("camera 1 shown", () -> title().equals("Camera 1") && mostly(pictureColour(), 0xFF0000));

        shadowOf(watch.get()).clickMenuItem(260);
        // The latest dialog after this menu click must be the camera chooser; its items are
        // zero-based, so index 2 is "Camera 3".
        AlertDialog cameras = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, shadowOf(cameras).getItems().length);
        assertEquals("Camera 3", shadowOf(cameras).getItems()[2].toString());
        shadowOf(cameras).clickOnItem(2);
        // Camera 3 is expected to be mostly blue, unlike camera 1's red, so the switch is seen in
        // the picture and not only in the title.
        waitUntil("camera 3 shown", () -> title().equals("Camera 3") && mostly(pictureColour(), 0x0000FF));
        assertFalse(cameras.isShowing());
    }

    private static long poolThreads() {
        // Counts live threads named pool-N-thread-M, the naming of the default Executors thread
        // factory.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().matches("pool-\\d+-thread-\\d+")).count();
    }

    @Test
    public void comingBackToTheScreenLeavesNoThreadBehind() throws Exception {
        waitUntil("camera 1 shown", () -> title().equals("Camera 1"));
        // The baseline is taken only after camera 1 shows, so threads from the first start are
        // already counted.
        long threads = poolThreads();

        for (int i = 0; i < 3; i++) {
            watch.pause().resume();
        }
        // Passes once the count is back at or below the baseline, so threads started by the three
        // resumes must end rather than pile up.
        waitUntil("start threads ended", () -> poolThreads() <= threads);
    }

    @Test
    public void aReusedCameraListRowSelectsTheCameraItNowShows() throws Exception {
        waitUntil("camera 1 shown", () -> title().equals("Camera 1"));
        // This adapter is separate from the screen's own, so rows can be built and recycled
        // directly.
        CameraListAdapter cameras = new CameraListAdapter(watch.get());
        ListView list = new ListView(watch.get());

        // The row built for position 0 is passed back as convertView for position 2, so it must be
        // rebound to camera 3's name and click target.
        View row = cameras.getView(2, cameras.getView(0, null, list), list);
        assertEquals("Camera 3", ((TextView) row).getText().toString());
        row.performClick();
        assertEquals(2, MainApp.getSelectedCamera());
        waitUntil("camera 3 shown", () -> mostly(pictureColour(), 0x0000FF));
    }

    @Test
    public void anotherPlayerGoneLeavesThePlayingOneShowingTheCameras() throws Throwable {
        waitUntil("camera 1 shown", () -> mostly(pictureColour(), 0xFF0000));

        // Finalizes a fresh, unused VideoPlayer by reflection; the camera switch below must still
        // reach the screen's own player.
        Method finalize = VideoPlayer.class.getDeclaredMethod("finalize");
        finalize.setAccessible(true);
        finalize.invoke(new VideoPlayer());
        shadowOf(watch.get()).clickMenuItem(260);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        waitUntil("camera 3 shown", () -> title().equals("Camera 3") && mostly(pictureColour(), 0x0000FF));
    }

    @Test
    public void aDroppedConnectionIsReportedAndLeavesTheScreen() throws Exception {
        waitUntil("camera 1 shown", () -> title().equals("Camera 1"));
        setWatchScreenOnTop();
        // Reset after bringing the screen on top, so the wait below matches only a dialog raised
        // by the dropped connection.
        ShadowDialog.reset();
        ShadowWatchClass.dropConnections();
        waitUntil("alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connection failed", shadowOf(alert).getTitle().toString());
        assertEquals("Watch connection closed", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the finish started by the alert button has happened
        // before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(watch.get().isFinishing());
    }

    @Test
    public void backEndsTheConnectionAndTheScreenLeavesWithoutOne() throws Exception {
        watch.get().onBackPressed();
        watch.pause().stop().destroy();
        waitUntil("connection closed", () -> MainApp.getChannel() == -1 && !MainApp.getWatchCore().isConnected(channel));

        // With the connection closed, an empty Intent must make the screen finish itself during
        // setup; tearDown then closes this screen.
        watch = Robolectric.buildActivity(WatchScreenActivity.class, new Intent()).setup();
        assertTrue(watch.get().isFinishing());
    }
}
