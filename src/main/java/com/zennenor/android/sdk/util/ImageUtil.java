package com.zennenor.android.sdk.util;

/**
 * Picture conversion between PeerMemory blocks, scaling by nearest neighbour.
 * Formats: 0 = YUV 4:2:0 planar (the decoder's output: Y plane, then U, then V, each chroma
 * plane at half width and height), 4 = RGB, 3 bytes per pixel (R, G, B), 5 = RGB565, 2 bytes per
 * pixel, little-endian (Bitmap.Config.RGB_565 order).
 */
public class ImageUtil
{
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "ImageUtil";

    private static final int FORMAT_YUV420 = 0;
    private static final int FORMAT_RGB24 = 4;
    private static final int FORMAT_RGB565 = 5;

    /**
     * Converts the srcWidth x srcHeight picture at src into a dstWidth x dstHeight picture at
     * dst. Returns false for a format pair it does not know, an empty size or a block too small.
     */
    public static boolean convert(long src, int srcWidth, int srcHeight, int srcFormat,
            long dst, int dstWidth, int dstHeight, int dstFormat)
    {
        if (srcFormat != FORMAT_YUV420 || (dstFormat != FORMAT_RGB24 && dstFormat != FORMAT_RGB565)) {
            return false;
        }
        if (srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return false;
        }

        byte[] in = PeerMemory.block(src);
        byte[] out = PeerMemory.block(dst);
        int chromaWidth = (srcWidth + 1) / 2;
        int chromaHeight = (srcHeight + 1) / 2;
        int uPlane = srcWidth * srcHeight;
        int vPlane = uPlane + chromaWidth * chromaHeight;
        int bytesPerPixel = (dstFormat == FORMAT_RGB24) ? 3 : 2;
        if (in.length < vPlane + chromaWidth * chromaHeight || out.length < dstWidth * dstHeight * bytesPerPixel) {
            return false;
        }

        int o = 0;
        for (int dy = 0; dy < dstHeight; dy++) {
            int sy = dy * srcHeight / dstHeight;
            for (int dx = 0; dx < dstWidth; dx++) {
                int sx = dx * srcWidth / dstWidth;
                int c = (in[sy * srcWidth + sx] & 0xFF) - 16;
                int chroma = (sy / 2) * chromaWidth + sx / 2;
                int d = (in[uPlane + chroma] & 0xFF) - 128;
                int e = (in[vPlane + chroma] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * e + 128) >> 8);
                int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                int b = clamp((298 * c + 516 * d + 128) >> 8);
                if (dstFormat == FORMAT_RGB24) {
                    out[o++] = (byte) r;
                    out[o++] = (byte) g;
                    out[o++] = (byte) b;
                } else {
                    int rgb565 = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    out[o++] = (byte) rgb565;
                    out[o++] = (byte) (rgb565 >> 8);
                }
            }
        }
        return true;
    }

    private static int clamp(int value)
    {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
