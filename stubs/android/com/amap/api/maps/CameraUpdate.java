/*
 * Stand-in for the AMap map SDK's CameraUpdate: a zoom to a level, or a fit of bounds into the
 * map view with a padding, worked out by the usual Web-Mercator zoom formula.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    /**
     * Zoom here is clamped to these fixed values. In AMap the limits come from the map itself,
     * which offers getMinZoomLevel and getMaxZoomLevel and setters for both.
     */
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;

    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(Float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(current.target, clamp(zoom));
        }
        LatLng sw = bounds.southwest;
        LatLng ne = bounds.northeast;
        double lngFraction = (ne.longitude - sw.longitude) / 360;
        double latFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
        double w = Math.max(1, width - 2 * padding);
        double h = Math.max(1, height - 2 * padding);
        double zoomX = lngFraction > 0 ? log2(w / 256 / lngFraction) : MAX_ZOOM;
        double zoomY = latFraction > 0 ? log2(h / 256 / latFraction) : MAX_ZOOM;
        LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
        return new CameraPosition(center, clamp((float) Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
