/*
 * Represents a ride segment of a route: a line name, a duration, the stations passed and the track
 * as Points. It inherits the type field from BusSegmentBase and sets it from a constructor
 * argument.
 */
package com.ellaza.bus;

import android.graphics.Point;

import java.util.Arrays;

public final class BusSegment extends BusSegmentBase {
    public String lineName;
    public int duration;
    public String[] stationIds;
    public String[] stationNames;
    public Point[] points;
    
    /**
     * points is a flat array of alternating x and y values with an even length, so six ints yield
     * three Points; the station arrays are kept as given.
     */
    private BusSegment(int type, String lineName, int duration, String[] stationIds, String[] stationNames, int[] points) {
        this.type = type;
        this.lineName = lineName;
        this.duration = duration;
        this.stationIds = stationIds;
        this.stationNames = stationNames;
        this.points = new Point[points.length >> 1]; 
        for (int i = 0; i < points.length; i += 2) {
            this.points[i >> 1] = new Point(points[i], points[i + 1]);
        }
    }

    @Override
    public String toString() {
        // The track points are left out of the text.
        StringBuilder builder = new StringBuilder();
        builder.append("BusSegment [type=").append(type).append(", lineName=")
                .append(lineName).append(", duration=").append(duration).append(", stationIds=")
                .append(Arrays.toString(stationIds)).append(", stationNames=")
                .append(Arrays.toString(stationNames)).append("]");
        return builder.toString();
    }
}
