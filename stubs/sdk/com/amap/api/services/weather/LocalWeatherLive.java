/*
 * Stand-in for the AMap search SDK live weather report (weather text, humidity, temperature, wind).
 * The real one comes from AMap's weather cloud; there is none here, so none is ever made.
 */
package com.amap.api.services.weather;

public class LocalWeatherLive {

    private final String weather;
    private final String humidity;
    private final String temperature;
    private final String windDirection;
    private final String windPower;

    LocalWeatherLive(String weather, String humidity, String temperature, String windDirection,
                     String windPower) {
        this.weather = weather;
        this.humidity = humidity;
        this.temperature = temperature;
        this.windDirection = windDirection;
        this.windPower = windPower;
    }

    public String getWeather() {
        return weather;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindPower() {
        return windPower;
    }
}
