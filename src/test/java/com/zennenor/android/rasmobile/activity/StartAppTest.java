/*
 * Launches SplashActivity with a launcher intent under Robolectric and polls the main looper until
 * the splash starts another screen. It then checks that this screen is SiteListActivity with
 * START_TYPE 0. Finally it builds that screen from the captured intent and renders its window to a
 * PNG. Permissions are granted on the application before the splash is built, so any check the
 * splash makes at start already sees them. The screenshot helper measures, lays out and draws the
 * view into a bitmap of fixed size.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the splash, then the home screen it opens. Run alone with
 * `mvn -B test -Dtest=StartAppTest`: it prints the screen reached and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashOpensTheSiteList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        Intent next = null;
        // Each round sleeps real time and then runs the work due on the main looper before asking
        // for a started intent, so work posted later or from another thread gets a chance to run;
        // the loop stops at the first intent or after 100 rounds, about 10 seconds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the splash started no screen", next);
        assertEquals(SiteListActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the fallback when the extra is absent, so a missing START_TYPE fails here instead
        // of passing as 0.
        assertEquals(0, next.getIntExtra("START_TYPE", -1));

        Activity home = Robolectric.buildActivity(SiteListActivity.class, next).setup().get();
        System.out.println("Screen reached: " + home.getClass().getSimpleName());
        writeScreenshot(home.getWindow().getDecorView(), new File("target/start-screen.png"));
    }

    private static void writeScreenshot(View root, File file) throws Exception {
        // EXACTLY specs force 480x800 whatever the views ask for; without measure and layout the
        // views keep zero size and draw nothing into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/ when it is missing; its result is ignored, so if the directory
        // cannot be made the FileOutputStream below throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
