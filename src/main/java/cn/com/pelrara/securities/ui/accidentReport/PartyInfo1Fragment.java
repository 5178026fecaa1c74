/*
 * Collects the details of up to three parties to an accident (A, B and C, tagged
 * litigantTypeEn[0], [1] and [2]) and hands them to the hosting activity through mActivity.mAInfo,
 * mBInfo, mCInfo and mAccidentInfo.litigants. Party A is filled from mActivity.mUser (user record,
 * driver licence and preferred vehicle), while B and C come from typed fields, a QR scan result,
 * or insurer and vehicle-type popups built from the shared InsuranceCompany and PlateType lists,
 * which initView fetches when they are empty. The next button runs isEditComplete, which validates
 * the form and copies it into the activity, and then takes one of two paths. With a plate-number
 * error in mActivity.mErrors the screen acts as a correction step and returns to
 * mActivity.mCurrentFragment; otherwise the parties go to litigantCheck and the flow moves on to
 * AccidentInfo1Fragment. onResume also drives the restoring of a saved accident through
 * onRecoveryHandle, which relies on the views that onCreateView has already built.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.LitigantsInfos;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.entity.VehicleShareInfo;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.QrcodeScanActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomImageSpinner;
import cn.com.pelrara.securities.ui.widget.CustomSpinnerPopupWindow;
import cn.com.pelrara.securities.ui.widget.LitigantInfoCheckPopupWindow;
import cn.com.pelrara.securities.ui.widget.ProofDealLeftPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the click listener only for the B and C scan icons; every other widget
 * gets one of the inner listener classes below.
 */
public class PartyInfo1Fragment extends AccidentBaseFragment implements View.OnClickListener {

    private final String TAG = "PartyInfoFragment";
    /**
     * Root view inflated in onCreateView; every findViewById runs against it, and every popup here
     * uses it as the anchor passed to showPopupWindow.
     */
    private View mContainer;

    /**
     * Read-only summary of party A; set from the user's preferred vehicle, driver licence and
     * phone, never from input.
     */
    private TextView mPlateNoText;
    private TextView mLicenseNoText;
    private TextView mTelNoText;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so a
     * scan result fills the form of the party whose icon was tapped.
     */
    public final static int A_SHARE_INFO_REQUEST_CODE = 0;
    public final static int B_SHARE_INFO_REQUEST_CODE = 1;
    public final static int C_SHARE_INFO_REQUEST_CODE = 2;

    /**
     * Container for party B's inputs; initView shows it only when mVehicleCount is 2 or 3.
     */
    private RelativeLayout mBInfoRlt;
    private CustomImageEditText mBNameEdit;
    private CustomImageEditText mBIdNoEdit;
    private CustomImageEditText mBTelNoEdit;
    private CustomImageSpinner mBInsureSpinner;
    private CustomImageEditText mBPlateNoEdit;
    private CustomImageSpinner mBVehicleTypeSpinner;
    /**
     * Container for party C's inputs; initView shows it only when mVehicleCount is 3.
     */
    private RelativeLayout mCInfoRlt;
    private CustomImageEditText mCNameEdit;
    private CustomImageEditText mCIdNoEdit;
    private CustomImageEditText mCTelNoEdit;
    private CustomImageSpinner mCInsureSpinner;
    private CustomImageEditText mCPlateNoEdit;
    private CustomImageSpinner mCVehicleTypeSpinner;

    /**
     * Created on the first tap of their spinner and then reused, so the names each popup shows are
     * those in the shared list at that first tap.
     */
    private CustomSpinnerPopupWindow mBInsurancesWindow;
    private CustomSpinnerPopupWindow mBVehicleTypeWindow;
    private CustomSpinnerPopupWindow mCInsurancesWindow;
    private CustomSpinnerPopupWindow mCVehicleTypeWindow;
    private ImageView mBScannerImg;
    private ImageView mCScannerImg;
    /**
     * Last scan result for B or C; its values are copied into the widgets and the selection
     * fields, not into mBInfo or mCInfo directly.
     */
    private VehicleShareInfo mBVehicleInfo;
    private VehicleShareInfo mCVehicleInfo;

    /**
     * Current selections, kept apart from the spinner labels because the labels hold display text
     * while these hold the id or type name sent onward. isEditComplete refuses B or C while its id
     * or type has length 0, so they must be set by a list pick, a scan result or restored
     * litigants.
     */
    private String mACurrentInsuranceCompanyId = "";
    private String mBCurrentInsuranceCompanyId = "";
    private String mCCurrentInsuranceCompanyId = "";
    private String mACurrentVehicleType = "";
    private String mBCurrentVehicleType = "";
    private String mCCurrentVehicleType = "";

    /**
     * isEditComplete runs first because it also copies the form into mAInfo, mBInfo and mCInfo;
     * both paths below then work on those fresh values.
     */
    @Override
    public void onActionBarNextClick() {
        if (isEditComplete()) {

            // A plate-number error in mErrors means this screen was opened to correct an earlier
            // step, so no server check is made here.
            if (mActivity.mErrors != null && ErrorUtil.hasPlateNoError(mActivity.mErrors)) {
                if (ErrorUtil.hasPlateNoError(mActivity.mErrors)) {
                    // Moving on is refused while any plate-number error still has hasDealt false;
                    // the TextWatchers below set it when the flagged field is edited.
                    if (ErrorUtil.hasUnDealtPlateNoError(mActivity.mErrors)) {
                        ToastUtil.showText(mActivity, "请修改完错误", Toast.LENGTH_SHORT);
                    } else {
                        // Rebuilds litigants in A, B, C order, limited by the vehicle count; for
                        // example mVehicleCount 2 gives [mAInfo, mBInfo].
                        mActivity.mAccidentInfo.litigants.clear();
                        mActivity.mAccidentInfo.litigants.add(mActivity.mAInfo);
                        if (mActivity.mVehicleCount > 1) {
                            mActivity.mAccidentInfo.litigants.add(mActivity.mBInfo);
                        }
                        if (mActivity.mVehicleCount > 2) {
                            mActivity.mAccidentInfo.litigants.add(mActivity.mCInfo);
                        }
                        // Removes this fragment and shows mCurrentFragment again, ending the
                        // correction step.
                        mActivity.removeAccidentBaseFragment();
                        mActivity.addAndShowFragment(mActivity.mCurrentFragment);
                    }
                }
            } else {
                // Normal path: the handler hides the loading indicator and decides whether to move
                // on.
                checkLitigantsInfo(new CheckLitigantsInfoHandler(mActivity));
            }
        }
    }

