/*
 * Shared size limits for video frames, titles, camera and audio counts and encoded passwords, plus
 * IDISHNULL set to -1.
 */
package com.zennenor.android.sdk;

public class Definition {
	public static final int MAX_FRAME_LENGTH = 3110400; // 1920x1080x1.5
	public static final int MAX_TITLE_LENGTH = 30 + 1;
	public static final int MAX_SYS_CAMERA32 = 32;
	public static final int MAX_SYS_CAMERA = 16;
	public static final int MAX_SYS_AUDIO = 16;
	public static final int MAX_PASSWD_ENC = 64;
	
	public static final long IDISHNULL = -1;
}
