/*
 * Stand-in for the AMap search SDK reverse-geocoded address. The real one is AMap's structured
 * Chinese address (with an administrative area code). This one is read from an android.location.Address:
 * format address = the address lines joined, building = featureName, neighborhood and township =
 * subLocality, roads = the thoroughfare (empty list if none), adCode = postalCode, district =
 * subAdminArea or else locality.
 */
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public class RegeocodeAddress {

    private final String formatAddress;
    private final String building;
    private final String subLocality;
    private final List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
    private final String adCode;
    private final String district;

    RegeocodeAddress(Address a) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            if (a.getAddressLine(i) != null) {
                if (lines.length() > 0) {
                    lines.append(' ');
                }
                lines.append(a.getAddressLine(i));
            }
        }
        formatAddress = lines.toString();
        building = a.getFeatureName();
        subLocality = a.getSubLocality();
        if (a.getThoroughfare() != null) {
            roads.add(new RegeocodeRoad(a.getThoroughfare()));
        }
        adCode = a.getPostalCode();
        district = a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getLocality();
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getBuilding() {
        return building;
    }

    public String getNeighborhood() {
        return subLocality;
    }

    public String getTownship() {
        return subLocality;
    }

    public List<RegeocodeRoad> getRoads() {
        return roads;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getDistrict() {
        return district;
    }
}
