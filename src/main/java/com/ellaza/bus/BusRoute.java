/*
 * Carries one route result: summary and detail text, two cost figures, a night flag, travel time,
 * distance and the route's segments. The segments array is typed as BusSegmentBase, so its
 * elements may be BusSegment or BusWalkSegment objects, told apart by class or by the inherited
 * type field.
 */
package com.ellaza.bus;

import java.util.Arrays;

public final class BusRoute {
    public String transferBrief;
    public String transferDetail;
    public float transferCost;
    public float taxiCost;
    public boolean isNight;
    public int travelTime;
    public int distance;
    public BusSegmentBase[] segments;
    
    /**
     * Private; stores each argument as given, including the segments array itself. Instances reach
     * callers through BusQuery's route getters.
     */
    private BusRoute(String transferBrief, String transferDetail, float transferCost, float taxiCost, boolean isNight, int travelTime, int distance, BusSegmentBase[] segments) {
        this.transferBrief = transferBrief;
        this.transferDetail = transferDetail;
        this.transferCost = transferCost;
        this.taxiCost = taxiCost;
        this.isNight = isNight;
        this.travelTime = travelTime;
        this.distance = distance;
        this.segments = segments;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Arrays.toString calls each segment's own toString, so ride and walk segments print in
        // their own formats.
        builder.append("BusRoute [transferBrief=").append(transferBrief)
                .append(", transferDetail=").append(transferDetail).append(", transferCost=")
                .append(transferCost).append(", taxiCost=").append(taxiCost).append(", isNight=")
                .append(isNight).append(", travelTime=").append(travelTime).append(", distance=")
                .append(distance).append(", segments=").append(Arrays.toString(segments))
                .append("]");
        return builder.toString();
    }
}
