/*
 * Holds one device status report as public byte arrays for camera status, covert level, PTZ
 * status, and site and camera descriptions, with nested classes naming the byte codes those arrays
 * carry. The empty constructor sets nothing, so every array stays null until something assigns it.
 */
package com.zennenor.android.sdk.watch;

public class NetDeviceStatusParameter
{
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "NetDeviceStatusParameter";
	
	public static final byte MAX_LEN_DESCRIPTION = 31;
	
	public static final byte MAX_LEN_CAMERA_TITLE = 31;
	
	public static class CameraStatus
	{
		// Camera Status
    	public static final byte VIDEOLOSS 	= -1;
    	public static final byte NOTCONNECTED = 2;
    	public static final byte MULTISTREAM = 3;
	}
	
	public static class CovertLevel
	{
		public static final byte NORMAL 	= 0;
		public static final byte COVERT1 	= 1;
		public static final byte COVERT2 	= 2;
	}
	public static class CommonStatus
	{
		public static final byte UNKNOWN 	= -1;
		public static final byte INACTIVE 	= 0;
		public static final byte ACTIVE		= 1;
	}

	public static class PTZStatus
	{
		public static final byte ADVANCED	= 2;
	}
	
	public byte[] _cameraStatus;
	public byte[] _cameraCovertLevel;
	public byte[] _ptzStatus;
	public byte[] _szSiteDescription;
	/**
	 * A two-level array, one row of description bytes per camera.
	 */
	public byte[][] _szCameraDescription;
	
	// Constructor
	public NetDeviceStatusParameter() {
		
	}
}
