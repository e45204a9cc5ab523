// Stand-in for the map SDK: a filled circle around a point, radius in metres.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {
    private LatLng center;
    private int radius;
    private final int fillColor;

    Circle(LatLng center, int radius, int fillColor) {
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (center == null) {
            return;
        }
        PointF point = view.toScreen(center);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(fillColor);
        canvas.drawCircle(point.x, point.y, (float) (radius / view.metresPerPixel(center)), paint);
    }
}
