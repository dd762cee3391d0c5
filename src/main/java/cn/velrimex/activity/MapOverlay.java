package cn.velrimex.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import cn.velrimex.util.AppLog;

class MapOverlay extends ItemizedOverlay {
    final MapActivity activity;

    public MapOverlay(MapActivity activity, Drawable defaultMaker,
                      MapView mapView) {
        super(defaultMaker, mapView);
        this.activity = activity;
    }

    @Override
    protected boolean onTap(int i) {
        AppLog.logDebug(activity.logTag, "" + i);
        return true;
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        super.onTap(pt, mapView);
        return false;
    }
}
