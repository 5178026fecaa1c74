/*
 * Stand-in for the AMap search SDK forecast result. The app only names it in its listener; there is
 * no weather service here, so the class is empty and never made.
 */
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
