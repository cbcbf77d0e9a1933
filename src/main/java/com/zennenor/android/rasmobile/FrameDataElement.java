package com.zennenor.android.rasmobile;

import com.zennenor.android.sdk.FrameInfoParameter;
import com.zennenor.android.sdk.util.PeerMemory;

/**
 * One frame taken from the FrameQueue for VideoPlayer: its description and a copy of its
 * compressed bytes in PeerMemory, whose address buffer() gives to the decoder. The memory is
 * reused from frame to frame and grows when a frame is larger.
 */
public class FrameDataElement {
    private static final String TAG = "FrameDataElement";

    public FrameInfoParameter _frameInfo = new FrameInfoParameter();

    private long mBuffer = 0;
    private int mCapacity = 0;

    public FrameDataElement() {
    }

    /** PeerMemory address of the compressed bytes (_frameInfo._szBuffer of them). */
    public long buffer() {
        return mBuffer;
    }

    /** Takes the frame: its description, and its bytes copied into this element's memory. */
    void set(FrameInfoParameter frameInfo, byte[] data) {
        if (mBuffer == 0 || mCapacity < data.length) {
            if (mBuffer != 0) {
                PeerMemory.free(mBuffer);
            }
            mBuffer = PeerMemory.malloc(data.length);
            mCapacity = data.length;
        }
        System.arraycopy(data, 0, PeerMemory.block(mBuffer), 0, data.length);
        _frameInfo = frameInfo;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mBuffer != 0) {
                PeerMemory.free(mBuffer);
                mBuffer = 0;
            }
        } finally {
            super.finalize();
        }
    }
}
