package com.zennenor.android.shadow;

import com.zennenor.android.sdk.decoder.DecoderClass;
import com.zennenor.android.sdk.decoder.DecoderParameter;
import com.zennenor.android.sdk.util.PeerMemory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the native library of the older SDK's decoder (sdk.decoder.DecoderClass): a
 * Robolectric shadow of DecoderClass's native methods, registered in
 * src/test/resources/robolectric.properties (outside com.zennenor.android.sdk, so that it is not
 * instrumented itself).
 *
 * It decodes the one format the stand-in device (ShadowWatchClass) sends: decoder type
 * SOLID_COLOUR, a compressed frame of 3 bytes R, G, B standing for a whole picture of that colour.
 * decode fills _imgWidth x _imgHeight pixels at _lpDecompData in format 0 (YUV 4:2:0 planar) and
 * returns true; any other decoder type, or too little data, returns false.
 */
@Implements(DecoderClass.class)
public class ShadowDecoderClass {
    /** Decoder type of the stand-in device's frames. */
    public static final int SOLID_COLOUR = 0x5C;

    private static final AtomicLong nextHandle = new AtomicLong(1);

    @Implementation
    protected long nativeInitialize(int max_decoder_count) {
        return nextHandle.getAndIncrement();
    }

    @Implementation
    protected void nativeFinalize(long decoderHandler) {
    }

    @Implementation
    protected boolean nativeDecode(long decoderHandler, DecoderParameter param) {
        if (param._decoderType != SOLID_COLOUR || param._lpCompSize < 3) {
            return false;
        }
        int width = (int) param._imgWidth;
        int height = (int) param._imgHeight;
        if (width <= 0 || height <= 0) {
            return false;
        }

        byte[] in = PeerMemory.block(param._lpCompData);
        int r = in[0] & 0xFF;
        int g = in[1] & 0xFF;
        int b = in[2] & 0xFF;
        int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
        int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
        int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

        byte[] out = PeerMemory.block(param._lpDecompData);
        int lumaSize = width * height;
        int chromaSize = ((width + 1) / 2) * ((height + 1) / 2);
        if (out.length < lumaSize + 2 * chromaSize) {
            return false;
        }
        java.util.Arrays.fill(out, 0, lumaSize, (byte) y);
        java.util.Arrays.fill(out, lumaSize, lumaSize + chromaSize, (byte) u);
        java.util.Arrays.fill(out, lumaSize + chromaSize, lumaSize + 2 * chromaSize, (byte) v);
        return true;
    }
}
