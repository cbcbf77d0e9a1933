package com.zennenor.android.rasmobile.activity.control;

import com.zennenor.android.redx.RMotionCommand;

/**
 * What a control bar asks of its screen beyond plain commands: sending camera, PTZ and step
 * commands to the pane in view, motion commands, and view changes. A screen overrides the
 * operations it offers; the others do nothing and return false. It also keeps the command that
 * is being repeated, so that a release can stop it.
 */
public abstract class PaneCommandHandler {
    private int activeCommand = -1;
    private int oneShotCommand = -1;

    public boolean sendCommand(int commandId, boolean isRepeatAction, PaneActionListener callback) {
        return false;
    }

    public boolean sendPtzCommand(int commandId, boolean isRepeatAction, PaneActionListener callback) {
        return false;
    }

    public boolean sendStep(int commandId, boolean isRepeatAction, PaneActionListener callback) {
        return false;
    }

    public boolean sendMotion(RMotionCommand command) {
        return false;
    }

    /** Ends the held command. */
    public boolean releaseCommand() {
        return false;
    }

    /** Tells the callback that the active command no longer repeats. */
    public void stopRepeat(PaneActionListener callback) {
    }

    public boolean toggleView() {
        return false;
    }

    public boolean refreshScreen() {
        return false;
    }

    public void setActionListener(PaneActionListener listener) {
    }

    /** The command being repeated, or -1. */
    public int getActiveCommand() {
        return activeCommand;
    }

    /** Sets the command being repeated; -1 clears it. */
    public void setCurrentCommand(int commandId) {
        activeCommand = commandId;
    }

    /** Sets the last command sent once; -1 clears it. */
    public void setOneShotCommand(int commandId) {
        oneShotCommand = commandId;
    }

    /**
     * The control-bar command id of an engine command: camera commands 0-8 are 11213311-11213319,
     * PTZ commands 11, 10, 12, 13, 14, 15, 20 and 17 are 11213331-11213338. Others give -1.
     */
    public int toCommandEvent(int commandId) {
        if (commandId >= 0 && commandId <= 8) {
            return 11213311 + commandId;
        }
        switch (commandId) {
        case 11:
            return 11213331;
        case 10:
            return 11213332;
        case 12:
            return 11213333;
        case 13:
            return 11213334;
        case 14:
            return 11213335;
        case 15:
            return 11213336;
        case 20:
            return 11213337;
        case 17:
            return 11213338;
        default:
            return -1;
        }
    }
}
