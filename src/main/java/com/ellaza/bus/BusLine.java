/*
 * Holds one transit line as a plain record: text fields, a type code from the nested Type
 * constants, parallel station id and name arrays, and two point lists for station positions and
 * the line's track. The only constructor is private and turns flat coordinate arrays into Point
 * objects. Callers get instances from BusQuery's line getters or from a BusStation's lines. The
 * public fields can be changed freely, while the id can only be read through getId.
 */
package com.ellaza.bus;

import android.graphics.Point;

import java.util.Arrays;

public final class BusLine {
    /** 线路类型 */
    public class Type {
        /** 未知 */
        public static final int none = 0;
        
        /** 地铁 */
        public static final int subway = 1;
        
        /** 公交 */
        public static final int bus = 2;
        
        /** 步行 */
        public static final int walk = 3;
    }
    
    /** id */
    private String id;
    
    /** 线路名 */
    public String name;
    
    /** 线路类型 */
    public int type;
    
    /** 反向线路id */
    public String oppositeLineId;
    
    /** 起始站点 */
    public String startStation;
    
    /** 终点站点 */
    public String endStation;
    
    /** 长度 */
    public String length;
    
    /** 公交卡 */
    public String card;
    
    /** 票价规则 */
    public String rule;
    
    /** 票价 */
    public String price;
    
    /** 第一站发车时间段 */
    public String origTimeSpan;
    
    /** 末站发车时间段 */
    public String destTimeSpan;
    
    /** 公司名 */
    public String company;
    
    /** 普通发车间隔时间 */
    public String interval;
    
    /** 高峰发车间隔时间 */
    public String rushTimeInterval;
    
    /** 月票 */
    public String monthTicket;
    
    /** 空调 */
    public String airCoditioner;
    
    /** 站点id列表 */
    public String[] stationIds;
    
    /** 站点名列表 */
    public String[] stationNames;
    
    /** 站点位置列表 */
    public Point[] stationPositions;
    
    /** 轨迹点列表 */
    public Point[] points;
    
    /** id访问器 */
    public String getId() {
        return id;
    }
    
    /**
     * Stores most arguments as given, including the station id and name arrays. stationPos and
     * points arrive as flat int arrays of alternating x and y values and are turned into Point
     * arrays below, so both must be non-null because their lengths are read.
     */
    private BusLine(String id, String name, int type, String oppositeLineId, String startStation, String endStation, String length, String card, String rule, String price, String origTimeSpan, String destTimeSpan, String company, String interval, String rushTimeInterval, String monthTicket, String airCoditioner, String[] stationIds, String[] stationNames, int[] stationPos, int[] points) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.oppositeLineId = oppositeLineId;
        this.startStation = startStation;
        this.endStation = endStation;
        this.length = length;
        this.card = card;
        this.rule = rule;
        this.price = price;
        this.origTimeSpan = origTimeSpan;
        this.destTimeSpan = destTimeSpan;
        this.company = company;
        this.interval = interval;
        this.rushTimeInterval = rushTimeInterval;
        this.monthTicket = monthTicket;
        this.airCoditioner = airCoditioner;
        this.stationIds = stationIds;
        this.stationNames = stationNames;
        // Half the flat length gives the point count; for example, {100, 200, 300, 400} yields 2
        // Points. The length must be even, because with an odd length the last read of i + 1 runs
        // past the end and throws.
        stationPositions = new Point[stationPos.length >> 1]; 
        for (int i = 0; i < stationPos.length; i += 2) {
            // i >> 1 maps each x offset to its point index: offsets 0 and 2 fill slots 0 and 1.
            stationPositions[i >> 1] = new Point(stationPos[i], stationPos[i + 1]);
        }
        
        // The track uses the same pairwise decoding, so points also needs an even length; the
        // field is written with this because the parameter shadows it.
        this.points = new Point[points.length >> 1]; 
        for (int i = 0; i < points.length; i += 2) {
            this.points[i >> 1] = new Point(points[i], points[i + 1]);
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Prints every scalar field and the two string arrays, the arrays through Arrays.toString;
        // stationPositions and points are left out of the text.
        builder.append("BusLine [id=").append(id).append(", name=").append(name)
                .append(", type=").append(type).append(", oppositeLineId=").append(oppositeLineId)
                .append(", startStation=").append(startStation).append(", endStation=")
                .append(endStation).append(", length=").append(length).append(", card=").append(card)
                .append(", rule=").append(rule).append(", price=").append(price)
                .append(", origTimeSpan=").append(origTimeSpan).append(", destTimeSpan=")
                .append(destTimeSpan).append(", company=").append(company)
                .append(", interval=").append(interval).append(", rushTimeInterval=")
                .append(rushTimeInterval).append(", monthTicket=").append(monthTicket)
                .append(", airCoditioner=").append(airCoditioner).append(", stationIds=")
                .append(Arrays.toString(stationIds)).append(", stationNames=")
                .append(Arrays.toString(stationNames)).append("]");
        return builder.toString();
    }
}
