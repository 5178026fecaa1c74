/*
 * Stand-in for the AMap search SDK reverse-geocoding result. The real one wraps the address AMap's
 * cloud found; this one wraps the address made from android.location.Geocoder's answer.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
