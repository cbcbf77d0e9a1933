package com.zennenor.android.redx;

/* Stand-in for the engine SDK: the bytes a session has received so far; the engine fills it in. */
public class RNetworkUsage {
    private long totalBytes;

    public RNetworkUsage() {
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
