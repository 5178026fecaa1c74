/*
 * Stand-in for the AMap search SDK geocoder. The real one asks AMap's cloud for the address at a
 * point. There is no AMap cloud here: getFromLocationAsyn asks android.location.Geocoder on a
 * background thread and calls onRegeocodeSearched on the main looper with code 1000 (the success
 * code the app checks) and the result, or with a null result and this stand-in's one failure code
 * when the Geocoder fails, rejects the point or finds no address. AMapLocationClient looks its
 * addresses up through addressAt too.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

    /** The kind of coordinates a query carries; the Geocoder here takes any as they are. */
    public static final String AMAP = "amap";

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILED = -1;

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override public void run() {
                final RegeocodeResult[] result = new RegeocodeResult[1];
                final int code = lookUp(query, result);
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        OnGeocodeSearchListener l = listener;
                        if (l != null) {
                            l.onRegeocodeSearched(result[0], code);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }

    /** Runs the Geocoder; puts the result in out[0] on success and returns the answer code. */
    private int lookUp(RegeocodeQuery query, RegeocodeResult[] out) {
        Address found = query == null || query.point == null ? null
                : addressAt(context, query.point.getLatitude(), query.point.getLongitude());
        if (found == null) {
            return CODE_FAILED;
        }
        out[0] = new RegeocodeResult(new RegeocodeAddress(found));
        return CODE_SUCCESS;
    }

    /**
     * Not in the real SDK: the Geocoder's first address at the point, or null when it has none, fails
     * or rejects the point.
     */
    @SuppressWarnings("deprecation")
    public static Address addressAt(Context context, double latitude, double longitude) {
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
