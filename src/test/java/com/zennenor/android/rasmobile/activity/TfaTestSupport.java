package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;

import java.util.function.BooleanSupplier;

/** Shared setup of the two-factor and guard popup tests: stored sites and waiting for engine callbacks. */
final class TfaTestSupport {
    private TfaTestSupport() {
    }

    /** Replaces the stored sites with one site per name; password "admin" signs in to the stand-in device. */
    static SiteInfo addSite(String name, String address, String password, int tfaState, boolean tfaSupported) {
        SiteInfo site = SiteInfo.create(name, "admin", password, address, "", false, 8016, 0, 0, tfaState, false, "");
        site.setTfaSupported(tfaSupported);
        SiteRepository.getInstance().addSite(site);
        return site;
    }

    /** Lays the view out on a 480x800 screen, so that a list makes its rows. */
    static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** Idles the main looper until the condition holds, for up to 6 seconds. */
    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120; i++) {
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
