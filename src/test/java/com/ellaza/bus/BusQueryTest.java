/*
 * Drives the BusQuery singleton against the stub data folder: each test begins from a fresh init
 * on city 1, runs queries, and checks the results read back and the listener events recorded. The
 * start helper reinitializes with another result limit, search range or listener, cleaning up
 * first so init can run again, and tearDown cleans up after every test. Each assertion reads
 * events and results right after the query call, so the tests rely on a query having finished and
 * fired its events by the time it returns.
 */
package com.ellaza.bus;

import static org.junit.Assert.*;

import android.graphics.Point;

import com.ellaza.mapdal.NativeEnv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BusQueryTest {
    /**
     * The same singleton is shared by every test, so its state would carry over if setUp and
     * tearDown did not reset it.
     */
    private final BusQuery mQuery = BusQuery.getInstance();
    /**
     * Filled in call order by the default listener; JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<Integer> mEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Only the first call loads the library; later calls just record this thread as the main
        // thread again.
        NativeEnv.init();
        start(20, 500, mEvents::add);
    }

    @After
    public void tearDown() {
        mQuery.cleanup();
    }

    /**
     * The listener may be null when a test checks only results, not events.
     */
    private void start(int maxResultNumber, int searchRange, BusQuery.Listener listener) throws Exception {
        // setUp has already inited the singleton, so it must be cleaned up before init runs again.
        mQuery.cleanup();
        mQuery.init(new BusQueryInitParams(1 << 20, maxResultNumber, searchRange, listener));
        mQuery.setHost("stubs/data");
        mQuery.setWmrId(1);
    }

    /**
     * Boxes the ints so the list compares element by element with mEvents.
     */
    private List<Integer> events(int... events) {
        List<Integer> list = new ArrayList<>();
        for (int event : events) {
            list.add(event);
        }
        return list;
    }

    private List<String> lineNames() {
        List<String> names = new ArrayList<>();
        // The count works as the last index because ranges are clipped: with 4 results, (0, 4)
        // yields indices 0 to 3.
        for (BusLine line : mQuery.getResultAsBusLines(0, mQuery.getResultNumber())) {
            names.add(line.name);
        }
        return names;
    }

    private List<String> stationNames() {
        List<String> names = new ArrayList<>();
        for (BusStation station : mQuery.getResultAsStations(0, mQuery.getResultNumber())) {
            names.add(station.name);
        }
        return names;
    }

    /**
     * Always plans the same trip from (0, 0) to (4000, 0) and returns one transfer brief per
     * route, in result order.
     */
    private List<String> routeBriefs(int shift, int userOption) {
        mQuery.queryBusRoutes(new BusRoutePlan(new Point(0, 0), new Point(4000, 0), shift, userOption));
        List<String> briefs = new ArrayList<>();
        // Here the last index is given exactly as count minus one, since the second argument is
        // inclusive.
        for (BusRoute route : mQuery.getResultAsBusRoute(0, mQuery.getResultNumber() - 1)) {
            briefs.add(route.transferBrief);
        }
        return briefs;
    }

    @Test
    public void hostAndCityNameTheDataAndAFailedQueryLeavesNoResults() {
        assertEquals(1, mQuery.getWmrId());
        mQuery.queryBusLinesByKeyword("Bus", BusQuery.Option.idAndName, false);
        // With a host folder that does not exist, the query reports netFailed.
        mQuery.setHost("stubs/no-such-folder");
        mQuery.queryBusLinesByKeyword("Bus", BusQuery.Option.idAndName, false);
        // The failed query also drops the results of the earlier successful one.
        assertEquals(0, mQuery.getResultNumber());
        mQuery.setHost("stubs/data");
        // City id 2 gives getCurrentCityFailed from the stub data.
        mQuery.setWmrId(2);
        mQuery.queryBusLinesByKeyword("Bus", BusQuery.Option.idAndName, false);
        assertEquals(events(BusQuery.Event.start, BusQuery.Event.completed, BusQuery.Event.start, BusQuery.Event.netFailed,
                BusQuery.Event.start, BusQuery.Event.getCurrentCityFailed), mEvents);
    }

    @Test
    public void linesByKeyword() {
        mQuery.queryBusLinesByKeyword("Bus 1", BusQuery.Option.idAndName, false);
        assertEquals(events(BusQuery.Event.start, BusQuery.Event.completed), mEvents);
        assertEquals(Arrays.asList("Bus 1 east", "Bus 1 west"), lineNames());
    }

    @Test
    public void recurseAlsoMatchesStationsOfLinesAndLinesOfStations() {
        // Without recurse no line name matches Market, so noResult fires; with recurse, the lines
        // through stations that match are returned as well.
        mQuery.queryBusLinesByKeyword("Market", BusQuery.Option.idAndName, false);
        assertEquals(events(BusQuery.Event.start, BusQuery.Event.noResult), mEvents);
        mQuery.queryBusLinesByKeyword("Market", BusQuery.Option.idAndName, true);
        assertEquals(Arrays.asList("Bus 1 east", "Bus 1 west", "Bus 2 east", "Bus 2 west"), lineNames());
        mQuery.queryStationsByKeyword("Night", BusQuery.Option.idAndName, false);
        assertEquals(0, mQuery.getResultNumber());
        // No station name matches Night, but with recurse the stations of the line Night 8 match,
        // the same West Gate and East Gate that its detail lists.
        mQuery.queryStationsByKeyword("Night", BusQuery.Option.idAndName, true);
        assertEquals(Arrays.asList("West Gate", "East Gate"), stationNames());
    }

    @Test
    public void linesByPositionNearestStopFirst() {
        // West Gate sits at the origin, 150 units from this point, and the station query shows
        // Riverside is nearer, so lines at the nearer stop are listed first.
        mQuery.queryBusLinesByPosition(new Point(0, -150), BusQuery.Option.idAndName);
        assertEquals(Arrays.asList("Subway A east", "Subway A west", "Bus 1 east", "Bus 1 west", "Night 8", "Bus 3"),
                lineNames());
    }

    @Test
    public void linesByStation() {
        mQuery.queryBusLinesByStation("s2", BusQuery.Option.idAndName);
        assertEquals(Arrays.asList("Bus 1 east", "Bus 1 west", "Bus 2 east", "Bus 2 west"), lineNames());
    }

    @Test
    public void lineDetailFillsEveryField() {
        mQuery.queryBusLinesByKeyword("Night", BusQuery.Option.idAndName, false);
        // The detail query takes a line from the previous result, and the filled-in line then
        // appears at index 0.
        mQuery.queryBusLineDetail(mQuery.getResultAsBusLine(0));
        BusLine line = mQuery.getResultAsBusLine(0);
        assertEquals("n8", line.getId());
        assertEquals("City Bus", line.company);
        assertEquals("West Gate", line.startStation);
        assertArrayEquals(new String[] {"s1", "s3"}, line.stationIds);
        assertArrayEquals(new String[] {"West Gate", "East Gate"}, line.stationNames);
        assertArrayEquals(new Point[] {new Point(0, 0), new Point(4000, 0)}, line.stationPositions);
    }

    @Test
    public void stationsByKeyword() {
        mQuery.queryStationsByKeyword("Gate", BusQuery.Option.idAndName, false);
        assertEquals(Arrays.asList("West Gate", "East Gate"), stationNames());
    }

    @Test
    public void stationsByPositionNearestFirst() {
        mQuery.queryStationsByPosition(new Point(0, -150), BusQuery.Option.idAndName);
        assertEquals(Arrays.asList("Riverside", "West Gate"), stationNames());
    }

    @Test
    public void searchRangeBoundsPositions() throws Exception {
        // With a range of 100, West Gate at 150 units falls outside, leaving only Riverside.
        start(20, 100, null);
        mQuery.queryStationsByPosition(new Point(0, -150), BusQuery.Option.idAndName);
        assertEquals(Arrays.asList("Riverside"), stationNames());
    }

    @Test
    public void maxResultNumberBoundsResults() throws Exception {
        // A limit of 2 cuts the four lines through s2 down to the first two.
        start(2, 500, null);
        mQuery.queryBusLinesByStation("s2", BusQuery.Option.idAndName);
        assertEquals(Arrays.asList("Bus 1 east", "Bus 1 west"), lineNames());
    }

    @Test
    public void userOptionLevels() {
        mQuery.queryStationsByKeyword("Market", BusQuery.Option.idAndName, false);
        BusStation station = mQuery.getResultAsStation(0);
        assertEquals("s2", station.getId());
        // At idAndName only the id and name are filled in; type stays unknow and pos stays (0, 0),
        // though basic shows Market's real position is (2000, 0).
        assertEquals(BusStation.Type.unknow, station.type);
        assertEquals(new Point(0, 0), station.pos);
        mQuery.queryStationsByKeyword("Market", BusQuery.Option.basic, false);
        station = mQuery.getResultAsStation(0, 0)[0];
        assertEquals(BusStation.Type.bus, station.type);
        assertEquals(new Point(2000, 0), station.pos);
        // basic fills type and position but leaves the lines list null; allFields adds the four
        // lines.
        assertNull(station.lines);
        mQuery.queryStationsByKeyword("Market", BusQuery.Option.allFields, false);
        assertEquals(4, mQuery.getResultAsStation(0).lines.length);
        assertEquals("Bus 2 west", mQuery.getResultAsStation(0).lines[3].name);

        mQuery.queryBusLinesByKeyword("Bus 2 east", BusQuery.Option.idAndName, false);
        BusLine line = mQuery.getResultAsBusLine(0);
        assertEquals("b2e", line.getId());
        // idAndName leaves the line's station fields empty; basic adds type, opposite line, end
        // station and price, while company and station ids stay null.
        assertNull(line.startStation);
        assertEquals(0, line.stationPositions.length);
        mQuery.queryBusLinesByKeyword("Bus 2 east", BusQuery.Option.basic, false);
        line = mQuery.getResultAsBusLine(0);
        assertEquals(BusLine.Type.bus, line.type);
        assertEquals("b2w", line.oppositeLineId);
        assertEquals("Bridge", line.endStation);
        assertEquals("1", line.price);
        assertNull(line.company);
        assertNull(line.stationIds);
    }

    @Test
    public void cancelFromTheListenerOnStart() throws Exception {
        start(20, 500, event -> {
            mEvents.add(event);
            if (event == BusQuery.Event.start) {
                // Canceling inside the start callback stops the query, leaves no results and fires
                // canceled.
                mQuery.cancel();
            }
        });
        mQuery.queryBusLinesByKeyword("Bus", BusQuery.Option.idAndName, false);
        assertEquals(0, mQuery.getResultNumber());
        // Both listeners add to the same list, so the expected events cover both runs; a cancel
        // with no query running does not affect the next query, which still completes.
        start(20, 500, mEvents::add);
        mQuery.cancel();
        mQuery.queryBusLinesByKeyword("Bus", BusQuery.Option.idAndName, false);
        assertEquals(events(BusQuery.Event.start, BusQuery.Event.canceled, BusQuery.Event.start, BusQuery.Event.completed), mEvents);
    }

    @Test
    public void resultFormsGiveTheRangesThatExistOfTheLastKind() {
        // Four lines through s2: index 4 is past the end and gives null, (1, 2) gives indices 1
        // and 2, (3, 5) is clipped to index 3 alone, and a station range is empty because the last
        // results are lines.
        mQuery.queryBusLinesByStation("s2", BusQuery.Option.idAndName);
        assertEquals("Bus 1 west", mQuery.getResultAsBusLine(1).name);
        assertNull(mQuery.getResultAsBusLine(4));
        assertEquals(2, mQuery.getResultAsBusLines(1, 2).length);
        assertEquals("Bus 2 east", mQuery.getResultAsBusLines(1, 2)[1].name);
        assertEquals(1, mQuery.getResultAsBusLines(3, 5).length);
        assertEquals("Bus 2 west", mQuery.getResultAsBusLine(2, 3)[1].name);
        assertEquals(0, mQuery.getResultAsStations(0, 4).length);
    }

    @Test
    public void callsOffTheMainThreadAreRefused() throws Exception {
        List<Throwable> thrown = new ArrayList<>();
        // This worker is not the thread that ran NativeEnv.init in setUp, so getWmrId throws
        // IllegalStateException, which is collected here.
        Thread thread = new Thread(() -> {
            try {
                mQuery.getWmrId();
            } catch (IllegalStateException e) {
                thrown.add(e);
            }
        });
        thread.start();
        // join makes the worker's add visible before the list is read.
        thread.join();
        assertEquals(1, thrown.size());
    }

    @Test
    public void subwayEntrances() {
        // Station t1 gives two subway entrances.
        mQuery.querySubwayEntrances("t1");
        assertEquals(2, mQuery.getResultNumber());
        assertEquals("Riverside B", mQuery.getResultAsSubwayEntrance(1).name);
        assertEquals("Bank, Post Office", mQuery.getResultAsSubwayEntrances(0, 2)[0].nearbyPois);
        assertEquals("Subway A", mQuery.getResultAsSubwayEntrance(0, 1)[1].lineName);
    }

    @Test
    public void busRoutesWithOneChange() {
        assertEquals(Arrays.asList("Subway A east", "Bus 1 east -> Bus 2 east", "Bus 3"),
                routeBriefs(BusRoutePlan.LineShift.day, BusRoutePlan.Option.fastest));
        BusRoute route = mQuery.getResultAsBusRoute(1);
        assertEquals("take Bus 1 east from West Gate to Market; take Bus 2 east from Market to Bridge; walk 100 m east",
                route.transferDetail);
        // The trip covers 4000 in 880: the second ride runs 380 from Market at (2000, 0) to Bridge
        // at (3900, 0), and the final 100 m walk east reaches x = 4000.
        assertEquals(880, route.travelTime);
        assertEquals(4000, route.distance);
        assertEquals(2f, route.transferCost, 0);
        assertEquals(12f, route.taxiCost, 0);
        assertFalse(route.isNight);
        assertEquals(3, route.segments.length);
        BusSegment ride = (BusSegment) route.segments[1];
        assertEquals(380, ride.duration);
        assertArrayEquals(new String[] {"Market", "Bridge"}, ride.stationNames);
        assertArrayEquals(new Point[] {new Point(2000, 0), new Point(3900, 0)}, ride.points);
        // Walk segments carry the walk line type and are cast to BusWalkSegment to read their
        // distance.
        assertEquals(BusLine.Type.walk, route.segments[2].type);
        assertEquals(100f, ((BusWalkSegment) route.segments[2]).distance, 0);
    }

    @Test
    public void theOptionOrdersRoutesAndAvoidSubwayDropsSubways() {
        // The same trip sorted by lessWalking puts Bus 3 first, lessTransfer ranks the two
        // single-line routes ahead of the one with a change, and avoidSubway drops Subway A.
        assertEquals(Arrays.asList("Bus 3", "Bus 1 east -> Bus 2 east", "Subway A east"),
                routeBriefs(BusRoutePlan.LineShift.day, BusRoutePlan.Option.lessWalking));
        assertEquals(Arrays.asList("Subway A east", "Bus 3", "Bus 1 east -> Bus 2 east"),
                routeBriefs(BusRoutePlan.LineShift.day, BusRoutePlan.Option.lessTransfer));
        assertEquals(Arrays.asList("Bus 1 east -> Bus 2 east", "Bus 3"),
                routeBriefs(BusRoutePlan.LineShift.day, BusRoutePlan.Option.avoidSubway));
    }

    @Test
    public void oneRoutePerSequenceOfLines() throws Exception {
        // A range of 2500 admits more stops, yet each sequence of lines still gives only one
        // route, six in all.
        start(20, 2500, null);
        assertEquals(Arrays.asList("Bus 3", "Bus 1 east -> Bus 2 east", "Subway A east", "Bus 1 east", "Bus 1 west -> Bus 3",
                "Bus 2 east"), routeBriefs(BusRoutePlan.LineShift.day, BusRoutePlan.Option.lessWalking));
        assertEquals("take Bus 3 from West Gate to East Gate", mQuery.getResultAsBusRoute(0).transferDetail);
    }

    @Test
    public void nightLinesOnlyForNightOrMix() {
        // The night shift gives only Night 8, flagged as a night route; mix merges it with the day
        // routes under the fastest ordering.
        assertEquals(Arrays.asList("Night 8"), routeBriefs(BusRoutePlan.LineShift.night, BusRoutePlan.Option.fastest));
        assertTrue(mQuery.getResultAsBusRoutes(0, 1)[0].isNight);
        assertEquals(Arrays.asList("Subway A east", "Night 8", "Bus 1 east -> Bus 2 east", "Bus 3"),
                routeBriefs(BusRoutePlan.LineShift.mix, BusRoutePlan.Option.fastest));
    }

    @Test
    public void noRouteWhenNoStopIsWithinSearchRange() {
        // West Gate at the origin is 1000 units from this start, beyond the 500 search range, so
        // the query ends in noResult.
        mQuery.queryBusRoutes(new BusRoutePlan(new Point(0, 1000), new Point(4000, 0),
                BusRoutePlan.LineShift.day, BusRoutePlan.Option.fastest));
        assertEquals(events(BusQuery.Event.start, BusQuery.Event.noResult), mEvents);
    }

    @Test
    public void walkOnlyRoute() {
        mQuery.queryBusRoutesWalkOnly(new BusRoutePlan(new Point(0, 0), new Point(0, -5000),
                BusRoutePlan.LineShift.day, BusRoutePlan.Option.fastest));
        // A walk-only route is a single walk segment: 5000 m south, with travel time 5000 and no
        // fare, while the taxi estimate is still filled in.
        BusRoute route = mQuery.getResultAsBusRoute(0);
        assertEquals("walk", route.transferBrief);
        assertEquals("walk 5000 m south", route.transferDetail);
        assertEquals(5000, route.travelTime);
        assertEquals(0f, route.transferCost, 0);
        assertEquals(14f, route.taxiCost, 0);
        assertEquals("BusWalkSegment [type=3, distance=5000.0, desc=walk 5000 m south, direction=south]",
                route.segments[0].toString());
    }
}
