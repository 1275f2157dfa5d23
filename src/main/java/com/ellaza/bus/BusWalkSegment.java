/*
 * Represents a walking segment: a distance, a description, a direction string and the track as
 * Points, with the type inherited from BusSegmentBase.
 */
package com.ellaza.bus;

import android.graphics.Point;

public final class BusWalkSegment extends BusSegmentBase {
    public float distance;
    public String desc;
    public String direction;
    public Point[] points;
    
    /**
     * Decodes points pairwise like BusSegment: an array of length 2n gives n Points, and an odd
     * length throws on the final y read.
     */
    private BusWalkSegment(int type, float distance, String desc, String direction, int[] points) {
        this.type = type;
        this.distance = distance;
        this.desc = desc;
        this.direction = direction;
        this.points = new Point[points.length >> 1]; 
        for (int i = 0; i < points.length; i += 2) {
            this.points[i >> 1] = new Point(points[i], points[i + 1]);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The track points are left out of the text.
        builder.append("BusWalkSegment [type=").append(type).append(", distance=").append(distance)
                .append(", desc=").append(desc).append(", direction=").append(direction).append("]");
        return builder.toString();
    }
}
