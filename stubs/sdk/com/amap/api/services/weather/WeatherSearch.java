/*
 * Stand-in for the AMap search SDK weather search. The real one asks AMap's weather cloud for the
 * weather in a city. There is no weather service here: searchWeatherAsyn always answers, on the main
 * looper, onWeatherLiveSearched(null, NO_SERVICE), this stand-in's failure code (only 1000 means
 * success).
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeatherSearch {

    private static final int NO_SERVICE = -1;

    public interface OnWeatherSearchListener {

        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) {
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    /** Ignored: there is no weather service to send the query to. */
    public void setQuery(WeatherSearchQuery query) {
    }

    public void searchWeatherAsyn() {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onWeatherLiveSearched(null, NO_SERVICE);
                }
            }
        });
    }
}
