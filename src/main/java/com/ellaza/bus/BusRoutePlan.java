/*
 * Describes one route request for BusQuery.queryBusRoutes and queryBusRoutesWalkOnly, which read
 * the two endpoint Points and pass shift and userOption through unchanged. The nested LineShift
 * and Option classes hold named int codes.
 */
package com.ellaza.bus;

import android.graphics.Point;

public final class BusRoutePlan {
    /** 出发地点 */
    public Point startPoint;
    
    /** 目的 */
    public Point endPoint;
    
    /** 线路班次 */
    public int shift;
    
    /** 线路方案 */
    public int userOption;
    
    public class LineShift {
    	public final static int day = 0;
    	public final static int night = 1;
    	public final static int mix = 2;
    }
    
    public class Option {
        public static final int lessWalking = 0;
        public static final int lessTransfer = 1;
        public static final int fastest = 2;
        public static final int avoidSubway = 3;
    }

    /**
     * Leaves both points null and both codes at 0; startPoint and endPoint must be set before the
     * plan reaches a BusQuery route method, which dereferences them.
     */
    public BusRoutePlan() {
    }
    
    public BusRoutePlan(Point startPoint, Point endPoint, int shift, int userOption) {
        super();
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.shift = shift;
        this.userOption = userOption;
    }
    
    /**
     * Builds fresh Points from raw coordinates, taking the same six ints in the same order that
     * BusQuery sends to the native route queries.
     */
    private BusRoutePlan(int srtX, int srtY, int endX, int endY, int shift, int userOption) {
        super();
        this.startPoint = new Point(srtX, srtY);
        this.endPoint = new Point(endX, endY);
        this.shift = shift;
        this.userOption = userOption;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BusRoutePlan [startPoint=").append(startPoint).append(", endPoint=")
                .append(endPoint).append(", shift=").append(shift).append(", userOption=")
                .append(userOption).append("]");
        return builder.toString();
    }
    
}
