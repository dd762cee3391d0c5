/*
 * Receives a location fix from the Baidu location client and marks it on the activity's map. A
 * null fix is ignored and the client keeps running. A non-null fix stops the client, adds a new
 * MyLocationOverlay holding the latitude and longitude to the map view, and refreshes the map so
 * the overlay is drawn.
 */
package cn.velrimex.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MyLocationOverlay;

class MapLocationListener implements BDLocationListener {
    final MapActivity activity;

    MapLocationListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation == null) {
            return;
        }
        activity.locationClient.stop();
        MyLocationOverlay myLocationOverlay = new MyLocationOverlay(activity.mapView);
        LocationData locationData = new LocationData();
        locationData.latitude = bdLocation.getLatitude();
        locationData.longitude = bdLocation.getLongitude();
        locationData.direction = 2.0f;
        myLocationOverlay.setData(locationData);
        activity.mapView.getOverlays().add(myLocationOverlay);
        activity.mapView.refresh();
    }

    @Override
    public void onReceivePoi(BDLocation bdLocation) {
    }
}