    /**
     * Builds the request body from only insuranceId, licenseNo, plateNo, plateType and the party
     * tag of each party; names, phones and id numbers are not part of it.
     */
    public void checkLitigantsInfo(CustomAsyncHttpHandler jsonHandler) {
        ArrayList<LitigantsInfos> mList = new ArrayList<LitigantsInfos>();
        // The nesting sends B only together with A, and C only together with B; for example
        // mVehicleCount 3 sends three entries tagged litigantTypeEn[0], [1] and [2], in that
        // order.
        if (mActivity.mVehicleCount > 0) {
            LitigantsInfos aInfo = new LitigantsInfos();
            aInfo.insuranceId = mActivity.mAInfo.insuranceId;
            aInfo.licenseNo = mActivity.mAInfo.licenseNo;
            aInfo.litigantType = LitigantType.litigantTypeEn[0];
            aInfo.plateNo = mActivity.mAInfo.plateNo;
            aInfo.plateType = mActivity.mAInfo.plateType;
            mList.add(aInfo);
            if (mActivity.mVehicleCount > 1) {
                LitigantsInfos bInfo = new LitigantsInfos();
                bInfo.insuranceId = mActivity.mBInfo.insuranceId;
                bInfo.licenseNo = mActivity.mBInfo.licenseNo;
                bInfo.litigantType = LitigantType.litigantTypeEn[1];
                bInfo.plateNo = mActivity.mBInfo.plateNo;
                bInfo.plateType = mActivity.mBInfo.plateType;
                mList.add(bInfo);
                if (mActivity.mVehicleCount > 2) {
                    LitigantsInfos cInfo = new LitigantsInfos();
                    cInfo.insuranceId = mActivity.mCInfo.insuranceId;
                    cInfo.licenseNo = mActivity.mCInfo.licenseNo;
                    cInfo.litigantType = LitigantType.litigantTypeEn[2];
                    cInfo.plateNo = mActivity.mCInfo.plateNo;
                    cInfo.plateType = mActivity.mCInfo.plateType;
                    mList.add(cInfo);
                }
            }
        }

        // The litigants list is replaced before the request, so mAccidentInfo holds the current
        // parties whatever the check's outcome.
        mActivity.mAccidentInfo.litigants.clear();
        mActivity.mAccidentInfo.litigants.add(mActivity.mAInfo);
        if (mActivity.mVehicleCount > 1) {
            mActivity.mAccidentInfo.litigants.add(mActivity.mBInfo);
        }
        if (mActivity.mVehicleCount > 2) {
            mActivity.mAccidentInfo.litigants.add(mActivity.mCInfo);
        }
        Log.e(TAG, "checkLitigantsInfo mList json=" + new Gson().toJson(mList));
        // The loading indicator shown here is hidden again in CheckLitigantsInfoHandler's
        // onSuccess and onFailure, for the handler passed from onActionBarNextClick.
        mActivity.showLoading();
        // Sends the access token together with the JSON text of mList; the reply goes to
        // jsonHandler.
        TrafficAccidentDealHttpClient.litigantCheck(mActivity, mActivity.mUser.getmAccessToken(), new Gson().toJson(mList), jsonHandler);
    }

    /**
     * Back leaves the screen either way, but only the correction path leaves without asking first.
     */
    @Override
    public void onActionBarBackClick() {

        if (mActivity.mErrors != null && ErrorUtil.hasPlateNoError(mActivity.mErrors)) {

            // Clears hasDealt on every plate-number error, so edits made on this visit do not
            // count; for example one error marked dealt becomes unmarked again and must be edited
            // on the next visit.
            for (AccidentDealError error : mActivity.mErrors) {
                if (ErrorUtil.isPlateNoError(error)) {
                    error.hasDealt = false;
                }
            }
            mActivity.removeAccidentBaseFragment();
            mActivity.addAndShowFragment(mActivity.mCurrentFragment);
        } else {
            // Asks for confirmation; the popup's ensure button, mProofDealLeftEnsureClickListener,
            // performs the same fragment switch as the correction path.
            mProofDealLeftWindow.showPopupWindow(mContainer);
        }
    }

    @Override
    public void onActionBarUiInit() {
        // Both branches set progress 3 and the same title; only the operation text differs, "完成"
        // in correction mode and "下一步" otherwise, matching whether next returns or moves forward.
        if (mActivity.mErrors != null && ErrorUtil.hasPlateNoError(mActivity.mErrors)) {
            mActivity.setAccidentDealProgress(3);
            mActivity.getmAccidentSituationTitle().setTitleText("当事人信息");
            mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
            mActivity.getmAccidentSituationTitle().getOperationTextView().setText("完成");

        } else {
            mActivity.setAccidentDealProgress(3);
            mActivity.getmAccidentSituationTitle().setTitleText("当事人信息");
            mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
            mActivity.getmAccidentSituationTitle().getOperationTextView().setText("下一步");
        }
    }


    /**
     * This runs on every onResume, but acts only while a saved, non-new accident is still being
     * restored. If the status equals accidentStatusEn[2], restoring stops at this screen. Any
     * other status fills the fields and pushes AccidentInfo1Fragment so the restore chain
     * goes on.
     */
    @Override
    public void onRecoveryHandle() {
        // New accidents and finished restores skip all work, so later onResume calls do nothing.
        if (!mActivity.isNewAccident && !mActivity.hasRecoveryFinish) {
            if (mActivity.mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[2])) {
                mActivity.hasRecoveryFinish = true;
                mActivity.hideRecoveryLoading();
            } else {
                // The fields are filled from the saved litigants before the next screen is pushed;
                // the views exist because onCreateView ran before onResume.
                recoverLigantsInfo();
                mActivity.addAndShowFragment(new AccidentInfo1Fragment());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate comes before initView because initView finds every widget under mContainer.
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_party_info_blank_diff, container, false);
        // The vehicle count is read once here, so the visibility of the B and C sections is fixed
        // when the view is created.
        initView(mActivity.mVehicleCount);
        return mContainer;
    }

