/*
 * Checks the BusQuery lifecycle: init throws InitializationException until NativeEnv.init has run,
 * and cleanup clears the inited state and resets the city id to -1, which a later init leaves at
 * -1.
 */
package com.ellaza.bus;

import static org.junit.Assert.*;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

import org.junit.Test;

public class BusQueryInitTest {
    @Test
    public void initNeedsNativeEnvAndCleanupForgetsTheCity() throws Exception {
        BusQuery query = BusQuery.getInstance();
        // NativeEnv has not been initialized yet in this test, so this init must fail and leave
        // the query uninited.
        assertThrows(InitializationException.class, () -> query.init(new BusQueryInitParams(1 << 20, 20, 500, null)));
        assertFalse(query.isInited());

        NativeEnv.init();
        BusQueryInitParams params = new BusQueryInitParams();
        // The no-argument params default to 1 << 20, the same values the example passes
        // explicitly.
        assertEquals(1048576, params.desiredMemorySize);
        assertEquals(20, params.maxResultNumber);
        assertEquals(500, params.searchRange);
        assertTrue(query.init(params));
        assertTrue(query.isInited());
        query.setWmrId(1);
        assertEquals(1, query.getWmrId());

        query.cleanup();
        assertFalse(query.isInited());
        assertEquals(-1, query.getWmrId());
        assertTrue(query.init(params));
        assertEquals(-1, query.getWmrId());
        query.cleanup();
    }
}
