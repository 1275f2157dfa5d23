/*
 * Holds one subway entrance result: its name, nearby points of interest and line name, all as
 * plain strings, fetched through BusQuery's entrance getters after querySubwayEntrances.
 */
package com.ellaza.bus;

public final class SubwayEntrance {
    public String name;
    public String nearbyPois;
    public String lineName;

    /**
     * Private; stores each string as given.
     */
    private SubwayEntrance(String name, String nearbyPois, String lineName) {
        this.name = name;
        this.nearbyPois = nearbyPois;
        this.lineName = lineName;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SubwayEntrance [name=").append(name).append(", nearbyPois=")
                .append(nearbyPois).append(", lineName=").append(lineName).append("]");
        return builder.toString();
    }
}
