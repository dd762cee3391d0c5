// Stand-in for the Baidu map SDK, which no registry serves: a list of marked points; a tap on a
// point is handed to onTap with the index of its item.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {

    final Drawable defaultMarker;
    final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        this.defaultMarker = defaultMarker;
    }

    public void addItem(OverlayItem item) {
        items.add(item);
    }

    protected boolean onTap(int index) {
        return false;
    }

    public boolean onTap(GeoPoint point, MapView mapView) {
        for (int i = 0; i < items.size(); i++) {
            // Only an exactly equal point hits; the SDK tests the marker's drawn area.
            if (items.get(i).point.equals(point)) {
                return onTap(i);
            }
        }
        return false;
    }
}
