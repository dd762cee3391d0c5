/*
 * Map overlay for MapActivity. Tapping an item only logs its index under the activity's log tag
 * and marks the tap handled. A tap on the map itself is passed to the superclass, whose result is
 * discarded, and then reported as not consumed.
 */
package cn.velrimex.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import cn.velrimex.util.AppLog;

class MapOverlay extends ItemizedOverlay {
    final MapActivity activity;

    public MapOverlay(MapActivity activity, Drawable defaultMarker,
                      MapView mapView) {
        super(defaultMarker, mapView);
        this.activity = activity;
    }

    @Override
    protected boolean onTap(int index) {
        AppLog.logDebug(activity.logTag, "" + index);
        return true;
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        super.onTap(pt, mapView);
        return false;
    }
}
