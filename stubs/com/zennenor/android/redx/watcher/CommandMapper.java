package com.zennenor.android.redx.watcher;

/*
 * Stand-in for the engine SDK: maps a held camera command to the command that ends it.
 *
 * Commands (RWatcher.sendPtzCommand): 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right,
 * 6 down-left, 7 down-right, 8 stop, 10 zoom out, 11 zoom in, 12 focus near, 13 focus far,
 * 14 iris close, 15 iris open, 17 auto focus, 20 home. The movements (0-7, 10-15) can be held
 * and end with 8; the others act once and are their own end form.
 */
public final class CommandMapper {

    private CommandMapper() {
    }

    public static int toStopCommand(int command) {
        if ((command >= 0 && command <= 7) || (command >= 10 && command <= 15)) {
            return 8;
        }
        return command;
    }
}
