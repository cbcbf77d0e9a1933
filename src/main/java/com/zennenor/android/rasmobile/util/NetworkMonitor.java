/*
 * Answers whether the Wi-Fi, mobile and WiMAX links are available or connected, using the platform
 * connectivity service reached through the application context. Each public check fetches the
 * ConnectivityManager, asks it for the NetworkInfo of one network type and reads isAvailable or
 * isConnected from it. Every check returns false when that NetworkInfo is null. No state is kept
 * between calls, so each answer reflects the moment it is asked.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zennenor.android.rasmobile.MainApp;

public class NetworkMonitor {
	private static final String TAG = "NetworkMonitor";
    private static final boolean DEBUG_LOG = false;
    
    /**
     * Aliases of the platform type codes, passed to getNetworkInfo by the checks below.
     */
    public static final int NET_MOBILE = ConnectivityManager.TYPE_MOBILE;
    
    public static final int NET_WIFI = ConnectivityManager.TYPE_WIFI;
    
    public static final int NET_WIMAX = ConnectivityManager.TYPE_WIMAX;
    
    
    
    /**
     * Available means the platform reports that the Wi-Fi link could be brought up, which can be
     * true while it is not connected; isWifiConnected reports an actual link.
     */
    static public boolean isWifiAvailable()
    {
    	boolean ret = false;
    	ConnectivityManager conMan = getConnectivityManager();
    	
    	if(conMan == null) {
    		return false;
    	}
    	
    	NetworkInfo wifi_ni = conMan.getNetworkInfo(NET_WIFI);
    	if (wifi_ni == null) {
			return false;
		}
    	ret = wifi_ni.isAvailable();
    	
    	return ret;
    }
    
    static public boolean isWifiConnected()
    {
    	boolean ret = false;
    	ConnectivityManager conMan = getConnectivityManager();
    	
    	if(conMan == null) {
    		return false;
    	}
    	
    	NetworkInfo wifi_ni = conMan.getNetworkInfo(NET_WIFI);
    	if (wifi_ni == null) {
			return false;
		}
    	ret = wifi_ni.isConnected();
    	
    	return ret;
    }
    
    static public boolean isMobileAvailable()
    {    	
    	boolean ret = false;    	
    	ConnectivityManager conMan = getConnectivityManager();
    	
    	if(conMan == null) {
    		return false;
    	}
    	
    	NetworkInfo mobile_ni = conMan.getNetworkInfo(NET_MOBILE);
    	
    	if(mobile_ni != null) {
    		ret = mobile_ni.isAvailable();
    	}
    	
    	return ret;
    }
    
    static public boolean isMobileConnected()
    {
    	boolean ret = false;
    	ConnectivityManager conMan = getConnectivityManager();
    	NetworkInfo mobile_ni = conMan.getNetworkInfo(NET_MOBILE);
    	
    	if(mobile_ni != null) {
    		ret = mobile_ni.isConnected();
    	}
    	
    	return ret;
    }
    
    static public boolean isWiMAXConnected()
    {
    	// WiMAX is only queried when the SDK level is Froyo or later; on older levels the method
    	// answers false without touching the connectivity service.
    	if (DeviceUtil.SdkVersion.sdkInt >= Build.VERSION_CODES.FROYO) {
	    	boolean ret = false;
	    	ConnectivityManager conMan = getConnectivityManager();
	    	
	    	if(conMan == null) {
	    		return false;
	    	}
	    	
	    	NetworkInfo mobile_ni = conMan.getNetworkInfo(NET_WIMAX);
	    	if (mobile_ni == null) {
				return false;
			}
	    	ret = mobile_ni.isConnected();
	    	
	    	return ret;
    	} else {
    		return false;
    	}
    	
    }
    
    static public boolean isWiMAXAvailable()
    {
    	if (DeviceUtil.SdkVersion.sdkInt >= Build.VERSION_CODES.FROYO) {
	    	boolean ret = false;
	    	ConnectivityManager conMan = getConnectivityManager();
	    	
	    	if(conMan == null) {
	    		return false;
	    	}
	    	
	    	NetworkInfo mobile_ni = conMan.getNetworkInfo(NET_WIMAX);
	    	if (mobile_ni == null) {
				return false;
			}
	    	ret = mobile_ni.isAvailable();
	    	
	    	return ret;
    	} else {
    		return false;
    	}
    }
    
    /**
     * A fresh lookup on each call through the application-wide context, so no manager is held
     * between checks.
     */
    private static ConnectivityManager getConnectivityManager()
    {
    	return(ConnectivityManager)MainApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
