package com.zennenor.android.rasmobile.activity.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.rasmobile.activity.control.PaneActionListener;
import com.zennenor.android.rasmobile.activity.control.PaneCommandHandler;
import com.revo.android.revomobile.R;

/**
 * Playback control bar of the search screen: the transport buttons (skip, fast, step, play or
 * pause), a menu of the search jumps and layouts, and a pad for the pane commands. The menu and
 * the pad are shown over the video in the socket layout. Every button reports its action id to
 * the PaneActionListener; the pad sends its commands through the PaneCommandHandler.
 */
public class ControlBar extends FrameLayout {
    private static final int FIXED_HEIGHT_DP = 56;

    private final PaneActionListener listener;
    private final PaneCommandHandler commandHandler;

    private final SparseArray<TextView> buttons = new SparseArray<TextView>();
    private final LinearLayout buttonRow;
    private final TextView menuButton;
    private final TextView channelLabel;
    private final LinearLayout menuPanel;
    private final LinearLayout padPanel;
    private final RelativeLayout.LayoutParams menuParams;
    private final RelativeLayout.LayoutParams padParams;

    // what the play button does next: false shows the play icon, true shows pause
    private boolean playing = false;
    // the fast speed in use, null when not fast playing
    private PlaySpeeds.PlaySpeed fastSpeed = null;

    private boolean hasRecords = false;
    private boolean hasSearchDates = false;
    private boolean moreThanOneCamera = false;
    private boolean gridViewSupported = false;
    private int cameraCount = 0;
    private boolean scrollLocked = false;

