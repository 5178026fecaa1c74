/*
 * Runs a three-step sign-up screen with one fragment per step, shown in a shared container: phone
 * number and verification code, then one vehicle, then driver-license details. A title bar, a next
 * button and three progress dots show which step is active. Each step's input is gathered into the
 * shared mUser object. Registration then runs as a chain of asynchronous calls: check the
 * verification code, post mUser as JSON, request an access token with the new credentials, fetch
 * the stored user, and open MainActivity with it. The full path needs the insurance list, loaded
 * at start into a shared static list, before the vehicle step can open.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.LoginError;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserDriverLicense;
import cn.com.pelrara.securities.model.entity.UserInfo;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.CheckUtil;
import cn.com.pelrara.securities.model.util.SharedPreferenceUtil;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseFragmentActivity;
import cn.com.pelrara.securities.ui.fragment.LicenseInfoFragment;
import cn.com.pelrara.securities.ui.fragment.MobileVerificationFragment;
import cn.com.pelrara.securities.ui.fragment.VehicleRegisterFragment;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the next button and both title-bar texts through onClick, and is
 * passed as the Context to every response handler it creates.
 */
public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener, LicenseInfoFragment.OnFragmentInteractionListener, MobileVerificationFragment.OnFragmentInteractionListener, VehicleRegisterFragment.OnFragmentInteractionListener{

    private CustomTitleBar mTitleBar;
    private ImageView mProgressDot1;
    private ImageView mProgressDot2;
    private ImageView mProgressDot3;
    private View mProgressLine1;
    private View mProgressLine2;
    private Button mNextButton;
    private TextView mErrorText;

    private LicenseInfoFragment mLicenseInfoFrag;
    private MobileVerificationFragment mMobileVerificationFrag;
    private VehicleRegisterFragment mVehicleRegisterFrag;
    /**
     * Drives every branch in backUpdate, forwardUpdate and OnNextBtnClick by reference comparison.
     * The initializer runs before onCreate creates the fragment it reads, so the field holds null
     * until the first showInputFragment call sets it.
     */
    private Fragment mCurrentFragment = mMobileVerificationFrag;

    /**
     * Collects the registration payload across steps. The code check adds the user info and
     * verification code, the vehicle step adds a one-item vehicle list, and the last step adds the
     * driver license. GetUserResponseHandler later replaces the whole object with the server's
     * copy.
     */
    public User mUser;

    //进度条滚动对话框
    private ProgressDialog mLoadingDialog;

    private final String TAG = "RegisterActivity";
    /**
     * Key of the intent extra. onCreate tests only whether the extra is present, and copies its
     * value into thirdLoginUserId.
     */
    public final String INTENT_THIRD_USER_ID = "userId";
    //是否从第三方登录后的完善信息页跳转过来的
    public boolean fromThird = false;
    /**
     * Set only when fromThird is true. Both verification-code handlers then copy it into
     * UserInfo.id, so the registered user carries that id instead of leaving the field unset.
     */
    public String thirdLoginUserId;

    /**
     * Written by RequestAccessTokenResponseHandler and read by GetUserResponseHandler. The getUser
     * request is issued only after the assignment, so the value is in place when the user reply
     * arrives.
     */
    private String mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        // Only the presence of the extra turns on third-party mode. Without it, fromThird stays
        // false and thirdLoginUserId stays null.
        if(getIntent().hasExtra(INTENT_THIRD_USER_ID)){
            fromThird = true;
            thirdLoginUserId = getIntent().getStringExtra(INTENT_THIRD_USER_ID);
        }
        mTitleBar = (CustomTitleBar) findViewById(R.id.register_activity_title);
        mNextButton = (Button) findViewById(R.id.register_activity_next_btn);
        // Starts with the disabled-looking background; setRegisterBtnEnable swaps it later. The
        // listener is attached regardless, so clicks still reach onClick.
        mNextButton.setBackgroundResource(R.drawable.activity_btn_unable_background);
        mNextButton.setOnClickListener(this);

        // Back and operation texts share this activity's onClick and are told apart by view id.
        // The operation text, which acts as forward, is hidden on the first step until the vehicle
        // step or a caller of setActionBarOperationTextVisibility shows it.
        mTitleBar.setBackTextViewOnClickListener(this);
        mTitleBar.setOperationTextViewOnClickListener(this);
        mTitleBar.setOperationTextViewVisibility(View.GONE);
        mTitleBar.setTitleText(getResources().getString(R.string.action_bar_title_mobile_verification));

        mProgressDot1 = (ImageView)findViewById(R.id.progress_dot1);
        mProgressDot2 = (ImageView)findViewById(R.id.progress_dot2);
        mProgressDot3 = (ImageView)findViewById(R.id.progress_dot3);
        mProgressLine1 = findViewById(R.id.progress_line1);
        mProgressLine2 = findViewById(R.id.progress_line2);

        mErrorText = (TextView)findViewById(R.id.register_activity_error_text);
        // All three fragments must exist before the first showInputFragment call, because
        // hideAllFragment hides whichever of them are non-null in the same transaction.
        mMobileVerificationFrag = new MobileVerificationFragment();
        mVehicleRegisterFrag = new VehicleRegisterFragment();
        mLicenseInfoFrag = new LicenseInfoFragment();
        mLoadingDialog = new ProgressDialog(this);
        mUser = new User();
        // Opens on the phone-verification step; this call is also what first assigns
        // mCurrentFragment.
        showInputFragment(mMobileVerificationFrag);

        // Insurance companies are requested on every creation, but the handler fills the static
        // list only when it is empty. Plate types are requested only when their static list is
        // still empty, so later openings reuse what an earlier one loaded.
        TrafficAccidentDealHttpClient.getInsurances(new GetInsurancesResponseHandler(this));
        if(PlateType.getPlateTypeList().size() == 0){
            TrafficAccidentDealHttpClient.getPlateType(new GetPlateTypeResponseHandler(this));
        }

    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {


    }
    @Override
    public void onClick(View v) {
        // Any click whose id matches none of the three cases is ignored.
        switch (v.getId()){
            case R.id.register_activity_next_btn:
                OnNextBtnClick();
                break;
            case R.id.tv_action_bar_back:
                backUpdate();
                break;
            case R.id.tv_action_bar_operation:
                forwardUpdate();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * isError picks the colour: red for an error, and the green shade otherwise, for example for a
     * success message shown in the same view.
     */
    public void setErrorText(int visiblity, String errorText, boolean isError){
        mErrorText.setVisibility(visiblity);
        mErrorText.setText(errorText);
        if(isError)
            mErrorText.setTextColor(getResources().getColor(R.color.red));
        else
            mErrorText.setTextColor(getResources().getColor(R.color.green_4DC0A4));
    }
    /**
     * Unlike the three-argument overload, this one leaves the text colour as it was last set.
     */
    public void setErrorText(int visiblity, String errorText){
        mErrorText.setVisibility(visiblity);
        mErrorText.setText(errorText);
    }

    public void setActionBarOperationTextVisibility(int visibility){
        mTitleBar.setOperationTextViewVisibility(visibility);
    }
    /**
     * Changes only the background drawable; the button's enabled state and its click listener are
     * left as they are.
     */
    public void setRegisterBtnEnable(boolean enable){
        if(enable)
            mNextButton.setBackgroundResource(R.drawable.register_activity_next_btn_background);
        else
            mNextButton.setBackgroundResource(R.drawable.activity_btn_unable_background);
    }

    /**
     * Records the new step before committing, so mCurrentFragment already points at the shown
     * fragment when the transaction is applied. A fragment is added to the container only the
     * first time it is shown; later it is re-shown, keeping what the user typed.
     */
    private void showInputFragment(Fragment addFragment){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mCurrentFragment = addFragment;
        if(!addFragment.isAdded()) {
            ft.add(R.id.register_activity_input_container, addFragment);
        }
        // Hides every step, including addFragment itself, before showing addFragment. Because show
        // comes after hide in the same transaction, the target ends up visible and the other two
        // end up hidden.
        hideAllFragment(ft);
        ft.show(addFragment);
        ft.commit();

    }

    /**
     * The null checks allow this to run even if a fragment has not been created yet.
     */
    private void hideAllFragment(FragmentTransaction ft){
        if(mLicenseInfoFrag != null){
            ft.hide(mLicenseInfoFrag);
        }
        if(mMobileVerificationFrag != null){
            ft.hide(mMobileVerificationFrag);
        }
        if(mVehicleRegisterFrag != null){
            ft.hide(mVehicleRegisterFrag);
        }
    }
    /**
     * Moves one step back: license to vehicle, vehicle to phone verification, and from the first
     * step (or when no step is recorded) it closes the activity. The title, button and progress
     * marks are reset to match the step being shown.
     */
    private void  backUpdate(){
        if(mCurrentFragment == mLicenseInfoFrag){
            showInputFragment(mVehicleRegisterFrag);
            mTitleBar.setTitleText(getResources().getString(R.string.action_bar_title_vehicle_register));
            mTitleBar.setOperationTextViewVisibility(View.VISIBLE);
            // The vehicle step advances only through the title-bar operation text, so the next
            // button is hidden there.
            mNextButton.setVisibility(View.INVISIBLE);
            mProgressDot1.setImageResource(R.mipmap.register_activity_progress_choosed);
            mProgressDot2.setImageResource(R.mipmap.register_activity_progress_choosed);
            mProgressDot3.setImageResource(R.mipmap.register_activity_progress_unchoosed);
            mProgressLine1.setBackgroundResource(R.color.register_activity_progress_line_choose_color);
            mProgressLine2.setBackgroundResource(R.color.register_activity_progress_line_color);
        }
        else if(mCurrentFragment == mVehicleRegisterFrag){
            showInputFragment(mMobileVerificationFrag);
            mTitleBar.setTitleText(getResources().getString(R.string.action_bar_title_mobile_verification));
            mNextButton.setVisibility(View.VISIBLE);
            // Restores the quick-register label, because the last step relabels the same button.
            mNextButton.setText("快速注册");
            mProgressDot1.setImageResource(R.mipmap.register_activity_progress_choosed);
            mProgressDot2.setImageResource(R.mipmap.register_activity_progress_unchoosed);
            mProgressDot3.setImageResource(R.mipmap.register_activity_progress_unchoosed);
            mProgressLine1.setBackgroundResource(R.color.register_activity_progress_line_color);
            mProgressLine2.setBackgroundResource(R.color.register_activity_progress_line_color);
        }
        else
            finish();
    }

    /**
     * Handles the title-bar forward action. On the phone step it validates the input and asks the
     * server to check the code; the step changes only in
     * CheckVerificationCodeResponseHandlerForNext. On the vehicle step it validates the input and
     * moves straight to the license step.
     */
    private void forwardUpdate(){

        if(mCurrentFragment == mMobileVerificationFrag){
            // Checks run in this order, and the first one that fails shows its toast and stops:
            // empty phone, malformed phone (CheckUtil.isMobileNO), empty code, empty password,
            // empty confirmation, then a mismatch between password and confirmation.
            if(mMobileVerificationFrag.getPhoneNum().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"手机号码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(!CheckUtil.isMobileNO(mMobileVerificationFrag.getPhoneNum())){
                ToastUtil.showText(RegisterActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getVerificationCode().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"验证码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getPassword().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"密码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getPassworidEnsure().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"密码确认未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(!mMobileVerificationFrag.getPassword().equals(mMobileVerificationFrag.getPassworidEnsure())){
                ToastUtil.showText(RegisterActivity.this,"密码输入不一致",Toast.LENGTH_SHORT);
                return ;
            }

          // The reply handler decides whether to advance. On a rejected code it resets the
          // fragment's verification control instead.
          TrafficAccidentDealHttpClient.checkVerificationCode(mMobileVerificationFrag.getPhoneNum(), mMobileVerificationFrag.getVerificationCode(), new CheckVerificationCodeResponseHandlerForNext(RegisterActivity.this));
        }
        // This is a separate if rather than else-if. It still cannot run right after the phone
        // branch, because mCurrentFragment changes only later in the asynchronous callback.
        if(mCurrentFragment == mVehicleRegisterFrag){
            // The else-if chain does the work of the early returns used above: the first empty
            // field shows its toast, and nothing else runs.
            if(mVehicleRegisterFrag.getPlateNo().length() == 0)
            {
                ToastUtil.showText(RegisterActivity.this,"车牌号未输入",Toast.LENGTH_SHORT);
            }
            else if(mVehicleRegisterFrag.getVehicleType().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"车牌类型未选择",Toast.LENGTH_SHORT);
            }
            else if(mVehicleRegisterFrag.getVehicleNotificationCode().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"车辆识别代码",Toast.LENGTH_SHORT);
            }
            else if(mVehicleRegisterFrag.getInsurances().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"保险公司未选择",Toast.LENGTH_SHORT);
            }
            else{
                // Builds the only vehicle of the registration and marks it as the preferred one.
                UserVehicle mUserVehicle = new UserVehicle();
                mUserVehicle.plateNo = mVehicleRegisterFrag.getPlateNo();
                mUserVehicle.plateType = mVehicleRegisterFrag.getVehicleType();
                mUserVehicle.identificationCode = mVehicleRegisterFrag.getVehicleNotificationCode();
                mUserVehicle.insuranceId = mVehicleRegisterFrag.getInsurances();
                mUserVehicle.preferenced = true;

                ArrayList<UserVehicle> mList = new ArrayList<UserVehicle>();
                mList.add(mUserVehicle);
                // Replaces any earlier list rather than appending. Going back and forward again
                // therefore still leaves exactly one vehicle in mUser.
                mUser.setVehicles(mList);
                Log.e(TAG,"mUserVehicleList =" + mUser.getVehicles().toString());
                showInputFragment(mLicenseInfoFrag);
                mTitleBar.setTitleText(getResources().getString(R.string.action_bar_title_license_info));
                // The last step has no forward target, so the operation text is hidden and the
                // next button, relabelled, submits the registration.
                mTitleBar.setOperationTextViewVisibility(View.INVISIBLE);
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setText("完成");
                mProgressDot1.setImageResource(R.mipmap.register_activity_progress_choosed);
                mProgressDot2.setImageResource(R.mipmap.register_activity_progress_choosed);
                mProgressDot3.setImageResource(R.mipmap.register_activity_progress_choosed);
                mProgressLine1.setBackgroundResource(R.color.register_activity_progress_line_choose_color);
                mProgressLine2.setBackgroundResource(R.color.register_activity_progress_line_choose_color);
            }

        }
    }

    /**
     * Handles the next button. On the phone step it does a quick registration: the code check's
     * handler registers mUser right away, with no vehicle or license. On the license step it
     * validates the fields and registers the full mUser built up over all three steps.
     */
    private void OnNextBtnClick(){
        if(mCurrentFragment == mMobileVerificationFrag){
            if(mMobileVerificationFrag.getPhoneNum().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"手机号码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(!CheckUtil.isMobileNO(mMobileVerificationFrag.getPhoneNum())){
                ToastUtil.showText(RegisterActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getVerificationCode().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"验证码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getPassword().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"密码未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(mMobileVerificationFrag.getPassworidEnsure().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"密码确认未输入",Toast.LENGTH_SHORT);
                return ;
            }
            else if(!mMobileVerificationFrag.getPassword().equals(mMobileVerificationFrag.getPassworidEnsure())){
                ToastUtil.showText(RegisterActivity.this,"密码输入不一致",Toast.LENGTH_SHORT);
                return ;
            }
            //发验证码校验请求，回调中完成注册
            TrafficAccidentDealHttpClient.checkVerificationCode(mMobileVerificationFrag.getPhoneNum(), mMobileVerificationFrag.getVerificationCode(), new CheckVerificationCodeResponseHandlerForRegister(RegisterActivity.this));
        }
        else if(mCurrentFragment == mLicenseInfoFrag){
            if(mLicenseInfoFrag.getName().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"姓名未输入",Toast.LENGTH_SHORT);
            }
            else if(mLicenseInfoFrag.getmId().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"身份证号码未输入",Toast.LENGTH_SHORT);
            }
            else if(mLicenseInfoFrag.getLicenseId().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"驾驶证号未输入",Toast.LENGTH_SHORT);
            }
            else if(mLicenseInfoFrag.getFileNo().length() == 0){
                ToastUtil.showText(RegisterActivity.this,"档案编号未输入",Toast.LENGTH_SHORT);
            }

            else{
                // Maps the four license inputs onto the license entity. The user info and
                // verification code were already stored in mUser when the code check succeeded on
                // the way to the vehicle step.
                UserDriverLicense mLicense = new UserDriverLicense();
                mLicense.identificationName = mLicenseInfoFrag.getName();
                mLicense.identificationNo = mLicenseInfoFrag.getmId();
                mLicense.chipCode = mLicenseInfoFrag.getLicenseId();
                mLicense.archiveNo = mLicenseInfoFrag.getFileNo();
                mUser.setDriverlicense(mLicense);
                Log.e(TAG,"mLicense =" + mUser.getDriverlicense().toString());
                Gson mGson = new Gson();
                String userJson = mGson.toJson(mUser);
                // The dialog is shown once the request is sent. It is dismissed on registration
                // failure, on a token failure, or after the user fetch, so it stays up across the
                // whole token-and-user chain on success.
                TrafficAccidentDealHttpClient.registerUser(RegisterActivity.this, userJson, new UserRegisterResponseHandler(RegisterActivity.this));
                mLoadingDialog.show();
            }

        }

    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same step logic as the title-bar back text, so it leaves
        // the activity only from the first step.
        backUpdate();
    }

    /**
     * Reply to the code check on the quick-register path. On success it fills mUser from the phone
     * step and immediately posts the registration.
     */
    private class CheckVerificationCodeResponseHandlerForRegister extends CustomAsyncHttpHandler {
        private Context context;

        public CheckVerificationCodeResponseHandlerForRegister(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "CheckVerificationCodeResponseHandlerForRegister onSuccess = " + new String(bytes));
            mLoadingDialog.dismiss();
            // A TypeToken is needed so Gson keeps the Boolean type argument of HttpReply when
            // parsing the raw bytes.
            Type listType = new TypeToken<HttpReply<Boolean>>(){}.getType();
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
            // A false result gives no toast; the fragment's verification control is reset so a new
            // code can be requested.
            if(mReply.isResult()){

            mErrorText.setVisibility(View.GONE);
                UserInfo mUserInfo = new UserInfo();
                if(fromThird){
                    Log.e(TAG,"register from third thirdLoginUserId="+ thirdLoginUserId);
                    mUserInfo.id = thirdLoginUserId;
                }
            // The user type is always this fixed literal, and the phone number serves as both the
            // user name and the phone.
            mUserInfo.userType = "Police";
            mUserInfo.userName = RegisterActivity.this.mMobileVerificationFrag.getPhoneNum();
            mUserInfo.phone = RegisterActivity.this.mMobileVerificationFrag.getPhoneNum();
            mUserInfo.password = RegisterActivity.this.mMobileVerificationFrag.getPassword();

            mUser.setUser(mUserInfo);
            mUser.setAuthenticode(mMobileVerificationFrag.getVerificationCode());
            Gson mGson = new Gson();
            String userJson = mGson.toJson(mUser);
            // The JSON carries only what mUser holds on this path: the user info and the
            // verification code.
            TrafficAccidentDealHttpClient.registerUser(RegisterActivity.this, userJson, new UserRegisterResponseHandler(RegisterActivity.this));
            mLoadingDialog.show();
            }
            else{
                mMobileVerificationFrag.setVerifGotReset();
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // The body may be null on failure, so it is logged as an empty string instead of
            // calling new String(null).
            Log.e(TAG, "CheckVerificationCodeResponseHandlerForRegister onFailure = " + (bytes == null ? "" : new String(bytes)));
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "检验验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);

        }
    }

    /**
     * Reply to the code check on the forward path. On success it stores the same user info as the
     * quick path, then opens the vehicle step instead of registering.
     */
    private class CheckVerificationCodeResponseHandlerForNext extends CustomAsyncHttpHandler {
        private Context context;

        public CheckVerificationCodeResponseHandlerForNext(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "CheckVerificationCodeResponseHandlerForNext onSuccess = " + new String(bytes));
            mLoadingDialog.dismiss();
            Type listType = new TypeToken<HttpReply<Boolean>>(){}.getType();
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
            if(mReply.isResult()) {
                mErrorText.setVisibility(View.GONE);
                UserInfo mUserInfo = new UserInfo();
                if(fromThird){
                    mUserInfo.id = thirdLoginUserId;
                }
                mUserInfo.userType = "Police";
                mUserInfo.userName = RegisterActivity.this.mMobileVerificationFrag.getPhoneNum();
                mUserInfo.phone = RegisterActivity.this.mMobileVerificationFrag.getPhoneNum();
                mUserInfo.password = RegisterActivity.this.mMobileVerificationFrag.getPassword();

                mUser.setUser(mUserInfo);
                mUser.setAuthenticode(mMobileVerificationFrag.getVerificationCode());
                // The vehicle step needs the insurance list loaded in onCreate. If that list is
                // still empty, the user stays on the phone step with a toast. The user info is
                // already saved in mUser, so a later retry simply overwrites it.
                if (InsuranceCompany.getInstanceList().size() == 0) {
                    ToastUtil.showText(RegisterActivity.this, "保险公司信息没有获取到，请size()稍后重试", Toast.LENGTH_SHORT);
                } else {
                    showInputFragment(mVehicleRegisterFrag);
                    mTitleBar.setTitleText(getResources().getString(R.string.action_bar_title_vehicle_register));
                    mTitleBar.setOperationTextViewVisibility(View.VISIBLE);
                    mNextButton.setVisibility(View.INVISIBLE);
                    mProgressDot1.setImageResource(R.mipmap.register_activity_progress_choosed);
                    mProgressDot2.setImageResource(R.mipmap.register_activity_progress_choosed);
                    mProgressDot3.setImageResource(R.mipmap.register_activity_progress_unchoosed);
                    mProgressLine1.setBackgroundResource(R.color.register_activity_progress_line_choose_color);
                    mProgressLine2.setBackgroundResource(R.color.register_activity_progress_line_color);
                }
            }
            else{
                mMobileVerificationFrag.setVerifGotReset();
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "CheckVerificationCodeResponseHandlerForNext onFailure = " + (bytes == null ? "" : new String(bytes)));
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "检验验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);

        }
    }
    /**
     * Reply to the registration post. On success it logs in with the same credentials to get an
     * access token; on any failure it dismisses the dialog and stays on the current step.
     */
    private class UserRegisterResponseHandler extends CustomJsonHttpHanlder {
        private Context context;

        public UserRegisterResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.e(TAG, "onSuccess UserRegisterResponseHandler reply=" + response.toString());
            Gson gson = new Gson();
            // Parsed as a raw HttpReply because only the error flag and the message are read.
            HttpReply mReply = gson.fromJson(response.toString(), HttpReply.class);
            if (!mReply.isHasError()) {//如果注册成功
                ToastUtil.showText(context, "账号注册成功", Toast.LENGTH_SHORT);
                Log.e(TAG,"user name input = "+mUser.getUser().userName);
                // The user name and password come from the UserInfo stored when the code check
                // succeeded.
                TrafficAccidentDealHttpClient.requestAccessToken(mUser.getUser().userName, mUser.getUser().password, new RequestAccessTokenResponseHandler(context));
            }

            else{
                ToastUtil.showText(context,"用户注册失败，错误为"+mReply.getMessage(),Toast.LENGTH_SHORT);
                mLoadingDialog.dismiss();
            }
        }

        /**
         * There are three failure overloads for plain-text, JSON-object and JSON-array error
         * bodies. All three show the same toast and leave the activity open so the user can retry.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Log.e(TAG, "UserRegisterResponseHandler onFailure JSONObject reply=" + throwable.getMessage());
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "用户注册失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);

        }
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.e(TAG, "UserRegisterResponseHandler onFailure JSONObject reply=" + throwable.getMessage());
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "用户注册失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            Log.e(TAG, "UserRegisterResponseHandler onFailure JSONObject reply=" + throwable.getMessage());
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "用户注册失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Loads insurance companies into the static list that the forward step checks. Any failure
     * closes the activity, because the vehicle step cannot be completed without this list.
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
                    try {
                        // The companies are expected under the "result" key of the reply object.
                        JSONArray companyResult = response.getJSONArray("result");
                        Gson gson = new Gson();
                        ArrayList<InsuranceCompany> mInsuranceCompanyList = new ArrayList<InsuranceCompany>();
                        mInsuranceCompanyList = gson.fromJson(companyResult.toString(), new TypeToken<ArrayList<InsuranceCompany>>() {
                        }.getType());
                        // Items are added only into an empty list, so a reply that arrives after
                        // another load has filled the list adds no duplicates.
                        if (InsuranceCompany.getInstanceList().size() == 0) {
                            for (InsuranceCompany item : mInsuranceCompanyList) {
                                InsuranceCompany.getInstanceList().add(item);
                            }
                        }
                    } catch (JSONException e) {
                        // A missing or non-array "result" is only logged. The list then stays
                        // empty, and the forward step later stops at its insurance check.
                        e.printStackTrace();
                    }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            // Closing here also drops anything the user has typed so far.
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            ToastUtil.showText(context, "获取保险公司信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            finish();
        }
    }


    /**
     * Loads plate types into their static list. Unlike the insurance reply, this body is parsed as
     * a bare JSON array of plate-type entries.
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

                    Gson gson = new Gson();
                    ArrayList<PlateType.PlateTypeInfo> mPlateTypeList = new ArrayList<PlateType.PlateTypeInfo>();
                    mPlateTypeList = gson.fromJson(new String(bytes), new TypeToken<ArrayList<PlateType.PlateTypeInfo>>() {
                    }.getType());
                    // As with insurances, the list is filled only when it is empty, so overlapping
                    // loads do not duplicate entries.
                    if (PlateType.getPlateTypeList().size() == 0) {
                        for (PlateType.PlateTypeInfo item : mPlateTypeList) {
                            PlateType.getPlateTypeList().add(item);
                        }
                    }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            Log.e(TAG, "GetPlateTypeResponseHandler onFailure  reply=" + throwable.getMessage());
            ToastUtil.showText(context, "获取车辆类型信息失败，请再确认网络通畅后再次点击注册账号", Toast.LENGTH_SHORT);
            // Any failure to load plate types closes the activity.
            finish();
        }
    }


    /**
     * Logs in right after registration. On success it starts the user fetch and saves the
     * credentials.
     */
    private class RequestAccessTokenResponseHandler extends CustomJsonHttpHanlder {
        private Context context;

        public RequestAccessTokenResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            try {
                // If the key is missing, getString throws. The catch only logs it, so no user
                // fetch is made and no credentials are saved.
                mAccessToken = response.getString("access_token");
                Log.e(TAG, "access_token received");

                TrafficAccidentDealHttpClient.getUser(mAccessToken, new GetUserResponseHandler(context));
                // Stores the user name and password as saved login info. This runs right after the
                // user fetch is sent, without waiting for its reply.
                SharedPreferenceUtil.saveUserLoginInfo(mUser.getUser().userName, mUser.getUser().password, RegisterActivity.this);
                Log.e(TAG, "getUser ");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Log.e(TAG, "RequestAccessTokenResponseHandler onFailure responseString = " + responseString);
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            mLoadingDialog.dismiss();
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A null error body skips straight to the generic handling below.
            if (errorResponse != null) {
                Log.e(TAG, "RequestAccessTokenResponseHandler onFailure responseString = " + errorResponse.toString());
                LoginError mError = new Gson().fromJson(errorResponse.toString(), LoginError.class);

                // A "Bad credentials" description is the one case that keeps the activity open: it
                // shows a user-name-or-password toast and returns before finish.
                if ("Bad credentials".equals(mError.getError_description())) {
                    ToastUtil.showText(context, "用户名或密码错误", Toast.LENGTH_SHORT);
                    mLoadingDialog.dismiss();
                    return;
                }
            }
            Log.e(TAG, "RequestAccessTokenResponseHandler onFailure responseString = " + throwable.getMessage());
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            // Any other token error closes the activity, even though the account was already
            // registered.
            finish();
            mLoadingDialog.dismiss();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
                Log.e(TAG, "onFailure responseString = " + errorResponse.toString());
            Log.e(TAG, "onFailure responseString = " + throwable.getMessage());
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            mLoadingDialog.dismiss();
            finish();
        }

    }
    /**
     * Fetches the newly registered user with the access token, hands it to MainActivity, and ends
     * this activity. Every failure closes the screen with a login-failure toast.
     */
    private class GetUserResponseHandler extends CustomJsonHttpHanlder {
        private Context context;

        public GetUserResponseHandler(Context context) {
            super(context);
            this.context = context;
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.e(TAG, "GetUserResponseHandler onSuccess response = " + response.toString());
            // Replaces the locally built mUser with the server's version. The token is not part of
            // that reply, so it is attached on the next line.
            mUser = new Gson().fromJson(response.toString(), User.class);
            mUser.setmAccessToken(mAccessToken);
            Log.e(TAG, "mUser = " + mUser.toString());
            mLoadingDialog.dismiss();
            Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
            Bundle b = new Bundle();
            // MainActivity receives the user as a Parcelable under the "user" key. This activity
            // then finishes, so back from MainActivity does not return to registration.
            b.putParcelable("user", mUser);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            Log.e(TAG, "GetUserResponseHandler onFailure throwable = " + throwable.getLocalizedMessage());
            Log.e(TAG, "GetUserResponseHandler onFailure throwable = " + throwable.getMessage());
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            mLoadingDialog.dismiss();
            finish();
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
                Log.e(TAG, "GetUserResponseHandler onFailure responseString = " + errorResponse.toString());
            Log.e(TAG, "GetUserResponseHandler onFailure responseString = " + throwable.getMessage());
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            mLoadingDialog.dismiss();
            finish();
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            if (errorResponse != null)
                Log.e(TAG, "GetUserResponseHandler onFailure responseString = " + errorResponse.toString());
            Log.e(TAG, "oGetUserResponseHandler nFailure responseString = " + throwable.getMessage());
            ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
            mLoadingDialog.dismiss();
            finish();
        }

    }
}
