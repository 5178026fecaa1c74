/*
 * Stand-in for the AMap search SDK forward-geocoding result. The app only names it in its listener;
 * this stand-in never does forward geocoding, so the class is empty and never made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    private GeocodeResult() {
    }
}
