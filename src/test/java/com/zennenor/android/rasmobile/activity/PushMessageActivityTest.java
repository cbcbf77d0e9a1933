/*
 * Follows a push from PushService.deliver to the screens. The saved site with push enabled shows
 * the message text in its row, and the title-bar event icon switches to its new-message drawable.
 * The message screen lists each delivery as it arrives, and delete-all clears the list, the mark
 * and the stored messages. SiteScreens helpers reset state before each test and close the screens
 * after it.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteScreens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.revo.android.revomobile.R;
import com.zennenor.android.pushservice.PushService;
import com.zennenor.android.rasmobile.data.PushMessageStore;
import com.zennenor.android.rasmobile.data.SiteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** Push messages: the delivery, the site list's new-message mark and the message screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /**
     * The push is a map keyed by address, title and message, and deliver must accept it. Idling
     * the main looper lets the screens update before the asserts.
     */
    private static void deliver(String title, String text) {
        Map<String, String> push = new HashMap<String, String>();
        push.put("address", "127.0.0.1");
        push.put("title", title);
        push.put("message", text);
        assertTrue(PushService.deliver(push));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deliveredPushMarksTitleBarAndIsListedUntilDeleted() {
        SiteInfo office = site("Office", "127.0.0.1", 8016);
        office.setPushEnabled(true);
        storeSites(office);
        SiteListActivity home = home();
        View event = titleButton(home, R.id.btn_titlebar_event);
        // The icon is compared by its centre pixel, so the two drawables must differ there for the
        // check to mean anything.
        int plain = centrePixel(R.drawable.list_btn_event);
        int marked = centrePixel(R.drawable.list_btn_event_new);
        assertNotEquals(plain, marked);
        assertEquals(plain, centrePixel(event));

        deliver("Motion", "Camera 1 motion");
        assertEquals(marked, centrePixel(event));
        assertEquals("Camera 1 motion", text(row(home, "Office"), 11211413));

        event.performClick();
        Intent open = opened(home, PushMessageActivity.class, R.id.LAUNCH_PUSHMESSAGE);
        PushMessageActivity messages = start(PushMessageActivity.class, open);
        controllerOf(home).pause().stop();
        ListView list = views(messages, ListView.class).get(0);
        assertEquals(1, list.getCount());
        deliver("Alarm", "Input 2");
        assertEquals(2, list.getCount());
        // Newest first: the second delivery is at position 0.
        assertEquals("Alarm", ((PushMessageStore.Message) list.getItemAtPosition(0)).getTitle());

        click(messages, R.string.RS_DELETE_ALL);
        assertEquals(0, list.getCount());
        messages.onBackPressed();
        // Hands the message screen's result back to the home, as the system does when the screen
        // is left with back.
        returnResult(messages, home, open);
        controllerOf(home).restart().resume();
        assertEquals(plain, centrePixel(event));
        // Reloading from storage shows that delete-all reached the saved messages, not only the
        // copy in memory.
        PushMessageStore.getInstance().load(app());
        assertEquals(0, PushMessageStore.getInstance().getCount());
    }
}
