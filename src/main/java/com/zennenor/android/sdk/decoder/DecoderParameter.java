package com.zennenor.android.sdk.decoder;

/**
 * Input and output of one DecoderClass.decode call. The compressed frame is _lpCompSize bytes at
 * _lpCompData; the picture is written at _lpDecompData in format _imgFormat (0: YUV 4:2:0 planar,
 * Y then U then V), and _imgWidth and _imgHeight are set to its size. Addresses are PeerMemory
 * addresses.
 */
public class DecoderParameter
{
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "DecoderParameter";

    public long _lpCompData;
    public int _lpCompSize;
    /** Decoder slot, 0 to DecoderClass.MAX_DECODER_COUNT - 1. */
    public byte _camId;
    public int _imgFormat;
    public long _lpDecompData;
    public long _imgWidth;
    public long _imgHeight;
    public int _decoderType;
    public byte _byFrameType;
    public byte _byField;
    public byte _byVolHeader;

    public DecoderParameter() {

    }
}
