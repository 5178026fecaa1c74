/*
 * Stand-in for the AMap search SDK live weather result. The real one wraps the report from AMap's
 * weather cloud; there is none here, so WeatherSearch always answers with null instead.
 */
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {

    public LocalWeatherLive getLiveResult() {
        return null;
    }
}
