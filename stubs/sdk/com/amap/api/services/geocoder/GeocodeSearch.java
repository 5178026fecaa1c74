/*
 * Stand-in for the AMap search SDK geocoder. The real one asks AMap's cloud for the address at a
 * point. There is no AMap cloud here: getFromLocationAsyn asks android.location.Geocoder on a
 * background thread and calls onRegeocodeSearched on the main looper with code 1000 and the result,
 * or with a null result and a failure code: 1801 when the Geocoder fails (no backend, I/O error),
 * 1901 for coordinates it rejects, 3003 when it finds no address. These codes are this stand-in's.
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

    /** Coordinate system name for AMap (GCJ-02) coordinates. */
    public static final String AMAP = "autonavi";

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_SERVICE_FAILED = 1801;
    private static final int CODE_BAD_PARAMETER = 1901;
    private static final int CODE_NO_RESULT = 3003;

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
    @SuppressWarnings("deprecation")
    private int lookUp(RegeocodeQuery query, RegeocodeResult[] out) {
        if (query == null || query.point == null) {
            return CODE_BAD_PARAMETER;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(
                    query.point.getLatitude(), query.point.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return CODE_NO_RESULT;
            }
            out[0] = new RegeocodeResult(new RegeocodeAddress(found.get(0)));
            return CODE_SUCCESS;
        } catch (IOException e) {
            return CODE_SERVICE_FAILED;
        } catch (IllegalArgumentException e) {
            return CODE_BAD_PARAMETER;
        }
    }
}
