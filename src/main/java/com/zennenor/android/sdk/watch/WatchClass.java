/*
 * Java front end for a native watch session that connects to sites directly or through a DVRNS
 * server, reports connection state, and sends camera, color, PTZ and preset commands. Nearly every
 * instance method ends in a native call that takes mWatchHandler first; the constructor creates
 * and starts that handle, and finalize cleans it up and releases it. User names and preset names
 * are encoded into ByteBuffers by StringUtil in a chosen charset, UTF-8 by default, while site
 * names, addresses and passwords cross as Strings. registerCallback passes its callback_types
 * value to native code unchanged.
 */
package com.zennenor.android.sdk.watch;

import com.zennenor.android.sdk.util.StringUtil;

import java.nio.ByteBuffer;

public class WatchClass
{
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "WatchClass";

    /**
     * Names CallbackWatch, whose static methods pass connection, frame, PTZ preset and status
     * events on to MainApp.
     */
    public static final String callbackClass = "CallbackWatch";

    /**
     * Sent to nativeStartup as the channel capacity, so one WatchClass starts a single channel;
     * getMaxChannelCount reports the same value.
     */
    public static final int MAX_CHANNEL_COUNT = 1;
    /**
     * Reported by getMaxCameraCount; unlike the channel limit, nothing here hands it to native
     * code.
     */
    public static final int MAX_CAMERA_COUNT = 4;
    
    
    /**
     * Native session handle: -1 before the constructor stores it and again after finalize; most
     * methods pass it as the first native argument.
     */
    private long mWatchHandler = -1;
	
    public static int getMaxChannelCount() {
    	return MAX_CHANNEL_COUNT;
    }
    
    public static int getMaxCameraCount() {
    	return MAX_CAMERA_COUNT;
    }
    
	public WatchClass()
	{
		// Make a native object
		mWatchHandler = nativeInitialize();
		
		// Startup needs the handle just created, so it must follow nativeInitialize; it reserves
		// MAX_CHANNEL_COUNT channels.
		nativeStartup(mWatchHandler, MAX_CHANNEL_COUNT);
	}
	
	public long getHandler()
	{
		return mWatchHandler;
	}
	
    /**
     * Runs when the collector reclaims this object: nativeCleanup precedes nativeFinalize so the
     * session is shut down while its handle still exists, and then the handle is reset to -1. An
     * Exception from either call is printed rather than thrown, and super.finalize runs in every
     * case.
     */
    protected void finalize() throws Throwable{
    	try {
    		nativeCleanup(mWatchHandler);
	    	nativeFinalize(mWatchHandler);
	    	
	    	mWatchHandler = -1;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally {
    		super.finalize();
    	}
    }
    
    /**
     * The value reaches native code unchanged as its callback mask; CallbackWatch lists codes from
     * ONCONNECTED, 0, to DEVICESTATUSLOADED, 13.
     */
    public void registerCallback(int callback_types)
    {
    	nativeRegisterCallback(mWatchHandler, callback_types);
    }
    
    
    /**
     * Direct connection with the user name encoded as UTF-8; the int result comes back from
     * nativeConnect unchanged.
     */
    public int connect(String siteName,String siteAddress,String userName,String userPassword,int port)
    {
    	return connect(siteName, siteAddress, userName, userPassword, port, "UTF-8");
    }

    public int connect(String siteName,String siteAddress,String userName,String userPassword,int port,String charsetName)
    {
    	// Only the user name becomes bytes in charsetName; site name, address and password cross
    	// to native code as Strings.
    	ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charsetName);

    	return nativeConnect(mWatchHandler, siteName,
					siteAddress, user_name_buffer, userPassword, port);
    }

    /**
     * Unlike connect, this names the channel to reuse, as a short, and returns only success or
     * failure rather than an int.
     */
    public boolean reconnect(String siteName,String siteAddress,String userName,String userPassword,int port,short channel)
    {
    	return reconnect(siteName, siteAddress, userName, userPassword, port, channel, "UTF-8");
    }

    public boolean reconnect(String siteName,String siteAddress,String userName,String userPassword,int port,short channel,String charsetName)
    {
    	ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charsetName);

