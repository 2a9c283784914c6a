// Part of the AMap search stand-in: a crossing of two roads near a searched position.
package com.amap.api.services.road;

/**
 * 交叉路口。
 */
public class Crossroad {
    private final String firstRoadName;
    private final String secondRoadName;

    public Crossroad(String firstRoadName, String secondRoadName) {
        this.firstRoadName = firstRoadName;
        this.secondRoadName = secondRoadName;
    }

    public String getFirstRoadName() {
        return firstRoadName;
    }

    public String getSecondRoadName() {
        return secondRoadName;
    }
}
