/*
 * Builds an event list from RSearcherWrapper's current status. showEvents walks the events array
 * from the last element to the first. It drops events after the end time, on cameras at or beyond
 * the camera count, or outside the query's camera and hour range. For each kept event it records
 * the array index in shownIndexes, alongside its label in the adapter. A tap maps the list
 * position back through shownIndexes and returns that event's camera and index. The query button
 * hands the current filter to SearchEventQueryActivity, whose result replaces the filter and
 * rebuilds the list.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.smartfilter.TitleTextView;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.util.TimeConverter;
import com.revo.android.revomobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recorded events of the searched date up to the time being played (EVENT_SEARCH_END_TIME_ID,
 * ms), newest first, for the cameras of the search (EVENT_SEARCH_CAMERA_COUNT). The query button
 * narrows them to a camera and hours (SearchEventQueryActivity). Picking an event returns its
 * camera (SEARCH_EVENT_RESULT_CAMERA) and its index in the searcher's events
 * (SEARCH_EVENT_RESULT_INDEX) to the search screen.
 */
public class SearchEventListActivity extends MessageBaseActivity {
    static final String TAG = "SearchEventListActivity";

    /**
     * The request code lets onActivityResult tell the query screen's answer apart from any other
     * result.
     */
    private static final int REQUEST_QUERY = 1;

    /**
     * Without extras, cameraCount stays 0, so every event whose camera is 0 or above is dropped.
     * endTime stays Long.MAX_VALUE and so filters nothing.
     */
    private int cameraCount = 0;
    private long endTime = Long.MAX_VALUE;

    // the query: camera (-1 for all) and hours [fromHour, toHour)
    private int queryCamera = -1;
    /**
     * toHour is exclusive: 0 to 24 keeps every hour, and 9 to 12 keeps 9:00 through 11:59.
     */
    private int queryFromHour = 0;
    private int queryToHour = 24;

    /**
     * This list runs parallel to the adapter: row n shows events[shownIndexes.get(n)], and the two
     * lists are filled together.
     */
    private final List<Integer> shownIndexes = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing intent or missing extras leave the defaults above in place.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            cameraCount = extras.getInt("EVENT_SEARCH_CAMERA_COUNT", 0);
            endTime = extras.getLong("EVENT_SEARCH_END_TIME_ID", Long.MAX_VALUE);
        }

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);

        Button query = new Button(this);
        query.setText(R.string.RS_QUERY);
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchEventListActivity.this, SearchEventQueryActivity.class);
                // The current filter goes to the query screen so it opens with the filter already
                // applied.
                intent.putExtra("EVENT_SEARCH_CAMERA_COUNT", cameraCount);
                intent.putExtra("EVENT_QUERY_CAMERA", queryCamera);
                intent.putExtra("EVENT_QUERY_FROM_HOUR", queryFromHour);
                intent.putExtra("EVENT_QUERY_TO_HOUR", queryToHour);
                startActivityForResult(intent, REQUEST_QUERY);
            }
        });
        content.addView(query, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyText = new TextView(this);
        emptyText.setText(R.string.RS_NO_RECORDED_DATA);
        emptyText.setTextColor(Color.LTGRAY);
        emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emptyText.setGravity(Gravity.CENTER);
        // 24 dp is converted to pixels; at density 3.0 that is 72 px.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        emptyText.setPadding(padding, padding, padding, padding);
        content.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass builds each row from simple_list_item_1, whose root is a
                // TextView. The text is set to white to stand out against the black background.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(Color.WHITE);
                return row;
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnEvent(position);
            }
        });
        // Height 0 with weight 1 gives the list all the height left under the button and the empty
        // text.
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(content);
        showEvents();
    }

    @Override
    protected ViewGroup createTitleView() {
        TitleTextView titleView = new TitleTextView(this);
        titleView.setId(11210100);
        titleView.setText(getString(R.string.RS_EVENT));
        return titleView;
    }

    @Override
    protected int getTitleIcon() {
        return R.drawable.common_title_screen;
    }

    /** Lists the searcher's events that pass the end time and the query, newest first. */
    private void showEvents() {
        REvent[] events = RSearcherWrapper.getInstance().getStatus().getEvents();
        String[] names = RSearcherWrapper.getInstance().getStatus().getCameraNames();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The Calendar uses the default time zone, so the hour tested below is the local hour of
        // the event.
        Calendar calendar = Calendar.getInstance();

        shownIndexes.clear();
        adapter.clear();
        // Walking from the last index down fills the adapter in reverse array order.
        for (int i = events.length - 1; i >= 0; i--) {
            REvent event = events[i];
            // The event time is converted to milliseconds so it can be compared with endTime,
            // which is also in milliseconds.
            long time = TimeConverter.toMillis(event.getTime());
            calendar.setTimeInMillis(time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // For example, an event at 14:30 with a query of 9 to 12 has hour 14, which is 12 or
            // more, so it is skipped. With queryCamera -1, the camera test is skipped.
            if (time > endTime || event.getCamera() >= cameraCount
                    || (queryCamera >= 0 && event.getCamera() != queryCamera)
                    || hour < queryFromHour || hour >= queryToHour) {
                continue;
            }
            // A camera without a name falls back to RS_CAM plus its 1-based number; with two
            // names, camera 3 shows RS_CAM followed by 4.
            String camera = event.getCamera() < names.length ? names[event.getCamera()]
                    : getString(R.string.RS_CAM) + (event.getCamera() + 1);
            // The index and the label are added in the same step, which keeps shownIndexes aligned
            // with the adapter rows.
            shownIndexes.add(i);
            adapter.add(format.format(new Date(time)) + "   " + camera);
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(shownIndexes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void returnEvent(int position) {
        // The list position is translated back to the event's index in the searcher's array.
        int index = shownIndexes.get(position);
        REvent[] events = RSearcherWrapper.getInstance().getStatus().getEvents();
        // The events are read again here, and the array may be shorter than when the list was
        // built, so an index past its end returns nothing.
        if (index >= events.length) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("SEARCH_EVENT_RESULT_CAMERA", events[index].getCamera());
        result.putExtra("SEARCH_EVENT_RESULT_INDEX", index);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the query screen leaves the filter and the list unchanged.
        if (requestCode == REQUEST_QUERY && resultCode == RESULT_OK && data != null) {
            // Missing extras fall back to the unfiltered values: all cameras and hours 0 to 24.
            queryCamera = data.getIntExtra("EVENT_QUERY_CAMERA", -1);
            queryFromHour = data.getIntExtra("EVENT_QUERY_FROM_HOUR", 0);
            queryToHour = data.getIntExtra("EVENT_QUERY_TO_HOUR", 24);
            showEvents();
        }
    }

    // leaves the screen when the searcher is neither connected nor connecting
    @Override
    protected void onResume() {
        super.onResume();
        // Leaving on resume keeps the list from showing events once the searcher has no connection
        // and is not connecting.
        if (!RSearcherWrapper.getInstance().isConnected() && !RSearcherWrapper.getInstance().isConnecting()) {
            finish();
        }
    }
}
