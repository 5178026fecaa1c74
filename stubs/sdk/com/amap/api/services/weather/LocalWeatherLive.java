/*
 * Stand-in for the AMap search SDK live weather report: the getters the app reads. The real one comes
 * from AMap's weather cloud; there is none here, so none is ever made.
 */
package com.amap.api.services.weather;

public class LocalWeatherLive {

    public String getWeather() {
        return null;
    }

    public String getHumidity() {
        return null;
    }

    public String getTemperature() {
        return null;
    }

    public String getWindDirection() {
        return null;
    }

    public String getWindPower() {
        return null;
    }
}
