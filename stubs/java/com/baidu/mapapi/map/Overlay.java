// Stand-in for the map SDK: something drawn on the map, kept until removed.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    boolean visible = true;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    void invalidate() {
        if (map != null) {
            map.invalidate();
        }
    }

    /** Draws this overlay; the view turns coordinates into pixels. */
    abstract void draw(Canvas canvas, MapView view);
}