    public boolean shouldInit = false;

    @Override
    public void onResume() {
        // The restore check runs after super.onResume and on every resume, relying on the guard
        // inside onRecoveryHandle to act only once.
        super.onResume();
        onRecoveryHandle();
    }

    /**
     * Confirmation popup for the back button, created anew in each initView.
     */
    public ProofDealLeftPopupWindow mProofDealLeftWindow;

    /**
     * Starts the list fetches if needed, wires up the widgets, sets visibility from VehicleCount
     * and, in correction mode, refills and highlights the flagged plate fields.
     */
    private void initView(int VehicleCount) {
        // The insurer and plate-type lists are reached through static methods and fetched only
        // when empty, so a second opening of this screen reuses them; each fetch shows the loading
        // indicator that its handler hides.
        if (InsuranceCompany.getInstanceList().size() == 0) {
            mActivity.showLoading();
            TrafficAccidentDealHttpClient.getInsurances(new GetInsurancesResponseHandler(mActivity));
        }
        if (PlateType.getPlateTypeList().size() == 0) {
            mActivity.showLoading();
            TrafficAccidentDealHttpClient.getPlateType(new GetPlateTypeResponseHandler(mActivity));
        }

        mProofDealLeftWindow = new ProofDealLeftPopupWindow(mActivity);
        mProofDealLeftWindow.setEnsureOnClickListener(new mProofDealLeftEnsureClickListener());

        mPlateNoText = (TextView) mContainer.findViewById(R.id.party_info_fragment_plate_no);
        mLicenseNoText = (TextView) mContainer.findViewById(R.id.party_info_fragment_license_no);
        mTelNoText = (TextView) mContainer.findViewById(R.id.party_info_fragment_tel_no);
        mBInfoRlt = (RelativeLayout) mContainer.findViewById(R.id.party_info_fragment_b_info_rlt);
        mBNameEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_info_fragment_name_edit);
        mBIdNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_info_fragment_identification_no_edit);
        mBTelNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_info_fragment_file_no_edit);
        mBInsureSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.party_info_fragment_insurer_edit);
        mBPlateNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_info_fragment_plate_no_edit);
        mBVehicleTypeSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.party_info_fragment_vehicle_type_spinner);
        mCInfoRlt = (RelativeLayout) mContainer.findViewById(R.id.party_info_fragment_c_info_rlt);
        mCNameEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_c_info_fragment_name_edit);
        mCIdNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_c_info_fragment_identification_no_edit);
        mCTelNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_c_info_fragment_file_no_edit);
        mCInsureSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.party_c_info_fragment_insurer_edit);
        mCPlateNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.party_c_info_fragment_plate_no_edit);
        mCVehicleTypeSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.party_c_info_fragment_vehicle_type_spinner);

        mBScannerImg = (ImageView) mContainer.findViewById(R.id.party_info_fragment_b_qrcode_scann);
        mCScannerImg = (ImageView) mContainer.findViewById(R.id.party_info_fragment_c_qrcode_scann);
        mBScannerImg.setOnClickListener(this);
        mCScannerImg.setOnClickListener(this);
        // Party A's summary comes from the preferred vehicle; if several vehicles are preferred
        // the last one wins, and with none the three texts keep their layout values.
        for (UserVehicle vehicle : mActivity.mUser.getVehicles()) {
            if (vehicle.preferenced) {
                if (mActivity.mUser.getVehicles().size() != 0) {
                    mPlateNoText.setText("车牌号码: " + vehicle.plateNo);
                }
                if (mActivity.mUser.getDriverlicense() != null) {
                    mLicenseNoText.setText("驾驶证号: " + mActivity.mUser.getDriverlicense().chipCode);
                }
                mTelNoText.setText("电话号码: " + mActivity.mUser.getUser().phone);
            }
        }
        mBNameEdit.getEditText().setSingleLine(true);
        mBIdNoEdit.getEditText().setSingleLine(true);
        mBTelNoEdit.getEditText().setSingleLine(true);
        mBPlateNoEdit.getEditText().setSingleLine(true);

        mBNameEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mBIdNoEdit.getIcon().setImageResource(R.mipmap.register_edit_id);
        mBTelNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_phone_no);
        mBInsureSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_insurances);
        mBPlateNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mBVehicleTypeSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_type);


        mCNameEdit.getEditText().setSingleLine(true);
        mCIdNoEdit.getEditText().setSingleLine(true);
        mCTelNoEdit.getEditText().setSingleLine(true);
        mCPlateNoEdit.getEditText().setSingleLine(true);

        mCNameEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mCIdNoEdit.getIcon().setImageResource(R.mipmap.register_edit_id);
        mCTelNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_phone_no);
        mCInsureSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_insurances);
        mCPlateNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mCVehicleTypeSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_type);

        // These texts are placeholders only; mBCurrentVehicleType and the other selections stay
        // empty, so isEditComplete still reports the fields as unchosen until a pick, scan or
        // restore.
        mBVehicleTypeSpinner.setText("请输入车辆类型");
        mBVehicleTypeSpinner.setTextClickListener(new BVehicleTypeClickListener());

        mBInsureSpinner.setText("请选择保险公司");
        mBInsureSpinner.setTextClickListener(new BInsurancesClickListener());

        mCVehicleTypeSpinner.setText("请输入车辆类型");
        mCVehicleTypeSpinner.setTextClickListener(new CVehicleTypeClickListener());

        mCInsureSpinner.setText("请选择保险公司");
        mCInsureSpinner.setTextClickListener(new CInsurancesClickListener());

        // Only 1, 2 and 3 are handled; any other count leaves both sections as the layout declares
        // them.
        switch (VehicleCount) {
            case 1:
                mBInfoRlt.setVisibility(View.GONE);
                mCInfoRlt.setVisibility(View.GONE);
                break;
            case 2:
                mBInfoRlt.setVisibility(View.VISIBLE);
                mCInfoRlt.setVisibility(View.GONE);
                break;
            case 3:
                mBInfoRlt.setVisibility(View.VISIBLE);
                mCInfoRlt.setVisibility(View.VISIBLE);
                break;
        }

        // Correction mode: restoring the inputs first, before any TextWatcher is added, keeps the
        // setText calls of the restore from marking errors as dealt.
        if (mActivity.mErrors != null && ErrorUtil.hasPlateNoError(mActivity.mErrors)) {
            resetInputFromAccidentInfo();
            // Each error is matched to party B or C by errorLocation; party A's location gets no
            // highlight here.
            for (AccidentDealError error : mActivity.mErrors) {
                // Whatever the order of errors, B ends up focused when both are flagged: a C error
                // met first takes focus and a later B error takes it back, while a B error met
                // first keeps C from taking it.
                if (error.errorLocation.equals(LitigantType.litigantTypeEn[2])) {
                    mCPlateNoEdit.setContainerBackground(R.drawable.register_activity_edit_error_background);
                    if (!mBPlateNoEdit.getEditText().hasFocus()) {
                        mCPlateNoEdit.getEditText().requestFocus();
                    }
                    // The watcher clears the red background and marks C's plate error dealt on the
                    // first edit.
                    mCPlateNoEdit.getEditText().addTextChangedListener(new CPlateNoFocusChangeListener());
                }
                if (error.errorLocation.equals(LitigantType.litigantTypeEn[1])) {
                    mBPlateNoEdit.setContainerBackground(R.drawable.register_activity_edit_error_background);
                    mBPlateNoEdit.getEditText().requestFocus();
                    // Same role as the C watcher, for party B's plate field.
                    mBPlateNoEdit.getEditText().addTextChangedListener(new BPlateNoFocusChangeListener());
                }
            }
        }
    }

    /**
     * Each scan icon opens the scanner with the access token; the request code records which party
     * the result belongs to.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.party_info_fragment_b_qrcode_scann:
                Intent b = new Intent(mActivity, QrcodeScanActivity.class);
                b.putExtra(INTENT_KEY_ACCESS_TOKEN, mActivity.mUser.getmAccessToken());
                startActivityForResult(b, B_SHARE_INFO_REQUEST_CODE);
                break;
            case R.id.party_info_fragment_c_qrcode_scann:
                Intent c = new Intent(mActivity, QrcodeScanActivity.class);
                c.putExtra(INTENT_KEY_ACCESS_TOKEN, mActivity.mUser.getmAccessToken());
                startActivityForResult(c, C_SHARE_INFO_REQUEST_CODE);
                break;
        }

    }

    /**
     * A scan result fills the matching party only with RESULT_OK and the share-info extra; the &&
     * stops a cancelled scan, which may carry no data, before hasExtra is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case B_SHARE_INFO_REQUEST_CODE:
                if (mActivity.RESULT_OK == resultCode && data.hasExtra(INTENT_KEY_SHARE_INFO)) {
                    mBVehicleInfo = data.getParcelableExtra(INTENT_KEY_SHARE_INFO);
                    // A null parcel leaves the form unchanged; otherwise every field, both spinner
                    // labels and both selection values are replaced.
                    if (mBVehicleInfo != null) {
                        mBNameEdit.getEditText().setText(mBVehicleInfo.name);
                        mBIdNoEdit.getEditText().setText(mBVehicleInfo.identificationNo);
                        mBTelNoEdit.getEditText().setText(mBVehicleInfo.phone);
                        mBInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(mBVehicleInfo.insuranceId));
                        mBPlateNoEdit.getEditText().setText(mBVehicleInfo.plateNo);
                        // The parcel carries the plate type's code name; plateTypeEn2CNMap turns
                        // it into the label shown, while the code itself goes into
                        // mBCurrentVehicleType.
                        mBVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(mBVehicleInfo.plateType));
                        mBCurrentInsuranceCompanyId = mBVehicleInfo.insuranceId;
                        mBCurrentVehicleType = mBVehicleInfo.plateType;
                    }
                }
                break;
            case C_SHARE_INFO_REQUEST_CODE:
                if (mActivity.RESULT_OK == resultCode && data.hasExtra(INTENT_KEY_SHARE_INFO)) {
                    mCVehicleInfo = data.getParcelableExtra(INTENT_KEY_SHARE_INFO);
                    if (mCVehicleInfo != null) {
                        mCNameEdit.getEditText().setText(mCVehicleInfo.name);
                        mCIdNoEdit.getEditText().setText(mCVehicleInfo.identificationNo);
                        mCTelNoEdit.getEditText().setText(mCVehicleInfo.phone);
                        mCInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(mCVehicleInfo.insuranceId));
                        mCPlateNoEdit.getEditText().setText(mCVehicleInfo.plateNo);
                        mCVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(mCVehicleInfo.plateType));
                        mCCurrentInsuranceCompanyId = mCVehicleInfo.insuranceId;
                        mCCurrentVehicleType = mCVehicleInfo.plateType;
                    }
                }
                break;
        }
    }

    /**
     * recovery input from mAccidentInfo.litigants
     */
    private void resetInputFromAccidentInfo() {
        // Entries are matched by litigantType, not by position, and B is looked up only when
        // litigants holds more than one entry and C only with more than two; for example [A, B]
        // fills B and leaves C untouched.
        if (mActivity.mAccidentInfo.litigants.size() > 1) {
            for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
                if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
                    mBNameEdit.getEditText().setText(litigant.name);
                    mBIdNoEdit.getEditText().setText(litigant.identificationNo);
                    mBTelNoEdit.getEditText().setText(litigant.phone);
                    mBInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(litigant.insuranceId));
                    mBPlateNoEdit.getEditText().setText(litigant.plateNo);
                    mBVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(litigant.plateType));
                    mBCurrentInsuranceCompanyId = litigant.insuranceId;
                    mBCurrentVehicleType = litigant.plateType;
                    // Values are read back from the widgets and copied field by field into the
                    // existing mBInfo, so that object keeps its identity, unlike
                    // recoverLigantsInfo, which replaces it.
                    mActivity.mBInfo.name = String.valueOf(mBNameEdit.getEditText().getText());
                    mActivity.mBInfo.identificationNo = String.valueOf(mBIdNoEdit.getEditText().getText());
                    mActivity.mBInfo.phone = String.valueOf(mBTelNoEdit.getEditText().getText());
                    mActivity.mBInfo.plateNo = String.valueOf(mBPlateNoEdit.getEditText().getText());
                    mActivity.mBInfo.insuranceId = mBCurrentInsuranceCompanyId;
                    mActivity.mBInfo.plateType = mBCurrentVehicleType;
                }
            }
        }
        if (mActivity.mAccidentInfo.litigants.size() > 2) {
            for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
                if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
                    mCNameEdit.getEditText().setText(litigant.name);
                    mCIdNoEdit.getEditText().setText(litigant.identificationNo);
                    mCTelNoEdit.getEditText().setText(litigant.phone);
                    mCInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(litigant.insuranceId));
                    mCPlateNoEdit.getEditText().setText(litigant.plateNo);
                    mCVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(litigant.plateType));
                    mCCurrentInsuranceCompanyId = litigant.insuranceId;
                    mCCurrentVehicleType = litigant.plateType;
                    // Same copy for party C, reading the C widgets back into the existing mCInfo.
                    mActivity.mCInfo.name = String.valueOf(mCNameEdit.getEditText().getText());
                    mActivity.mCInfo.identificationNo = String.valueOf(mCIdNoEdit.getEditText().getText());
                    mActivity.mCInfo.phone = String.valueOf(mCTelNoEdit.getEditText().getText());
                    mActivity.mCInfo.plateNo = String.valueOf(mCPlateNoEdit.getEditText().getText());
                    mActivity.mCInfo.insuranceId = mCCurrentInsuranceCompanyId;
                    mActivity.mCInfo.plateType = mCCurrentVehicleType;
                }
            }
        }
    }


    /**
     * Restores a saved accident by making mAInfo, mBInfo and mCInfo point at the litigant objects
     * themselves, so later writes from isEditComplete go straight into the entries held in
     * litigants. It also sets party A's summary and the B and C widgets and selections, using the
     * same size thresholds as resetInputFromAccidentInfo.
     */
    public void recoverLigantsInfo() {

        // A is looked up with no size check; if no entry carries litigantTypeEn[0], mAInfo and the
        // A selections keep their previous values.
        for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
            if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
                mACurrentInsuranceCompanyId = litigant.insuranceId;
                mACurrentVehicleType = litigant.plateType;
                mActivity.mAInfo = litigant;
            }
        }

        for (UserVehicle vehicle : mActivity.mUser.getVehicles()) {
            if (vehicle.preferenced) {
                if (mActivity.mUser.getVehicles().size() != 0) {
                    mPlateNoText.setText("车牌号码: " + vehicle.plateNo);
                }
                if (mActivity.mUser.getDriverlicense() != null) {
                    mLicenseNoText.setText("驾驶证号: " + mActivity.mUser.getDriverlicense().chipCode);
                }
                mTelNoText.setText("电话号码: " + mActivity.mUser.getUser().phone);
            }
        }

        if (mActivity.mAccidentInfo.litigants.size() > 1) {
            for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
                if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
                    mBNameEdit.getEditText().setText(litigant.name);
                    mBIdNoEdit.getEditText().setText(litigant.identificationNo);
                    mBTelNoEdit.getEditText().setText(litigant.phone);
                    mBInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(litigant.insuranceId));
                    mBPlateNoEdit.getEditText().setText(litigant.plateNo);
                    mBVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(litigant.plateType));
                    mBCurrentInsuranceCompanyId = litigant.insuranceId;
                    mBCurrentVehicleType = litigant.plateType;
                    // Assigning the list entry rather than copying it means mBInfo and litigants
                    // share one object from here on.
                    mActivity.mBInfo = litigant;
                }
            }
        }

        if (mActivity.mAccidentInfo.litigants.size() > 2) {
            for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
                if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
                    mCNameEdit.getEditText().setText(litigant.name);
                    mCIdNoEdit.getEditText().setText(litigant.identificationNo);
                    mCTelNoEdit.getEditText().setText(litigant.phone);
                    mCInsureSpinner.setText(InsuranceCompany.getInsuranceCpompanyName(litigant.insuranceId));
                    mCPlateNoEdit.getEditText().setText(litigant.plateNo);
                    mCVehicleTypeSpinner.setText(PlateType.plateTypeEn2CNMap.get(litigant.plateType));
                    mCCurrentInsuranceCompanyId = litigant.insuranceId;
                    mCCurrentVehicleType = litigant.plateType;
                    mActivity.mCInfo = litigant;
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only logs the hidden state; it does not refresh any field.
        super.onHiddenChanged(hidden);
        Log.e(TAG, "PartyInfo onHiddenChanged hidden=" + hidden);
        Log.e(TAG, "PartyInfo onHiddenChanged mActivity=" + mActivity);
    }

    /**
     * Extra keys for the scanner: the first sends the access token, the second names the
     * Parcelable VehicleShareInfo read in onActivityResult.
     */
    public final String INTENT_KEY_ACCESS_TOKEN = "access_token";
    public final String INTENT_KEY_SHARE_INFO = "share_info";

    /**
     * A TextWatcher that reacts to text changes, not focus; only afterTextChanged does anything.
     */
    private class CPlateNoFocusChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // mErrors is not null here, because initView adds this watcher only when mErrors is
            // non-null.
            mCPlateNoEdit.setContainerBackground(R.drawable.register_activity_edit_background);
            for (AccidentDealError error : mActivity.mErrors) {
                // Only plate-number errors located at party C are marked; any change counts, even
                // typing and then deleting one character.
                if (ErrorUtil.isPlateNoError(error) && error.errorLocation.equals(LitigantType.litigantTypeEn[2])) {
                    error.hasDealt = true;
                }
            }
        }
    }

    /**
     * Mirror of the C watcher, for party B's plate field and errors located at litigantTypeEn[1].
     */
    private class BPlateNoFocusChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            mBPlateNoEdit.setContainerBackground(R.drawable.register_activity_edit_background);
            for (AccidentDealError error : mActivity.mErrors) {
                if (ErrorUtil.isPlateNoError(error) && error.errorLocation.equals(LitigantType.litigantTypeEn[1])) {
                    error.hasDealt = true;
                }
            }
        }
    }

    /**
     * Returns false at the first empty field, after a toast, and writes nothing to the activity in
     * that case; only when every check passes are mAInfo, mBInfo and mCInfo filled. The count 1
     * case cannot fail.
     */
    public boolean isEditComplete() {
        switch (mActivity.mVehicleCount) {
            case 1:
                // Party A always comes from the user's own record and driver licence, never from
                // this form.
                mActivity.mAInfo.name = String.valueOf(mActivity.mUser.getUser().name);
                mActivity.mAInfo.identificationNo = mActivity.mUser.getDriverlicense().identificationNo;
                mActivity.mAInfo.licenseNo = mActivity.mUser.getDriverlicense().chipCode;
                mActivity.mAInfo.phone = mActivity.mUser.getUser().phone;
                // The preferred vehicle supplies A's plate, insurer and plate type; with several
                // preferred vehicles the last one in the list wins.
                for (UserVehicle vehicle : mActivity.mUser.getVehicles()) {
                    if (vehicle.preferenced) {
                        mActivity.mAInfo.plateNo = vehicle.plateNo;
                        mActivity.mAInfo.insuranceId = vehicle.insuranceId;
                        mActivity.mAInfo.plateType = vehicle.plateType;
                    }
                }
                mActivity.mAInfo.litigantType = LitigantType.litigantTypeEn[0];
                return true;
            case 2:

                // Checks run in a fixed order (name, id number, phone, plate, insurer, vehicle
                // type); for example an empty name and an empty phone show only the name toast.
                if (String.valueOf(mBNameEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "姓名未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBIdNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "身份证号码未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBTelNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "电话号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBPlateNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "车牌号号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                // Insurer and type are checked through the selection fields, not the spinner
                // labels, since the labels always hold placeholder text.
                if (mBCurrentInsuranceCompanyId.length() == 0) {
                    ToastUtil.showText(mActivity, "保险公司未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                if (mBCurrentVehicleType.length() == 0) {
                    ToastUtil.showText(mActivity, "车辆类型未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                mActivity.mAInfo.name = String.valueOf(mActivity.mUser.getUser().name);
                mActivity.mAInfo.identificationNo = mActivity.mUser.getDriverlicense().identificationNo;
                mActivity.mAInfo.licenseNo = mActivity.mUser.getDriverlicense().chipCode;
                mActivity.mAInfo.phone = mActivity.mUser.getUser().phone;
                for (UserVehicle vehicle : mActivity.mUser.getVehicles()) {
                    if (vehicle.preferenced) {
                        mActivity.mAInfo.plateNo = vehicle.plateNo;
                        mActivity.mAInfo.insuranceId = vehicle.insuranceId;
                        mActivity.mAInfo.plateType = vehicle.plateType;
                    }
                }

                mActivity.mAInfo.litigantType = LitigantType.litigantTypeEn[0];
                mActivity.mBInfo.name = String.valueOf(mBNameEdit.getEditText().getText());
                mActivity.mBInfo.identificationNo = String.valueOf(mBIdNoEdit.getEditText().getText());
                mActivity.mBInfo.phone = String.valueOf(mBTelNoEdit.getEditText().getText());
                mActivity.mBInfo.plateNo = String.valueOf(mBPlateNoEdit.getEditText().getText());
                mActivity.mBInfo.insuranceId = mBCurrentInsuranceCompanyId;
                mActivity.mBInfo.plateType = mBCurrentVehicleType;
                mActivity.mBInfo.litigantType = LitigantType.litigantTypeEn[1];
                return true;

            case 3:

                // With three vehicles every message carries the party's label, and all six B
                // checks run before any C check.
                if (String.valueOf(mBNameEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "乙方姓名未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBIdNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "乙方身份证号码未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBTelNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "乙方电话号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mBPlateNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "乙方车牌号号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (mBCurrentInsuranceCompanyId.length() == 0) {
                    ToastUtil.showText(mActivity, "乙方保险公司未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                if (mBCurrentVehicleType.length() == 0) {
                    ToastUtil.showText(mActivity, "乙方车辆类型未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mCNameEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "丙方姓名未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mCIdNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "丙方身份证号码未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mCTelNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "丙方电话号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (String.valueOf(mCPlateNoEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(mActivity, "丙方车牌号号未输入", Toast.LENGTH_SHORT);
                    return false;
                }

                if (mCCurrentInsuranceCompanyId.length() == 0) {
                    ToastUtil.showText(mActivity, "丙方保险公司未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                if (mCCurrentVehicleType.length() == 0) {
                    ToastUtil.showText(mActivity, "丙方车辆类型未选择", Toast.LENGTH_SHORT);
                    return false;
                }

                // The copy into the activity happens only after all twelve checks have passed, so
                // a failed C check leaves the earlier mBInfo values as they were.
                mActivity.mAInfo.name = String.valueOf(mActivity.mUser.getUser().name);
                mActivity.mAInfo.identificationNo = mActivity.mUser.getDriverlicense().identificationNo;
                mActivity.mAInfo.licenseNo = mActivity.mUser.getDriverlicense().chipCode;
                mActivity.mAInfo.phone = mActivity.mUser.getUser().phone;
                for (UserVehicle vehicle : mActivity.mUser.getVehicles()) {
                    if (vehicle.preferenced) {
                        mActivity.mAInfo.plateNo = vehicle.plateNo;
                        mActivity.mAInfo.insuranceId = vehicle.insuranceId;
                        mActivity.mAInfo.plateType = vehicle.plateType;
                    }
                }

                mActivity.mAInfo.litigantType = LitigantType.litigantTypeEn[0];
                mActivity.mBInfo.name = String.valueOf(mBNameEdit.getEditText().getText());
                mActivity.mBInfo.identificationNo = String.valueOf(mBIdNoEdit.getEditText().getText());
                mActivity.mBInfo.phone = String.valueOf(mBTelNoEdit.getEditText().getText());
                mActivity.mBInfo.plateNo = String.valueOf(mBPlateNoEdit.getEditText().getText());
                mActivity.mBInfo.insuranceId = mBCurrentInsuranceCompanyId;
                mActivity.mBInfo.plateType = mBCurrentVehicleType;
                mActivity.mBInfo.litigantType = LitigantType.litigantTypeEn[1];
                mActivity.mCInfo.name = String.valueOf(mCNameEdit.getEditText().getText());
                mActivity.mCInfo.identificationNo = String.valueOf(mCIdNoEdit.getEditText().getText());
                mActivity.mCInfo.phone = String.valueOf(mCTelNoEdit.getEditText().getText());
                mActivity.mCInfo.plateNo = String.valueOf(mCPlateNoEdit.getEditText().getText());
                mActivity.mCInfo.insuranceId = mCCurrentInsuranceCompanyId;
                mActivity.mCInfo.plateType = mCCurrentVehicleType;
                mActivity.mCInfo.litigantType = LitigantType.litigantTypeEn[2];
                return true;
        }
        // Any other vehicle count passes without writing to the activity.
        return true;
    }

    private class CInsurancesListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * position indexes getInitedList, the same list the popup's names were built from, so it
         * picks the company at that row as long as the list has not changed since the popup was
         * built.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCCurrentInsuranceCompanyId = InsuranceCompany.getInitedList().get(position).getId();
            mCInsurancesWindow.dismiss();
            mCInsureSpinner.setText(InsuranceCompany.getInitedList().get(position).getName());
        }
    }

    private class CInsurancesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Built once from the list as it is at this first tap and reused afterwards; later
            // additions to the list do not appear in it.
            if (mCInsurancesWindow == null) {
                List<String> list = new ArrayList<String>();
                for (InsuranceCompany item : InsuranceCompany.getInitedList()) {
                    list.add(item.getName());
                }
                mCInsurancesWindow = new CustomSpinnerPopupWindow(mActivity, list);
                mCInsurancesWindow.setListItemClickListener(new CInsurancesListItemClickListener());
            }
            mCInsurancesWindow.showPopupWindow(mContainer);
        }
    }

    private class CVehicleTypeListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The type's name (its code) is what is stored and later sent, while text is only the
         * label shown in the spinner.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCCurrentVehicleType = PlateType.getPlateTypeList().get(position).name;
            mCVehicleTypeWindow.dismiss();
            mCVehicleTypeSpinner.setText(PlateType.getPlateTypeList().get(position).text);
        }
    }

    private class CVehicleTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Built on first tap from PlateType.getPlateTypeList and reused for later taps.
            if (mCVehicleTypeWindow == null) {
                List<String> list = new ArrayList<String>();
                for (PlateType.PlateTypeInfo plateType : PlateType.getPlateTypeList()) {
                    list.add(plateType.text);
                }
                mCVehicleTypeWindow = new CustomSpinnerPopupWindow(mActivity, list);
                mCVehicleTypeWindow.setListItemClickListener(new CVehicleTypeListItemClickListener());
            }
            mCVehicleTypeWindow.showPopupWindow(mContainer);
        }
    }

    private class BInsurancesListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Stores the chosen company's id for B; the spinner shows its name.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mBCurrentInsuranceCompanyId = InsuranceCompany.getInitedList().get(position).getId();
            mBInsurancesWindow.dismiss();
            mBInsureSpinner.setText(InsuranceCompany.getInitedList().get(position).getName());
        }
    }

    private class BInsurancesClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Built on first tap from getInitedList and reused for later taps.
            if (mBInsurancesWindow == null) {
                List<String> list = new ArrayList<String>();
                for (InsuranceCompany item : InsuranceCompany.getInitedList()) {
                    list.add(item.getName());
                }
                mBInsurancesWindow = new CustomSpinnerPopupWindow(mActivity, list);
                mBInsurancesWindow.setListItemClickListener(new BInsurancesListItemClickListener());
            }
            mBInsurancesWindow.showPopupWindow(mContainer);
        }
    }

    private class BVehicleTypeListItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Stores the code name of the chosen type for B and shows its label.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mBCurrentVehicleType = PlateType.getPlateTypeList().get(position).name;
            mBVehicleTypeWindow.dismiss();
            mBVehicleTypeSpinner.setText(PlateType.getPlateTypeList().get(position).text);
        }
    }

    private class BVehicleTypeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Built on first tap from PlateType.getPlateTypeList and reused for later taps.
            if (mBVehicleTypeWindow == null) {
                List<String> list = new ArrayList<String>();
                for (PlateType.PlateTypeInfo plateType : PlateType.getPlateTypeList()) {
                    list.add(plateType.text);
                }
                mBVehicleTypeWindow = new CustomSpinnerPopupWindow(mActivity, list);
                mBVehicleTypeWindow.setListItemClickListener(new BVehicleTypeListItemClickListener());
            }
            mBVehicleTypeWindow.showPopupWindow(mContainer);
        }
    }


    /**
     * The body is parsed as a bare JSON array of PlateTypeInfo and added to the shared list only
     * while that list is empty. If it is still empty afterwards (for example the server sent []),
     * another request is sent, a toast is shown and the screen is left for mCurrentFragment.
     */
    private class GetPlateTypeResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public GetPlateTypeResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            super.onSuccess(i, headers, bytes);
            Log.e(TAG, "GetPlateTypeResponseHandler onSuccess  reply=" + new String(bytes));
            mActivity.hideLoading();
            Gson gson = new Gson();
            ArrayList<PlateType.PlateTypeInfo> mPlateTypeList = new ArrayList<PlateType.PlateTypeInfo>();
            mPlateTypeList = gson.fromJson(new String(bytes), new TypeToken<ArrayList<PlateType.PlateTypeInfo>>() {
            }.getType());

            // The emptiness check keeps two answers, for example from two openings of this screen,
            // from adding the list twice: the second finds entries and adds nothing.
            if (PlateType.getPlateTypeList().size() == 0) {
                for (PlateType.PlateTypeInfo item : mPlateTypeList) {
                    PlateType.getPlateTypeList().add(item);
                }
            }

            // The retry request here is sent without showing the loading indicator again.
            if (PlateType.getPlateTypeList().size() == 0) {
                TrafficAccidentDealHttpClient.getPlateType(new GetPlateTypeResponseHandler(mActivity));
                ToastUtil.showText(context, "获取车辆类型信息失败，请重试", Toast.LENGTH_SHORT);
                mActivity.removeAccidentBaseFragment();
                mActivity.addAndShowFragment(mActivity.mCurrentFragment);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            Log.e(TAG, "GetPlateTypeResponseHandler onFailure  reply=" + throwable.getMessage());
            ToastUtil.showText(context, "获取车辆类型信息失败，请重试", Toast.LENGTH_SHORT);
            // No new request is sent by itself (offline, it would fail again at once, over and
            // over): the loading indicator is hidden, and coming back to this step asks again
            // while the list is still empty.
            mActivity.hideLoading();
        }
    }

    /**
     * Reads the "result" array of the reply object into the shared insurer list, adding only while
     * that list is empty. A reply without "result" throws JSONException, which is only printed, so
     * the list stays empty. Each of the three failure overloads shows a toast and finishes the
     * whole activity.
     */
    private class GetInsurancesResponseHandler extends CustomJsonHttpHanlder {
        private Context context;

        public GetInsurancesResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The indicator is hidden before parsing, so it goes away even when parsing fails.
            mActivity.hideLoading();
            try {
                JSONArray companyResult = response.getJSONArray("result");
                Log.e(TAG, "onSuccess JSONObject reply=" + companyResult.toString());
                Gson gson = new Gson();
                ArrayList<InsuranceCompany> mInsuranceCompanyList = new ArrayList<InsuranceCompany>();
                mInsuranceCompanyList = gson.fromJson(companyResult.toString(), new TypeToken<ArrayList<InsuranceCompany>>() {
                }.getType());
                if (InsuranceCompany.getInstanceList().size() == 0) {
                    for (InsuranceCompany item : mInsuranceCompanyList) {
                        InsuranceCompany.getInstanceList().add(item);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            mActivity.finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            mActivity.hideLoading();
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            mActivity.finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            mActivity.hideLoading();
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            mActivity.finish();
        }
    }

    /**
     * Gson target for the litigant-check reply; this file reads only result, message and the
     * message of each errors entry.
     */
    private class LitigantsCheckReply {
        public boolean result;
        public ArrayList<errorInfo> errors;
        public String message;
        public String totalCount;
        public boolean hasError;
        public String tag;

        private class errorInfo {
            public String name;
            public String message;
        }
    }

    public LitigantInfoCheckPopupWindow mLitigantInfoCheckPopupWindow;

    /**
     * A false result shows a popup listing the server's message and each error message. Each one
     * is followed by "\r\n"; for example, message "M" with errors [e1, e2] gives
     * "M\r\ne1\r\ne2\r\n". Confirming the popup still moves on to AccidentInfo1Fragment, so a
     * failed check does not stop the flow.
     */
    private class CheckLitigantsInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public CheckLitigantsInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The body is logged and parsed as a LitigantsCheckReply; a field missing from the
            // JSON keeps its Java default, so a body of {} gives result false and both message and
            // errors null.
            Log.e(TAG, "CheckLitigantsInfoHandler success =" + new String(bytes));
            mActivity.hideLoading();
            LitigantsCheckReply mReply = new Gson().fromJson(new String(bytes), LitigantsCheckReply.class);
            Log.e(TAG, "CheckLitigantsInfoHandler mReply =" + mReply.toString());
            // result false covers both a rejected check and a reply without the field; for {} no
            // toast appears and the popup shows the fallback text.
            if (!mReply.result) {
                String dialogMsg = "";
                // The popup and its ensure listener are created once and reused by later replies;
                // the empty text passed here is replaced by setMessage below.
                if (mLitigantInfoCheckPopupWindow == null) {
                    mLitigantInfoCheckPopupWindow = new LitigantInfoCheckPopupWindow(mActivity, dialogMsg);
                    mLitigantInfoCheckPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mLitigantInfoCheckPopupWindow.dismiss();
                            mActivity.addAndShowFragment(new AccidentInfo1Fragment());
                        }
                    });
                }
                if (mReply.message != null) {
                    dialogMsg += mReply.message + "\r\n";
                }
                if (mReply.errors != null) {
                    for (LitigantsCheckReply.errorInfo error : mReply.errors) {
                        dialogMsg += error.message + "\r\n";
                    }
                } else if (mReply.message != null) {
                    ToastUtil.showText(context, mReply.message + ",请稍后重试", Toast.LENGTH_SHORT);
                }

                // Fallback text, so the popup is never shown empty.
                if (dialogMsg.length() == 0) {
                    dialogMsg = "检测当事人信息有异常";
                }
                mLitigantInfoCheckPopupWindow.setMessage(dialogMsg);
                mLitigantInfoCheckPopupWindow.showPopupWindow(mContainer);
            } else {
                // A passing check goes straight on to the next screen.
                mActivity.addAndShowFragment(new AccidentInfo1Fragment());
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // The throwable is dereferenced for its message, both in the log and in the toast.
            Log.e(TAG, "CheckLitigantsInfoHandler failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "检查当事人信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            // The popup may already exist from an earlier false reply; setMessage below replaces
            // that reply's text with the fixed fallback.
            if (mLitigantInfoCheckPopupWindow == null) {
                mLitigantInfoCheckPopupWindow = new LitigantInfoCheckPopupWindow(mActivity, "检测当事人信息有异常");
                mLitigantInfoCheckPopupWindow.setEnsureOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLitigantInfoCheckPopupWindow.dismiss();
                        // As with a false reply, confirming moves on to AccidentInfo1Fragment.
                        mActivity.addAndShowFragment(new AccidentInfo1Fragment());
                    }
                });
            }
            mLitigantInfoCheckPopupWindow.setMessage("检测当事人信息有异常");
            mLitigantInfoCheckPopupWindow.showPopupWindow(mContainer);
        }
    }

    /**
     * Ensure button of the back confirmation popup: closes it, removes this fragment and shows
     * mCurrentFragment, the same switch the correction path makes without asking.
     */
    private class mProofDealLeftEnsureClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mProofDealLeftWindow.dismiss();
            mActivity.removeAccidentBaseFragment();
            mActivity.addAndShowFragment(mActivity.mCurrentFragment);
        }
    }
}
