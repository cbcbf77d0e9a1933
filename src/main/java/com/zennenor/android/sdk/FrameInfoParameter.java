package com.zennenor.android.sdk;

/**
 * One compressed frame as the watch engine hands it to CallbackWatch.onFrameLoaded. The engine
 * fills the fields by name, and the payload (_szBuffer bytes at _lpBuffer, a PeerMemory address)
 * is only valid during the callback.
 */
public class FrameInfoParameter
{
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "FrameInfoParameter";

    /** Camera the frame comes from, counted from 0. */
    public int _hostcamera;
    /** Address (PeerMemory) and size of the compressed bytes. */
    public long _lpBuffer;
    public int _szBuffer;
    /** Picture size in pixels. */
    public int _cxImage;
    public int _cyImage;
    /** Decoder type the frame needs. */
    public int _decoder;
    /** One of FrameType's values. */
    public byte _frameType;
    public byte _byField;
    public byte _fvolHeader;
    /** Time of the frame, in seconds since 1970-01-01 UTC. */
    public long _tmTime;
    /** False for a frame that is decoded but not shown. */
    public boolean _fDisplay;

    public FrameInfoParameter() {

    }
}
