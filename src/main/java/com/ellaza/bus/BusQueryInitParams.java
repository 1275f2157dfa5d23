/*
 * Bundles the four values that BusQuery.init hands to nativeInit: a memory size, a result limit, a
 * search range and the event listener. Callers either supply all four or use the no-argument
 * constructor, which has native code fill in the numbers.
 */
package com.ellaza.bus;

public final class BusQueryInitParams {
    public int desiredMemorySize;
    public int maxResultNumber;
    public int searchRange;
    public BusQuery.Listener callback;
    
    private static native void nativeSetDefault(BusQueryInitParams defaultInitParams);
    
    public BusQueryInitParams(int desiredMemorySize, int maxResultNumber, int searchRange, BusQuery.Listener callback) {
        super();
        this.desiredMemorySize = desiredMemorySize;
        this.maxResultNumber = maxResultNumber;
        this.searchRange = searchRange;
        this.callback = callback;
    }
    
    /**
     * nativeSetDefault receives this object to fill its fields, and callback is then forced to
     * null, so any listener must be assigned afterwards.
     */
    public BusQueryInitParams() {
        super();
        nativeSetDefault(this);
        callback = null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BusQueryInitParams [desiredMemorySize=")
                .append(desiredMemorySize).append(", maxResultNumber=")
                .append(maxResultNumber).append(", searchRange=").append(searchRange)
                .append(", callback=").append(callback).append("]");
        return builder.toString();
    }
}
