package com.zennenor.android.redx;

/* Stand-in for the engine SDK: a width and height in pixels (frame and render sizes). */
public class RSize {
    private final int width;
    private final int height;

    public RSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
