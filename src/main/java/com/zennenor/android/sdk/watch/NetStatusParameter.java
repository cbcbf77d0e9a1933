/*
 * Carries the snapshot that WatchClass.getStatus hands to native code: camera and sensor counts,
 * per-camera PTZ, status and covert bytes, and site and camera description bytes. Its nested
 * classes give the codes as ints, and the constructor sets nothing, so the fields start at zero or
 * null.
 */
package com.zennenor.android.sdk.watch;

public class NetStatusParameter
{
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "NetStatusParameter";
	
	public static final byte MAX_LEN_DESCRIPTION	=	31;
	
	public static final byte MAX_LEN_CAMERA_TITLE = 31;
	
	public static class CameraStatus
	{
		// Camera Status
	    public static final int VIDEOLOSS = -1;
	    public static final int INACTIVE = 0;
	    public static final int ACTIVE = 1;
	    public static final int NOTCONNECTED = 2;
	    public static final int MULTISTREAM = 3;
	}
	
	public static class CovertLevel {
	    public static final int NORMAL = 0;
	    public static final int COVERT1 = 1;
	    public static final int COVERT2 = 2;
	}
	
	public long _cameraCount;
	public long _sensorCount;
	public byte[] _ptzAvailable;
	public byte[] _camStatus;
	public byte[] _covertLevel;
	
	public byte[] _szSiteDesc;
	public byte[][] _szCameraDesc;
	
	// Constructor
	public NetStatusParameter() {
		
	}
}
