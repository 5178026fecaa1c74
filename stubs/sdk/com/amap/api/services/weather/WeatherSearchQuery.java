/*
 * Stand-in for the AMap search SDK weather query: a city and the kind of weather wanted (live).
 * WeatherSearch here has no weather service to send it to, so the city and kind are ignored.
 */
package com.amap.api.services.weather;

public class WeatherSearchQuery {

    public static final int WEATHER_TYPE_LIVE = 0;

    public WeatherSearchQuery(String city, int type) {
    }
}
