package com.zennenor.android.sdk.watch;

/**
 * An event the watch engine reports through CallbackWatch.onEventLoaded. The older screens show
 * no events, so it carries no fields.
 */
public class EventInfoParameter
{
    public EventInfoParameter() {

    }
}
