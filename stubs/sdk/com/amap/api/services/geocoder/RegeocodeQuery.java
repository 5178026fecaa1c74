/*
 * Stand-in for the AMap search SDK reverse-geocoding query: a point, a search radius in metres and
 * the coordinate system of the point. GeocodeSearch here passes the point to android.location.Geocoder
 * as it is; the radius and coordinate system are ignored, since that Geocoder takes neither.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
