package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.zennenor.android.rasmobile.activity.WatchScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Shared setup of the older version's screen tests: the saved site file, the home screen and connecting. */
public final class OldVersionTestSupport {
    private OldVersionTestSupport() {
    }

    /** Writes the sites to the old site list file, as an earlier run of the app saved them, and opens the home screen. */
    public static ActivityController<AppBaseActivity> startHome(SiteInfo... sites) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SiteList saved = new SiteList();
        for (SiteInfo site : sites) {
            saved.add(site);
        }
        try (FileOutputStream out = app.openFileOutput("sitelist.xml", Context.MODE_PRIVATE)) {
            out.write(saved.toXML().getBytes());
        }
        return Robolectric.buildActivity(AppBaseActivity.class).setup();
    }

    /** The home screen's site list (id 500), laid out on a 480x800 screen so that it makes its rows. */
    public static ListView siteListView(AppBaseActivity home) {
        ListView lv = (ListView) home.findViewById(500);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    /** Taps the row and waits for the watch screen to be started (returned) or an alert (null). */
    public static Intent connect(AppBaseActivity home, int position) throws Exception {
        shadowOf(siteListView(home)).performItemClick(position);
        return awaitConnection(home);
    }

    public static Intent awaitConnection(AppBaseActivity home) throws Exception {
        Intent[] started = new Intent[1];
        waitUntil("connection result", () -> {
            started[0] = shadowOf(home).getNextStartedActivity();
            Dialog d = ShadowDialog.getLatestDialog();
            return started[0] != null || (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing());
        });
        return started[0];
    }

    /** Long-presses the row and picks the context menu item with this title. */
    public static void contextMenu(AppBaseActivity home, int position, String title) {
        siteListView(home).getChildAt(position).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the watch screen the home screen started, then leaves it with Back, which ends the connection. */
    public static void leaveWatchScreen(Intent watch) throws Exception {
        ActivityController<WatchScreenActivity> screen = Robolectric.buildActivity(WatchScreenActivity.class, watch).setup();
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        int channel = MainApp.getChannel();
        waitUntil("connection closed", () -> MainApp.getChannel() == -1 && !MainApp.getWatchCore().isConnected(channel));
    }

    /** The running task as the platform reports it while the watch screen is on top. */
    public static void setWatchScreenOnTop() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, WatchScreenActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Idles the main looper until the condition holds, for up to 8 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(what, condition.getAsBoolean());
    }
}
