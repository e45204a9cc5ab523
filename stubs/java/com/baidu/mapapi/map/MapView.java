// Stand-in for the map SDK: a plain view that draws the added overlays around the camera centre (Web Mercator scale).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private static final double EARTH_RADIUS = 6378137.0;
    private static final float TILE_SIZE = 256.0F;
    private static final int REASON_GESTURE = 1;
    private static final float GRID_STEP = 64.0F;

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleControlShown;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * This does nothing in this stub, unlike the SDK, where it shows or hides the on-map zoom
     * buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
        invalidate();
    }

    /**
     * This is empty in this stub, unlike the SDK's MapView, whose onPause pauses map rendering.
     */
    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    public void onDestroy() {
        map.clear();
    }

    /** The world's width in pixels at the current zoom level. */
    private double worldSize() {
        return TILE_SIZE * Math.pow(2.0, map.getMapStatus().zoom) * getResources().getDisplayMetrics().density;
    }

    private static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        LatLng centre = map.getMapStatus().target;
        double size = worldSize();
        return new PointF((float) (getWidth() / 2.0 + (mercatorX(point.longitude) - mercatorX(centre.longitude)) * size),
                (float) (getHeight() / 2.0 + (mercatorY(point.latitude) - mercatorY(centre.latitude)) * size));
    }

    LatLng fromScreen(float x, float y) {
        LatLng centre = map.getMapStatus().target;
        double size = worldSize();
        double mx = mercatorX(centre.longitude) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(centre.latitude) + (y - getHeight() / 2.0) / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, mx * 360.0 - 180.0);
    }

    double metresPerPixel(LatLng at) {
        return Math.cos(Math.toRadians(at.latitude)) * 2 * Math.PI * EARTH_RADIUS / worldSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
        for (Overlay overlay : map.sortedOverlays()) {
            if (overlay.visible) {
                overlay.draw(canvas, this);
            }
        }
        InfoWindow window = map.getInfoWindow();
        if (window != null) {
            window.draw(canvas, this);
        }
        if (scaleControlShown) {
            drawScale(canvas);
        }
    }

    /** Grid lines fixed to the ground, so that panning shows. */
    private void drawGrid(Canvas canvas) {
        paint.setColor(Color.rgb(0xDD, 0xD8, 0xCE));
        paint.setStrokeWidth(1.0F);
        LatLng centre = map.getMapStatus().target;
        double size = worldSize();
        float startX = (float) ((getWidth() / 2.0 - mercatorX(centre.longitude) * size) % GRID_STEP + GRID_STEP);
        float startY = (float) ((getHeight() / 2.0 - mercatorY(centre.latitude) * size) % GRID_STEP + GRID_STEP);
        for (float x = startX % GRID_STEP; x < getWidth(); x += GRID_STEP) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = startY % GRID_STEP; y < getHeight(); y += GRID_STEP) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
    }

    private void drawScale(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float length = 80.0F * density;
        long metres = Math.round(length * metresPerPixel(map.getMapStatus().target));
        float left = 16.0F * density;
        float bottom = getHeight() - 16.0F * density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2.0F * density);
        canvas.drawLine(left, bottom, left + length, bottom, paint);
        paint.setTextSize(12.0F * density);
        canvas.drawText(metres >= 1000 ? (metres / 1000) + " km" : metres + " m", left, bottom - 4.0F * density, paint);
    }

    /** A drag pans the map (status-change callbacks); a tap on a marker calls the marker listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaiduMap.OnMapStatusChangeListener listener = map.statusChangeListener;
        // Only a one-finger drag (pan) and a tap on a marker are handled; unlike the SDK's
        // MapView, this stub has no pinch zoom, rotation or tilt gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > 8.0F * getResources().getDisplayMetrics().density) {
                    dragging = true;
                    if (listener != null) {
                        listener.onMapStatusChangeStart(map.getMapStatus());
                        listener.onMapStatusChangeStart(map.getMapStatus(), REASON_GESTURE);
                    }
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                    if (listener != null) {
                        listener.onMapStatusChange(map.getMapStatus());
                    }
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (listener != null) {
                        listener.onMapStatusChangeFinish(map.getMapStatus());
                    }
                } else {
                    clickMarkerAt(event.getX(), event.getY());
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The top-most visible marker under the point gets the click. */
    private void clickMarkerAt(float x, float y) {
        if (map.markerClickListener == null) {
            return;
        }
        List<Overlay> overlays = map.sortedOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && overlay.visible && ((Marker) overlay).getPosition() != null
                    && ((Marker) overlay).bounds(this).contains(x, y)) {
                map.markerClickListener.onMarkerClick((Marker) overlay);
                return;
            }
        }
    }
}