    	return nativeReconnect(mWatchHandler, siteName,
					siteAddress, user_name_buffer, userPassword, port, channel);
    }

    /**
     * Goes through the DVRNS server at dvrnsAddress and dvrnsPort, passing dvrName as well; UTF-8
     * is the default charset.
     */
    public int connectDvrns(String siteName,String dvrnsAddress,String dvrName,String userName,String userPassword,int dvrnsPort)
   	{
    	return connectDvrns(siteName, dvrnsAddress, dvrName, userName, userPassword, dvrnsPort, "UTF-8");
   	}
    
    public int connectDvrns(String siteName,String dvrnsAddress,String dvrName,String userName,String userPassword,int dvrnsPort,String charsetName)
   	{
    	ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charsetName);

    	return nativeConnectDvrns(mWatchHandler, siteName,
					dvrnsAddress, dvrName, user_name_buffer, userPassword, dvrnsPort);
  	}
    
    public boolean reconnectDvrns(String siteName,String dvrnsAddress,String dvrName,String userName,String userPassword,int dvrnsPort,short channel)
   	{
    	return reconnectDvrns(siteName, dvrnsAddress, dvrName, userName, userPassword, dvrnsPort, channel, "UTF-8");
    }

    /**
     * Same encoding as connectDvrns, plus the short channel and a boolean result like reconnect.
     */
    public boolean reconnectDvrns(String siteName,String dvrnsAddress,String dvrName,String userName,String userPassword,int dvrnsPort,short channel,String charsetName)
   	{
    	ByteBuffer user_name_buffer = StringUtil.getByteBuffer(userName, charsetName);

    	return nativeReconnectDvrns(mWatchHandler, siteName,
					dvrnsAddress, dvrName, user_name_buffer, userPassword, dvrnsPort, channel);
    }
    
    public void disconnect(int channel)
    {
    	nativeDisconnect(mWatchHandler, channel);
    }
    
    public boolean isConnecting(int channel)
    {
    	return nativeIsConnecting(mWatchHandler, channel);
    }
    
    public boolean isConnected(int channel)
    {
    	return nativeIsConnected(mWatchHandler, channel);
    }
    
    /**
     * useCamera holds one flag per camera and camera_count states how many to use; the two are not
     * checked against each other here.
     */
    public boolean setCameraList(int channel, boolean[] useCamera, int camera_count)
    {
    	return nativeSetCameraList(mWatchHandler, channel, useCamera, camera_count);
    }
    
    public boolean getUsePTZ(int channel, int camera)
    {
    	return nativeGetUsePTZ(mWatchHandler, channel, camera);
    }
    
    /**
     * Returns the native int as is, where getUsePTZ gives only a boolean for the same channel and
     * camera.
     */
    public int getUsePTZEx(int channel, int camera)
    {
    	return nativeGetUsePTZEx(mWatchHandler, channel, camera);
    }
    
    public boolean needPtzPreset(int channel, int camera)
    {
    	return nativeNeedPtzPreset(mWatchHandler, channel, camera);
    }
    
    public boolean getPtzPreset(int channel, PtzPresetParameter ptzPreset)
    {
    	return nativeGetPtzPreset(mWatchHandler, channel, ptzPreset);
    }
    
    /**
     * IDR form of getPtzPreset, taking a PtzInfo128Parameter; its counterpart setPtzPresetIDR
     * takes 128 names.
     */
    public boolean getPtzPresetIDR(int channel, PtzInfo128Parameter ptzInfo)
    {
    	return nativeGetPtzPresetIDR(mWatchHandler, channel, ptzInfo);
    }
    
    public boolean getStatus(int channel, NetStatusParameter netStatus)
    {
    	return nativeGetStatus(mWatchHandler, channel, netStatus);
    }
    
    /**
     * Returns raw title bytes instead of a String, so the caller picks the decoding.
     */
    public byte[] getCameraTitleIDR(int channel, int camera)
    {
    	return nativeGetCameraTitleIDR(mWatchHandler, channel, camera);
    }
    
    /**
     * sub_ctrl takes a SetColorParameter CTRL_ code and inc_dec its INCREASE, 1, or DECREASE, -1;
     * neither value is checked before the native call.
     */
    public boolean setColor(int channel, int camera, int sub_ctrl, int inc_dec)
    {
    	return nativeSetColor(mWatchHandler, channel, camera, sub_ctrl, inc_dec);
    }
    
    public boolean setPtz(int channel, int camera, int command, int panDegree)
    {
    	return nativeSetPtz(mWatchHandler, channel, camera, command, panDegree);
    }
    
    public boolean setPtzPreset(int channel, int camera, String[] names)
    {
    	return setPtzPreset(channel, camera, names, "UTF-8");
    }
    
    /**
     * Returns false without any native call when names is null or its length is not 16; otherwise
     * each name is encoded in charsetName into the slot of the same index, so preset order is
     * kept, and the native result is returned.
     */
    public boolean setPtzPreset(int channel, int camera, String[] names, String charsetName)
    {
    	boolean result = false;
    	
    	if (names == null) return result;
    	
    	// Exactly 16 preset names are accepted
    	if (names.length == 16) {
    		ByteBuffer[] names_buffer = new ByteBuffer[16];
    		
    		for(int i = 0; i < 16; i++) {
        		names_buffer[i] = StringUtil.getByteBuffer(names[i], charsetName);
    		}
    		
    		result = nativeSetPtzPreset(mWatchHandler, channel, camera, names_buffer);
    	}
    	
    	return result;
    }
    
    public boolean setPtzPresetIDR(int channel, int camera, String[] names)
    {
    	return setPtzPresetIDR(channel, camera, names, "UTF-8");
    }
    
    /**
     * Same path as setPtzPreset but needs exactly 128 names, so a 16-name array returns false
     * here, and the result comes from nativeSetPtzPresetIDR.
     */
    public boolean setPtzPresetIDR(int channel, int camera, String[] names, String charsetName)
    {
    	boolean result = false;
    	
    	if (names == null) return result;
    	
    	// Exactly 128 preset names are accepted
    	if (names.length == 128) {
    		ByteBuffer[] names_buffer = new ByteBuffer[128];
    		
    		for(int i = 0; i < 128; i++) {
        		names_buffer[i] = StringUtil.getByteBuffer(names[i], charsetName);
    		}
    		
    		result = nativeSetPtzPresetIDR(mWatchHandler, channel, camera, names_buffer);
    	}
    	
    	return result;
    }
    
    /**
     * Returns the native authority code unchanged; covert viewing rights are asked separately
     * through isAuthorityCovertView.
     */
    public int checkAuthority(int channel)
    {
    	return nativeCheckAuthority(mWatchHandler, channel);
    }
    
    public boolean isAuthorityCovertView(int channel)
    {
    	return nativeIsAuthorityCovertView(mWatchHandler, channel);
    }
    
    public boolean isConnectedIDR(int channel)
    {
    	return nativeIsConnectedIDR(mWatchHandler, channel);
    }
    
    public boolean isSupport(int channel, int support)
    {
    	return nativeIsSupport(mWatchHandler, channel, support);
    }
    
    // Declare "Native" methods
    private native long nativeInitialize();
    /**
     * Called once, from the constructor, right after nativeInitialize, with the channel capacity.
     */
    private native void nativeStartup(long watchHandler, int max_channel);
    /**
     * Called only from finalize, always before nativeFinalize releases the handle.
     */
    private native void nativeCleanup(long watchHandler);
    private native void nativeFinalize(long watchHandler);
    
    private native void nativeRegisterCallback(long watchHandler, int callback_mask);
    private native int nativeConnect(long watchHandler,
    				String siteName,
    				String siteAddress,
    				ByteBuffer userNameByte,
    				String userPassword,
    				int userPort);
    private native boolean nativeReconnect(long watchHandler,
					String siteName,
					String siteAddress,
					ByteBuffer userNameByte,
					String userPassword,
					int userPort,
					short channel);
    private native int nativeConnectDvrns(long watchHandler,
    				String siteName, 
    				String dvrnsAddress, 
    				String dvrName, 
    				ByteBuffer userName, 
    				String userPassword, 
    				int dvrnsPort);
    private native boolean nativeReconnectDvrns(long watchHandler,
    				String siteName,
					String dvrnsAddress,
					String dvrName,
					ByteBuffer userName,
					String userPassword,
					int dvrnsPort,
					short channel);
   private native void nativeDisconnect(long watchHandler, int channel);
   private native boolean nativeIsConnecting(long watchHandler, int channel);
   private native boolean nativeIsConnected(long watchHandler, int channel);
   
   private native boolean nativeSetCameraList(long watchHandler, int channel, boolean[] useCamera, int camera_count);
   private native boolean nativeGetUsePTZ(long watchHandler, int channel, int camera);
   private native int nativeGetUsePTZEx(long watchHandler, int channel, int camera);
   private native boolean nativeNeedPtzPreset(long watchHandler, int channel, int camera);
   private native boolean nativeGetPtzPreset(long watchHandler, int channel, PtzPresetParameter ptzPreset);
   private native boolean nativeGetPtzPresetIDR(long watchHandler, int channel, PtzInfo128Parameter ptzInfo);
   private native boolean nativeGetStatus(long watchHandler, int channel, NetStatusParameter netStatus);
   public native byte[] nativeGetCameraTitleIDR(long watchHandler, int channel, int camera);
   private native boolean nativeSetColor(long watchHandler, int channel, int camera, int sub_ctrl, int inc_dec);
   private native boolean nativeSetPtz(long watchHandler, int channel, int camera, int command, int panDegree);
   private native boolean nativeSetPtzPreset(long watchHandler, int channel, int camera, ByteBuffer[] ptzPresetBuffer);
   private native boolean nativeSetPtzPresetIDR(long watchHandler, int channel, int camera, ByteBuffer[] ptzPresetBuffer);
   private native int nativeCheckAuthority(long watchHandler, int channel);
   private native boolean nativeIsAuthorityCovertView(long watchHandler, int channel);
   private native boolean nativeIsConnectedIDR(long watchHandler, int channel);
   private native boolean nativeIsSupport(long watchHandler, int channel, int support);
}
