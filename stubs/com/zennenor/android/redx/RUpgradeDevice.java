package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: a device that a remote firmware upgrade can reach.
 * The stand-in device never sends one, so it carries no data; the type exists for the
 * callbacks that name it.
 */
public class RUpgradeDevice {
}
