/*
 * Wraps a native decoder handle: the constructor creates it with room for MAX_DECODER_COUNT
 * decoders, decode passes each DecoderParameter to native code under this object's lock, and
 * finalize releases the handle when the object is collected.
 */
package com.zennenor.android.sdk.decoder;

public class DecoderClass
{
	private static final boolean DEBUG_LOG = false;
	
	private static final String TAG = "DecoderClass";
	
	public static final byte MAX_DECODER_COUNT = 4; 
	
	public static final byte DECODEMODE_SEARCH = 0;
	public static final byte DECODEMODE_WATCH = 1;
	
	/**
	 * Holds -1 until nativeInitialize returns, and again after finalize frees the handle.
	 */
	private long mDecoderHandler = -1;
	
	public static byte getMaxDecoderCount()
	{
		return MAX_DECODER_COUNT;
	}
	
	public DecoderClass()
	{
		mDecoderHandler = nativeInitialize(MAX_DECODER_COUNT);
	}
	
	public long getHandler()
	{
		return mDecoderHandler;
	}
	
    protected void finalize() throws Throwable{
    	try {
	    	nativeFinalize(mDecoderHandler);
	    	
	    	mDecoderHandler = -1;
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    	finally {
            super.finalize();
    	}
    }
	
	/**
	 * Both decode and nativeDecode lock this instance, so calls on one decoder run one at a time.
	 */
	public synchronized boolean decode(DecoderParameter decoderParam)
	{
		return nativeDecode(mDecoderHandler, decoderParam);
	}
	
	// Declare "Native" methods
	private native long nativeInitialize(int max_decoder_count);
    private native void nativeFinalize(long decoderHandler);
    private synchronized native boolean nativeDecode(long decoderHandler, DecoderParameter decoderParam); 
}
