/*
 * Resolves text either from string resources through a held Context or from raw bytes decoded in
 * the charset that CodePageHelper reports as current. The context is taken from the application at
 * class load and may be replaced by init. If it is still null, getString fetches it again on
 * demand.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;

import com.zennenor.android.rasmobile.MainApp;

import java.io.UnsupportedEncodingException;

public class StringManager
{
	private static final String TAG = "StringManager";
    private static final boolean DEBUG_LOG = false;
    
    private static Context mContext = null;
    
    
    static
    {
    	mContext = MainApp.getAppContext();
    }
    
    public static void init(Context context)
    {
    	mContext = context;
    }
    
    public static String getString(int resId)
    {
    	String retVal = null;
    	
    	// Returns null when no context can be obtained.
    	if(mContext != null)
    	{
    		retVal = mContext.getString(resId);
    	}
    	else
    	{
    		mContext = MainApp.getAppContext();
    		if(mContext != null)
    		{
    			retVal = mContext.getString(resId);
    		}
    	}
    	
    	return retVal;
    }
    
    public static String getString(byte[] rawCharData)
    {
    	// If the charset name is not supported, the bytes are decoded with the platform default
    	// charset. A null array or a null charset name takes the NullPointerException branch and
    	// gives an empty string.
    	String codeDesc = CodePageHelper.currentCharsetName();
    	String localized_string = "";
    	
    	try {
    		
    		localized_string = new String(rawCharData, codeDesc);
			
		} catch (UnsupportedEncodingException e) {
			// default character set
			e.printStackTrace();
			localized_string = new String(rawCharData);

		} catch (NullPointerException exception) {
			exception.printStackTrace();
			localized_string = new String();
		}
    	
    	return localized_string;
    }
}
