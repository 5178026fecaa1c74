/*
 * Stand-in for the AMap search SDK weather query: a city and the kind of weather wanted (live).
 * WeatherSearch here has no weather service to send it to, so it is only kept.
 */
package com.amap.api.services.weather;

public class WeatherSearchQuery {

    public static final int WEATHER_TYPE_LIVE = 1;

    final String city;
    final int type;

    public WeatherSearchQuery(String city, int type) {
        this.city = city;
        this.type = type;
    }
}
