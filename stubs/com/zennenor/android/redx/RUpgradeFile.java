package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: a firmware file offered for a remote upgrade.
 * The stand-in device never sends one, so it carries no data; the type exists for the
 * callbacks that name it.
 */
public class RUpgradeFile {
}
