package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client (a device service): the app only declares a
 * field of this type.
 */
public class LocationClient {
}
