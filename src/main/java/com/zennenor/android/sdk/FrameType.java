/*
 * Byte codes for I, P, X, B and audio frames, plus the 1920 by 1080 maximum picture size.
 */
package com.zennenor.android.sdk;

public class FrameType {
	public static final byte I_FRAME = 0;
	public static final byte P_FRAME = 1;
	public static final byte X_FRAME = 2;
	public static final byte B_FRAME = 3;
	public static final byte AUDIO_FRAME = 4;

	public static final int MAX_SIZE_CX = 1920;
	public static final int MAX_SIZE_CY = 1080;
}
