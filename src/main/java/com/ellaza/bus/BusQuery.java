/*
 * Wraps a native transit-search engine behind one Java instance, with every operation delegated to
 * static native methods and gated by the shared flag mInited. init must succeed first, and it
 * requires NativeEnv to be initialized. Until then, and again after cleanup, each query, setter
 * and getter does nothing and returns 0, -1 or null. Each gated call runs
 * NativeEnv.enforceMainThread before crossing into native code. Queries return nothing; afterwards
 * the caller reads the count with getResultNumber and fetches items by index with the getResultAs
 * getters. The Listener given at init goes to nativeInit, and its onBusQuery takes an int event
 * code of the kind named in Event.
 */
package com.ellaza.bus;

import android.graphics.Point;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.NativeEnv;

public final class BusQuery {
    private static final String TAG = "[BusQuery]";
    
    /** 查询事件 */
    public class Event {
        /** 无 */
        public static final int none = 0;
        
        /** 开始 */
        public static final int start = 1;
        
        /** 联网失败 */
        public static final int netFailed = 2;
        
        /** 取消 */
        public static final int canceled = 3;
        
        /** 无结果 */
        public static final int noResult = 4;
        
        /** 完成 */
        public static final int completed = 5;
        
        /** 获取当前城市失败 */
        public static final int getCurrentCityFailed = 6;
    }
    
    /**
     * The instance supplied in BusQueryInitParams.callback is the one passed to nativeInit.
     */
    public interface Listener {
        void onBusQuery(int event);
    }
    
    /**
     * Named int values that can be passed as userOption to the line and station queries; allFields
     * equals Integer.MAX_VALUE, with every bit except the sign bit set.
     */
    public class Option {
        public static final int idAndName = 1;
        public static final int basic = 2;
        public static final int allFields = 0x7FFFFFFF;
    }
    
    private class Mode {
        public static final int online = 0;
        public static final int offline = 1;
        private static final int auto = 2;
    }
    
    /**
     * Set only by init from the result of nativeInit and cleared only by cleanup; being static, it
     * is one flag for the loaded class, shared by every method.
     */
    private static boolean mInited = false;
    
    private static native boolean nativeInit(int desiredMemorySize, int maxResultNumber, int searchRange, Listener callback);

    private static native void nativeCleanup();
    
    private static native void nativeSetMode(int mode);
    
    private static native int nativeGetMode();
    
    private static native void nativeSetHost(String host);
    
    private static native void nativeSetWmrId(int wmrId);
    
    private static native int nativeGetWmrId();
    
    private static native void nativeQueryBusLinesByKeyword(String keyword, int userOption, boolean recurse);
    
    private static native void nativeQueryBusLinesByPosition(int x, int y, int userOption);
    
    private static native void nativeQueryBusLinesByStation(String stationId, int userOption);
    
    private static native void nativeQueryBusLineDetail(String id);
    
    private static native void nativeQueryStationsByKeyword(String keyword, int userOption, boolean recurse);
    
    private static native void nativeQueryStationsByPosition(int x, int y, int userOption);
    
    private static native void nativeQuerySubwayEntrances(String stationId);
    
    private static native void nativeQueryBusRoutes(int srtX, int srtY, int endX, int endY, int shift, int userOption);
    
    private static native void nativeQueryBusRoutesWalkOnly(int srtX, int srtY, int endX, int endY, int shift, int userOption);
    
    private static native void nativeCancel();
    
    private static native int nativeGetResultNumber();
    
    private static native BusLine[] nativeGetResultAsBusLine(int fromIndex, int amount);
    
    private static native BusStation[] nativeGetResultAsBusStation(int index, int amount);
    
    private static native BusRoute[] nativeGetResultAsBusRoute(int index, int amount);
    
    private static native SubwayEntrance[] nativeGetResultAsSubwayEntrance(int index, int amount);
    
