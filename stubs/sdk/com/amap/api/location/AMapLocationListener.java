/*
 * Stand-in for the AMap location SDK 5.x listener. The real client reports each fix from AMap's
 * positioning through it; here AMapLocationClient reports the fixes it takes from Android's
 * LocationManager, on the main looper.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
