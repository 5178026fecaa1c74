/*
 * Shows the device position on a tab. Each time the fragment becomes visible, it checks location
 * permission and asks the AMap client for one high-accuracy fix. It prints the longitude and
 * latitude, then sends an asynchronous reverse-geocode query whose callback fills in the address.
 * The location client and geocoder are created with the view and released in onDestroyView, and
 * both callbacks write into the two TextViews held from that view. A failure at either step
 * replaces the address with a message.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.util.PermissionCheckUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 定位：tab 2 of MainActivity. Each time the tab is shown it takes one fix and shows the
 * coordinates, then the address found for them; it says so when no position is known.
 */
public class LocationFragment extends Fragment implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = "LocationFragment";

    private TextView mAddressText;
    private TextView mCoordinateText;
    private AMapLocationClient mLocationClient;
    private GeocodeSearch mGeocodeSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootContainer = inflater.inflate(R.layout.fragment_location, container, false);
        mAddressText = (TextView) rootContainer.findViewById(R.id.location_fragment_address_text);
        mCoordinateText = (TextView) rootContainer.findViewById(R.id.location_fragment_coordinate_text);
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The client's own address lookup is off; the address comes from the separate
        // GeocodeSearch query in onLocationChanged.
        option.setNeedAddress(false);
        // Each startLocation call yields a single fix rather than continuous updates.
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(this);
        mGeocodeSearch = new GeocodeSearch(getActivity().getApplicationContext());
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        return rootContainer;
    }

    /**
     * MainActivity adds all tabs at once and switches them by show and hide, so showing is the
     * moment to locate.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            locate();
        }
    }

    private void locate() {
        // Without permission the client is not started, and the coordinate text is cleared so an
        // earlier fix is not shown beside the message.
        if (!PermissionCheckUtil.checkLocationPermission(getActivity())) {
            mAddressText.setText("无法获取当前位置：请打开手机的位置权限");
            mCoordinateText.setText("");
            return;
        }
        mAddressText.setText("正在定位…");
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A nonzero error code means there is no usable fix, so the coordinates are cleared and
        // the SDK's error info is appended to the message.
        if (amapLocation.getErrorCode() != 0) {
            Log.e(TAG, "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            mAddressText.setText("无法获取当前位置：" + amapLocation.getErrorInfo());
            mCoordinateText.setText("");
            return;
        }
        mCoordinateText.setText("经度 " + amapLocation.getLongitude() + "，纬度 " + amapLocation.getLatitude());
        // LatLonPoint takes latitude first, the reverse of the display order above; 100F is the
        // query radius and GeocodeSearch.AMAP the coordinate type. The answer arrives in
        // onRegeocodeSearched.
        mGeocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 100F, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 1000 with a non-null result shows the formatted address; any other code, or a
        // null result, shows the fixed fallback text.
        if (rCode == 1000 && regeocodeResult != null) {
            mAddressText.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
        } else {
            mAddressText.setText("未能查到当前位置的地址");
        }
    }

    /**
     * Only reverse geocoding is requested, so this forward-geocode callback has nothing to do.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onDestroyView() {
        // The client is released and the geocode listener detached so that no reply is passed back
        // to this fragment once its views are gone.
        mLocationClient.onDestroy();
        mGeocodeSearch.setOnGeocodeSearchListener(null);
        super.onDestroyView();
    }
}
