/*
 * Turns a press-and-hold into two listener callbacks. ACTION_DOWN sets the pressed flag,
 * highlights the background and calls onPressed. UP or CANCEL after a press restores the
 * background and calls onReleased once. The label is rebuilt from string resources whenever the
 * type changes.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.Button;

import com.zennenor.android.rasmobile.activity.smartfilter.PtzHost;
import com.revo.android.revomobile.R;

/**
 * The push-to-talk button: pressing and holding it talks, letting go stops. Its type says
 * whether the talk goes to the camera or to the recorder (NVR).
 */
public class TouchableButton extends Button {
    private Type type = Type.Camera;
    private PtzHost.PtzListener listener = null;
    /**
     * Guards the release path, so onReleased fires only once per press and only after an
     * ACTION_DOWN was seen.
     */
    private boolean pressed = false;

    public enum Type {
        Camera,
        NVR
    }

    public TouchableButton(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        updateText();
    }

    public void setType(Type type) {
        this.type = type;
        updateText();
    }

    public Type getType() {
        return type;
    }

    public void setOnTouchableButtonListener(PtzHost.PtzListener listener) {
        this.listener = listener;
    }

    private void updateText() {
        String target = type == Type.NVR ? getContext().getString(R.string.RS_NVR)
                : getContext().getString(R.string.RS_CAM);
        setText(getContext().getString(R.string.RS_PUSH_TO_TALK) + " (" + target + ")");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            setBackgroundColor(0xCC1E88E5);
            if (listener != null) {
                listener.onPressed();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (pressed) {
                pressed = false;
                setBackgroundColor(0x99000000);
                if (listener != null) {
                    listener.onReleased();
                }
            }
            break;
        default:
            break;
        }
        // Returning true for every event consumes the whole gesture, so the later UP or CANCEL
        // still reaches this view; super.onTouchEvent is never called, so Button's own click
        // handling does not run.
        return true;
    }
}
