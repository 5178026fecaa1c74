/*
 * Runs the confirmation step where up to three accident parties (A, B, C, per
 * mActivity.mVehicleCount) each request and enter a verification code, sign in a popup pad and,
 * when consulted, pick a responsibility from a popup list. isEditCompleted checks the input and
 * copies it into mActivity.mAccidentInfo through initAccidentInfo; onActionBarNextClick then posts
 * that object as JSON. ConfirmAccidentInfoHandler either chains to QueryAccidentInfoHandler and
 * opens ResponsibilityResult1Fragment, or stores the server errors on the activity and opens
 * ConsultedErrorFragment. When mActivity.mErrors holds auth-code errors, the page runs in an error
 * mode instead: it refills earlier codes and signatures, marks the faulty code fields and returns
 * to mActivity.mCurrentFragment once every such error has been edited. All state outside the views
 * lives on the host activity, and one Handler drives a 120-tick countdown per party on the code
 * buttons.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoQueryReply;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ResponsibleType;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealResultReply;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.entity.AccidentSource;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.BitmapUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.widget.CustomSpinnerPopupWindow;
import cn.com.pelrara.securities.ui.widget.RemoteDealLeftPopupWindow;
import cn.com.pelrara.securities.ui.widget.SignPopupWindow;
import cn.com.pelrara.securities.ui.widget.SignPopupWindow.OnSignBuildListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * The onActionBar* and onRecoveryHandle overrides are hooks from AccidentBaseFragment;
 * onRecoveryHandle is also called directly at the end of onCreateView, after every view field has
 * been bound. This class is the listener for the three code buttons, the three sign buttons and
 * all three signature windows.
 */
