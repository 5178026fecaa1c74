/*
 * Collects a new vehicle's plate number, plate type, identification code and insurer, then posts
 * it to the server for the user passed in the intent. onCreate binds the form and starts loading
 * the shared insurer list if it is still empty. onClick opens one of two lazily built pickers or,
 * from the title bar's action text, validates and submits. The pickers store the chosen codes in
 * mCurrentVehicleType and mCurrentInsuranceCompanyId, which the submit step reads.
 * InsertVehicleInfoHandler closes the activity with RESULT_OK only when the server reply has no
 * error.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomImageSpinner;
import cn.com.pelrara.securities.ui.widget.CustomSpinnerPopupWindow;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

/**
 * 添加车辆：填写车牌号、车牌类型、车辆识别代码和保险公司，保存成功后以 RESULT_OK 返回车辆列表
 */
public class VehicleInfoAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The caller must put the access token and user id under these two keys; onCreate reads both,
     * and the save request uses them.
     */
    public static final String INTENT_KEY_ACCESSTOKEN = "access_token";
    public static final String INTENT_KEY_USER_ID = "appUserId";
    private static final String TAG = "VehicleInfoAddActivity";

    private String mUserAccessToken;
    private String mAppUserId;

    private LinearLayout mContainer;
    private CustomImageEditText mPlateNoEdit;
    private CustomImageEditText mVehicleNotificationCodeEdit;
    private CustomImageSpinner mVehicleTypeSpinner;
    private CustomImageSpinner mInsurancesSpinner;
    private CustomSpinnerPopupWindow mVehicleTypeWindow;
    private CustomSpinnerPopupWindow mInsurancesWindow;

    private ProgressDialog mLoadingDialog;

    /**
     * An empty string means nothing has been chosen yet, and the save step tests for exactly that
     * with length 0.
     */
    private String mCurrentVehicleType = "";
    /**
     * Holds the id, not the display name, of the picked insurer; the name only goes to the
     * spinner's text.
     */
    private String mCurrentInsuranceCompanyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info_add);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        mUserAccessToken = getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN);
        mAppUserId = getIntent().getStringExtra(INTENT_KEY_USER_ID);

        mContainer = (LinearLayout) findViewById(R.id.vehicle_info_add_activity_container);
        CustomTitleBar title = (CustomTitleBar) findViewById(R.id.vehicle_info_add_activity_title);
        title.setOperationTextViewOnClickListener(this);
        mPlateNoEdit = (CustomImageEditText) findViewById(R.id.vehicle_info_add_activity_plate_number_edit);
        mVehicleNotificationCodeEdit = (CustomImageEditText) findViewById(R.id.vehicle_info_add_activity_vehicle_notification_code_edit);
        mVehicleTypeSpinner = (CustomImageSpinner) findViewById(R.id.vehicle_info_add_activity_vehicle_type_spinner);
        mInsurancesSpinner = (CustomImageSpinner) findViewById(R.id.vehicle_info_add_activity_insurer_spinner);

        mPlateNoEdit.getEditText().setSingleLine(true);
        mVehicleNotificationCodeEdit.getEditText().setSingleLine(true);
        mPlateNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mVehicleNotificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_vehicle_no);
        mVehicleTypeSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_type);
        mInsurancesSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_insurances);
        // Placeholder text only; choosing an item in a picker replaces it.
        mVehicleTypeSpinner.setText("请选择车辆类型");
        mInsurancesSpinner.setText("请选择保险公司");
        mVehicleTypeSpinner.setTextClickListener(this);
        mInsurancesSpinner.setTextClickListener(this);

        mLoadingDialog = new ProgressDialog(this);

        // The insurer list is shared and filled once; the picker needs it.
        if (InsuranceCompany.getInstanceList().size() == 0) {
            // Fills the list asynchronously, so a tap on the insurer picker before the reply
            // arrives can find it still empty.
            TrafficAccidentDealHttpClient.getInsurances(new GetInsurancesResponseHandler(this));
        }
    }

    @Override
    public void onClick(View v) {
        // The spinners report clicks on their own text view, whose parent is the spinner.
        if (v.getParent() == mVehicleTypeSpinner) {
            // Same list as VehicleInfoEditActivity: the plate types without index 0.
            if (mVehicleTypeWindow == null) {
                // The copy is a new ArrayList because the list from Arrays.asList cannot shrink,
                // so remove(0) would throw on it.
                List<String> datas = new ArrayList<String>(Arrays.asList(PlateType.plateTypies));
                datas.remove(0);
                mVehicleTypeWindow = new CustomSpinnerPopupWindow(this, datas);
                mVehicleTypeWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Popup row p maps to index p + 1 in both arrays, because index 0 was
                        // dropped from the displayed list. For example, tapping the first row (p =
                        // 0) stores plateTypiesEn[1] and shows plateTypies[1]. The two arrays must
                        // stay in the same order.
                        mCurrentVehicleType = PlateType.plateTypiesEn[position + 1];
                        mVehicleTypeWindow.dismiss();
                        mVehicleTypeSpinner.setText(PlateType.plateTypies[position + 1]);
                    }
                });
            }
            // The window is built once and reused, so a later tap shows the same list and the last
            // choice stays stored until another row is picked.
            mVehicleTypeWindow.showPopupWindow(mContainer);
        } else if (v.getParent() == mInsurancesSpinner) {
            if (mInsurancesWindow == null) {
                List<String> datas = new ArrayList<String>();
                // The names are copied when the window is first built, so later changes to the
                // list do not reach this window.
                for (InsuranceCompany insuranceCompany : InsuranceCompany.getInitedList()) {
                    datas.add(insuranceCompany.getName());
                }
                mInsurancesWindow = new CustomSpinnerPopupWindow(this, datas);
                mInsurancesWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the id and the name at the same position in the list, so the list
                        // order must match the one used to build the rows.
                        mCurrentInsuranceCompanyId = InsuranceCompany.getInitedList().get(position).getId();
                        mInsurancesWindow.dismiss();
                        mInsurancesSpinner.setText(InsuranceCompany.getInitedList().get(position).getName());
                    }
                });
            }
            mInsurancesWindow.showPopupWindow(mContainer);
        } else if (v.getId() == R.id.tv_action_bar_operation) {
            // Checks run in form order and stop at the first gap, so only one toast shows at a
            // time. For example, with no plate number and no insurer, only the plate-number toast
            // appears. Only a length of zero counts as missing.
            if (String.valueOf(mPlateNoEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "车牌号未输入", Toast.LENGTH_SHORT);
            } else if (mCurrentVehicleType.length() == 0) {
                ToastUtil.showText(this, "车牌类型未选择", Toast.LENGTH_SHORT);
            } else if (String.valueOf(mVehicleNotificationCodeEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "车辆识别代码未输入", Toast.LENGTH_SHORT);
            } else if (mCurrentInsuranceCompanyId.length() == 0) {
                ToastUtil.showText(this, "保险公司未选择", Toast.LENGTH_SHORT);
            } else {
                // The object is serialized to JSON with Gson and sent as the request body.
                UserVehicle userVehicle = new UserVehicle(null, mAppUserId,
                        String.valueOf(mPlateNoEdit.getEditText().getText()), mCurrentVehicleType,
                        String.valueOf(mVehicleNotificationCodeEdit.getEditText().getText()),
                        mCurrentInsuranceCompanyId, false);
                // The dialog is shown before the request and is dismissed in both the success and
                // the failure callback.
                mLoadingDialog.show();
                TrafficAccidentDealHttpClient.insertVehicleInfo(this, mUserAccessToken, new Gson().toJson(userVehicle),
                        new InsertVehicleInfoHandler(this));
            }
        }
    }

    private class InsertVehicleInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public InsertVehicleInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Logs the whole raw response body.
            Log.e(TAG, "InsertVehicleInfoHandler success =" + new String(bytes));
            // Dismisses the dialog before parsing, so it closes whatever the reply says.
            mLoadingDialog.dismiss();
            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            // On success the caller receives RESULT_OK and can reload its list. On a server error
            // the form stays open with its input kept, so the user can save again.
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "添加车辆信息成功", Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showText(context, "添加车辆信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "InsertVehicleInfoHandler failure =" + throwable.getMessage());
            // Calls the base handler's failure handling first, then closes the dialog and shows
            // the throwable's message.
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "添加车辆信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    private class GetInsurancesResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public GetInsurancesResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The TypeToken keeps the generic type ArrayList<InsuranceCompany>, so Gson builds
            // InsuranceCompany items for the result.
            HttpReply<ArrayList<InsuranceCompany>> mReply = new Gson().fromJson(new String(bytes),
                    new TypeToken<HttpReply<ArrayList<InsuranceCompany>>>() {
                    }.getType());
            // Checks again on arrival, because another request may have filled the list meanwhile.
            // If two loads were started while the list was empty, the first reply fills it and the
            // second adds nothing.
            if (InsuranceCompany.getInstanceList().size() == 0) {
                InsuranceCompany.getInstanceList().addAll(mReply.isResult());
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            ToastUtil.showText(context, "获取保险公司信息失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
