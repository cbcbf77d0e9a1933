package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.zennenor.android.rasmobile.data.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Shared setup of the site-screen tests: stored sites, the home screen as the splash starts it, the screens it opens. */
final class SiteScreens {
    private static final List<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's singletons outlive a test in the sandbox: start from its defaults, warning and notice off. */
    static void reset() {
        AppSession.getInstance().setDataWarningEnabled(false);
        AppSession.getInstance().setNoticeEnabled(false);
        TemporalSiteInfo.getInstance().clear();
        LaunchRequest.launchResult = LaunchRequest.LaunchResult.DEFAULT;
    }

    /** Destroys every screen the test opened, newest first, and puts back the app's defaults. */
    static void closeAll() {
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) {
                open.get(i).pause().stop().destroy();
            }
        }
        open.clear();
        ShadowLooper.idleMainLooper();
        AppSession.getInstance().setDataWarningEnabled(true);
        AppSession.getInstance().setNoticeEnabled(true);
        TemporalSiteInfo.getInstance().clear();
    }

    static SiteInfo site(String name, String address, int port) {
        return SiteInfo.create(name, "admin", "admin", address, "", false, port, -1, -1, -1, false, "");
    }

    static void storeSites(SiteInfo... sites) {
        SiteRepository.getInstance().replaceSites(Arrays.asList(sites));
        SiteRepository.getInstance().save(app());
    }

    static void storeGroup(String name, int layoutType, String... siteKeys) {
        SiteGroupRepository.getInstance().load(app());
        SiteGroupRepository.getInstance().addGroup(new SiteGroup(name, layoutType, Arrays.asList(siteKeys)));
        SiteGroupRepository.getInstance().save(app());
    }

    /** The intent SplashActivity starts the home screen with. */
    static Intent homeIntent(int startType) {
        return new Intent(app(), SiteListActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).putExtra("START_TYPE", startType);
    }

    static SiteListActivity home() {
        return start(SiteListActivity.class, homeIntent(0));
    }

    /** Creates and shows the screen; a message screen gets the window focus, which runs its start actions. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        if (c.get() instanceof MessageBaseActivity) {
            c.windowFocusChanged(true);
        }
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    static ActivityController<?> controllerOf(Activity activity) {
        return open.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    /** Runs the splash on a launch intent, permissions granted, and returns the intent it starts the home screen with. */
    static Intent throughSplash(Intent launch) throws InterruptedException {
        shadowOf(app()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        while (shadowOf(app()).getNextStartedActivity() != null) ; // earlier screens' starts
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        open.add(splash);
        return awaitHome(splash.get());
    }

    /** Waits out the splash and returns the intent it starts the home screen with, or null. */
    static Intent awaitHome(SplashActivity splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // a permission request
            }
        }
        while (nextForResult(splash) != null) ; // the home screen's own starts come after these
        for (int i = 0; i < 50 && next != null && !splash.isFinishing(); i++) {
            Thread.sleep(20); // the splash's worker thread finishes it just after the start
        }
        return next;
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The screen the activity opened last: its class and request code checked, its intent returned. */
    static Intent opened(Activity activity, Class<? extends Activity> screen, int requestCode) {
        ShadowActivity.IntentForResult next = nextForResult(activity);
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** Hands the finished child screen's result to the screen that started it. */
    static void returnResult(Activity child, Activity parent, Intent started) {
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Types the values into the screen's text fields, top to bottom; null leaves a field as it is. */
    static void type(Activity activity, String... values) {
        List<EditText> fields = views(activity, EditText.class);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                fields.get(i).setText(values[i]);
            }
        }
    }

    static <V extends TextView> V withText(Activity activity, Class<V> type, String text) {
        return views(activity, type).stream().filter(v -> v.getText().toString().equals(text)).findFirst().get();
    }

    static View titleButton(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> found = new ArrayList<V>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static <V extends View> List<V> views(Activity activity, Class<V> type) {
        return views(activity.getWindow().getDecorView(), type);
    }

    /** Clicks the button showing this text on the screen or dialog root. */
    static void click(View root, int textId) {
        String text = root.getContext().getString(textId);
        views(root, Button.class).stream().filter(b -> b.getText().toString().equals(text)).findFirst().get().performClick();
        ShadowLooper.idleMainLooper();
    }

    static void click(Activity activity, int textId) {
        click(activity.getWindow().getDecorView(), textId);
    }

    /** The rows the list shows, laid out again. */
    static List<View> rows(SiteListActivity home) {
        ListView list = views(home, ListView.class).get(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The first line of each row: the site or group name. */
    static List<String> rowNames(SiteListActivity home) {
        return rows(home).stream().map(row -> text(row, 11211412)).collect(Collectors.toList());
    }

    static View row(SiteListActivity home, String name) {
        return rows(home).stream().filter(row -> text(row, 11211412).equals(name)).findFirst().get();
    }

    /** Taps the row, then its control button with this description (watch, search, edit). */
    static void rowCommand(SiteListActivity home, String name, int descriptionId) {
        row(home, name).findViewById(11211400).performClick();
        ShadowLooper.idleMainLooper();
        String description = home.getString(descriptionId);
        views(row(home, name), View.class).stream().filter(v -> v.getVisibility() == View.VISIBLE
                && description.equals(String.valueOf(v.getContentDescription()))).findFirst().get().performClick();
        ShadowLooper.idleMainLooper();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Picks an entry of the dialog shown last; its listeners run on the main looper. */
    static void choose(int index) {
        shadowOf(latestDialog()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Centre pixel of the view drawn at 40x40. */
    static int centrePixel(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    static int centrePixel(int drawableId) {
        ImageView image = new ImageView(app());
        image.setImageResource(drawableId);
        return centrePixel(image);
    }
}
