// Stand-in for the map SDK: describes a line through points, solid or dotted.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private int color = 0xFF0000FF;
    private int width = 5;
    private List<LatLng> points = new ArrayList<LatLng>();
    private boolean dotted;

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        // The list is copied without checking its length, so fewer than two points just give an
        // empty or single-point path here, unlike the SDK, which rejects a polyline with fewer
        // than two points.
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    public PolylineOptions dottedLine(boolean dotted) {
        this.dotted = dotted;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Line(color, width, points, dotted);
    }

    /** The drawn line. */
    static final class Line extends Overlay {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<LatLng> points;

        Line(int color, int width, List<LatLng> points, boolean dotted) {
            this.points = points;
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            if (dotted) {
                paint.setPathEffect(new DashPathEffect(new float[] {width * 2.0F, width * 2.0F}, 0));
            }
        }

        @Override
        void draw(Canvas canvas, MapView view) {
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                PointF point = view.toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
