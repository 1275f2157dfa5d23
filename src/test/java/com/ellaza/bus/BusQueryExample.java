/*
 * Shows the call order BusQuery needs: native environment first, then init with a 1 MiB memory
 * size, at most 20 results and a search range of 500, then host and city id, then a keyword query
 * and a route query whose results are printed, and finally cleanup.
 */
package com.ellaza.bus;

import android.graphics.Point;

import com.ellaza.mapdal.NativeEnv;

public class BusQueryExample {
    public static void main(String[] args) throws Exception {
        NativeEnv.init();
        BusQuery query = BusQuery.getInstance();
        query.init(new BusQueryInitParams(1 << 20, 20, 500, event -> System.out.println("event " + event)));
        query.setHost("stubs/data");
        query.setWmrId(1);

        query.queryBusLinesByKeyword("Bus 1", BusQuery.Option.basic, false);
        // The second argument is the last index, inclusive, and ranges are clipped to the results
        // that exist, so passing the count still yields every line.
        for (BusLine line : query.getResultAsBusLines(0, query.getResultNumber())) {
            System.out.println(line);
        }

        query.queryBusRoutes(new BusRoutePlan(new Point(0, 0), new Point(4000, 0),
                BusRoutePlan.LineShift.day, BusRoutePlan.Option.fastest));
        System.out.println(query.getResultAsBusRoute(0));
        query.cleanup();
    }
}
