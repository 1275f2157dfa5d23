/*
 * Common supertype for route segments, holding only a type code. The implicit super() call sets it
 * to BusLine.Type.none (0) before a subclass constructor overwrites it.
 */
package com.ellaza.bus;

public class BusSegmentBase {
	public int type;

	public BusSegmentBase() {
	    type = BusLine.Type.none;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BusSegmentBase [type=").append(type).append("]");
		return builder.toString();
	}
}
