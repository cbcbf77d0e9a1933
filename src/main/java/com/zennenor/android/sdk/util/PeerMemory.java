package com.zennenor.android.sdk.util;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Memory for the engine-style calls of the older version (decoder, image conversion): a long
 * address names a block of bytes. A block is a Java byte array kept in a table; 0 is never an
 * address.
 */
public class PeerMemory
{
    private static final boolean DEBUG_LOG = false;

    private static final String TAG = "PeerMemory";

    private static final Map<Long, byte[]> sBlocks = new ConcurrentHashMap<Long, byte[]>();
    private static final AtomicLong sNextAddress = new AtomicLong(1);

    /** A new zero-filled block of size bytes; returns its address. */
    public static long malloc(int size)
    {
        long ptr = sNextAddress.getAndIncrement();
        sBlocks.put(ptr, new byte[size]);
        return ptr;
    }

    /** Releases the block; the address is invalid afterwards. */
    public static void free(long ptr)
    {
        sBlocks.remove(ptr);
    }

    /** Sets the first size bytes of the block to value. */
    public static void memset(long ptr, int value, int size)
    {
        Arrays.fill(block(ptr), 0, size, (byte) value);
    }

    /** A copy of the first size bytes of the block, zero-padded if the block is shorter. */
    public static byte[] allocateByteArray(long ptr, long size)
    {
        return Arrays.copyOf(block(ptr), (int) size);
    }

    /**
     * The block itself, for code that reads or writes through an address. Throws
     * IllegalArgumentException for an address that is freed or was never handed out.
     */
    public static byte[] block(long ptr)
    {
        byte[] block = sBlocks.get(ptr);
        if (block == null) {
            throw new IllegalArgumentException("no memory block at " + ptr);
        }
        return block;
    }
}
