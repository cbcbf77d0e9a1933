package com.zennenor.android.sdk.watch;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.sdk.FrameInfoParameter;

/**
 * Static receivers for callbacks from the native side. Each one ignores hWatch and passes the rest
 * on to MainApp or drops it.
 */
public class CallbackWatch
{
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "CallbackWatch";
	
	// Callback
    public static final int ONCONNECTED					= 0;
    public static final int ONDISCONNECTED				= 1;
    public static final int FRAMELOADED					= 2; 
    public static final int EVENTLOADED					= 3;
    public static final int STATUSLOADED				= 4; 
    public static final int RECVPTZPRESET				= 5;
    public static final int RECVPTZPRESETIDR			= 6;
    /**
     * The codes skip 7, 8 and 10 to 12, so they are not consecutive.
     */
    public static final int IDRTITLECHANGED				= 9;
    public static final int DEVICESTATUSLOADED			= 13; 

    /**
     * One more than the highest code here (13), so a table indexed by these codes needs 14 slots.
     */
    public static final int MAX_LISTENER				= 14;
    
    // Indirect-callback for NetDevice
    public static void onConnected(long hWatch, int channel, int count_camera, int count_audio, int count_alarmout) {
		// Only the channel and the camera, audio and alarm-out counts reach MainApp.
		MainApp.onWatchConnected(channel, count_camera, count_audio, count_alarmout);
    }

    // Indirect-callback for NetDevice
    public static void onDisconnected(long hWatch, int whoChannel, int whyDisconn)
    {
		// whoChannel and whyDisconn are passed on unchanged.
		MainApp.onWatchDisconnected(whoChannel, whyDisconn);
    }

    // Indirect-callback for NetDevice
    public static void onFrameLoaded(long hWatch, FrameInfoParameter loadedFrame)
    {
        // The frame is handed to MainApp before the yield, so it is already stored when another
        // thread gets its turn.
        MainApp.putLoadedFrame(loadedFrame);
        
        // Give a chance for WatchThread
        Thread.yield();
    }

    // Indirect-callback for NetDevice
    public static void onEventLoaded(long hWatch, EventInfoParameter loadedEvent)
    {
    }

    // Indirect-callback for NetDevice
    public static void onStatusLoaded(long hWatch, NetStatusParameter loadedStatus)
    {
		MainApp.onStatusLoaded(loadedStatus);
    }

    // Indirect-callback for NetDevice
    public static void onRecvPtzPreset(long hWatch, int channel, int camera)
    {
		MainApp.onRecvPtzPreset(channel, camera);
    }

    // Indirect-callback for NetDevice
    public static void onRecvPtzPresetIDR(long hWatch, int channel, int camera)
    {
		MainApp.onRecvPtzPresetIDR(channel, camera);
    }

    // Indirect-callback for NetDevice
    // When the cameratitle in IDR is changed, this is informed by CallbackWatch::IDRTITLECHANGED of WatchClass
    // Camera title must be loaded through getCameraTitleIDR;
    public static void onIDRTitleChanged(long hWatch, int channel, int camera)
    {
    }

    // Indirect-callback for NetDevice
    public static void onDeviceStatusLoaded(long hWatch, NetDeviceStatusParameter loadedNetDeviceStatus)
    {
		// Device status goes to MainApp unchanged, like the other status callback.
		MainApp.onDeviceStatusLoaded(loadedNetDeviceStatus);
    }
}
