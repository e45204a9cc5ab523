// Stand-in for the map SDK: describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private int zIndex;
    private float anchorX = 0.5F;
    private float anchorY = 1.0F;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // The real SDK throws when position or icon is unset; this stub accepts both as null.
        Marker marker = new Marker(position, icon, anchorX, anchorY);
        marker.zIndex = zIndex;
        return marker;
    }
}
