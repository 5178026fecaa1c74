/*
 * Stand-in for the AMap location SDK 5.x client. The real client runs AMap's positioning service
 * (GPS, Wi-Fi and cell towers checked against AMap's cloud) and looks the address up in that cloud.
 * Neither exists here: each fix is the last known location of Android's LocationManager (GPS, then
 * network, then fused provider; under Robolectric a test sets it through ShadowLocationManager), its
 * address comes from android.location.Geocoder when that gives one, and the listener is called on
 * the main looper (the Geocoder lookup runs in that main-looper step). With no position it reports
 * this stand-in's failure code NO_FIX, with zero coordinates. One fix with onceLocation, otherwise
 * one every interval until stopLocation/onDestroy.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

public class AMapLocationClient {

    /** The stand-in's one failure code: no provider has a position (0 means a fix). */
    private static final int NO_FIX = -1;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER
    };

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;
    private boolean destroyed;

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (option.onceLocation) {
                started = false;
            } else {
                mainHandler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts fixing; the first answer comes on the main looper, never inside this call. */
    public void startLocation() {
        if (destroyed || started) {
            return;
        }
        started = true;
        mainHandler.post(tick);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    /** Stops for good; later startLocation calls do nothing. */
    public void onDestroy() {
        stopLocation();
        destroyed = true;
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        Location fix = lastKnownFix();
        if (fix == null) {
            result.errorCode = NO_FIX;
            result.errorInfo = "没有可用的位置信息";
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.accuracy = fix.getAccuracy();
        result.time = fix.getTime() != 0 ? fix.getTime() : System.currentTimeMillis();
        if (option.needAddress) {
            Address address = GeocodeSearch.addressAt(context, fix.getLatitude(), fix.getLongitude());
            if (address != null) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (address.getAddressLine(i) != null) {
                        if (lines.length() > 0) {
                            lines.append(' ');
                        }
                        lines.append(address.getAddressLine(i));
                    }
                }
                result.address = lines.length() > 0 ? lines.toString() : null;
                result.street = address.getThoroughfare();
                result.district = address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getLocality();
                result.city = address.getLocality();
                result.adCode = address.getPostalCode();
            }
        }
        return result;
    }

    private Location lastKnownFix() {
        LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                continue;
            }
            if (fix != null && (option.mockEnable || !isMock(fix))) {
                return fix;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static boolean isMock(Location fix) {
        return fix.isFromMockProvider();
    }
}
