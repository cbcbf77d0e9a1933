/*
 * Codes for WatchClass.setColor: sub_ctrl picks brightness, contrast, saturation, hue or
 * CTRL_REVERT, and inc_dec gives the step direction, 1 up or -1 down.
 */
package com.zennenor.android.sdk.watch;

public class SetColorParameter {
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "SetColorParameter";
	
    public static final int CTRL_REVERT = -1;
    public static final int CTRL_BRIGHT = 0; 
    public static final int CTRL_CONTRAST = 1;
    public static final int CTRL_SATURATION = 2;
    public static final int CTRL_HUE = 3;
        
    public static final int INCREASE = 1;
    public static final int DECREASE = -1;
}
