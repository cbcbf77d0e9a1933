package com.zennenor.android.redx.util;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the engine SDK: the engine's frame memory. The real engine hands out native
 * pointers; here a long handle names a Java byte array that the engine registered (wrap) and
 * releases again (free). allocateByteArray copies bytes out of it.
 */
public final class PeerMemory {
    private static final Map<Long, byte[]> blocks = new ConcurrentHashMap<Long, byte[]>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    private PeerMemory() {
    }

    /** Registers the array and returns its handle. */
    public static long wrap(byte[] block) {
        long handle = nextHandle.getAndIncrement();
        blocks.put(handle, block);
        return handle;
    }

    /** Forgets the handle; later reads of it fail. */
    public static void free(long handle) {
        blocks.remove(handle);
    }

    /** A copy of the first length bytes of the block (zero-padded if the block is shorter). */
    public static byte[] allocateByteArray(long handle, int length) {
        byte[] block = blocks.get(handle);
        if (block == null) {
            throw new IllegalArgumentException("no engine memory block " + handle + " (freed or never handed out)");
        }
        return Arrays.copyOf(block, length);
    }
}
