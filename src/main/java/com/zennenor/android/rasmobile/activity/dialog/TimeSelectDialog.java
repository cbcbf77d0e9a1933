/*
 * Builds a dialog with no title: three number wheels for hour, minute and second, and one button,
 * all laid out in code. The hour wheel steps through indexes into hourValues rather than through
 * hours, so only the offered hours can be picked; the minute and second wheels run plainly from 0
 * to 59. The button clears each wheel's focus, closes the dialog and passes the picked values to
 * the listener if one is set.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog to pick a time of day (hour, minute, second). The hours offered are the recorded ones
 * when recordedHours has any; the button reports the picked time and closes the dialog.
 */
public class TimeSelectDialog extends Dialog {

    public interface OnTimeSelectListener {
        void onTimeSelected(int hour, int min, int sec);
    }

    /**
     * Holds the hours the hour wheel offers, in ascending order; the wheel's value is an index
     * into this array.
     */
    private final int[] hourValues;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimeSelectDialog(Context context, int hour, int minute, int second, String buttonText,
                            final OnTimeSelectListener listener, boolean[] recordedHours) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        List<Integer> hours = new ArrayList<Integer>();
        if (recordedHours != null) {
            // Only the first 24 flags count; entries past index 23 are ignored.
            for (int h = 0; h < recordedHours.length && h < 24; h++) {
                if (recordedHours[h]) {
                    hours.add(h);
                }
            }
        }
        // A null array, or one with no recorded hour, falls back to all 24 hours, so the hour
        // wheel never has an empty range.
        if (hours.isEmpty()) {
            for (int h = 0; h < 24; h++) {
                hours.add(h);
            }
        }
        hourValues = new int[hours.size()];
        String[] hourNames = new String[hours.size()];
        int hourIndex = 0;
        for (int i = 0; i < hourValues.length; i++) {
            hourValues[i] = hours.get(i);
            hourNames[i] = String.format(Locale.US, "%02d", hourValues[i]);
            // If the requested hour is not offered, the wheel starts on the first offered hour:
            // with recorded hours {3, 7} and hour 5, it shows 03.
            if (hourValues[i] == hour) {
                hourIndex = i;
            }
        }

        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hourValues.length - 1);
        // The displayed values replace the index numbers with two-digit hour text, so index 1 of
        // hours {3, 7} shows 07.
        hourPicker.setDisplayedValues(hourNames);
        hourPicker.setValue(hourIndex);
        hourPicker.setWrapSelectorWheel(false);

        minutePicker = newSixtyPicker(context, minute);
        secondPicker = newSixtyPicker(context, second);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(hourPicker);
        pickers.addView(newSeparator(context));
        pickers.addView(minutePicker);
        pickers.addView(newSeparator(context));
        pickers.addView(secondPicker);

        Button button = new Button(context);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any number typed into a wheel's edit field before
                // getValue reads it.
                hourPicker.clearFocus();
                minutePicker.clearFocus();
                secondPicker.clearFocus();
                dismiss();
                if (listener != null) {
                    // The hour wheel's index goes back through hourValues to give the real hour.
                    listener.onTimeSelected(hourValues[hourPicker.getValue()], minutePicker.getValue(),
                            secondPicker.getValue());
                }
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 density-independent pixels to screen pixels; at density 2 that is 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(pickers, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);
    }

    private static NumberPicker newSixtyPicker(Context context, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(59);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                return String.format(Locale.US, "%02d", v);
            }
        });
        // A start value outside the range is clamped: 75 shows 59 and -3 shows 00.
        picker.setValue(Math.max(0, Math.min(59, value)));
        return picker;
    }

    private static TextView newSeparator(Context context) {
        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setGravity(Gravity.CENTER);
        return separator;
    }
}