    public ControlBar(Context context, PaneActionListener listener, RelativeLayout socket,
                      PaneCommandHandler handler) {
        super(context);
        this.listener = listener;
        this.commandHandler = handler;
        if (handler != null) {
            handler.setActionListener(listener);
        }

        setBackgroundColor(0xFF202020);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(FIXED_HEIGHT_DP)));

        menuButton = addButton("\u2630", 0);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        addButton("|\u25C0\u25C0", 11213611);
        addButton("\u25C0\u25C0", 11213613);
        addButton("\u25C0|", 11213612);
        addButton("\u25B6", 11213614);
        addButton("|\u25B6", 11213616);
        addButton("\u25B6\u25B6", 11213615);
        addButton("\u25B6\u25B6|", 11213617);
        // the smart filter button locks the view for the renderer's own filter (dewarp) moves
        addButton(context.getString(R.string.RS_FILTER), 11213515).setVisibility(GONE);

        channelLabel = new TextView(context);
        channelLabel.setTextColor(Color.LTGRAY);
        channelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        channelLabel.setGravity(Gravity.CENTER);
        buttonRow.addView(channelLabel, new LinearLayout.LayoutParams(ScreenUtil.dpToPx(36), LayoutParams.MATCH_PARENT));

        menuPanel = new LinearLayout(context);
        menuPanel.setOrientation(LinearLayout.VERTICAL);
        menuPanel.setBackgroundColor(0xCC202020);
        menuPanel.setVisibility(GONE);

        padPanel = new LinearLayout(context);
        padPanel.setOrientation(LinearLayout.VERTICAL);
        padPanel.setGravity(Gravity.CENTER);
        padPanel.setVisibility(GONE);
        buildPad(context);

        menuParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        padParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        padParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        padParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (socket != null) {
            socket.addView(menuPanel, menuParams);
            socket.addView(padPanel, padParams);
        }

        setJumpEnabled(false);
        setOrientation(getResources().getConfiguration().orientation);
    }

    /** Height of the bar in dp. */
    public static int getFixedHeight() {
        return FIXED_HEIGHT_DP;
    }

    private TextView newButton(String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        return button;
    }

    /** A transport button that reports actionId when tapped; 0 adds it without an action. */
    private TextView addButton(String text, final int actionId) {
        TextView button = newButton(text);
        if (actionId != 0) {
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAction(actionId);
                }
            });
            buttons.put(actionId, button);
        }
        buttonRow.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    /** A menu row that reports actionId and closes the menu. */
    private void addMenuItem(String text, final int actionId, boolean enabled) {
        TextView item = newButton(text);
        item.setPadding(ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(10));
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setEnabled(enabled);
        item.setTextColor(enabled ? Color.WHITE : Color.GRAY);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
                performAction(actionId);
            }
        });
        menuPanel.addView(item, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The pad: eight directions (commands 0 to 7, 8 is the release) and zoom in and out (steps
     * 11 and 10). A command is sent repeating while the button is held and released when it is
     * let go.
     */
    private void buildPad(Context context) {
        final String[][] labels = {
                {"\u2196", "\u25B2", "\u2197"},
                {"\u25C0", "", "\u25B6"},
                {"\u2199", "\u25BC", "\u2198"},
        };
        final int[][] commands = {
                {4, 0, 5},
                {2, -1, 3},
                {6, 1, 7},
        };
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                TextView button = newButton(labels[row][col]);
                button.setBackgroundColor(commands[row][col] < 0 ? Color.TRANSPARENT : 0x99202020);
                if (commands[row][col] >= 0) {
                    button.setOnTouchListener(new PadTouch(commands[row][col], false));
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(44), ScreenUtil.dpToPx(44));
                params.setMargins(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2));
                line.addView(button, params);
            }
            padPanel.addView(line);
        }
        LinearLayout zoom = new LinearLayout(context);
        zoom.setOrientation(LinearLayout.HORIZONTAL);
        String[] zoomLabels = {"+", "\u2212"};
        int[] zoomSteps = {11, 10};
        for (int i = 0; i < 2; i++) {
            TextView button = newButton(zoomLabels[i]);
            button.setBackgroundColor(0x99202020);
            button.setOnTouchListener(new PadTouch(zoomSteps[i], true));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(68), ScreenUtil.dpToPx(44));
            params.setMargins(ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2), ScreenUtil.dpToPx(2));
            zoom.addView(button, params);
        }
        padPanel.addView(zoom);
    }

    private class PadTouch implements OnTouchListener {
        private final int command;
        private final boolean step;

        PadTouch(int command, boolean step) {
            this.command = command;
            this.step = step;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (commandHandler == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    if (step) {
                        commandHandler.sendStep(command, true, listener);
                    } else {
                        commandHandler.sendCommand(command, true, listener);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    commandHandler.releaseCommand();
                    return true;
                default:
                    return true;
            }
        }
    }

    private void openMenu() {
        Context context = getContext();
        menuPanel.removeAllViews();
        addMenuItem(context.getString(R.string.RS_EVENT), 11213512, hasRecords);
        addMenuItem(context.getString(R.string.RS_CALENDAR), 11213513, hasSearchDates);
        addMenuItem(context.getString(R.string.RS_CAM), 11213514, moreThanOneCamera);
        if (gridViewSupported) {
            int[] names = {R.string.RS_LAYOUT_1X1, R.string.RS_LAYOUT_2X2, R.string.RS_LAYOUT_3X3,
                    R.string.RS_LAYOUT_4X4};
            int[] capacities = {0, 1, 4, 9};
            for (int type = 0; type < 4; type++) {
                // a layout is offered when the smaller one cannot hold every camera
                if (capacities[type] < cameraCount) {
                    addMenuItem(context.getString(names[type]), 11213210 + type, true);
                }
            }
        }
        addMenuItem((scrollLocked ? "\u2713 " : "") + "PTZ", 11213515, true);
        addMenuItem(context.getString(R.string.RS_REFRESH), 11213360, true);
        menuPanel.setVisibility(VISIBLE);
        menuPanel.bringToFront();
    }

    public boolean isMenuOpen() {
        return menuPanel.getVisibility() == VISIBLE;
    }

    public void closeMenu() {
        menuPanel.setVisibility(GONE);
    }

    /**
     * Does what tapping the button of the action does: the play button plays or pauses (bundle
     * SEARCH_PLAY_OR_PAUSE), a fast button starts fast play at x2 or, pressed again, goes one speed
     * faster (bundle SEARCH_SPEED), the lock toggles the pane command pad; every action is then
     * reported to the listener.
     */
    public void performAction(int actionId) {
        Bundle bundle = null;
        switch (actionId) {
            case 11213614:
                playing = !playing;
                fastSpeed = null;
                bundle = new Bundle();
                bundle.putBoolean("SEARCH_PLAY_OR_PAUSE", playing);
                updatePlayButton();
                break;
            case 11213613:
            case 11213615: {
                boolean backward = actionId == 11213613;
                if (fastSpeed == null || fastSpeed.isBackward() != backward) {
                    fastSpeed = PlaySpeeds.PlaySpeed.fromPlaySpeed(backward ? -20 : 20);
                } else {
                    fastSpeed = fastSpeed.next();
                }
                playing = true;
                bundle = new Bundle();
                bundle.putInt("SEARCH_SPEED", fastSpeed.getValue());
                updatePlayButton();
                break;
            }
            case 11213611:
            case 11213612:
            case 11213616:
            case 11213617:
                playing = false;
                fastSpeed = null;
                updatePlayButton();
                break;
            case 11213515:
                scrollLocked = !scrollLocked;
                padPanel.setVisibility(scrollLocked ? VISIBLE : GONE);
                if (scrollLocked) {
                    padPanel.bringToFront();
                }
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onCommand(actionId, bundle);
        }
    }

    private void updatePlayButton() {
        TextView play = buttons.get(11213614);
        play.setText(playing ? "\u275A\u275A" : "\u25B6");
    }

    /** Playing has stopped: the play button shows play again and fast play starts over at x2. */
    public void showPlayState() {
        playing = false;
        fastSpeed = null;
        updatePlayButton();
    }

    /** Fast playing has stopped: the play button shows play again and fast play starts over. */
    public void showFastState() {
        showPlayState();
    }

    /** Blinks the button of the action, to show that it cannot be used now. */
    public void flashButton(int actionId) {
        final TextView button = buttons.get(actionId);
        if (button == null) {
            return;
        }
        button.setBackgroundColor(0xFF606060);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 300);
    }

    /** Shows the number of the selected channel (counted from 1). */
    public void updateChannel(int channel) {
        channelLabel.setText(channel < 0 ? "" : String.valueOf(channel + 1));
    }

    private void setButtonEnabled(int actionId, boolean enabled) {
        TextView button = buttons.get(actionId);
        button.setEnabled(enabled);
        button.setTextColor(enabled ? Color.WHITE : Color.GRAY);
    }

    public void setSkipBackwardEnabled(boolean enabled) {
        setButtonEnabled(11213611, enabled);
    }

    public void setFastBackwardEnabled(boolean enabled) {
        setButtonEnabled(11213613, enabled);
    }

    public void setStepBackwardEnabled(boolean enabled) {
        setButtonEnabled(11213612, enabled);
    }

    public void setPlayEnabled(boolean enabled) {
        setButtonEnabled(11213614, enabled);
    }

    public void setStepForwardEnabled(boolean enabled) {
        setButtonEnabled(11213616, enabled);
    }

    public void setFastForwardEnabled(boolean enabled) {
        setButtonEnabled(11213615, enabled);
    }

    public void setSkipForwardEnabled(boolean enabled) {
        setButtonEnabled(11213617, enabled);
    }

    /** The menu of jumps (event, calendar, camera, layouts); setSearchOptions enables it. */
    public void setJumpEnabled(boolean enabled) {
        menuButton.setEnabled(enabled);
        menuButton.setTextColor(enabled ? Color.WHITE : Color.GRAY);
        if (!enabled) {
            closeMenu();
        }
    }

    public void setSmartFilterVisible(boolean visible) {
        buttons.get(11213515).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSmartFilterEnabled(boolean enabled) {
        setButtonEnabled(11213515, enabled);
    }

    /** Which jumps the menu offers; the menu is enabled again by this call. */
    public void setSearchOptions(boolean hasRecords, boolean hasSearchDates, boolean moreThanOneCamera,
                                 boolean gridViewSupported) {
        this.hasRecords = hasRecords;
        this.hasSearchDates = hasSearchDates;
        this.moreThanOneCamera = moreThanOneCamera;
        this.gridViewSupported = gridViewSupported;
        setJumpEnabled(true);
    }

    /** Number of cameras, which decides the layouts the menu offers. */
    public void setCameraCount(int count) {
        cameraCount = count;
    }

    /**
     * Follows the screen orientation (a Configuration orientation): in landscape the bar lies
     * over the video and is see-through, and the menu and pad are kept above it.
     */
    public void setOrientation(int orientation) {
        boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        setBackgroundColor(landscape ? 0x80202020 : 0xFF202020);
        int bottom = landscape ? ScreenUtil.dpToPx(FIXED_HEIGHT_DP) : 0;
        menuParams.bottomMargin = bottom;
        padParams.bottomMargin = bottom;
        menuPanel.setLayoutParams(menuParams);
        padPanel.setLayoutParams(padParams);
    }
}
