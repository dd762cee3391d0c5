// Stand-in for the Baidu map SDK, which no registry serves: what a map view can hold.
package com.baidu.mapapi.map;

/**
 * Carries no behaviour in this stub.
 */
public abstract class Overlay {
}
