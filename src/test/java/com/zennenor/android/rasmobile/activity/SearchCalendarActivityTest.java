/*
 * Tests the calendar screen as opened from a ready search screen. Each test opens search, taps its
 * Calendar row and builds the calendar from the intent search started, so both controllers are
 * live together. A pick is judged by what it does to the search screen's last frame time and
 * search state, checked against the recorded dates in RSearcherWrapper's status.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SearchTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.util.TimeConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchCalendarActivityTest {
    private ActivityController<SearchActivity> search;
    private ActivityController<SearchCalendarActivity> calendar;

    /**
     * Destroys the calendar before closing search, because close waits until the search session
     * has disconnected and the next test needs a fresh one; close also copes with a null or
     * already destroyed search.
     */
    @After
    public void tearDown() {
        if (calendar != null) {
            calendar.destroy();
        }
        close(search);
    }

    /** The calendar as the search screen's Calendar row opens it. */
    private SearchCalendarActivity openCalendar() {
        app();
        search = openReady();
        tapMenuRow(search.get(), "Calendar");
        // Robolectric records the started activity instead of launching it, so its intent is taken
        // and handed to buildActivity, which gives the calendar the extras search sent.
        Intent request = shadowOf(search.get()).getNextStartedActivity();
        calendar = Robolectric.buildActivity(SearchCalendarActivity.class, request).setup();
        return calendar.get();
    }

    /**
     * Zero-padded year, a dash, then a two-digit month: year 987 and month 3 give 0987-03, the
     * text looked for as the shown month's title.
     */
    private static String monthTitle(RDate date) {
        return String.format("%04d-%02d", date.getYear(), date.getMonth());
    }

    private static boolean isRecorded(int year, int month, int day) {
        for (RDate date : RSearcherWrapper.getInstance().getStatus().getRecordedDates()) {
            if (date.getYear() == year && date.getMonth() == month && date.getDay() == day) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pickingARecordedDateSearchesItsRecordings() {
        SearchCalendarActivity c = openCalendar();
        RDate[] dates = RSearcherWrapper.getInstance().getStatus().getRecordedDates();
        RDate first = dates[0];
        // If the first recorded date's month title isn't shown, one tap on that label must bring
        // it into view, or the day tap below finds no view.
        if (findText(c.calendarView, monthTitle(first)) == null) {
            findText(c.calendarView, "\u25C0").performClick();
        }

        findText(c.calendarView, String.valueOf(first.getDay())).performClick();
        settle(100);
        // The pick runs a search behind a progress dialog; once it closes, search must show that
        // day at hour 8 and be back in the ready state -10.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing());
        waitUntil(() -> !wait.isShowing());
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(search.get().videoScreen.getLastFrameTime());
        assertEquals(first.getDay(), shown.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, shown.get(Calendar.HOUR_OF_DAY));
        assertEquals(-10, SearchActivity.SearchState.getState());
    }

    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void onlyRecordedDatesAndHoursCanBePicked() {
        SearchCalendarActivity c = openCalendar();
        RDate month = TimeConverter.toDate(search.get().videoScreen.getLastFrameTime());
        // Counts up from day 1 to the first day number with no recording in the month of the last
        // shown frame.
        int day = 1;
        while (isRecorded(month.getYear(), month.getMonth(), day)) {
            day++;
        }

        findText(c.calendarView, String.valueOf(day)).performClick();
        settle(100);
        // Tapping that unrecorded day, and then hour 7, must open no dialog, while hour 8 opens
        // one holding an hour NumberPicker.
        assertFalse(dialogShown());
        tapHour(c, 7);
        assertFalse(dialogShown());
        tapHour(c, 8);
        NumberPicker hours = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        assertEquals("08", hours.getDisplayedValues()[0]);
        // The hours are zero-padded text, so string comparison orders them like numbers: the
        // picker must start at 08 and end no later than 19.
        assertFalse(hours.getDisplayedValues()[hours.getMaxValue()].compareTo("19") > 0);
    }

    @Test
    public void calendarClosesWhenTheSearchHasEnded() {
        openCalendar();
        close(search);

        // After search has closed, a pause and resume must leave the calendar finishing.
        calendar.pause().resume();
        assertTrue(calendar.get().isFinishing());
    }
}
