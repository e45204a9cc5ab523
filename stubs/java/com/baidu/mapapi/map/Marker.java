// Stand-in for the map SDK: an icon at a point; a plain dot when it has no icon.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private static final float DOT_RADIUS = 12.0F;

    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        invalidate();
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    public int getZIndex() {
        return zIndex;
    }

    /** The icon's rectangle on the view, placed by its anchor. */
    RectF bounds(MapView view) {
        PointF point = view.toScreen(position);
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return new RectF(point.x - DOT_RADIUS, point.y - DOT_RADIUS, point.x + DOT_RADIUS, point.y + DOT_RADIUS);
        }
        float left = point.x - anchorX * bitmap.getWidth();
        float top = point.y - anchorY * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    void draw(Canvas canvas, MapView view) {
        if (position == null) {
            return;
        }
        RectF rect = bounds(view);
        Bitmap bitmap = icon == null ? null : icon.getBitmap();
        // Without a usable icon this stub draws a red dot, whereas the real SDK refuses a marker
        // without an icon.
        if (bitmap == null || bitmap.isRecycled()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(rect.centerX(), rect.centerY(), DOT_RADIUS, paint);
        } else {
            canvas.drawBitmap(bitmap, rect.left, rect.top, null);
        }
    }
}
