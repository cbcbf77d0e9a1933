package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.overlay.CameraPane;
import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.smartfilter.HourSlotView;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Opens the search screen as the site list's search button does, on the stand-in recorder. */
final class SearchTestSupport {
    static final String SITE = "Recorder";

    private SearchTestSupport() {
    }

    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setTopActivity(SearchActivity.class);
        return app;
    }

    /** The activity the phone reports on top of the app's task. */
    static void setTopActivity(Class<?> top) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, top);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Saves a device site (user admin) at the address with the password. */
    static SiteInfo saveSite(String address, String password) {
        SiteRepository.getInstance().clear();
        SiteInfo site = SiteInfo.create(SITE, "admin", password, address, "", false, 8016, 0, 0, 0, false, "");
        SiteRepository.getInstance().addSite(site);
        return site;
    }

    /** The intent SiteListActivity starts for a device row's search button (command 11211512). */
    static Intent rowIntent(String siteKey) {
        Bundle args = new Bundle();
        args.putString("SITE_INFO_SITEKEY", siteKey);
        args.putString("HOST_INFO_TYPE", HostInfo.HostType.DEVICE.name());
        Intent intent = new Intent(app(), SearchActivity.class);
        intent.putExtras(args);
        return intent;
    }

    static ActivityController<SearchActivity> open(Intent intent) {
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** Opens the search of the saved stand-in site and waits until its controls are ready (-10). */
    static ActivityController<SearchActivity> openReady() {
        saveSite("127.0.0.1", "admin");
        ActivityController<SearchActivity> c = open(rowIntent(SITE));
        waitUntil(() -> SearchActivity.SearchState.getState() == -10 && c.get().videoScreen.getLastFrameTime() > 0);
        // each frame before the stream start asks for another auto skip: let their scenes come, or a
        // late one readies the controls during the next command (a lost event jump, seen once)
        settle(300);
        return c;
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out, state " + SearchActivity.SearchState.getState(), System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets engine callbacks arrive for the time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Destroys the screen if still alive and waits until the search session has ended. */
    static void close(ActivityController<? extends android.app.Activity> c) {
        if (c != null && !c.get().isDestroyed()) {
            c.pause().stop().destroy();
        }
        waitUntil(() -> !RSearcherWrapper.getInstance().isConnected() && !RSearcherWrapper.getInstance().isConnecting());
        settle(100);
    }

    /** The shown view under root with the text, or null. */
    static TextView findText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** Opens the control bar's menu and taps its row. */
    static void tapMenuRow(SearchActivity a, String row) {
        if (!a.controlBar.isMenuOpen()) {
            findText(a.controlBar, "\u2630").performClick();
        }
        findText(a.getWindow().getDecorView(), row).performClick();
    }

    /** The options menu item as the action bar shows it now, or null. */
    static MenuItem option(SearchActivity a, int id) {
        a.invalidateOptionsMenu();
        settle(100);
        return shadowOf(a).getOptionsMenu().findItem(id);
    }

    /** Switches to the single view (1x1) from the menu and waits until it is ready. */
    static void showSingleView(SearchActivity a) {
        tapMenuRow(a, "1x1");
        waitUntil(() -> a.videoScreen.getPageType() == 0 && SearchActivity.SearchState.getState() == -10);
    }

    /** Taps the transport button with the label and waits for the frames it brings. */
    static void tapAndWait(SearchActivity a, String label) {
        long before = a.videoScreen.getLastFrameTime();
        findText(a.controlBar, label).performClick();
        waitUntil(() -> SearchActivity.SearchState.getState() == -10 && a.videoScreen.getLastFrameTime() != before);
    }

    /**
     * Asks the recorder as another client would: connects, sends the question and returns the
     * arguments of the first answer with the name.
     */
    static Object[] askDevice(String answer, Consumer<RWatcher> question) {
        Map<String, Object[]> heard = new ConcurrentHashMap<>();
        RWatcher watcher = new RWatcher();
        watcher.setListener((RWatcherListener) Proxy.newProxyInstance(RWatcherListener.class.getClassLoader(),
                new Class<?>[] {RWatcherListener.class}, (proxy, method, args) -> {
                    heard.putIfAbsent(method.getName(), args == null ? new Object[0] : args);
                    return method.getName().equals("hashCode") ? 0 : null;
                }));
        watcher.connect(0, "127.0.0.1", 8016, "admin", "admin", 0, "", "");
        try {
            waitUntil(() -> heard.containsKey("onStatusLoaded"));
            question.accept(watcher);
            waitUntil(() -> heard.containsKey(answer));
            return heard.get(answer);
        } finally {
            watcher.disconnect();
        }
    }

    /** The camera's {pan, tilt, zoom, focus, iris} as the recorder reports it. */
    static int[] devicePtz(int camera) {
        return ((RStatus) askDevice("onStatusLoaded", w -> { })[0]).getPtzPosition(camera);
    }

    /** The first view of the class under root, or null. */
    static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The phone's active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE. */
    static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the hour on the calendar's hour strip. */
    static void tapHour(SearchCalendarActivity calendar, int hour) {
        HourSlotView hours = find(calendar.getWindow().getDecorView(), HourSlotView.class);
        float x = (hour % 12 + 0.5f) * hours.getWidth() / 12, y = (hour / 12 + 0.5f) * hours.getHeight() / 2;
        hours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        hours.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The video pane with the index on the screen. */
    static CameraPane pane(SearchActivity a, int index) {
        CameraPane pane = ChannelRegistry.getInstance().get(a.videoScreen.getChannelId()).getPane(index);
        assertTrue("no pane " + index, pane != null && pane.isShown());
        return pane;
    }

    /** The views of the class under root, in tree order. */
    static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Two fingers spread apart on the view. */
    static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 40, 40));
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 40, 60, 60));
        view.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 20, 20, 100, 100));
        view.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 20, 100, 100));
        view.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, 20, 20));
        ShadowLooper.idleMainLooper();
    }

    /** Two quick taps on the view. */
    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 30, 30));
        view.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 30, 30));
        view.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 30, 30));
        view.dispatchTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 30, 30));
        ShadowLooper.idleMainLooper();
    }

    /** A touch event with a finger at each x, y pair. */
    static MotionEvent touch(long downTime, long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(downTime, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
