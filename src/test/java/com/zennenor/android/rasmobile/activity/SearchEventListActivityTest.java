/*
 * Tests the event list as opened from a ready search screen's Event row, comparing the ListView's
 * row count with a count of the events in RSearcherWrapper's status. expected() applies the filter
 * the list must show: events up to the search screen's last frame time, optionally of one camera,
 * within an hour range. The query test also runs SearchEventQueryActivity and hands its result
 * back to the list.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.util.TimeConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchEventListActivityTest {
    private ActivityController<SearchActivity> search;
    private ActivityController<SearchEventListActivity> list;

    /**
     * Destroys the list first, then closes search, which waits for the session to disconnect so
     * the next test starts without one.
     */
    @After
    public void tearDown() {
        if (list != null) {
            list.destroy();
        }
        close(search);
    }

    /** The event list as the search screen's Event row opens it. */
    private SearchEventListActivity openList() {
        app();
        search = openReady();
        tapMenuRow(search.get(), "Event");
        // The next started intent carries the extras search sent; building from it gives the list
        // the same request a real launch would.
        list = Robolectric.buildActivity(SearchEventListActivity.class, shadowOf(search.get()).getNextStartedActivity()).setup();
        return list.get();
    }

    private static int count(Activity screen) {
        return find(screen.getWindow().getDecorView(), ListView.class).getCount();
    }

    /** The events of the shown date up to the time, of the camera (-1 for all) from the hour to the hour. */
    private static int expected(long upTo, int camera, int fromHour, int toHour) {
        int n = 0;
        for (REvent event : RSearcherWrapper.getInstance().getStatus().getEvents()) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(TimeConverter.toMillis(event.getTime()));
            int hour = c.get(Calendar.HOUR_OF_DAY);
            if (c.getTimeInMillis() <= upTo && (camera < 0 || event.getCamera() == camera) && hour >= fromHour && hour < toHour) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void listShowsTheEventsUpToTheShownTime() {
        openList();
        long shown = search.get().videoScreen.getLastFrameTime();

        // Checked as non-empty first, so a list and an expectation that are both zero cannot pass.
        assertTrue(count(list.get()) > 0);
        assertEquals(expected(shown, -1, 0, 24), count(list.get()));
    }

    @Test
    public void queryNarrowsTheListToACameraAndHours() {
        SearchEventListActivity l = openList();
        long shown = search.get().videoScreen.getLastFrameTime();

        findText(l.getWindow().getDecorView(), "Query").performClick();
        Intent request = shadowOf(l).getNextStartedActivity();
        assertEquals(SearchEventQueryActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<SearchEventQueryActivity> query = Robolectric.buildActivity(SearchEventQueryActivity.class, request).setup();
        List<Spinner> choices = findAll(query.get().getWindow().getDecorView(), Spinner.class);
        // Positions 2, 8 and 12 must pick camera 1, hour 8 and hour 12, as the result extra and
        // the expected(shown, 1, 8, 12) call below require.
        choices.get(0).setSelection(2);
        choices.get(1).setSelection(8);
        choices.get(2).setSelection(12);
        find(query.get().getWindow().getDecorView(), Button.class).performClick();
        assertTrue(query.get().isFinishing());
        Intent answer = shadowOf(query.get()).getResultIntent();
        // A default of -2 tells a missing extra apart from -1, which means all cameras.
        assertEquals(1, answer.getIntExtra("EVENT_QUERY_CAMERA", -2));
        query.destroy();

        // Delivers the query's answer to the list as if the query had returned, so the list
        // refilters without being relaunched.
        shadowOf(l).receiveResult(request, Activity.RESULT_OK, answer);
        assertEquals(expected(shown, 1, 8, 12), count(l));
    }

    @Test
    public void listClosesWhenTheSearchHasEnded() {
        openList();
        close(search);

        // After search closes, a pause and resume must leave the list finishing.
        list.pause().resume();
        assertTrue(list.get().isFinishing());
    }
}
