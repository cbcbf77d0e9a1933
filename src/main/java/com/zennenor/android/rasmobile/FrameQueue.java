package com.zennenor.android.rasmobile;

import com.zennenor.android.sdk.FrameInfoParameter;
import com.zennenor.android.sdk.util.PeerMemory;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * The frames the watch engine delivers (MainApp.putLoadedFrame), waiting for VideoPlayer, oldest
 * first. put copies each frame, because the engine's frame memory is only valid during its
 * callback. When the queue is full the oldest frame is dropped.
 */
public class FrameQueue {
    private static final String TAG = "FrameQueue";

    private static final int CAPACITY = 30;

    private final ArrayDeque<Frame> mFrames = new ArrayDeque<Frame>();

    private static final class Frame {
        final FrameInfoParameter info;
        final byte[] data;

        Frame(FrameInfoParameter info, byte[] data) {
            this.info = info;
            this.data = data;
        }
    }

    /** Adds a copy of the frame and of its _szBuffer bytes at _lpBuffer. */
    public void put(FrameInfoParameter frame) {
        FrameInfoParameter info = new FrameInfoParameter();
        info._hostcamera = frame._hostcamera;
        info._szBuffer = frame._szBuffer;
        info._cxImage = frame._cxImage;
        info._cyImage = frame._cyImage;
        info._decoder = frame._decoder;
        info._frameType = frame._frameType;
        info._byField = frame._byField;
        info._fvolHeader = frame._fvolHeader;
        info._tmTime = frame._tmTime;
        info._fDisplay = frame._fDisplay;
        byte[] data = Arrays.copyOf(PeerMemory.block(frame._lpBuffer), frame._szBuffer);

        synchronized (mFrames) {
            if (mFrames.size() >= CAPACITY) {
                mFrames.poll();
            }
            mFrames.add(new Frame(info, data));
        }
    }

    /** Moves the oldest frame into out; false when the queue is empty. */
    public boolean get(FrameDataElement out) {
        Frame frame;
        synchronized (mFrames) {
            frame = mFrames.poll();
        }
        if (frame == null) {
            return false;
        }
        out.set(frame.info, frame.data);
        return true;
    }

    public void clear() {
        synchronized (mFrames) {
            mFrames.clear();
        }
    }
}
