/*
 * Lets the user edit or delete one saved vehicle. onCreate reads the access token, then
 * initActivity reads the vehicle and user id from the launching intent and fills the plate number,
 * identification code, plate type and insurer fields from that vehicle. Plate type and insurer are
 * picked from popup lists that are built on the first tap; the chosen codes are kept in
 * mCurrentVehicleType and mCurrentInsuranceCompanyId rather than read back from the spinner text.
 * The title bar's operation button checks the four fields, copies them into the vehicle and posts
 * it as JSON, while the delete button posts the vehicle id. Each reply handler sets RESULT_OK and
 * finishes only when the server's reply carries no error.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class VehicleInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent with both the update and the delete request; it stays null when the intent has no
     * access_token extra.
     */
    private String mUserAccessToken;
    /**
     * The vehicle being edited. The update request sends this same object after the form values
     * are copied into it, so its id and other fields go back to the server unchanged.
     */
    private UserVehicle mUserVehicle;
    private String mAppUserId;

    /**
     * Anchor view passed to both popup windows when they are shown.
     */
    private LinearLayout mContainer;

    private CustomTitleBar mTitle;

    private CustomImageSpinner mInsurancesSpinner;
    /**
     * Each popup window is created on the first tap of its spinner and reused after that, so its
     * rows are fixed at that moment.
     */
    private CustomSpinnerPopupWindow mInsurancesWindow;

    private CustomImageSpinner mVehicleTypeSpinner;
    private CustomSpinnerPopupWindow mVehicleTypeWindow;

    private CustomImageEditText mPlateNoEdit;
    private CustomImageEditText mVehicleNotificationCodeEdit;

    private Button mDeleteBtn;

    private ProgressDialog mLoadingDialog;

    public static final String INTENT_KEY_ACCESSTOKEN = "access_token";
    public static final String INTENT_KEY_VEHICLE_INFO = "vehicleInfo";
    public static final String INTENT_KEY_USER_ID = "appUserId";

    private static final String TAG = "VehicleInfoEditActivity";

    /**
     * Codes of the current choice (insurer id and plate type code), not display text. They are
     * seeded from the vehicle in initActivity and changed only by the list item listeners; an
     * empty string makes the save check reject the form.
     */
    public String mCurrentInsuranceCompanyId = "";
    public String mCurrentVehicleType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info_edit2);

        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        if (getIntent() != null && getIntent().hasExtra(INTENT_KEY_ACCESSTOKEN)) {
            mUserAccessToken = getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN);
        }

        initActivity();
    }

    private void initActivity() {
        // init find by id
        mContainer = (LinearLayout) findViewById(R.id.vehicle_info_edit_activity_container);

        mTitle = (CustomTitleBar) findViewById(R.id.vehicle_info_edit_activity_title);

        mInsurancesSpinner = (CustomImageSpinner) findViewById(R.id.vehicle_info_edit_activity_insurer_spinner);
        mVehicleTypeSpinner = (CustomImageSpinner) findViewById(R.id.vehicle_info_edit_activity_vehicle_type_spinner);

        mPlateNoEdit = (CustomImageEditText) findViewById(R.id.vehicle_info_edit_activity_plate_number_edit);
        mVehicleNotificationCodeEdit = (CustomImageEditText) findViewById(R.id.vehicle_info_edit_activity_vehicle_notification_code_edit);

        mDeleteBtn = (Button) findViewById(R.id.vehicle_info_edit_activity_delete_btn);
        mDeleteBtn.setOnClickListener(this);

        mLoadingDialog = new ProgressDialog(this);

        // init value and listener
        mTitle.setBackTextViewOnClickListener(this);
        mTitle.setOperationTextViewOnClickListener(this);

        // These prompts are replaced further down in initActivity by the vehicle's own plate type
        // and insurer names.
        mVehicleTypeSpinner.setText("请输入车辆类型");
        mVehicleTypeSpinner.setTextClickListener(new VehicleTypeClickListener(this));

        mInsurancesSpinner.setText("请选择保险公司");
        mInsurancesSpinner.setTextClickListener(new InsurancesClickListener(this));


        mPlateNoEdit.getEditText().setSingleLine(true);
        mVehicleNotificationCodeEdit.getEditText().setSingleLine(true);

        mPlateNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mVehicleNotificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_vehicle_no);
        mInsurancesSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_insurances);
        mVehicleTypeSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_type);


        // initActivity needs the vehicleInfo extra, because the lines below read mUserVehicle's
        // fields directly.
        mUserVehicle = getIntent().getParcelableExtra(INTENT_KEY_VEHICLE_INFO);
        mAppUserId = getIntent().getStringExtra(INTENT_KEY_USER_ID);

        // Seeding the choices from the stored vehicle lets the user save without reopening either
        // list.
        mCurrentVehicleType = mUserVehicle.plateType;
        mCurrentInsuranceCompanyId = mUserVehicle.insuranceId;

        // fill the form with the vehicle being edited
        mVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(mUserVehicle.plateType));
        mInsurancesSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(mUserVehicle.insuranceId));
        mPlateNoEdit.getEditText().setText(mUserVehicle.plateNo);
        mVehicleNotificationCodeEdit.getEditText().setText(mUserVehicle.identificationCode);
    }

    @Override
    public void onClick(View v) {

        // The three ids are checked one after another; a view matches at most one of them.
        if (v.getId() == R.id.vehicle_info_edit_activity_delete_btn) {
            TrafficAccidentDealHttpClient.deleteVehicleInfo(getApplicationContext(), mUserAccessToken, mUserVehicle.id, new DeleteVehicleInfoHandler(this));
        }

        if (v.getId() == R.id.tv_action_bar_back) {
            finish();
        }

        if (v.getId() == R.id.tv_action_bar_operation) {
            // The checks run in the order plate number, plate type, identification code, insurer.
            // Only the first empty field is reported and nothing is sent; text made only of spaces
            // counts as filled.
            if (String.valueOf(mPlateNoEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "车牌号未输入", Toast.LENGTH_SHORT);
            } else if (mCurrentVehicleType.length() == 0) {
                ToastUtil.showText(this, "车牌类型未选择", Toast.LENGTH_SHORT);
            } else if (String.valueOf(mVehicleNotificationCodeEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "车辆识别代码", Toast.LENGTH_SHORT);
            } else if (mCurrentInsuranceCompanyId.length() == 0) {
                ToastUtil.showText(this, "保险公司未选择", Toast.LENGTH_SHORT);
            } else {
                // The form is written into the vehicle object itself, so after a failed request it
                // still holds the edited values.
                mUserVehicle.plateNo = String.valueOf(mPlateNoEdit.getEditText().getText());
                mUserVehicle.plateType = mCurrentVehicleType;
                mUserVehicle.identificationCode = String.valueOf(mVehicleNotificationCodeEdit.getEditText().getText());
                mUserVehicle.insuranceId = mCurrentInsuranceCompanyId;
                mUserVehicle.appUserId = mAppUserId;

                Log.e(TAG, "mUserVehicle =" + new Gson().toJson(mUserVehicle));

                // The dialog is dismissed by whichever UpdateVehicleInfoHandler callback runs.
                mLoadingDialog.show();
                TrafficAccidentDealHttpClient.updateVehicleInfo(this, mUserAccessToken, new Gson().toJson(mUserVehicle), new UpdateVehicleInfoHandler(this));
            }
        }
    }

    /**
     * Handles the delete reply. A body that parses to an HttpReply without an error closes the
     * screen with RESULT_OK; a server error or a transport failure shows a toast and leaves the
     * screen open.
     */
    private class DeleteVehicleInfoHandler extends CustomAsyncHttpHandler {

        private Context context;

        public DeleteVehicleInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "DeleteVehicleInfoHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();

            // The body is decoded with the platform default charset and parsed as HttpReply. An
            // HTTP success still counts as a failure when hasError is set in the reply.
            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "删除车辆信息成功", Toast.LENGTH_SHORT);

                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showText(context, "删除车辆信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "DeleteVehicleInfoHandler failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();

            ToastUtil.showText(context, "删除车辆信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Same flow as the delete handler, applied to the update request.
     */
    private class UpdateVehicleInfoHandler extends CustomAsyncHttpHandler {

        private Context context;

        public UpdateVehicleInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "UpdateVehicleInfoHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();

            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "修改车辆信息成功", Toast.LENGTH_SHORT);

                setResult(RESULT_OK);
                finish();
            } else {
                ToastUtil.showText(context, "修改车辆信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "UpdateVehicleInfoHandler failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();

            ToastUtil.showText(context, "修改车辆信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens the plate type list, building it from PlateType.plateTypies on the first tap.
     */
    private class VehicleTypeClickListener implements View.OnClickListener {

        private Context context;

        public VehicleTypeClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            if (mVehicleTypeWindow == null) {
                List<String> datas = new ArrayList<String>();
                for (String plateType : PlateType.plateTypies) {
                    datas.add(plateType);
                }
                // Dropping entry 0 shifts every row one place against the PlateType arrays, and
                // the item listener undoes this with position + 1.
                datas.remove(0);
                mVehicleTypeWindow = new CustomSpinnerPopupWindow(context, datas);
                mVehicleTypeWindow.setListItemClickListener(new VehicleTypeListItemClickListener());
            }
            mVehicleTypeWindow.showPopupWindow(mContainer);
        }
    }

    /**
     * Stores the code of the picked type rather than its label, because the code is what the save
     * check and the update request use.
     */
    private class VehicleTypeListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the popup list leaves out the first plate type
            mCurrentVehicleType = PlateType.plateTypiesEn[position + 1];

            mVehicleTypeWindow.dismiss();
            // The label comes from plateTypies at the same shifted index, so plateTypies and
            // plateTypiesEn must stay aligned entry for entry. For example, row 2 shows
            // plateTypies[3] and stores plateTypiesEn[3].
            mVehicleTypeSpinner.setText(PlateType.plateTypies[position + 1]);
        }
    }

    private class InsurancesClickListener implements View.OnClickListener {

        private Context context;

        public InsurancesClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            if (mInsurancesWindow == null) {
                List<String> datas = new ArrayList<String>();
                // Rows come from getInstanceList, while the item listener reads getInitedList at
                // the same position, so a row only maps to the right company if both lists hold
                // the companies in the same order.
                for (InsuranceCompany insuranceCompany : InsuranceCompany.getInstanceList()) {
                    datas.add(insuranceCompany.getName());
                }
                mInsurancesWindow = new CustomSpinnerPopupWindow(context, datas);
                mInsurancesWindow.setListItemClickListener(new InsurancesListItemClickListener());

            }
            mInsurancesWindow.showPopupWindow(mContainer);
        }
    }

    private class InsurancesListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Keeps the company id for the request; the spinner shows the name at the same
            // position.
            mCurrentInsuranceCompanyId = InsuranceCompany.getInitedList().get(position).getId();

            mInsurancesWindow.dismiss();
            mInsurancesSpinner.setText(InsuranceCompany.getInitedList().get(position).getName());
        }
    }
}
