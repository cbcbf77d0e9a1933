package com.zennenor.android.sdk.watch;

/**
 * The PTZ presets WatchClass.getPtzPreset fills in. The older screens have no PTZ, so it carries
 * no fields.
 */
public class PtzPresetParameter
{
    public PtzPresetParameter() {

    }
}
