package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: a device's answer to a CRM remote-control request.
 * The stand-in device never sends one, so it carries no data; the type exists for the
 * callbacks that name it.
 */
public class RCRMResponse {
}
