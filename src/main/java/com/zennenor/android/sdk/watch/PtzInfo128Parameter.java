package com.zennenor.android.sdk.watch;

/**
 * The 128 PTZ presets of an IDR device that WatchClass.getPtzPresetIDR fills in. The older
 * screens have no PTZ, so it carries no fields.
 */
public class PtzInfo128Parameter
{
    public PtzInfo128Parameter() {

    }
}
