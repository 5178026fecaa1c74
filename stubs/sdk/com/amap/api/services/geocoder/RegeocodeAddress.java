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

    RegeocodeAddress(Address address) {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) != null) {
                if (lines.length() > 0) {
                    lines.append(' ');
                }
                lines.append(address.getAddressLine(i));
            }
        }
        formatAddress = lines.toString();
        building = address.getFeatureName();
        subLocality = address.getSubLocality();
        if (address.getThoroughfare() != null) {
            roads.add(new RegeocodeRoad(address.getThoroughfare()));
        }
        adCode = address.getPostalCode();
        district = address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getLocality();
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
