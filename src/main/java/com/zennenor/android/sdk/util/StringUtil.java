package com.zennenor.android.sdk.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers for the calls into the watch engine.
 */
public class StringUtil
{
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "StringUtil";

    /**
     * The text encoded in the named charset, followed by a 0 byte, in a direct buffer positioned
     * at its start. An unknown charset falls back to UTF-8.
     */
    public static ByteBuffer getByteBuffer(String text, String charsetName)
    {
        byte[] bytes;
        try {
            bytes = text.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes(StandardCharsets.UTF_8);
        }

        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length + 1);
        buffer.put(bytes);
        buffer.put((byte) 0);
        buffer.flip();
        return buffer;
    }
}
