package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.revo.android.revomobile.R;

/**
 * The content of the alarm-out dialog: a switch per alarm output channel and, when the device
 * has one, a switch for the alarm beep. Each change goes to the listener at once.
 */
public class AlarmOutDialog extends LinearLayout {

    public interface AlarmOutListener {
        void onAlarmOutChanged(int channel, boolean enabled);

        void onBeepChanged(boolean beep);
    }

    /**
     * channels and enabled may be null when the device has no alarm outputs; enabled is indexed
     * by channel number.
     */
    public AlarmOutDialog(Context context, int[] channels, boolean[] enabled, boolean supportsBeep,
            final AlarmOutListener listener) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        if (channels != null) {
            for (final int channel : channels) {
                CheckBox box = new CheckBox(context);
                box.setText(context.getString(R.string.RS_ALARM_OUT) + " " + (channel + 1));
                box.setChecked(enabled != null && channel < enabled.length && enabled[channel]);
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        listener.onAlarmOutChanged(channel, isChecked);
                    }
                });
                addView(box);
            }
        }
        if (supportsBeep) {
            CheckBox beep = new CheckBox(context);
            beep.setText(R.string.RS_BEEP);
            beep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onBeepChanged(isChecked);
                }
            });
            addView(beep);
        }
    }
}
