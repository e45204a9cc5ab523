// Stand-in for the map SDK: the map's state (camera, overlays, info window, listeners), drawn by MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(0.0, 0.0), 12.0F, 0.0F);
    private InfoWindow infoWindow;
    OnMarkerClickListener markerClickListener;
    OnMapStatusChangeListener statusChangeListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.applyTo(status);
        invalidate();
    }

    /** Moves the camera at once; the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setIndoorEnable(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        invalidate();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
        invalidate();
    }

    /** Shows one info window at a time; null hides it. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        invalidate();
    }

    public void hideInfoWindow() {
        showInfoWindow(null);
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        invalidate();
    }

    /** The overlays, lowest z-index first (the order they are drawn in). */
    List<Overlay> sortedOverlays() {
        List<Overlay> sorted = new ArrayList<Overlay>(overlays);
        for (int i = 1; i < sorted.size(); i++) {
            for (int j = i; j > 0 && sorted.get(j - 1).zIndex > sorted.get(j).zIndex; j--) {
                sorted.set(j, sorted.set(j - 1, sorted.get(j)));
            }
        }
        return sorted;
    }

    InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** Moves the camera centre by a drag of dx, dy pixels. */
    void panBy(float dx, float dy) {
        status = new MapStatus(view.fromScreen(view.getWidth() / 2.0F - dx, view.getHeight() / 2.0F - dy),
                status.zoom, status.overlook);
        invalidate();
    }

    void invalidate() {
        view.invalidate();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
