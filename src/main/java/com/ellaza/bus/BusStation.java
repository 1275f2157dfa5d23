/*
 * Holds one stop: a type code, a name, a position and the lines serving it as BusLine objects,
 * with the id readable only through getId. Its Type codes use the same values, 0 to 2, as the
 * first three codes in BusLine.Type.
 */
package com.ellaza.bus;

import android.graphics.Point;

import java.util.Arrays;

public final class BusStation {
    /** 站点类型 */
    public class Type {
        /** 未知 */
        public static final int unknow = 0;

        /** 地铁 */
        public static final int subway = 1; 
        
        /** 公交 */
        public static final int bus = 2;
    }
    
    private String id;
    
    public int type;
    
    public String name;
    
    public BusLine[] lines;
    
    public Point pos;
    
    public String getId() {
        return id;
    }

    /**
     * Builds pos from two separate coordinates rather than a flat array. The lines array is stored
     * as given, and toString prints each line through BusLine.toString.
     */
    private BusStation(int type, String id, String name, BusLine[] lines, int posX, int posY) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.lines = lines;
        pos = new Point(posX, posY);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BusStation [id=").append(id).append(", type=").append(type)
                .append(", name=").append(name).append(", lines=").append(Arrays.toString(lines))
                .append(", pos=").append(pos).append("]");
        return builder.toString();
    }
}
