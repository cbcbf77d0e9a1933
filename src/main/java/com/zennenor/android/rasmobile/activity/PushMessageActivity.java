/*
 * Lists the messages held by PushMessageStore in a ListView built in code. Each row shows the
 * title, then the date, time and sender address, with the text beneath. refresh copies the store
 * into a local list that the adapter reads, then toggles the empty text and the delete-all button.
 * It runs on creation, after delete-all and whenever message 908531225 arrives through
 * MessageBaseActivity's registration hooks. Delete-all clears and saves the store and sets
 * RESULT_OK for the caller.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.data.PushMessageStore;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The push messages kept in PushMessageStore, newest first: title, time and sender address, and
 * the text. A message arriving while the screen is open (message 908531225) is added to the list.
 * Delete all empties the store, which turns off the site list's new-message mark.
 */
public class PushMessageActivity extends MessageBaseActivity {
    private static final String TAG = "PushMessageActivity";

    /**
     * The adapter reads only this local copy, which changes only in refresh, so rows stay
     * consistent between refreshes.
     */
    private final List<PushMessageStore.Message> messages = new ArrayList<PushMessageStore.Message>();
    private TextView emptyView;
    private Button deleteButton;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions and are not tied to a particular message.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused as is, and a new simple_list_item_2 row is inflated only
            // when there is none.
            if (view == null) {
                view = LayoutInflater.from(PushMessageActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }

            PushMessageStore.Message message = messages.get(position);
            // Both formats follow the device's locale and its 12/24-hour setting. The same
            // millisecond time feeds the date part and the time part.
            String when = DateFormat.getDateFormat(PushMessageActivity.this).format(new Date(message.getTime())) + " "
                    + DateFormat.getTimeFormat(PushMessageActivity.this).format(new Date(message.getTime()));

            ((TextView) view.findViewById(android.R.id.text1)).setText(message.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(when + "  " + message.getAddress() + "\n" + message.getText());
            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.RS_PUSH_MESSAGES);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        emptyView = new TextView(this);
        emptyView.setText(R.string.RS_NO_PUSH_MESSAGE);
        // 12 dp is converted to pixels; for example, density 2.0 gives 24 px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        emptyView.setPadding(padding, padding, padding, padding);
        layout.addView(emptyView);

        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        // Height 0 with weight 1 lets the list fill the space left between the empty text and the
        // button.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        deleteButton = new Button(this);
        deleteButton.setText(R.string.RS_DELETE_ALL);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushMessageStore.getInstance().clear();
                // The cleared store is saved so the deletion persists. RESULT_OK tells the caller
                // that messages were removed.
                PushMessageStore.getInstance().save(PushMessageActivity.this);
                setResult(RESULT_OK);
                refresh();
            }
        });
        layout.addView(deleteButton);

        setContentView(layout);
        refresh();
    }

    private void refresh() {
        // Clearing before addAll keeps repeated refreshes from duplicating rows.
        messages.clear();
        messages.addAll(PushMessageStore.getInstance().getMessages());
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // The button is disabled when there is nothing to delete.
        deleteButton.setEnabled(!messages.isEmpty());
    }

    @Override
    public void registerMessages() {
        // Registration here and unregistration below use the same id, so the screen listens only
        // between the two hook calls.
        registerMessage(908531225);
    }

    @Override
    protected void unregisterMessages() {
        unregisterMessage(908531225);
    }

    @Override
    public void handleMessage(int what, Bundle data) {
        if (what == 908531225) {
            refresh();
        }
    }
}
