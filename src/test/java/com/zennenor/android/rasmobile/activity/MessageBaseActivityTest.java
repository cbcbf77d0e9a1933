/*
 * Checks the message bus behind MessageBaseActivity. A push message added from a background thread
 * appears in an open PushMessageActivity only after the main looper runs, and never in a screen
 * destroyed in the meantime. A code sent straight through sendMessage then produces a
 * ProgressDialog. tearDown clears the shared PushMessageStore singleton so messages do not carry
 * into later tests.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zennenor.android.rasmobile.data.PushDataManager;
import com.zennenor.android.rasmobile.data.PushMessageStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message bus: sendMessage reaches, on the UI thread, the live screens that registered the code. */
@RunWith(RobolectricTestRunner.class)
public class MessageBaseActivityTest {

    @After
    public void tearDown() {
        PushMessageStore.getInstance().clear();
    }

    /**
     * Counts the rows held by the screen's list adapter. The list is found by a depth-first search
     * of the window's views.
     */
    private static int shownMessages(PushMessageActivity screen) {
        ListView list = findList(screen.getWindow().getDecorView());
        return list.getAdapter().getCount();
    }

    /**
     * Returns the first ListView in depth-first order, or null if the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void messageReachesRegisteredScreensOnTheUiThreadOnly() throws Exception {
        // Starts from an empty store so the exact counts below hold.
        PushMessageStore.getInstance().clear();
        ActivityController<PushMessageActivity> open = Robolectric.buildActivity(PushMessageActivity.class).setup();
        ActivityController<PushMessageActivity> closing = Robolectric.buildActivity(PushMessageActivity.class).setup();
        ActivityController<SearchCalendarActivity> calendar = Robolectric.buildActivity(SearchCalendarActivity.class).setup();

        // join waits until addMessage has returned on the other thread. The count is still 0 right
        // after, which shows delivery to the screen is posted to the main looper rather than done
        // on the sender's thread.
        Thread sender = new Thread(() -> PushDataManager.getInstance().addMessage(
                new PushMessageStore.Message("192.168.0.10", "Motion", "Camera 1", System.currentTimeMillis())));
        sender.start();
        sender.join();
        assertEquals(0, shownMessages(open.get()));
        // This screen is destroyed before the posted work runs, so it must not receive the
        // message.
        closing.pause().stop().destroy();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownMessages(open.get()));
        assertEquals(0, shownMessages(closing.get()));
        assertNull(ShadowDialog.getLatestDialog());

        // Sends this code with no payload. After the looper runs, a ProgressDialog is the latest
        // dialog.
        MessageBaseActivity.sendMessage(2091772920, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        open.pause().stop().destroy();
        calendar.pause().stop().destroy();
    }
}
