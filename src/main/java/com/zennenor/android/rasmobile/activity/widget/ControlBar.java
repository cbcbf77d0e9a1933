/*
 * Builds the live screen's bottom bar, plus a PTZ pad and an audio panel that it adds into a
 * RelativeLayout the caller supplies. It keeps their visibility and enabled state in step with
 * flags held here. Taps go through performCommand, which updates the audio or PTZ toggle first and
 * then forwards the id to the PaneActionListener. The one exception is the view-toggle id, which
 * goes only to the PaneCommandHandler. Held pad buttons send their id with a REPEAT flag on press
 * and on release, and the same flag is echoed to repeatCallback to highlight the button. Each PTZ
 * setter recomputes every pad button from all the flags.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.control.PaneActionListener;
import com.zennenor.android.rasmobile.activity.control.PaneCommandHandler;
import com.zennenor.android.rasmobile.activity.overlay.PagedLayout;
import com.revo.android.revomobile.R;

/**
 * The live screen's control bar: layout, page, audio, PTZ and alarm-out buttons along the
 * bottom, and over the video the PTZ pad (while PTZ mode is on) and the audio panel (while audio
 * is on). Buttons send their command ids to the screen's PaneActionListener; PTZ buttons send
 * theirs with "REPEAT" true while held and false when let go.
 */
public class ControlBar extends FrameLayout {
    /**
     * In dp; used for the bar's minimum height and returned by getFixedHeight.
     */
    private static final int FIXED_HEIGHT_DP = 50;

    private final PaneActionListener listener;
    private final PaneCommandHandler handler;
    /**
     * The overlays are added to this layout rather than to the bar, so their position follows the
     * caller's layout.
     */
    private final RelativeLayout buttonLayout;
    private final LinearLayout row;
    private final AudioPanel audioPanel;
    private final GridLayout ptzPad;
    /**
     * Null whenever no layout popup is open; dismissPopup resets it to null.
     */
    private PopupWindow layoutPopup = null;

    private final Button layoutButton;
    private final Button pageButton;
    private final Button audioButton;
    private final Button ptzButton;
    private final Button alarmButton;

    /**
     * Toggled by command 11213112; while it is true, setAudioEnabled keeps the audio button
     * enabled.
     */
    private boolean audioSelected = false;
    private boolean ptzOn = false;
    private boolean pagingEnabled = false;
    /**
     * The page button is enabled only while both pagingEnabled and nextPageEnabled are true.
     */
    private boolean nextPageEnabled = false;
    /**
     * Last count given to setPageCount.
     */
    private int cameraCount = 0;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Each PTZ key group is enabled from these flags in applyPtzEnables; direction keys need a
     * type that is both supported and enabled.
     */
    private boolean radialSupported = false;
    private boolean linearSupported = false;
    private boolean radialEnabled = false;
    private boolean linearEnabled = false;
    private boolean zoomEnabled = false;
    private boolean focusEnabled = false;
    private boolean exposureEnabled = false;
    private boolean auxEnabled = false;

    /** Highlights the PTZ button whose command the handler reports as repeating. */
    private final PaneActionListener repeatCallback = new PaneActionListener() {
        @Override
        public void onCommand(int commandId, Bundle data) {
            // Missing data or a missing REPEAT key reads as false, which clears the highlight.
            boolean repeating = data != null && data.getBoolean("REPEAT");
            for (int i = 0; i < ptzPad.getChildCount(); i++) {
                View button = ptzPad.getChildAt(i);
                // Buttons are matched by the command id stored in their tag, so every pad button
                // carrying that id follows the flag.
                if (button.getTag() instanceof Integer && (Integer) button.getTag() == commandId) {
                    button.setSelected(repeating);
                }
            }
        }
    };

    /**
     * The listen and talk switches shown while audio is on. Tapping one that is on turns it off
     * (11213121 stop listening, 11213122 stop talking).
     */
    public class AudioPanel extends LinearLayout {
        private final Button listenButton;
        private final Button talkButton;
        private boolean talking = false;

        AudioPanel(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // barButton is the outer bar's method, so these taps go through performCommand and on
            // to the listener like any bar button.
            listenButton = barButton(context, context.getString(R.string.RS_LISTEN), 11213121);
            talkButton = barButton(context, context.getString(R.string.RS_TALK), 11213122);
            addView(listenButton);
            addView(talkButton);
            // Both switches start off and disabled until setListening or setTalking turns them on.
            reset();
        }

        public void setListening(boolean on) {
            listenButton.setSelected(on);
            // The enabled state follows the on state, so a switch can be tapped only while it is
            // on, and the tap sends its stop command.
            listenButton.setEnabled(on);
        }

        public void setTalking(boolean on) {
            talking = on;
            talkButton.setSelected(on);
            talkButton.setEnabled(on);
        }

