// Stand-in for the Baidu map SDK, which no registry serves: keeps the zoom and the centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    float zoom;
    GeoPoint center;

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setCenter(GeoPoint center) {
        this.center = center;
    }
}
