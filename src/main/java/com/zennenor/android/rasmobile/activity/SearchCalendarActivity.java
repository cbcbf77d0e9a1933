/*
 * Builds a calendar screen for picking a recorded date and then an hour. A MintCalendarView fed
 * with the searcher's recorded dates sits above a time-lapse title and a RecordedTimesView of
 * recorded-hour flags. Picking a day updates selectedDate, sends message 2091772920, which this
 * screen also registers for and answers with a wait dialog, and asks RSearcherWrapper to move to
 * that date. When message 100160020 arrives, the hour flags are read again and the dialog is
 * dismissed 1.5 s later. Picking an hour opens a TimeSelectDialog, and the chosen time goes back
 * to the caller as a RESULT_OK intent before the screen closes.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.activity.calendar.MintCalendarView;
import com.zennenor.android.rasmobile.activity.calendar.RecordedTimesView;
import com.zennenor.android.rasmobile.activity.dialog.TimeSelectDialog;
import com.zennenor.android.rasmobile.activity.smartfilter.HourSlotView;
import com.zennenor.android.rasmobile.activity.smartfilter.TitleTextView;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RDate;
import com.revo.android.revomobile.R;

public class SearchCalendarActivity extends MessageBaseActivity implements
		GestureDetector.OnGestureListener {
	static final String TAG = "SearchCalendarActivity";

	/**
	 * Created in onCreate and used only to delay the wait-dialog dismissal, so it is null until
	 * onCreate has run.
	 */
	Handler handler = null;

	MintCalendarView calendarView;
	RecordedTimesView recordedTimesView;

	LinearLayout calendarContainer;
	ProgressDialog progressDialog = null;

	/**
	 * Replaced in onCreate and then changed in place by the calendar listener, so the object
	 * passed to moveToDate always holds the last picked day.
	 */
	RDate selectedDate = new RDate();

	/**
	 * Uses this activity as its listener and is handed to the calendar view; every callback below
	 * returns false or does nothing.
	 */
	private GestureDetector gestureDetector;

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);

		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
			return;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phones are locked to portrait; when the tablet UI is supported, the screen keeps its
		// default orientation.
		if(!DeviceUtil.supportsTabletUi())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		handler = new Handler();

		gestureDetector = new GestureDetector(this, this);

		calendarContainer = new LinearLayout(this);
		// The id also serves as the key for ColorResolver.getColor, which supplies the background
		// color here and for the outer container below.
		calendarContainer.setId(11214300);
		calendarContainer.setOrientation(LinearLayout.VERTICAL);
		calendarContainer.setBackgroundColor(ColorResolver.getColor(calendarContainer
				.getId()));

		// Read once from the searcher's current status and given to the calendar view when it is
		// built; later date moves do not refresh this array.
		RDate[] arrayDays = RSearcherWrapper.getInstance().getStatus().getRecordedDates();

		// init date
		selectedDate = new RDate();
		// Bundle.getInt returns 0 for a missing key, so an extras bundle without the SEARCH_DATE_*
		// keys sets year, month and day to 0. With no extras at all, the new RDate() default
		// stays.
		if (getIntent() != null) {
			Bundle bundleIntent = getIntent().getExtras();
			if (bundleIntent != null) {
				int resultYear = bundleIntent.getInt("SEARCH_DATE_YEAR");
				int resultMonth = bundleIntent.getInt("SEARCH_DATE_MONTH");
				int resultDay = bundleIntent.getInt("SEARCH_DATE_DAY");

				selectedDate.set(resultYear, resultMonth, resultDay);
			}
		}

		calendarView = new MintCalendarView(this, arrayDays);

		// The calendar opens on the incoming date, or on the RDate default when no extras were
		// given.
		calendarView.setDate(selectedDate.getYear(), selectedDate.getMonth(),
				selectedDate.getDay());

		calendarView.setGestureDetector(gestureDetector);
		calendarView.setOnMintCalendarListener(new MintCalendarView.OnMintCalendarListener() {
			@Override
			public void onDateSelected(int year,
					int month, int day) {
				// selectedDate is mutated rather than replaced, which keeps it the same object
				// that is later read for the result flow and the date move.
				selectedDate.set(year, month, day);

				// The wait-dialog message goes out before the date move starts, so the dialog is
				// already up while the searcher loads the new date.
				sendMessage(2091772920, null);
				sendMessage(100160070, null);
				RSearcherWrapper.getInstance().moveToDate(selectedDate, false);
			}
		});
		calendarContainer.addView(calendarView);

		// This params object is reassigned twice below. This first one gives containerRight the
		// full remaining height, and with Gravity.BOTTOM that pushes the title and hour list to
		// the bottom of the screen.
		LinearLayout.LayoutParams lpCtlContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout containerRight = new LinearLayout(this);
		containerRight.setOrientation(LinearLayout.VERTICAL);
		containerRight.setGravity(Gravity.BOTTOM);

		containerRight.setBackgroundColor(Color.TRANSPARENT);

		calendarContainer.addView(containerRight, lpCtlContainer);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// timelapse title layout
		lpCtlContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 8 dp left margin is converted by hand with the screen density; for example, a
		// density of 2.0 gives 16 px.
		lpCtlContainer.setMargins((int) (8 * metrics.density), 0, 0, 0);

		TextView timeLapes = new TextView(this);
		timeLapes.setId(11214315);
		timeLapes.setText(R.string.RS_TIME_LAPSE);
		timeLapes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		timeLapes.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
		// Sets 6 dp of left padding and 18 dp of top padding, converted through ScreenUtil rather
		// than metrics.density.
		timeLapes.setPadding(ScreenUtil.dpToPx(6), ScreenUtil.dpToPx(18), 0, 0);
		timeLapes.setTextColor(ColorResolver.getColor(timeLapes.getId()));
		timeLapes.setBackgroundColor(Color.TRANSPARENT);

		timeLapes.setLayoutParams(lpCtlContainer);
		timeLapes.setGravity(Gravity.BOTTOM);

		// add timelapse title to layout
		containerRight.addView(timeLapes);

		// The initial hour flags come from the same status object as the dates; handleMessage
		// reloads them when message 100160020 arrives.
		boolean[] isHourFile = RSearcherWrapper.getInstance().getStatus().getRecordedHours();

		// add time-slider list layout
		recordedTimesView = new RecordedTimesView(this);
		recordedTimesView.setRecordedTimes(isHourFile);
		recordedTimesView.setOnRecodedTimeSelect(createRecordedTimeListener());

		lpCtlContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// add list data to layout
		recordedTimesView.setLayoutParams(lpCtlContainer);
		containerRight.addView(recordedTimesView, lpCtlContainer);
		
		// parent layout for the background color
		LinearLayout container = new LinearLayout(this); 
		container.addView(calendarContainer);
		container.setBackgroundColor(ColorResolver.getColor(calendarContainer.getId()));

		setContentView(container);
	}

	@Override
	protected ViewGroup createTitleView() {
		String title = getString(R.string.RS_CALENDAR);

		// The fixed id 11210100 is set on the title view, probably for the same kind of id-based
		// lookup used for colors above.
		final TitleTextView titleView = new TitleTextView(this);
		titleView.setId(11210100);
		titleView.setText(title);

		return titleView;
	}

	@Override
	protected int getTitleIcon() {
		// The title icon depends on a display feature flag: the add/edit icon when it is on, the
		// plain screen icon otherwise.
		return AppFeatures.DisplayFeatures.usesAddEditTitleIcon() ? R.drawable.common_title_addedit
				: R.drawable.common_title_screen;
	}

	@Override
	protected void onPrepareLayout() {
	}

	@Override
	protected void onPrepareMenu() {
	}

	@Override
	public void registerMessages() {
		// These must match the cases in handleMessage and the calls in unregisterMessages, or a
		// message would be missed or left registered.
		registerMessage(100160020);
		registerMessage(2091772920);
	}

	@Override
	protected void unregisterMessages() {
		unregisterMessage(100160020);
		unregisterMessage(2091772920);
	}

	@Override
	public void handleMessage(int message, Bundle data) {
		switch (message) {
		case 100160020:
			// Dismissal waits 1500 ms. The null check covers a dialog that was never shown or was
			// already cleared by onDestroy.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The handler runs this on the UI thread, where the dialog is dismissed.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}, 1500);

			// Re-read on arrival, so the hour slots show whatever the searcher status holds after
			// the date move.
			boolean[] isHourFile = RSearcherWrapper.getInstance().getStatus().getRecordedHours();

			recordedTimesView.setRecordedTimes(isHourFile);
			break;
		case 2091772920:
			// Shown only when none is up, so repeated 2091772920 messages do not stack dialogs.
			// The true flag makes it indeterminate.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, "", getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS),
                        true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A wait dialog still up goes with the screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes any still-pending delayed dismissal a no-op.
			progressDialog = null;
		}
		super.onDestroy();
	}

	// leaves the screen when the searcher is neither connected nor connecting
	@Override
	public void onResume() {
		super.onResume();

		if (!RSearcherWrapper.getInstance().isConnected()
				&& !RSearcherWrapper.getInstance().isConnecting())
			finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// / when user Touch to display
	@Override
	public boolean onDown(MotionEvent e) {
		// All gesture callbacks return false or do nothing, so this activity consumes no gesture
		// from the detector shared with the calendar view.
		return false;
	}

	// / when user EventFling to display
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	// / when user Longpress to display
	@Override
	public void onLongPress(MotionEvent e) {
	}

	// / when user EventScroll to display
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	// / when user ShowPress to display
	@Override
	public void onShowPress(MotionEvent e) {
	}

	// / when user EventSingle touch up to display
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Each hour tap opens a fresh TimeSelectDialog that starts at the tapped hour with 0 minutes
	 * and 0 seconds, gets the RS_GOTO string and also receives the current recorded-hour flags.
	 */
	HourSlotView.OnHourSelectListener createRecordedTimeListener() {
		return new HourSlotView.OnHourSelectListener() {

			@Override
			public void onHourSelected(int selectedHour) {

				// Show Time picker dialog
				TimeSelectDialog timePicker = new TimeSelectDialog(SearchCalendarActivity.this,
						selectedHour, 0, 0, getString(R.string.RS_GOTO),
						new TimeSelectDialog.OnTimeSelectListener() {

							@Override
							public void onTimeSelected(int hour, int min, int sec) {
								// Only the time goes back in the result. The date was already sent
								// to the searcher with moveToDate when it was picked.
								Bundle bundle = new Bundle();
								bundle.putInt("SEARCH_TIME_HOUR", hour);
								bundle.putInt("SEARCH_TIME_MINUTES", min);
								bundle.putInt("SEARCH_TIME_SECONDS", sec);

								Intent intent = new Intent();
								intent.putExtras(bundle);

								// setResult must come before onBackPressed closes the screen, or
								// the caller would not receive the time extras.
								setResult(Activity.RESULT_OK, intent);
								onBackPressed();
							}
						}, RSearcherWrapper.getInstance().getStatus().getRecordedHours());

				timePicker.show();

			}
		};
	}
}//end class.
