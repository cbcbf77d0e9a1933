/*
 * Builds its form in code, with no layout resource: a black vertical LinearLayout holding three
 * labeled spinners and a Query button. onCreate turns the incoming extras into spinner positions,
 * and the button's listener turns the chosen positions back into the same extras. The camera list
 * has a "*" row at position 0, so camera values shift by one each way, while an hour's position
 * equals its value from 0 to 24. onResume closes the screen when the searcher has lost its
 * connection.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.smartfilter.TitleTextView;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.revo.android.revomobile.R;

import java.util.Locale;

/**
 * The event query of the event list: which camera (or all) and which hours of the searched date.
 * It starts from EVENT_QUERY_CAMERA, EVENT_QUERY_FROM_HOUR and EVENT_QUERY_TO_HOUR and returns
 * them, as chosen, with RESULT_OK.
 */
public class SearchEventQueryActivity extends MessageBaseActivity {
    static final String TAG = "SearchEventQueryActivity";

    private Spinner cameraSpinner;
    private Spinner fromSpinner;
    private Spinner toSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // With no count, only the "*" row is offered. With no camera, -1 maps to position 0 ("*").
        // With no hours, the whole day from 00:00 to 24:00 is selected.
        int cameraCount = intent.getIntExtra("EVENT_SEARCH_CAMERA_COUNT", 0);
        int camera = intent.getIntExtra("EVENT_QUERY_CAMERA", -1);
        int fromHour = intent.getIntExtra("EVENT_QUERY_FROM_HOUR", 0);
        int toHour = intent.getIntExtra("EVENT_QUERY_TO_HOUR", 24);

        String[] names = RSearcherWrapper.getInstance().getStatus().getCameraNames();
        String[] cameras = new String[cameraCount + 1];
        cameras[0] = "*";
        for (int i = 0; i < cameraCount; i++) {
            // When there are fewer names than cameras, the rest get a 1-based label. Example:
            // count 4 with 2 names gives "*", name 0, name 1, RS_CAM+"3", RS_CAM+"4".
            cameras[i + 1] = i < names.length ? names[i] : getString(R.string.RS_CAM) + (i + 1);
        }
        // There are 25 entries, so both 00:00 and 24:00 can be chosen. Locale.US keeps the digits
        // ASCII.
        String[] hours = new String[25];
        for (int h = 0; h <= 24; h++) {
            hours[h] = String.format(Locale.US, "%02d:00", h);
        }

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.BLACK);
        // Converts 12 dp to pixels, so a density of 2.0 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        // Adding 1 skips the "*" row: camera -1 selects position 0 and camera 0 selects position
        // 1.
        cameraSpinner = addChoice(content, getString(R.string.CAMERA), cameras, camera + 1);
        fromSpinner = addChoice(content, getString(R.string.RS_EVENT_QUERY_FROM), hours, fromHour);
        toSpinner = addChoice(content, getString(R.string.RS_EVENT_QUERY_TO), hours, toHour);

        Button query = new Button(this);
        query.setText(R.string.RS_QUERY);
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // Subtracting 1 undoes the shift, so the "*" row returns -1 and the first camera
                // returns 0.
                result.putExtra("EVENT_QUERY_CAMERA", cameraSpinner.getSelectedItemPosition() - 1);
                result.putExtra("EVENT_QUERY_FROM_HOUR", fromSpinner.getSelectedItemPosition());
                result.putExtra("EVENT_QUERY_TO_HOUR", toSpinner.getSelectedItemPosition());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        content.addView(query, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);
    }

    private Spinner addChoice(LinearLayout content, String label, String[] items, int selected) {
        TextView name = new TextView(this);
        name.setText(label);
        name.setTextColor(Color.LTGRAY);
        content.addView(name);

        Spinner spinner = new Spinner(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Out-of-range values are clamped to the list. Example: camera 7 with 4 cameras gives
        // position 8, clamped to 4 (the last camera); a toHour of 30 becomes 24, and a negative
        // value becomes 0.
        spinner.setSelection(Math.max(0, Math.min(items.length - 1, selected)));
        content.addView(spinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return spinner;
    }

    @Override
    protected ViewGroup createTitleView() {
        TitleTextView titleView = new TitleTextView(this);
        titleView.setId(11210100);
        titleView.setText(getString(R.string.RS_QUERY));
        return titleView;
    }

    @Override
    protected int getTitleIcon() {
        return R.drawable.common_title_screen;
    }

    // leaves the screen when the searcher is neither connected nor connecting
    @Override
    protected void onResume() {
        super.onResume();
        if (!RSearcherWrapper.getInstance().isConnected() && !RSearcherWrapper.getInstance().isConnecting()) {
            finish();
        }
    }
}
