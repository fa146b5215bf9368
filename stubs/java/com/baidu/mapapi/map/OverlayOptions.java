package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's overlay options; markers are the only overlays used.
 */
public abstract class OverlayOptions {

    abstract Marker create();
}
