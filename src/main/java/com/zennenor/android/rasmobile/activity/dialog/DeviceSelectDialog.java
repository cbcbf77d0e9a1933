/*
 * Shows a checkable list with one row per device entry. Each row's label is built from the entry's
 * SiteInfo name and address on two lines. Row positions follow the order of entries, so
 * getSelected maps checked positions straight back to entries. OK closes the dialog and, if a
 * listener is set, hands it the checked entries. Cancel only closes it.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennenor.android.rasmobile.data.DeviceEntry;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.revo.android.revomobile.R;

import java.util.ArrayList;

/**
 * Lists devices with a check box each, all checked at first; OK hands the checked ones to the
 * listener, Cancel closes without a choice.
 */
public class DeviceSelectDialog extends Dialog {
    /**
     * Kept so that checked list positions can be turned back into entries in the same order.
     */
    private final ArrayList<DeviceEntry> entries;
    private final ListView listView;
    private OnSelectListener listener = null;

    public interface OnSelectListener {
        void onSelected(ArrayList<DeviceEntry> selected);
    }

    public DeviceSelectDialog(Context context, ArrayList<DeviceEntry> entries) {
        super(context);
        this.entries = entries;

        setTitle(context.getString(R.string.RS_SELECT_DEVICES));

        final ArrayList<String> labels = new ArrayList<String>();
        for (DeviceEntry entry : entries) {
            SiteInfo site = entry.toSiteInfo();
            // Labels are added in entry order, so label i always describes entries.get(i).
            labels.add(site.getName() + "\n" + site.getAddress());
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < labels.size(); i++) {
            // Every row starts checked, so pressing OK at once selects all devices.
            listView.setItemChecked(i, true);
        }
        // A zero height with weight 1 lets the list fill the space the buttons leave, so the
        // buttons stay visible below a long list.
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button cancelButton = new Button(context);
        cancelButton.setText(context.getString(R.string.RS_CANCEL));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button okButton = new Button(context);
        okButton.setText(context.getString(R.string.RS_OK));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener, OK simply closes the dialog, just like Cancel.
                if (listener != null) {
                    listener.onSelected(getSelected());
                }
            }
        });
        buttons.addView(okButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private ArrayList<DeviceEntry> getSelected() {
        ArrayList<DeviceEntry> selected = new ArrayList<DeviceEntry>();
        // Positions the user never touched read as false, and unchecking a row also stores false.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < entries.size(); i++) {
            if (checked.get(i)) {
                selected.add(entries.get(i));
            }
        }
        // The list can be empty when every row was unchecked, and it is still passed to the
        // listener.
        return selected;
    }
}
