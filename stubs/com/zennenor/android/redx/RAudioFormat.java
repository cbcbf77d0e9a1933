package com.zennenor.android.redx;

/* Stand-in for the engine SDK: the PCM format of the audio a session receives. */
public class RAudioFormat {
    private final int sampleRate;
    private final int bitsPerSample;
    private final int channels;

    public RAudioFormat(int sampleRate, int bitsPerSample, int channels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannels() {
        return channels;
    }
}
