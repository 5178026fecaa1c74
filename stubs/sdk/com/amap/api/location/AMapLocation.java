/*
 * Stand-in for the AMap location SDK 5.x fix. The real one carries AMap's position, accuracy and the
 * address AMap's cloud found for it. Here AMapLocationClient fills it from an Android Location and,
 * when android.location.Geocoder gives one, an Android Address; the address fields stay null
 * otherwise. Error code 0 means a fix; any other code comes with zero coordinates.
 */
package com.amap.api.location;

public class AMapLocation {

    int errorCode;
    String errorInfo = "success";
    double latitude;
    double longitude;
    float accuracy;
    long time;
    String address;
    String street;
    String district;
    String city;
    String adCode;

    AMapLocation() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /** Time of the fix in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    @Override public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo
                + ", latitude=" + latitude + ", longitude=" + longitude + ", accuracy=" + accuracy
                + ", time=" + time + ", address=" + address + ", street=" + street
                + ", district=" + district + ", city=" + city + ", adCode=" + adCode + "}";
    }
}
