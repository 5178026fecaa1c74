/*
 * Stand-in for the AMap location SDK 5.x client options. The real ones steer AMap's positioning
 * (GPS / Wi-Fi / cell, address lookup, one fix or repeated fixes). Here AMapLocationClient honours
 * needAddress, onceLocation, interval and mockEnable, each as the app sets it; the mode and Wi-Fi
 * scan settings are accepted and ignored, since the fix always comes from Android's LocationManager.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    boolean needAddress;
    boolean onceLocation;
    boolean mockEnable;
    long interval;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    /** When false, fixes a mock provider made are ignored. */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    /** Milliseconds between fixes when not onceLocation. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
