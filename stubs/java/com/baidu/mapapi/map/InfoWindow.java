// Stand-in for the map SDK: a bitmap shown above a point (bottom centre at the point, moved by yOffset).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    private final BitmapDescriptor bitmap;
    private final LatLng position;
    private final int yOffset;

    /**
     * The click listener is ignored here and never stored or called, unlike the SDK's InfoWindow,
     * which calls onInfoWindowClick when the window is tapped.
     */
    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
    }

    void draw(Canvas canvas, MapView view) {
        Bitmap image = bitmap == null ? null : bitmap.getBitmap();
        if (image == null || image.isRecycled() || position == null) {
            return;
        }
        PointF point = view.toScreen(position);
        canvas.drawBitmap(image, point.x - image.getWidth() / 2.0F, point.y + yOffset - image.getHeight(), null);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
