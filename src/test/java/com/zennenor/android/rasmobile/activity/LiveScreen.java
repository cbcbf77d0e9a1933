package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zennenor.android.rasmobile.activity.overlay.CameraPane;
import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.overlay.VideoLayout;
import com.zennenor.android.rasmobile.activity.widget.ControlBar;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.redx.RedxManager;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The live screen opened on the stand-in device as its callers open it, what a test reads back from
 * it, and a second client of the stand-in device that sees the state the screen's commands set.
 */
final class LiveScreen {
    static final String SITE = "Stand-in";

    final ActivityController<WatchActivity> controller;
    final WatchActivity activity;

    private LiveScreen(Intent intent) {
        controller = Robolectric.buildActivity(WatchActivity.class, intent).setup();
        activity = controller.get();
    }

    /** A site for the stand-in's admin account at this address, saved as the site list saves it. */
    static SiteInfo saveSite(String name, String address, String password) {
        SiteRepository.getInstance().removeSite(name);
        SiteInfo site = SiteInfo.create(name, "admin", password, address, "", false, SiteInfo.DEFAULT_PORT, 0, 0, 0,
                false, "");
        SiteRepository.getInstance().addSite(site);
        SiteRepository.getInstance().save(RuntimeEnvironment.getApplication());
        return site;
    }

    /** A layout group of stand-in sites named name + " 1", name + " 2", ... */
    static void saveGroup(String name, int sites) {
        List<String> keys = new ArrayList<String>();
        for (int i = 1; i <= sites; i++) {
            keys.add(saveSite(name + " " + i, "127.0.0.1", "admin").getSiteKey());
        }
        SiteGroupRepository.getInstance().removeGroup(name);
        SiteGroupRepository.getInstance().addGroup(new SiteGroup(name, 0, keys));
    }

    /** What SiteListActivity puts in the intent for a row's watch command (11211511). */
    static Intent rowIntent(String key, HostInfo.HostType type) {
        Bundle args = new Bundle();
        args.putString("SITE_INFO_SITEKEY", key);
        args.putString("HOST_INFO_TYPE", type.name());
        return new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class).putExtras(args);
    }

    /** What SiteListActivity puts in the intent to watch one camera of a site (its WATCH_SITENAME start). */
    static Intent cameraIntent(int camera, int backwardDestination) {
        return rowIntent(SITE, HostInfo.HostType.DEVICE).putExtra("INITIAL_CAMERA", camera).putExtra("INITIAL_LAYOUT", 0)
                .putExtra("BACKWARD_ACTIVITY_DESTINATION", backwardDestination);
    }

    static LiveScreen open(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitIdle();
        return new LiveScreen(intent);
    }

    /** Opens the stand-in site with the intent and waits until the first pane shows video. */
    static LiveScreen openLive(Intent intent) {
        saveSite(SITE, "127.0.0.1", "admin");
        LiveScreen screen = open(intent);
        try {
            screen.waitUntil(() -> screen.pane(0) != null && screen.shownPane().getFrame() != null);
        } catch (AssertionError e) {
            screen.close();
            throw e;
        }
        screen.later(200);
        return screen;
    }

    static LiveScreen openLive() {
        return openLive(rowIntent(SITE, HostInfo.HostType.DEVICE));
    }

    /** Waits up to millis for the condition; the screen's clock keeps pace, as on a device. */
    static boolean poll(BooleanSupplier condition, long millis) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (waited > millis) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void waitUntil(BooleanSupplier condition) {
        assertTrue("timed out", poll(condition, 5000));
    }

    /** Runs the main-thread work due within the next millis of the screen's clock. */
    void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until no session of an earlier screen is open or closing. */
    static void waitIdle() {
        RedxManager m = RedxManager.getInstance();
        assertTrue("session still open", poll(() -> !m.isConnected() && !m.isConnecting() && !m.isClosing(), 5000));
    }

    /** Leaves the screen as the system does and waits until its session has ended. */
    void close() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        waitIdle();
    }

    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs a control-bar command as its button does. */
    void command(int id) {
        bar().performCommand(id);
        later(300);
    }

    Button button(String text) {
        for (Button b : find(activity.getWindow().getDecorView(), Button.class)) {
            if (text.equals(b.getText().toString())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** A button of a window over the screen, e.g. a popup's item. */
    static Button windowButton(String text) throws ReflectiveOperationException {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (Object root : (List<?>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            for (Button b : find((View) root, Button.class)) {
                if (text.equals(b.getText().toString())) {
                    return b;
                }
            }
        }
        throw new AssertionError("no window button " + text);
    }

    Button padButton(int command) {
        for (Button b : find(activity.getWindow().getDecorView(), Button.class)) {
            if (Integer.valueOf(command).equals(b.getTag())) {
                return b;
            }
        }
        throw new AssertionError("no pad button " + command);
    }

    Menu menu() {
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    VideoLayout video() {
        return find(activity.getWindow().getDecorView(), VideoLayout.class).get(0);
    }

    ControlBar bar() {
        return find(activity.getWindow().getDecorView(), ControlBar.class).get(0);
    }

    CameraPane pane(int i) {
        List<VideoLayout> videos = find(activity.getWindow().getDecorView(), VideoLayout.class);
        return videos.isEmpty() || ChannelRegistry.getInstance().get(videos.get(0).getChannelId()) == null ? null
                : ChannelRegistry.getInstance().get(videos.get(0).getChannelId()).getPane(i);
    }

    /** The pane of the first camera of the page shown. */
    CameraPane shownPane() {
        return pane(video().getFirstPaneInCurrentPage());
    }

    /** The pane's listen (0) or talk (1) icon. */
    static View icon(CameraPane pane, int which) {
        return ((ViewGroup) pane.getCameraOverlay().findViewById(10031877).getParent()).getChildAt(which);
    }

    /** A touch on the view; each finger is {x, y}. */
    static void touch(View view, int action, float[]... fingers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingers[i][0];
            coords[i].y = fingers[i][1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, new float[] { 50, 50 });
        touch(view, MotionEvent.ACTION_UP, new float[] { 50, 50 });
    }

    /** A finger dragged across the view from x1 to x2 at height y. */
    static void drag(View view, float x1, float x2, float y) {
        touch(view, MotionEvent.ACTION_DOWN, new float[] { x1, y });
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, new float[] { x1 + (x2 - x1) * i / 5, y });
        }
        touch(view, MotionEvent.ACTION_UP, new float[] { x2, y });
    }

    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(find(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** Another client of the stand-in device: it hears the status the device sends on every change. */
    static final class Device implements AutoCloseable {
        private final RWatcher watcher = new RWatcher();
        private volatile RStatus status = null;

        Device() {
            watcher.setListener((RWatcherListener) Proxy.newProxyInstance(RWatcherListener.class.getClassLoader(),
                    new Class<?>[] { RWatcherListener.class }, (proxy, method, args) -> {
                        if (method.getName().equals("onStatusLoaded")) {
                            status = (RStatus) args[0];
                        }
                        return null;
                    }));
            watcher.connect(0, "127.0.0.1", SiteInfo.DEFAULT_PORT, "admin", "admin", 0, "", "");
            assertTrue("no device status", poll(() -> status != null, 5000));
        }

        /** Waits until the device reports a status that passes the check, and returns it. */
        RStatus await(Predicate<RStatus> check) {
            assertTrue("the device never reported it", poll(() -> check.test(status), 5000));
            return status;
        }

        @Override
        public void close() {
            watcher.disconnect();
        }
    }
}
