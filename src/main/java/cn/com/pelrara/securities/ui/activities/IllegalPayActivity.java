/*
 * Shows the plate number and the violation figures (points, surveillances, check date) of the
 * logged-in user's preferred vehicle. onCreate reads the user held by the application, picks the
 * first vehicle marked preferenced, and shows its plate at once. It then asks the server for the
 * figures and fills the three remaining views when the JSON reply arrives. Either failure callback
 * shows the same toast and leaves those views as laid out.
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.entity.VehicleScore;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;

import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 交罚款：the violation figures of the signed-in user's preferred vehicle (首页中获取违章数据).
 * Paying is done by a billing service that is not part of this app.
 */
public class IllegalPayActivity extends BaseActivity {

    /**
     * Looked up once in onCreate; the point, surveillance and date views are written only from the
     * success callback.
     */
    private TextView mPlateNoText, mPointText, mSurveillancesText, mCheckDateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_pay);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        mPlateNoText = (TextView) findViewById(R.id.illegal_pay_activity_plate_no_text);
        mPointText = (TextView) findViewById(R.id.illegal_pay_activity_point_text);
        mSurveillancesText = (TextView) findViewById(R.id.illegal_pay_activity_surveillances_text);
        mCheckDateText = (TextView) findViewById(R.id.illegal_pay_activity_check_date_text);

        // Started without extras: the user is the one the app holds since login.
        User user = ((SecurityApplication) getApplication()).mCurrentLoginUser;
        // Starts as an empty vehicle, so when the user has no vehicle list or none is preferred,
        // the plate text and the request use that object's default fields instead of a null
        // reference.
        UserVehicle vehicle = new UserVehicle();
        if (user.getVehicles() != null) {
            for (UserVehicle userVehicle : user.getVehicles()) {
                // The first preferred vehicle in list order is taken; any later ones are ignored.
                if (userVehicle.preferenced) {
                    vehicle = userVehicle;
                    break;
                }
            }
        }
        mPlateNoText.setText(vehicle.plateNo);
        // The plate type goes out as a numeric index in string form: the vehicle's English
        // plateType is mapped to its Chinese name through plateTypeEn2CNMap, which
        // parsePlateType2Index then turns into the index.
        TrafficAccidentDealHttpClient.getIllegalInfoForHome(user.getmAccessToken(), vehicle.plateNo,
                String.valueOf(PlateType.parsePlateType2Index(PlateType.plateTypeEn2CNMap.get(vehicle.plateType))),
                new CustomJsonHttpHanlder(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The whole reply body is parsed into VehicleScore; the "" + prefix turns
                        // each field into text, whatever its type.
                        VehicleScore score = new Gson().fromJson(response.toString(), VehicleScore.class);
                        mPointText.setText("" + score.point);
                        mSurveillancesText.setText("" + score.surveillances);
                        mCheckDateText.setText("" + score.checkDate);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Both failure overloads run the base handler first and then show the same
                        // toast, so a plain-text error and a JSON error look alike to the user.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ToastUtil.showText(IllegalPayActivity.this, "查询违章信息失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ToastUtil.showText(IllegalPayActivity.this, "查询违章信息失败", Toast.LENGTH_SHORT);
                    }
                });
    }
}