        public void reset() {
            setListening(false);
            setTalking(false);
        }
    }

    public static ControlBar create(Context context, PaneActionListener listener, RelativeLayout buttonLayout,
            PaneCommandHandler handler) {
        // The constructor is private, so this factory is the only way to build a bar.
        return new ControlBar(context, listener, buttonLayout, handler);
    }

    /** Height of the bar in dp. */
    public static int getFixedHeight() {
        return FIXED_HEIGHT_DP;
    }

    private ControlBar(Context context, PaneActionListener listener, RelativeLayout buttonLayout,
            PaneCommandHandler handler) {
        super(context);
        this.listener = listener;
        this.handler = handler;
        this.buttonLayout = buttonLayout;
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        // The button row fills the whole bar.
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xFF202020);
        // The 50dp minimum in pixels, for example 150px at density 3.
        setMinimumHeight((int) (FIXED_HEIGHT_DP * getResources().getDisplayMetrics().density));

        // Command id 0 stops barButton from attaching a click handler, so the listener below that
        // opens the popup is the only one.
        layoutButton = barButton(context, context.getString(R.string.RS_LAYOUT), 0);
        layoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLayoutPopup(v);
            }
        });
        pageButton = barButton(context, context.getString(R.string.RS_PAGE), 11213111);
        audioButton = barButton(context, context.getString(R.string.RS_AUDIO), 11213112);
        ptzButton = barButton(context, "PTZ", 11213113);
        alarmButton = barButton(context, context.getString(R.string.RS_ALARM_OUT), 11213114);
        // Width 0 with weight 1 makes the five buttons share the row equally; each later button
        // gets its own copy of these params.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        row.addView(layoutButton, weight);
        row.addView(pageButton, new LinearLayout.LayoutParams(weight));
        row.addView(audioButton, new LinearLayout.LayoutParams(weight));
        row.addView(ptzButton, new LinearLayout.LayoutParams(weight));
        row.addView(alarmButton, new LinearLayout.LayoutParams(weight));

        audioPanel = new AudioPanel(context);
        // Hidden until the audio command turns audio on.
        audioPanel.setVisibility(GONE);
        RelativeLayout.LayoutParams audioParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        audioParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonLayout.addView(audioPanel, audioParams);

        ptzPad = new GridLayout(context);
        // With five columns, the 19 pad buttons fill rows of 5, 5, 5 and 4 in the order they are
        // added, so the add order in buildPtzPad is the on-screen layout.
        ptzPad.setColumnCount(5);
        ptzPad.setVisibility(GONE);
        RelativeLayout.LayoutParams padParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        padParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        padParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonLayout.addView(ptzPad, padParams);
        // Runs after ptzPad exists; the flag fields are already false from their initialisers, so
        // every flag-dependent key starts disabled.
        buildPtzPad();

        // Start state: audio, alarm and paging are disabled, and the PTZ button is hidden but
        // keeps its slot in the row.
        setAudioEnabled(false);
        setAlarmOutEnabled(false);
        setPagingEnabled(false);
        setPtzState(false, false);
    }

    private Button barButton(Context context, String text, final int commandId) {
        // The borderless style keeps the bar's background showing through the buttons.
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setSingleLine();
        // Id 0 means no command, and the caller attaches its own listener, as the layout button
        // and the popup items do.
        if (commandId != 0) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going through performCommand lets the audio and PTZ toggles update before
                    // the listener hears the id.
                    performCommand(commandId);
                }
            });
        }
        return button;
    }

    /**
     * PTZ pad buttons by control-bar command id: held ones repeat their command until let go.
     */
    private Button padButton(String text, final int commandId, boolean held) {
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x66000000);
        // The tag carries the command id that repeatCallback and applyPtzEnables read back.
        button.setTag(commandId);
        if (held) {
            button.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch listener consumes every event, so no click ever fires for a held
                    // button; the pressed state is set by hand so the button still looks pressed.
                    switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setPressed(true);
                        sendRepeat(commandId, true);
                        return true;
                    case MotionEvent.ACTION_UP:
                        v.setPressed(false);
                        // Release sends REPEAT false so the receiver stops repeating the command.
                        sendRepeat(commandId, false);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        // A cancelled hold sends nothing to the listener; the handler is told
                        // directly to release, stop repeating for repeatCallback and clear its
                        // current command with -1.
                        handler.releaseCommand();
                        handler.stopRepeat(repeatCallback);
                        handler.setCurrentCommand(-1);
                        return true;
                    default:
                        return true;
                    }
                }
            });
        } else {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performCommand(commandId);
                }
            });
        }
        return button;
    }

    private void sendRepeat(int commandId, boolean repeat) {
        Bundle data = new Bundle();
        data.putBoolean("REPEAT", repeat);
        // The callback runs before the listener, so the button's highlight changes before the
        // screen acts on the command.
        repeatCallback.onCommand(commandId, data);
        listener.onCommand(commandId, data);
    }

    private void buildPtzPad() {
        // The pad is cleared first, so a rebuild never adds a second set of buttons.
        ptzPad.removeAllViews();
        // directions (camera commands 0-7), 8 stops
        ptzPad.addView(padButton("\u2196", 11213315, true));
        ptzPad.addView(padButton("\u25B2", 11213311, true));
        ptzPad.addView(padButton("\u2197", 11213316, true));
        ptzPad.addView(padButton("Z+", 11213331, true));
        ptzPad.addView(padButton("Z-", 11213332, true));
        ptzPad.addView(padButton("\u25C0", 11213313, true));
        ptzPad.addView(padButton("\u25A0", 11213319, false));
        ptzPad.addView(padButton("\u25B6", 11213314, true));
        ptzPad.addView(padButton("F+", 11213334, true));
        ptzPad.addView(padButton("F-", 11213333, true));
        ptzPad.addView(padButton("\u2199", 11213317, true));
        ptzPad.addView(padButton("\u25BC", 11213312, true));
        ptzPad.addView(padButton("\u2198", 11213318, true));
        ptzPad.addView(padButton("I+", 11213336, true));
        ptzPad.addView(padButton("I-", 11213335, true));
        ptzPad.addView(padButton("\u2302", 11213337, false));
        ptzPad.addView(padButton("AF", 11213338, false));
        ptzPad.addView(padButton(getContext().getString(R.string.RS_RESET), 11213330, false));
        ptzPad.addView(padButton("\u2922", 11213360, false));
        applyPtzEnables();
    }

    private void applyPtzEnables() {
        for (int i = 0; i < ptzPad.getChildCount(); i++) {
            View button = ptzPad.getChildAt(i);
            Object tag = button.getTag();
            int id = tag instanceof Integer ? (Integer) tag : 0;
            boolean enabled;
            // The four direction ids and the stop id work with either a radial or a linear PTZ,
            // provided that type is both supported and enabled.
            if (id == 11213311 || id == 11213312 || id == 11213313 || id == 11213314 || id == 11213319) {
                enabled = (radialSupported && radialEnabled) || (linearSupported && linearEnabled);
            } else if (id >= 11213315 && id <= 11213318) {
                enabled = radialSupported && radialEnabled;
            } else if (id == 11213331 || id == 11213332) {
                enabled = zoomEnabled;
            } else if (id == 11213333 || id == 11213334) {
                enabled = focusEnabled;
            } else if (id == 11213335 || id == 11213336) {
                enabled = exposureEnabled;
            } else if (id == 11213337 || id == 11213338) {
                enabled = auxEnabled;
            } else {
                // Ids not listed above, such as 11213330 and 11213360, and any untagged child with
                // id 0, are always enabled.
                enabled = true;
            }
            button.setEnabled(enabled);
            // Disabled keys are drawn at 30% opacity as well as ignoring touches.
            button.setAlpha(enabled ? 1f : 0.3f);
        }
    }

    private void showLayoutPopup(View anchor) {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xEE202020);
        // Layout types 0 to 3 map to commands 11213210 to 11213213; type 2, for example, sends
        // 11213212.
        for (int type = 0; type < 4; type++) {
            final int command = 11213210 + type;
            // Id 0 here means barButton adds no handler; the handler below both dismisses the
            // popup and sends the command.
            Button item = barButton(getContext(), PagedLayout.LayoutHelper.getLayoutName(getContext(), type), 0);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the command runs.
                    dismissPopup();
                    performCommand(command);
                }
            });
            list.addView(item);
        }
        // A new popup is built on each tap of the layout button; the focusable flag passed as true
        // lets a touch outside it close it.
        layoutPopup = new PopupWindow(list, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        layoutPopup.setOutsideTouchable(true);
        layoutPopup.showAsDropDown(anchor);
    }

    /**
     * Runs a command as if its button was tapped: the bar follows its own state (audio and PTZ
     * toggles) and the screen gets the command.
     */
    public void performCommand(int commandId) {
        switch (commandId) {
        case 11213112:
            // Each audio command flips the state, and the panel shows only while audio is on.
            audioSelected = !audioSelected;
            audioButton.setSelected(audioSelected);
            audioPanel.setVisibility(audioSelected ? VISIBLE : GONE);
            if (!audioSelected) {
                // Turning audio off puts both switches back to off and disabled.
                audioPanel.reset();
            }
            break;
        case 11213113:
            ptzOn = !ptzOn;
            ptzButton.setSelected(ptzOn);
            ptzPad.setVisibility(ptzOn ? VISIBLE : GONE);
            if (!ptzOn) {
                // Leaving PTZ mode stops any held command in the handler, as a cancelled hold
                // does.
                handler.releaseCommand();
                handler.stopRepeat(repeatCallback);
                handler.setCurrentCommand(-1);
            }
            break;
        case 11213360:
            // The view toggle goes only to the handler; the return skips the listener.
            handler.toggleView();
            return;
        default:
            break;
        }
        // Every other id, including the audio and PTZ toggles, reaches the listener with null
        // data.
        listener.onCommand(commandId, null);
    }

    public AudioPanel getAudioPanel() {
        return audioPanel;
    }

    public boolean isAudioSelected() {
        return audioSelected;
    }

    public boolean isAudioAvailable() {
        // Audio is available only while its button is both enabled and visible.
        return audioButton.isEnabled() && audioButton.getVisibility() == VISIBLE;
    }

    /** Hides the bar's buttons and the panels over the video, e.g. while the pages scroll. */
    public void setControlsVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps each button's slot, so the row's layout does not shift.
        int visibility = visible ? VISIBLE : INVISIBLE;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setVisibility(visibility);
        }
        // The overlays come back only if their mode is still on.
        ptzPad.setVisibility(visible && ptzOn ? VISIBLE : GONE);
        audioPanel.setVisibility(visible && audioSelected ? VISIBLE : GONE);
    }

    /**
     * Whether the PTZ button is shown, and whether it can be pressed. A PTZ mode that can no
     * longer be used is left.
     */
    public void setPtzState(boolean shown, boolean pressable) {
        // INVISIBLE keeps the PTZ button's slot in the row.
        ptzButton.setVisibility(shown ? VISIBLE : INVISIBLE);
        ptzButton.setEnabled(shown && pressable);
        // PTZ mode that is on but can no longer be used is toggled off through performCommand,
        // which hides the pad, stops the handler and tells the listener.
        if (ptzOn && !(shown && pressable)) {
            performCommand(11213113);
        }
    }

    public void setPtzSupport(boolean radial, boolean linear, boolean iris) {
        radialSupported = radial;
        linearSupported = linear;
        // The direction keys are re-enabled or disabled at once from the new support flags.
        applyPtzEnables();
    }

    public void setRadialEnabled(boolean enabled) {
        radialEnabled = enabled;
        applyPtzEnables();
    }

    public void setAuxEnabled(boolean enabled) {
        auxEnabled = enabled;
        applyPtzEnables();
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabled = enabled;
        applyPtzEnables();
    }

    public void setExposureEnabled(boolean enabled) {
        exposureEnabled = enabled;
        applyPtzEnables();
    }

    public void setLinearEnabled(boolean enabled) {
        linearEnabled = enabled;
        applyPtzEnables();
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
        applyPtzEnables();
    }

    public void setAudioEnabled(boolean enabled) {
        // While audio is on the button stays enabled, so audio can be switched off:
        // setAudioEnabled(false) with audio on still leaves it enabled.
        audioButton.setEnabled(enabled || audioSelected);
    }

    public void setAlarmOutEnabled(boolean enabled) {
        alarmButton.setEnabled(enabled);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
        layoutButton.setEnabled(enabled);
        // Enabling paging alone does not enable the page button; nextPageEnabled must also be
        // true.
        pageButton.setEnabled(pagingEnabled && nextPageEnabled);
    }

    /** More cameras than one page holds: the page dialog is offered. */
    public void setNextPageEnabled(boolean enabled) {
        nextPageEnabled = enabled;
        pageButton.setEnabled(pagingEnabled && nextPageEnabled);
    }

    /** Portrait keeps the bar below the video; landscape lays it over the video, see-through. */
    public void setOrientation(int configurationOrientation) {
        orientation = configurationOrientation;
        // In landscape the bar is translucent black (alpha 0x66); in any other orientation it is
        // opaque dark grey.
        setBackgroundColor(orientation == Configuration.ORIENTATION_LANDSCAPE ? 0x66000000 : 0xFF202020);
    }

    public void closePaging() {
        // Closing paging only dismisses the layout popup.
        dismissPopup();
    }

    /** The page button shows the number of cameras in portrait. */
    public boolean isPageCounterShown() {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void setPageCount(int count) {
        cameraCount = count;
        // The count is shown after the page label in brackets, for example "(12)" for 12.
        pageButton.setText(getContext().getString(R.string.RS_PAGE) + " (" + count + ")");
    }

    public boolean isPopupShown() {
        return layoutPopup != null && layoutPopup.isShowing();
    }

    public void dismissPopup() {
        if (layoutPopup != null) {
            // Setting the field to null after dismiss makes isPopupShown return false and makes a
            // second call do nothing.
            layoutPopup.dismiss();
            layoutPopup = null;
        }
    }
}