    /**
     * Private, so the holder below creates the only instance.
     */
    private BusQuery() {
        super();
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the instance
     * lazily and, under the JVM's class-initialization rules, exactly once even across threads.
     */
    private static class SingletonHolder {
        public static final BusQuery instance = new BusQuery();
    }

    public static BusQuery getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * Once mInited is true, later calls skip nativeInit and return true without reading initParams
     * again. If nativeInit returns false, the flag stays false and the next call tries again.
     * initParams must be non-null only when a native init actually runs.
     */
    public boolean init(BusQueryInitParams initParams) throws Exception {
        // This check runs before the flag test, so the method throws whenever NativeEnv reports
        // not inited, even after an earlier successful init.
        if (!NativeEnv.isInited()) {
            throw new InitializationException("NativeEnv is not initialized, so that BusQuery cann't be initialized!");
        }
        
        if (!mInited) {
            NativeEnv.enforceMainThread();
            mInited = nativeInit(initParams.desiredMemorySize, initParams.maxResultNumber, initParams.searchRange, initParams.callback);
        }
        return mInited;
    }
    
    /**
     * Clears the flag before nativeCleanup, so the guarded methods become no-ops from then on and
     * a later init calls nativeInit afresh.
     */
    public void cleanup() {
        if (mInited) {
            NativeEnv.enforceMainThread();
            
            mInited = false;
            nativeCleanup();
        }
    }
    
    public boolean isInited() {
        return mInited;
    }
    
    private void setMode(int mode) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeSetMode(mode);
        }
    }
    
    private int getMode() {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetMode();
        } else {
            return -1;
        }
    }
    
    public void setHost(String host) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeSetHost(host);
        }
    }
    
    public void setWmrId(int wmrId) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeSetWmrId(wmrId);
        }
    }
    
    /**
     * Returns -1 when not inited, the same value getMode uses.
     */
    public int getWmrId() {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetWmrId();
        } else {
            return -1;
        }
    }
    
    public void queryBusLinesByKeyword(String keyword, int userOption, boolean recurse) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusLinesByKeyword(keyword, userOption, recurse);
        }
    }
    
    /**
     * pos is read field by field, so it must be non-null once the engine is inited; when not
     * inited it is never touched.
     */
    public void queryBusLinesByPosition(Point pos, int userOption) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusLinesByPosition(pos.x, pos.y, userOption);
        }
    }
    
    public void queryBusLinesByStation(String stationId, int userOption) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusLinesByStation(stationId, userOption);
        }
    }
    
    /**
     * Only the line's id reaches native code; the other BusLine fields play no part in the query.
     */
    public void queryBusLineDetail(BusLine line) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusLineDetail(line.getId());
        }
    }
    
    public void queryStationsByKeyword(String keyword, int userOption, boolean recurse) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryStationsByKeyword(keyword, userOption, recurse);            
        }
    }
    
    public void queryStationsByPosition(Point pos, int userOption) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryStationsByPosition(pos.x, pos.y, userOption);
        }
    }
    
    public void querySubwayEntrances(String stationId) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQuerySubwayEntrances(stationId);
        }
    }
    
    /**
     * Unpacks the plan into six ints. startPoint and endPoint must already be set, which the
     * no-argument BusRoutePlan constructor does not do.
     */
    public void queryBusRoutes(BusRoutePlan routePlan) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusRoutes(routePlan.startPoint.x, routePlan.startPoint.y,
                    routePlan.endPoint.x, routePlan.endPoint.y, routePlan.shift, routePlan.userOption);
        }
    }
    
    /**
     * Unpacks the plan the same way as queryBusRoutes but sends it to
     * nativeQueryBusRoutesWalkOnly.
     */
    public void queryBusRoutesWalkOnly(BusRoutePlan routePlan) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeQueryBusRoutesWalkOnly(routePlan.startPoint.x, routePlan.startPoint.y,
                    routePlan.endPoint.x, routePlan.endPoint.y, routePlan.shift, routePlan.userOption);
        }
    }
    
    public void cancel() {
        if (mInited) {
            NativeEnv.enforceMainThread();
            nativeCancel();
        }
    }
    
    /**
     * Reports 0 when not inited, so a loop bounded by this count reads nothing.
     */
    public int getResultNumber() {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultNumber();
        } else {
            return 0;
        }
    }
    
    /**
     * Fetches a one-item window starting at index and turns an empty native array into null; the
     * returned array must be non-null because its length is read.
     */
    public BusLine getResultAsBusLine(int index) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            BusLine[] lines = nativeGetResultAsBusLine(index, 1);
            return (lines.length == 0 ? null : lines[0]);
        } else {
            return null;
        }
    }
    
    /**
     * Takes a start index and a count, unlike the two-int getResultAsBusLine overload below, which
     * takes an inclusive end index.
     */
    public BusLine[] getResultAsBusLines(int index, int amount) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusLine(index, amount);
        } else {
            return null;
        }
    }
    
    /**
     * Converts the inclusive range to a count: startIndex 3 and endIndex 5 ask for 5 - 3 + 1 = 3
     * lines, equal indices ask for 1, and endIndex one below startIndex gives an amount of 0.
     */
    public BusLine[] getResultAsBusLine(int startIndex, int endIndex) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusLine(startIndex, endIndex - startIndex + 1);
        } else {
            return null;
        }
    }
    
    /**
     * Uses the same one-item pattern as getResultAsBusLine(int), here for stations.
     */
    public BusStation getResultAsStation(int index) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            BusStation[] stations = nativeGetResultAsBusStation(index, 1);
            return (stations.length == 0 ? null : stations[0]);
        } else {
            return null;
        }
    }
    
    /**
     * Count-based, like getResultAsBusLines.
     */
    public BusStation[] getResultAsStations(int index, int amount) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusStation(index, amount);
        } else {
            return null;
        }
    }
    
    /**
     * Inclusive range; for example, 0 to 9 requests 10 stations.
     */
    public BusStation[] getResultAsStation(int startIndex, int endIndex) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusStation(startIndex, endIndex - startIndex + 1);
        } else {
            return null;
        }
    }

    /**
     * Returns null both for an empty one-item window and when not inited.
     */
    public BusRoute getResultAsBusRoute(int index) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            BusRoute[] routes = nativeGetResultAsBusRoute(index, 1);
            return (routes.length == 0 ? null : routes[0]);
        } else {
            return null;
        }
    }
    
    /**
     * The second argument is a count, not an end index.
     */
    public BusRoute[] getResultAsBusRoutes(int index, int amount) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusRoute(index, amount);
        } else {
            return null;
        }
    }
    
    /**
     * Inclusive end index; 2 to 2 requests a single route.
     */
    public BusRoute[] getResultAsBusRoute(int startIndex, int endIndex) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsBusRoute(startIndex, endIndex - startIndex + 1);
        } else {
            return null;
        }
    }
    
    /**
     * Returns null both for an empty one-item window and when not inited.
     */
    public SubwayEntrance getResultAsSubwayEntrance(int index) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            SubwayEntrance[] entrances = nativeGetResultAsSubwayEntrance(index, 1);
            return (entrances.length == 0 ? null : entrances[0]);
        } else {
            return null;
        }
    }
    
    /**
     * The second argument is a count of entrances.
     */
    public SubwayEntrance[] getResultAsSubwayEntrances(int index, int amount) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsSubwayEntrance(index, amount);
        } else {
            return null;
        }
    }
    
    /**
     * Inclusive end index; for example, 1 to 4 requests 4 entrances.
     */
    public SubwayEntrance[] getResultAsSubwayEntrance(int startIndex, int endIndex) {
        if (mInited) {
            NativeEnv.enforceMainThread();
            return nativeGetResultAsSubwayEntrance(startIndex, endIndex - startIndex + 1);
        } else {
            return null;
        }
    }
}
