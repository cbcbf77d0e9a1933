package com.zennenor.android.rasmobile.redx;

import java.util.EnumSet;
import java.util.Set;

/**
 * What a connected device offers the live screen: audio, alarm outputs and their beep, and
 * extra NVR audio channels in and out.
 */
public class DeviceCapabilities {

    public enum Feature {
        AUDIO,
        ALARM_OUT,
        ALARM_OUT_BEEP,
        AUDIO_EXTRA_CHANNEL_IN,
        AUDIO_EXTRA_CHANNEL_OUT
    }

    private final Set<Feature> features;

    public DeviceCapabilities(Set<Feature> features) {
        this.features = features.isEmpty() ? EnumSet.noneOf(Feature.class) : EnumSet.copyOf(features);
    }

    public boolean supports(Feature feature) {
        return features.contains(feature);
    }
}
