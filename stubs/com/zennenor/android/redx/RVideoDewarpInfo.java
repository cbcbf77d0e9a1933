package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: the dewarp (fisheye) set-up of a camera.
 * The stand-in device never sends one, so it carries no data; the type exists for the
 * callbacks that name it.
 */
public class RVideoDewarpInfo {
}
