/*
 * Stand-in for the AMap search SDK road near a reverse-geocoded point. The real one comes from AMap's
 * road data; here it is the thoroughfare of android.location.Geocoder's address.
 */
package com.amap.api.services.geocoder;

public class RegeocodeRoad {

    private final String name;

    RegeocodeRoad(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
