/*
 * Stand-in for the AMap map SDK's PolylineOptions: the points and look of one line.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the points can be read back; width, color, join and cap type lack the SDK's getters.
 */
public class PolylineOptions {

    public enum LineJoinType { LineJoinBevel, LineJoinMiter, LineJoinRound }

    public enum LineCapType { LineCapButt, LineCapSquare, LineCapArrow, LineCapRound }

    private final List<LatLng> points = new ArrayList<>();
    private float width;
    private int color;
    private LineJoinType lineJoinType;
    private LineCapType lineCapType;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions lineJoinType(LineJoinType type) {
        this.lineJoinType = type;
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        this.lineCapType = type;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