public class ResponsibilityConfirmation1Fragment extends AccidentBaseFragment implements OnClickListener,
		OnSignBuildListener {
	private final String TAG = "ResponsibilityConfirmationFragment";

	private View mContainer;
	private LinearLayout mASignedLin;
	private LinearLayout mBSignedLin;
	private LinearLayout mCSignedLin;
	private LinearLayout mACodeLin;
	private LinearLayout mBCodeLin;
	private LinearLayout mCCodeLin;
	private ImageView mASignedImg;
	private ImageView mBSignedImg;
	private ImageView mCSignedImg;
	private RelativeLayout mAInfoRlt;
	private RelativeLayout mBInfoRlt;
	private RelativeLayout mCInfoRlt;
	private TextView mAName;
	private TextView mALicenseNo;
	private TextView mAPlateNo;
	private TextView mATelNo;
	private TextView mBName;
	private TextView mBLicenseNo;
	private TextView mBPlateNo;
	private TextView mBTelNo;
	private TextView mCName;
	private TextView mCLicenseNo;
	private TextView mCPlateNo;
	private TextView mCTelNo;
	private EditText mACode;
	private EditText mBCode;
	private EditText mCCode;
	private TextView mAResponsibilityText;
	private TextView mBResponsibilityText;
	private TextView mCResponsibilityText;
	private Button mAGotCodeBtn;
	private Button mBGotCodeBtn;
	private Button mCGotCodeBtn;
	private Button mSignABtn;
	private Button mSignBBtn;
	private Button mSignCBtn;
	private TextView mAResponsibilitySpinnerText;
	private ImageView mAResponseTag;
	private TextView mBResponsibilitySpinnerText;
	private ImageView mBResponseTag;
	private TextView mCResponsibilitySpinnerText;
	private ImageView mCResponseTag;
	private CustomSpinnerPopupWindow mAResponsibilityPopupWindow;
	private CustomSpinnerPopupWindow mBResponsibilityPopupWindow;
	private CustomSpinnerPopupWindow mCResponsibilityPopupWindow;
	private SignPopupWindow mASignWindow;
	private SignPopupWindow mBSignWindow;
	private SignPopupWindow mCSignWindow;
	/**
	 * Server ids of the litigants whose litigantType matches entries 0, 1 and 2 of
	 * LitigantType.litigantTypeEn, filled by initLitigantsId and sent with each code request.
	 */
	public String litigantAId;
	public String litigantBId;
	public String litigantCId;
	/**
	 * Passed to each SignPopupWindow when it is shown; OnSignBuilt switches on its index argument
	 * against these values, because all three windows share this fragment as their listener.
	 */
	private final int SIGN_A_INDEX = 0;
	private final int SIGN_B_INDEX = 1;
	private final int SIGN_C_INDEX = 2;
	/**
	 * Positions in ResponsibleType lists for each party; initAccidentInfo reads them as indexes
	 * into ResponsibleType.responsibleTypeEn, so they must stay inside that array's range.
	 */
	private int aResponseTypeIndex;
	private int bResponseTypeIndex;
	private int cResponseTypeIndex;
	/**
	 * Confirmation popup shown when leaving a non-consulted case; its ensure button goes back to
	 * MainActivity through mConsultEnsureClickListener.
	 */
	public RemoteDealLeftPopupWindow mBackLeftWindow;

	/**
	 * Used as Message.what for the countdown handler: onClick posts them and onDetach removes them.
	 */
	public final int CODE_A_INDEX = 0;
	public final int CODE_B_INDEX = 1;
	public final int CODE_C_INDEX = 2;
	/**
	 * Countdown tick counts for each party's code button. A value of 0 starts a fresh countdown;
	 * any value at or above 119 when the next tick arrives makes that tick re-enable the button
	 * and reset the count to 0.
	 */
	private int verificationAGetPts = 0;
	private int verificationBGetPts = 0;
	private int verificationCGetPts = 0;

	/**
	 * Error mode and normal mode are told apart by whether the activity holds any auth-code error.
	 * In both modes isEditCompleted runs first, which toasts the first missing field and, on
	 * success, writes the page input into mAccidentInfo as a side effect.
	 */
	@Override
	public void onActionBarNextClick() {
		// Error mode: no request is sent from here; the edited codes are only copied into
		// mAccidentInfo, and the page goes back to the activity's current fragment once the text
		// watchers have marked every auth-code error as dealt.
		if (mActivity.mErrors != null && ErrorUtil.hasAuthCodeError(mActivity.mErrors)) {// 如果是显示错误错误
			if (isEditCompleted() && ErrorUtil.hasAuthCodeError(mActivity.mErrors)) {
				// hasDealt is set only by ACodeChangeListener, BCodeChangeListener and
				// CCodeChangeListener, so an error field that was never edited keeps this branch
				// on the toast.
				if (ErrorUtil.hasUnDealtAuthCodeError(mActivity.mErrors)) {
					ToastUtil.showText(mActivity, "请修改完错误", Toast.LENGTH_SHORT);
				} else {
					mActivity.removeAccidentBaseFragment();
					mActivity.addAndShowFragment(mActivity.mCurrentFragment);
				}
			}
		} else {// 就不显示错误
			// Normal mode: the JSON is built only after isEditCompleted returned true, because
			// that call is what copies the codes, signatures and responsibility types into
			// mAccidentInfo.
			if (isEditCompleted()) {
				Log.e(TAG, "isEditCompleted");

				// Setting every counter to 120 ends any running code countdown at its next tick,
				// so the buttons are back to their idle state if the page is shown again.
				initCodeHandler();
				mActivity.showLoading();
				Gson gson = new Gson();
				String accidentInfoJson = gson.toJson(mActivity.mAccidentInfo);
				Log.e(TAG, "accidentInfoJson =" + accidentInfoJson);
				// The reply goes to ConfirmAccidentInfoHandler, whose callbacks hide the loading
				// indicator shown just above.
				TrafficAccidentDealHttpClient.confirmAccidentInfo(mActivity, mActivity.mUser.getmAccessToken(),
						accidentInfoJson, new ConfirmAccidentInfoHandler(mActivity));
			}
		}
	}

	/**
	 * In error mode, back discards the edits made on this visit: every auth-code error is set back
	 * to not dealt before leaving, so a later Next in error mode will toast again until the fields
	 * are edited once more.
	 */
	@Override
	public void onActionBarBackClick() {
		if (mActivity.mErrors != null && ErrorUtil.hasAuthCodeError(mActivity.mErrors)) {
			for (AccidentDealError error : mActivity.mErrors) {
				if (ErrorUtil.isAuthCodeError(error)) {
					error.hasDealt = false;
				}
			}
			mActivity.removeAccidentBaseFragment();
			mActivity.addAndShowFragment(mActivity.mCurrentFragment);
		} else {
			// A non-consulted case asks for confirmation first, since accepting leaves for
			// MainActivity; a consulted case simply returns to the activity's current fragment.
			if (!mActivity.isConsulted) {
				mBackLeftWindow.showPopupWindow(mContainer);
			} else {
				mActivity.removeAccidentBaseFragment();
				mActivity.addAndShowFragment(mActivity.mCurrentFragment);
			}
		}
	}

	/**
	 * Both modes set progress step 4 and the same title choice by isConsulted; they differ only in
	 * the operation text, which reads "完成" in error mode and "下一步" otherwise.
	 */
	@Override
	public void onActionBarUiInit() {
		if (mActivity.mErrors != null && ErrorUtil.hasAuthCodeError(mActivity.mErrors)) {// 如果是显示错误错误
			mActivity.setAccidentDealProgress(4);
			if (mActivity.isConsulted) {
				mActivity.getmAccidentSituationTitle().setTitleText("协商认定");
			} else {
				mActivity.getmAccidentSituationTitle().setTitleText("远程定责");
			}
			mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
			mActivity.getmAccidentSituationTitle().getOperationTextView().setText("完成");
		} else {
			mActivity.setAccidentDealProgress(4);
			if (mActivity.isConsulted) {
				mActivity.getmAccidentSituationTitle().setTitleText("协商认定");
			} else {
				mActivity.getmAccidentSituationTitle().setTitleText("远程定责");
			}
			mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
			mActivity.getmAccidentSituationTitle().getOperationTextView().setText("下一步");

		}

	}

	/**
	 * Runs at most once per restore: it returns at once for a new accident or after
	 * hasRecoveryFinish is set, and both remaining branches set that flag and hide the recovery
	 * loading.
	 */
	@Override
	public void onRecoveryHandle() {
		if (mActivity.isNewAccident || mActivity.hasRecoveryFinish) {
			return;
		}
		// Only a restored accident whose status equals entry 7 of AccidentStatus.accidentStatusEn
		// gets its codes and signatures refilled here and moves straight on to
		// ResponsibilityResult1Fragment; any other status just ends the restore on this page.
		if (mActivity.mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[7])) {
			initDataFromRevovery();
			mActivity.addAndShowFragment(new ResponsibilityResult1Fragment());
			mActivity.hasRecoveryFinish = true;
			mActivity.hideRecoveryLoading();
		} else {
			mActivity.hasRecoveryFinish = true;
			mActivity.hideRecoveryLoading();
		}
	}

	/**
	 * initView has to run before the popups and onRecoveryHandle, because both the responsibility
	 * spinners and the recovery refill write into view fields it binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		mContainer = inflater.inflate(R.layout.fragment_responsibility_confirmation, container, false);
		initView();
		// Each party gets its own signature window so that its pad and its index stay apart.
		mASignWindow = new SignPopupWindow(mActivity);
		mBSignWindow = new SignPopupWindow(mActivity);
		mCSignWindow = new SignPopupWindow(mActivity);
		mASignWindow.setOnSignBuildListener(this);
		mBSignWindow.setOnSignBuildListener(this);
		mCSignWindow.setOnSignBuildListener(this);

		mBackLeftWindow = new RemoteDealLeftPopupWindow(mActivity);
		mBackLeftWindow.setMessage("离开当前页面将会放弃当前正在进行的处理等待，返回到首页，你是否确定要放弃？");
		mBackLeftWindow.setEnsureOnClickListener(new mConsultEnsureClickListener());

		// Called last so that a restore finds every view bound and may move straight on to the
		// result fragment.
		onRecoveryHandle();

		return mContainer;
	}

	/**
	 * Requesting a code sends the request and also posts the first countdown tick at once, so the
	 * button is disabled before the reply arrives. The party's countdown starts from 0, as a reset
	 * (initCodeHandler) may have left it at 120 with no tick running. The litigant id comes from
	 * initLitigantsId and stays null if no litigant of that type exists.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.responsibility_confirmation_fragment_a_verification_code_get_btn:
			Log.e(TAG, "to send authCode litigantAId =" + litigantAId);
			TrafficAccidentDealHttpClient.getResponsibityComfirmVerificationCode(mActivity.mUser.getmAccessToken(),
					litigantAId, mActivity.isConsulted, new GetVerificationCodeResponseHandler(mActivity, 0));
			verificationAGetPts = 0;
			mHandler.sendEmptyMessage(CODE_A_INDEX);
			break;
		case R.id.responsibility_confirmation_fragment_a_sign:
			// Opening a signature window changes nothing yet; the bitmap reaches the page only
			// through OnSignBuilt.
			mASignWindow.showPopupWindow(mContainer, SIGN_A_INDEX);
			break;
		case R.id.responsibility_confirmation_fragment_b_verification_code_get_btn:
			Log.e(TAG, "litigantBId =" + litigantBId);
			TrafficAccidentDealHttpClient.getResponsibityComfirmVerificationCode(mActivity.mUser.getmAccessToken(),
					litigantBId, mActivity.isConsulted, new GetVerificationCodeResponseHandler(mActivity, 1));
			verificationBGetPts = 0;
			mHandler.sendEmptyMessage(CODE_B_INDEX);
			break;
		case R.id.responsibility_confirmation_fragment_b_sign:
			mBSignWindow.showPopupWindow(mContainer, SIGN_B_INDEX);
			break;
		case R.id.responsibility_confirmation_fragment_c_verification_code_get_btn:
			Log.e(TAG, "litigantCId =" + litigantCId);
			TrafficAccidentDealHttpClient.getResponsibityComfirmVerificationCode(mActivity.mUser.getmAccessToken(),
					litigantCId, mActivity.isConsulted, new GetVerificationCodeResponseHandler(mActivity, 2));
			verificationCGetPts = 0;
			mHandler.sendEmptyMessage(CODE_C_INDEX);
			break;
		case R.id.responsibility_confirmation_fragment_c_sign:
			mCSignWindow.showPopupWindow(mContainer, SIGN_C_INDEX);
			break;
		}
	}

	/**
	 * Binds all views, then calls updateUiByVehcleCount, initResponseSpinner, initTextInfo and
	 * updateConsultedUI in that order; updateConsultedUI toggles the spinner views, so
	 * initResponseSpinner must come first. In error mode it then restores earlier input and flags
	 * the faulty fields.
	 */
	private void initView() {
		mASignedLin = (LinearLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_sign_lin);
		mBSignedLin = (LinearLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_sign_lin);
		mCSignedLin = (LinearLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_sign_lin);
		mACodeLin = (LinearLayout) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_a_verification_code_lin);
		mBCodeLin = (LinearLayout) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_b_verification_code_lin);
		mCCodeLin = (LinearLayout) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_c_verification_code_lin);
		mASignedImg = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_sign_img);
		mBSignedImg = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_sign_img);
		mCSignedImg = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_sign_img);
		mAInfoRlt = (RelativeLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_info_rlt);
		mBInfoRlt = (RelativeLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_info_rlt);
		mCInfoRlt = (RelativeLayout) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_info_rlt);
		mAName = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_name);
		mALicenseNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_license_no);
		mAPlateNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_plate_no);
		mATelNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_tel_no);
		mBName = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_name);
		mBLicenseNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_license_no);
		mBPlateNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_plate_no);
		mBTelNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_tel_no);
		mCName = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_name);
		mCLicenseNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_license_no);
		mCPlateNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_plate_no);
		mCTelNo = (TextView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_tel_no);
		mACode = (EditText) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_a_verification_code_edit);
		mBCode = (EditText) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_b_verification_code_edit);
		mCCode = (EditText) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_c_verification_code_edit);
		mAResponsibilityText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_a_responsibility_text);
		mBResponsibilityText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_b_responsibility_text);
		mCResponsibilityText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_c_responsibility_text);
		mAGotCodeBtn = (Button) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_a_verification_code_get_btn);
		mBGotCodeBtn = (Button) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_b_verification_code_get_btn);
		mCGotCodeBtn = (Button) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_c_verification_code_get_btn);
		mAGotCodeBtn.setOnClickListener(this);
		mBGotCodeBtn.setOnClickListener(this);
		mCGotCodeBtn.setOnClickListener(this);

		mSignABtn = (Button) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_sign);
		mSignBBtn = (Button) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_sign);
		mSignCBtn = (Button) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_sign);
		mSignABtn.setOnClickListener(this);
		mSignBBtn.setOnClickListener(this);
		mSignCBtn.setOnClickListener(this);

		updateUiByVehcleCount();
		initResponseSpinner();
		initTextInfo();
		Log.e(TAG, "mActivity.isNewAccident = " + mActivity.isNewAccident);
		updateConsultedUI();
		// The codes are put back with setText before any TextWatcher is attached below, so
		// restoring them does not mark an error as dealt.
		if (mActivity.mErrors != null && ErrorUtil.hasAuthCodeError(mActivity.mErrors)) {
			// Each party is restored only when the litigant list is long enough for it, and its
			// code comes from the litigant whose litigantType matches; the signature comes from
			// the bitmap the activity kept from OnSignBuilt.
			if (mActivity.mAccidentInfo.litigants.size() > 0) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
						mACode.setText(litigant.authenticode);
						mASignedImg.setImageBitmap(mActivity.aSignBmp);
					}
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 1) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
						mBCode.setText(litigant.authenticode);
						mBSignedImg.setImageBitmap(mActivity.bSignBmp);
					}
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 2) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
						mCCode.setText(litigant.authenticode);
						mCSignedImg.setImageBitmap(mActivity.cSignBmp);
					}
				}
			}
			// Every error, of any kind, whose errorLocation names a party gets that party's field
			// marked and one watcher per such error. Focus goes to A over B over C whatever the
			// list order: for [C error, A error], C takes focus first and A then takes it
			// unconditionally; for [A error, C error], C is skipped because A already has focus.
			for (AccidentDealError error : mActivity.mErrors) {
				if (error.errorLocation.equals(LitigantType.litigantTypeEn[2])) {
					mCCode.setBackgroundResource(R.drawable.register_activity_edit_error_background);
					if (!mACode.hasFocus() && !mBCode.hasFocus()) {
						mCCode.requestFocus();
					}
					mCCode.addTextChangedListener(new CCodeChangeListener());
				}
				if (error.errorLocation.equals(LitigantType.litigantTypeEn[1])) {
					mBCode.setBackgroundResource(R.drawable.register_activity_edit_error_background);
					if (!mACode.hasFocus()) {
						mBCode.requestFocus();
					}
					mBCode.addTextChangedListener(new BCodeChangeListener());
				}
				if (error.errorLocation.equals(LitigantType.litigantTypeEn[0])) {
					mACode.setBackgroundResource(R.drawable.register_activity_edit_error_background);
					mACode.requestFocus();
					mACode.addTextChangedListener(new ACodeChangeListener());
				}
			}
		}

	}

	/**
	 * Each party has a popup list built from ResponsibleType.responsibleTypeList, opened from
	 * either its text or its tag image; the item listener writes the chosen position into that
	 * party's response-type index.
	 */
	private void initResponseSpinner() {

		mAResponsibilitySpinnerText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_a_spinner_text);
		mAResponseTag = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_a_spinner_tag);
		mAResponsibilityPopupWindow = new CustomSpinnerPopupWindow(mActivity, ResponsibleType.responsibleTypeList);

		mAResponseTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mAResponsibilitySpinnerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mAResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mAResponsibilityPopupWindow.setListItemClickListener(new AResponseTypeItemSelectedListener());

		mBResponsibilitySpinnerText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_b_spinner_text);
		mBResponseTag = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_b_spinner_tag);
		mBResponsibilityPopupWindow = new CustomSpinnerPopupWindow(mActivity, ResponsibleType.responsibleTypeList);

		mBResponseTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mBResponsibilitySpinnerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mBResponsibilityPopupWindow.setListItemClickListener(new BResponseTypeItemSelectedListener());

		mCResponsibilitySpinnerText = (TextView) mContainer
				.findViewById(R.id.responsibility_confirmation_fragment_c_spinner_text);
		mCResponseTag = (ImageView) mContainer.findViewById(R.id.responsibility_confirmation_fragment_c_spinner_tag);
		mCResponsibilityPopupWindow = new CustomSpinnerPopupWindow(mActivity, ResponsibleType.responsibleTypeList);

		mCResponseTag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mCResponsibilitySpinnerText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCResponsibilityPopupWindow.showPopupWindow(mContainer);
			}
		});
		mCResponsibilityPopupWindow.setListItemClickListener(new CResponseTypeItemSelectedListener());

	}

	/**
	 * Counts outside 1 to 3 leave the three rows as the layout inflated them.
	 */
	private void updateUiByVehcleCount() {
		switch (mActivity.mVehicleCount) {
		case 1:
			mAInfoRlt.setVisibility(View.VISIBLE);
			mBInfoRlt.setVisibility(View.GONE);
			mCInfoRlt.setVisibility(View.GONE);
			break;
		case 2:
			mAInfoRlt.setVisibility(View.VISIBLE);
			mBInfoRlt.setVisibility(View.VISIBLE);
			mCInfoRlt.setVisibility(View.GONE);
			break;
		case 3:
			mAInfoRlt.setVisibility(View.VISIBLE);
			mBInfoRlt.setVisibility(View.VISIBLE);
			mCInfoRlt.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Called with INVISIBLE in non-consulted mode, which hides the spinners but keeps their layout
	 * space, unlike GONE.
	 */
	private void setSpinnerVisible(int visibility) {
		mAResponsibilitySpinnerText.setVisibility(visibility);
		mAResponseTag.setVisibility(visibility);
		mBResponsibilitySpinnerText.setVisibility(visibility);
		mBResponseTag.setVisibility(visibility);
		mCResponsibilitySpinnerText.setVisibility(visibility);
		mCResponseTag.setVisibility(visibility);
	}

	private void setResponsibilityTextVisible(int visibility) {
		mAResponsibilityText.setVisibility(visibility);
		mBResponsibilityText.setVisibility(visibility);
		mCResponsibilityText.setVisibility(visibility);
	}

	/**
	 * 是否是协议认定都是显示责任的，只不过不可选而已
	 */
	private void updateConsultedUI() {
		initLitigantsId();
		// Consulted mode lets parties pick responsibility through the spinners; non-consulted mode
		// shows the read-only text instead and forces A's code field and button visible, since
		// isEditCompleted requires A's code only in that mode. Both modes seed the response-type
		// indices through initResponsibility.
		if (mActivity.isConsulted) {
			setResponsibilityTextVisible(View.GONE);
			setSpinnerVisible(View.VISIBLE);
			initResponsibility();

		} else {
			mACode.setVisibility(View.VISIBLE);
			mAGotCodeBtn.setVisibility(View.VISIBLE);
			setSpinnerVisible(View.INVISIBLE);
			setResponsibilityTextVisible(View.VISIBLE);
			initResponsibility();
		}
	}

	/**
	 * Fills each party's read-only responsibility text from its responsibleType through
	 * responsibleTypeMap, and starts each party's response-type index at that type (0 when it has
	 * none), so a decided or earlier picked responsibility is sent again. A type missing from the
	 * map gives null text. B and C are looked up only when the list is long enough.
	 */
	private void initResponsibility() {
		for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
			if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
				mAResponsibilityText.setText(ResponsibleType.responsibleTypeMap.get(litigant.responsibleType));
				aResponseTypeIndex = Math.max(0, ResponsibleType.responsibleTypeEnList.indexOf(litigant.responsibleType));
			}
		}

		if (mActivity.mAccidentInfo.litigants.size() > 1) {
			for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
				if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
					Log.e(TAG, "initResponsibility SecondMan  responsibleType=" + litigant.responsibleType);
					mBResponsibilityText.setText(ResponsibleType.responsibleTypeMap.get(litigant.responsibleType));
					bResponseTypeIndex = Math.max(0, ResponsibleType.responsibleTypeEnList.indexOf(litigant.responsibleType));
				}
			}
		}

		if (mActivity.mAccidentInfo.litigants.size() > 2) {
			for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
				if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
					mCResponsibilityText.setText(ResponsibleType.responsibleTypeMap.get(litigant.responsibleType));
					cResponseTypeIndex = Math.max(0, ResponsibleType.responsibleTypeEnList.indexOf(litigant.responsibleType));
				}
			}
		}
	}

	/**
	 * Refills each party from the activity's saved party info, guarded by the litigant count. The
	 * signatures are decoded from base64 into the activity's bitmaps, so a later initAccidentInfo
	 * re-encodes them, and the ImageView then holds a drawable for isEditCompleted to find.
	 */
	private void initDataFromRevovery() {
		if (mActivity.mAccidentInfo.litigants.size() > 0) {
			mACode.setText(mActivity.mAInfo.authenticode);
			mActivity.aSignBmp = BitmapUtil.base64ToBitmap(mActivity.mAInfo.signature);
			mASignedImg.setImageBitmap(mActivity.aSignBmp);
		}
		if (mActivity.mAccidentInfo.litigants.size() > 1) {
			mBCode.setText(mActivity.mBInfo.authenticode);
			mActivity.bSignBmp = BitmapUtil.base64ToBitmap(mActivity.mBInfo.signature);
			mBSignedImg.setImageBitmap(mActivity.bSignBmp);
		}
		if (mActivity.mAccidentInfo.litigants.size() > 2) {
			mCCode.setText(mActivity.mCInfo.authenticode);
			mActivity.cSignBmp = BitmapUtil.base64ToBitmap(mActivity.mCInfo.signature);
			mCSignedImg.setImageBitmap(mActivity.cSignBmp);
		}
	}

	/**
	 * Clears the three codes and signature images and sets the counters to 120, so any running
	 * countdown ends at its next tick.
	 */
	public void initFragmentUI() {
		verificationAGetPts = 120;
		verificationBGetPts = 120;
		verificationCGetPts = 120;
		mASignedImg.setImageBitmap(null);
		mBSignedImg.setImageBitmap(null);
		mCSignedImg.setImageBitmap(null);
		mACode.setText("");
		mBCode.setText("");
		mCCode.setText("");
	}

	/**
	 * Ending rather than stopping the countdown: the next pending tick increments 120 to 121,
	 * fails the under-120 test, re-enables the button, shows "获取" and resets the count to 0. If no
	 * tick is pending, the counter simply stays at 120 until the next onClick sets it to 0.
	 */
	public void initCodeHandler() {
		verificationAGetPts = 120;
		verificationBGetPts = 120;
		verificationCGetPts = 120;
	}

	/**
	 * All three parties are filled regardless of mVehicleCount; rows hidden by
	 * updateUiByVehcleCount still receive text, so mBInfo and mCInfo must be non-null here.
	 */
	private void initTextInfo() {
		mAName.setText("姓        名: " + mActivity.mAInfo.name);
		mALicenseNo.setText("证芯编号: " + mActivity.mAInfo.licenseNo);
		mAPlateNo.setText("车牌号码: " + mActivity.mAInfo.plateNo);
		mATelNo.setText("联系电话: " + mActivity.mAInfo.phone);
		Log.e(TAG, "mActivity.mBInfo =" + mActivity.mBInfo.toString());
		mBName.setText("姓        名: " + mActivity.mBInfo.name);
		mBLicenseNo.setText("证芯编号: " + mActivity.mBInfo.licenseNo);
		mBPlateNo.setText("车牌号码: " + mActivity.mBInfo.plateNo);
		mBTelNo.setText("联系电话: " + mActivity.mBInfo.phone);
		mCName.setText("姓        名: " + mActivity.mCInfo.name);
		mCLicenseNo.setText("证芯编号: " + mActivity.mCInfo.licenseNo);
		mCPlateNo.setText("车牌号码: " + mActivity.mCInfo.plateNo);
		mCTelNo.setText("联系电话: " + mActivity.mCInfo.phone);
	}

	/**
	 * Matching is by litigantType; when several litigants share a type, the last one in the list
	 * wins. B and C are looked up only when the list has more than one or two entries, so their
	 * ids stay as they were otherwise.
	 */
	private void initLitigantsId() {
		if (mActivity.mAccidentInfo != null) {
			for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
				if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
					litigantAId = litigant.id;
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 1) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
						litigantBId = litigant.id;
					}
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 2) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
						litigantCId = litigant.id;
					}
				}
			}
		}
		if (!mActivity.isNewAccident && mActivity.mAccidentInfo != null) {
			for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
				if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
					litigantAId = litigant.id;
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 1) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
						litigantBId = litigant.id;
					}
				}
			}
			if (mActivity.mAccidentInfo.litigants.size() > 2) {
				for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
					if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
						litigantCId = litigant.id;
					}
				}
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e(TAG, "onHiddenChanged hidden =" + hidden);
	}

	/**
	 * The bitmap is stored on the activity rather than in this fragment so that initAccidentInfo
	 * and the error-mode restore in initView can reach it later; an index that matches no case is
	 * ignored.
	 */
	@Override
	public void OnSignBuilt(Bitmap sign, int index) {
		switch (index) {
		case SIGN_A_INDEX:
			mActivity.aSignBmp = sign;
			mASignedImg.setImageBitmap(mActivity.aSignBmp);
			break;
		case SIGN_B_INDEX:
			mActivity.bSignBmp = sign;
			mBSignedImg.setImageBitmap(mActivity.bSignBmp);
			break;
		case SIGN_C_INDEX:
			mActivity.cSignBmp = sign;
			mCSignedImg.setImageBitmap(mActivity.cSignBmp);
			break;
		}
	}

	/**
	 * Checks fields in a fixed order, showing a toast for the first missing one and returning
	 * false. A's code is skipped when consulted, but B's and C's codes are always required. A
	 * signature counts as present when its ImageView holds a drawable. Example: two vehicles,
	 * consulted, A signed, B's code empty gives the "请输入乙方验证码" toast and false. A vehicle count
	 * outside 1 to 3 returns false with no toast.
	 */
	public boolean isEditCompleted() {
		boolean editCompleted = false;
		switch (mActivity.mVehicleCount) {
		case 1:
			if (String.valueOf(mACode.getText()).length() == 0 && !mActivity.isConsulted) {
				ToastUtil.showText(mActivity, "请输入甲方验证码", Toast.LENGTH_SHORT);
			} else if (mASignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请甲方进行签名", Toast.LENGTH_SHORT);
			} else {
				// Success copies the input into mAccidentInfo before returning, so callers may
				// rely on it being current.
				editCompleted = true;
				initAccidentInfo();
			}
			break;
		case 2:
			if (String.valueOf(mACode.getText()).length() == 0 && !mActivity.isConsulted) {
				ToastUtil.showText(mActivity, "请输入甲方验证码", Toast.LENGTH_SHORT);
			} else if (mASignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请甲方进行签名", Toast.LENGTH_SHORT);
			} else if (String.valueOf(mBCode.getText()).length() == 0) {
				ToastUtil.showText(mActivity, "请输入乙方验证码", Toast.LENGTH_SHORT);
			} else if (mBSignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请乙方进行签名", Toast.LENGTH_SHORT);
			} else {
				editCompleted = true;
				initAccidentInfo();
			}
			break;
		case 3:
			if (String.valueOf(mACode.getText()).length() == 0 && !mActivity.isConsulted) {
				ToastUtil.showText(mActivity, "请输入甲方验证码", Toast.LENGTH_SHORT);
			} else if (mASignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请甲方进行签名", Toast.LENGTH_SHORT);
			} else if (String.valueOf(mBCode.getText()).length() == 0) {
				ToastUtil.showText(mActivity, "请输入乙方验证码", Toast.LENGTH_SHORT);
			} else if (mBSignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请乙方进行签名", Toast.LENGTH_SHORT);
			} else if (String.valueOf(mCCode.getText()).length() == 0) {
				ToastUtil.showText(mActivity, "请输入丙方验证码", Toast.LENGTH_SHORT);
			} else if (mCSignedImg.getDrawable() == null) {
				ToastUtil.showText(mActivity, "请丙方进行签名", Toast.LENGTH_SHORT);
			} else {
				editCompleted = true;
				initAccidentInfo();
			}
			break;
		}
		return editCompleted;
	}

	/**
	 * Copies the page input into the litigants of mAccidentInfo, matched by litigantType. The
	 * response-type indices start from each party's saved responsibleType (see initResponsibility), or 0 when
	 * it has none. Signatures are encoded at quality 100.
	 */
	public void initAccidentInfo() {
		Log.e(TAG, "initAccidentInfo");
		// consulted and accidentSource are set on every call, so the posted JSON always reflects
		// the current mode.
		mActivity.mAccidentInfo.accident.consulted = mActivity.isConsulted;
		mActivity.mAccidentInfo.accident.accidentSource = AccidentSource.DEFAULT_DATASOURCE;
		// A litigant is updated once for each type entry it matches; litigants of any other type
		// are left unchanged. The codes are copied as entered, empty ones included.
		for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
			if (litigant.litigantType.equals(LitigantType.litigantTypeEn[0])) {
				litigant.responsibleType = ResponsibleType.responsibleTypeEn[aResponseTypeIndex];
				litigant.signature = BitmapUtil.bitmaptoString(mActivity.aSignBmp, 100);
				litigant.authenticode = String.valueOf(mACode.getText());
				litigant.accidentId = mActivity.mAccidentId;
			}
			if (litigant.litigantType.equals(LitigantType.litigantTypeEn[1])) {
				litigant.responsibleType = ResponsibleType.responsibleTypeEn[bResponseTypeIndex];
				litigant.signature = BitmapUtil.bitmaptoString(mActivity.bSignBmp, 100);
				litigant.authenticode = String.valueOf(mBCode.getText());
				litigant.accidentId = mActivity.mAccidentId;
			}
			if (litigant.litigantType.equals(LitigantType.litigantTypeEn[2])) {
				litigant.responsibleType = ResponsibleType.responsibleTypeEn[cResponseTypeIndex];
				litigant.signature = BitmapUtil.bitmaptoString(mActivity.cSignBmp, 100);
				litigant.authenticode = String.valueOf(mCCode.getText());
				litigant.accidentId = mActivity.mAccidentId;
			}
		}
	}

	/**
	 * Handles the reply to one party's code request. A failure, or a reply flagged with an error,
	 * calls initCodeHandler, which ends all three countdowns at their next tick, not just the
	 * requesting party's.
	 */
	private class GetVerificationCodeResponseHandler extends CustomAsyncHttpHandler {

		private Context context;
		private int litiansIndex = -1;

		public GetVerificationCodeResponseHandler(Context context, int litiansIndex) {
			super(context);
			this.context = context;
			this.litiansIndex = litiansIndex;
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess = " + new String(bytes));

			Type listType = new TypeToken<HttpReply<Boolean>>() {
			}.getType();
			// The body is parsed as HttpReply<Boolean>; only its error flag and message are used
			// here, and a successful reply leaves the countdown running.
			HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
			Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess mReply= " + mReply.toString());
			if (mReply.isHasError()) {
				initCodeHandler();
				ToastUtil.showText(context, "发送验证码失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			super.onFailure(i, headers, bytes, throwable);
			initCodeHandler();
			// bytes may be null on a network failure, so it is logged only when present; the toast
			// uses the throwable's message instead.
			if (bytes != null) {
				Log.e(TAG, "GetVerificationCodeResponseHandler onFailure = " + new String(bytes));
			}

			ToastUtil.showText(context, "发送验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Handles the reply to the confirm request sent from onActionBarNextClick. The loading
	 * indicator is hidden first on both paths, before the reply is parsed.
	 */
	private class ConfirmAccidentInfoHandler extends CustomAsyncHttpHandler {

		private Context context;
		private boolean toUpdateErrorList = false;

		public ConfirmAccidentInfoHandler(Context context) {
			super(context);
			this.context = context;
		}

		public ConfirmAccidentInfoHandler(Context context, boolean toUpdateErrorList) {
			super(context);
			this.context = context;
			this.toUpdateErrorList = toUpdateErrorList;
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			Log.e(TAG, "ConfirmAccidentInfoHandler success =" + new String(bytes));
			mActivity.hideLoading();
			AccidentDealResultReply mReply = new Gson().fromJson(new String(bytes), AccidentDealResultReply.class);
			// Success starts a second request that fetches the stored accident by mAccidentId;
			// QueryAccidentInfoHandler finishes the flow.
			if (!mReply.hasError) {
				mActivity.showLoading("正在查询事故详细信息...");
				TrafficAccidentDealHttpClient.getAccidentInfoById(mActivity.mUser.getmAccessToken(),
						mActivity.mAccidentId, new QueryAccidentInfoHandler(context));
			} else {
				// The server errors replace the activity's list and each is parsed in place by
				// ErrorUtil; this list is what switches this page into error mode when it is built
				// again.
				mActivity.mErrors = mReply.errors;
				for (AccidentDealError error : mActivity.mErrors) {
					ErrorUtil.parseErrors2AccidentDealError(error);
				}
				
				mActivity.addAndShowFragment(new ConsultedErrorFragment());
			}

		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			Log.e(TAG, "ConfirmAccidentInfoHandler failure =" + throwable.getMessage());
			mActivity.hideLoading();
			ToastUtil.showText(context, "提交事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Replaces mActivity.mAccidentInfo wholesale with the server's result before opening
	 * ResponsibilityResult1Fragment, so that fragment reads the server copy rather than the local
	 * edits.
	 */
	private class QueryAccidentInfoHandler extends CustomAsyncHttpHandler {

		private Context context;

		public QueryAccidentInfoHandler(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			Log.e(TAG, "QueryAccidentInfo success =" + new String(bytes));
			mActivity.hideLoading();
			AccidentInfoQueryReply mAccidentInfoQueryReply = new Gson().fromJson(new String(bytes),
					AccidentInfoQueryReply.class);
			Log.e(TAG, "QueryAccidentInfo mAccidentInfoQueryReply =" + mAccidentInfoQueryReply.toString());
			mActivity.mAccidentInfo = mAccidentInfoQueryReply.result;
			mActivity.addAndShowFragment(new ResponsibilityResult1Fragment());
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			Log.e(TAG, "QueryAccidentInfo failure =" + throwable.getMessage());
			super.onFailure(i, headers, bytes, throwable);
			mActivity.hideLoading();
			ToastUtil.showText(context, "查询事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * When mVehicleCount is 2, picking certain labels for A also sets B's spinner text and index:
	 * responsibleType[0] gives B responsibleType[4], [1] gives [2], and [3] gives [3]. Any other
	 * label leaves B untouched. The comparison is against the text just set from
	 * responsibleTypeList at the chosen position.
	 */
	private class AResponseTypeItemSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Saved first so initAccidentInfo uses the picked position even when no pairing rule
			// applies.
			aResponseTypeIndex = position;
			mAResponsibilityPopupWindow.dismiss();
			mAResponsibilitySpinnerText.setText(ResponsibleType.responsibleTypeList.get(position));
			if (mActivity.mVehicleCount == 2) {
				if (String.valueOf(mAResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[0])) {
					mBResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[4]);
					bResponseTypeIndex = 4;
				}
				if (String.valueOf(mAResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[1])) {
					mBResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[2]);
					bResponseTypeIndex = 2;
				}
				if (String.valueOf(mAResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[3])) {
					mBResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[3]);
					bResponseTypeIndex = 3;
				}
			}
		}

	}

	/**
	 * Mirror of AResponseTypeItemSelectedListener with the roles swapped: for two vehicles, B's
	 * choice sets A's spinner text and index by the same pairs.
	 */
	private class BResponseTypeItemSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			bResponseTypeIndex = position;
			mBResponsibilityPopupWindow.dismiss();
			mBResponsibilitySpinnerText.setText(ResponsibleType.responsibleTypeList.get(position));
			if (mActivity.mVehicleCount == 2) {
				if (String.valueOf(mBResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[0])) {
					mAResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[4]);
					aResponseTypeIndex = 4;
				}
				if (String.valueOf(mBResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[1])) {
					mAResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[2]);
					aResponseTypeIndex = 2;
				}
				if (String.valueOf(mBResponsibilitySpinnerText.getText()).equals(ResponsibleType.responsibleType[3])) {
					mAResponsibilitySpinnerText.setText(ResponsibleType.responsibleType[3]);
					aResponseTypeIndex = 3;
				}
			}
		}

	}

	/**
	 * C has no pairing rule; it only stores its own position and label.
	 */
	private class CResponseTypeItemSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			cResponseTypeIndex = position;
			mCResponsibilityPopupWindow.dismiss();
			mCResponsibilitySpinnerText.setText(ResponsibleType.responsibleTypeList.get(position));
		}

	}

	/**
	 * Attached in initView only when an error names party A. Any edit restores the normal
	 * background and marks A's auth-code errors as dealt, which is what lets onActionBarNextClick
	 * leave error mode.
	 */
	private class ACodeChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mACode.setBackgroundResource(R.drawable.register_activity_edit_background);
			// Only errors that are both auth-code errors and located at A are marked; other errors
			// at A keep their state.
			for (AccidentDealError error : mActivity.mErrors) {
				if (ErrorUtil.isAuthCodeError(error) && error.errorLocation.equals(LitigantType.litigantTypeEn[0])) {
					error.hasDealt = true;
				}
			}
		}
	}

	private class BCodeChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mBCode.setBackgroundResource(R.drawable.register_activity_edit_background);
			for (AccidentDealError error : mActivity.mErrors) {
				if (ErrorUtil.isAuthCodeError(error) && error.errorLocation.equals(LitigantType.litigantTypeEn[1])) {
					error.hasDealt = true;
				}
			}
		}
	}

	private class CCodeChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mCCode.setBackgroundResource(R.drawable.register_activity_edit_background);
			for (AccidentDealError error : mActivity.mErrors) {
				if (ErrorUtil.isAuthCodeError(error) && error.errorLocation.equals(LitigantType.litigantTypeEn[2])) {
					error.hasDealt = true;
				}
			}
		}
	}

	/**
	 * Accepting the leave prompt opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the
	 * activities above an existing MainActivity in the task instead of stacking a new one.
	 */
	private class mConsultEnsureClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mBackLeftWindow.dismiss();
			Intent ii = new Intent(mActivity, MainActivity.class);
			ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ii);
		}
	}

	/**
	 * Pending countdown ticks are removed before detaching, because each tick calls getResources
	 * and updates the code buttons, and getResources needs the fragment to be attached.
	 */
	@Override
	public void onDetach() {
		mHandler.removeMessages(CODE_A_INDEX);
		mHandler.removeMessages(CODE_B_INDEX);
		mHandler.removeMessages(CODE_C_INDEX);
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One handler serves all three parties, telling them apart by msg.what; it uses the
	 * no-argument constructor, so it runs on the looper of the thread that creates the fragment.
	 * Each tick is rescheduled one second later until the count reaches 120.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == CODE_A_INDEX) {
				verificationAGetPts++;
				// Worked trace: onClick sets the count to 0 and sends a tick at once; it becomes
				// 1, and the button turns disabled and reads "稍后(119)s". The 119th tick shows
				// "稍后(1)s", and the 120th, about 119 seconds after the first, re-enables it.
				if (verificationAGetPts < 120) {
					mAGotCodeBtn.setEnabled(false);
					mAGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_next_btn_unable_background));
					mAGotCodeBtn.setText("稍后(" + (120 - verificationAGetPts) + ")s");
					mAGotCodeBtn.setTextColor(getResources().getColor(R.color.gray));
					mHandler.sendEmptyMessageDelayed(CODE_A_INDEX, 1000);
				} else {
					mAGotCodeBtn.setEnabled(true);
					mAGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_get_btn_background));
					mAGotCodeBtn.setText("获取");
					mAGotCodeBtn.setTextColor(getResources().getColor(R.color.white));
					mHandler.removeMessages(CODE_A_INDEX);
					// Reset to 0 so a count left over from this run does not shorten or end the
					// next countdown.
					verificationAGetPts = 0;
				}
			}
			if (msg.what == CODE_B_INDEX) {
				verificationBGetPts++;
				if (verificationBGetPts < 120) {
					mBGotCodeBtn.setEnabled(false);
					mBGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_next_btn_unable_background));
					mBGotCodeBtn.setText("稍后(" + (120 - verificationBGetPts) + ")s");
					mBGotCodeBtn.setTextColor(getResources().getColor(R.color.gray));
					mHandler.sendEmptyMessageDelayed(CODE_B_INDEX, 1000);
				} else {
					mBGotCodeBtn.setEnabled(true);
					mBGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_get_btn_background));
					mBGotCodeBtn.setText("获取");
					mBGotCodeBtn.setTextColor(getResources().getColor(R.color.white));
					mHandler.removeMessages(CODE_B_INDEX);
					verificationBGetPts = 0;
				}
			}
			if (msg.what == CODE_C_INDEX) {
				verificationCGetPts++;
				if (verificationCGetPts < 120) {
					mCGotCodeBtn.setEnabled(false);
					mCGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_next_btn_unable_background));
					mCGotCodeBtn.setText("稍后(" + (120 - verificationCGetPts) + ")s");
					mCGotCodeBtn.setTextColor(getResources().getColor(R.color.gray));
					mHandler.sendEmptyMessageDelayed(CODE_C_INDEX, 1000);
				} else {
					mCGotCodeBtn.setEnabled(true);
					mCGotCodeBtn.setBackground(getResources().getDrawable(
							R.drawable.register_activity_get_btn_background));
					mCGotCodeBtn.setText("获取");
					mCGotCodeBtn.setTextColor(getResources().getColor(R.color.white));
					mHandler.removeMessages(CODE_C_INDEX);
					verificationCGetPts = 0;
				}
			}
		}

	};
}
