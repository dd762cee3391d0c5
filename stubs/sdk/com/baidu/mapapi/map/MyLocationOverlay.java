// Stand-in for the Baidu map SDK, which no registry serves: the device's own position.
package com.baidu.mapapi.map;

/**
 * Ignores the map view and draws nothing, unlike Baidu's overlay, which shows the position on the
 * map.
 */
public class MyLocationOverlay extends Overlay {

    LocationData data;

    public MyLocationOverlay(MapView mapView) {
    }

    public void setData(LocationData data) {
        this.data = data;
    }
}
