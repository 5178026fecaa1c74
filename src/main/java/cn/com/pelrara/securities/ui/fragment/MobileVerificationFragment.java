/*
 * Runs the phone-number step of registration inside a RegisterActivity, using four inputs: phone,
 * verification code, password and password confirmation. Text watchers on those fields, and the
 * get button, fire HTTP calls through TrafficAccidentDealHttpClient. Three response handler
 * classes parse each reply and write the shared flags isUserNameVail and isVerifCodeTrue and the
 * countdown counter verificationGetPts. They then call checkCommitReady, which turns the
 * activity's register controls on only when every local and server check passes. A Handler redraws
 * the get button once per second during a countdown, and initFragment must run from onCreateView
 * before any watcher, getter or readiness check is used.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.CheckUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.RegisterActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * The host must be a RegisterActivity, because initFragment casts to it, and it must also
 * implement OnFragmentInteractionListener, because onAttach throws otherwise.
 */
public class MobileVerificationFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener
{
    private String TAG = "MobileVerificationFragment";

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View mContainer;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private CustomImageEditText mPhoneNumEdit;
    private CustomImageEditText mVerificationCodeEdit;
    private CustomImageEditText mPasswordEdit;
    private CustomImageEditText mPassworidEnsureEdit;
    private Button mVerifcodeGotBtn;

    private RegisterActivity mActivity;


    /**
     * Both flags start false, so readiness fails until the server replies: isVerifCodeTrue is
     * written by CheckVerificationCodeResponseHandler and isUserNameVail by
     * CheckUserExistResponseHandler.
     */
    private boolean isVerifCodeTrue = false;
    private boolean isUserNameVail = false;

    /**
     * View tags given to each inner edit field in initFragment, one distinct value per field.
     */
    final private int phoneNumEditTag = 0;
    final private int verifCodeEditTag = 1;
    final private int passwordEditTag = 2;
    final private int passwordEnsureEditTag = 3;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MobileVerificationFragment.
     */
    public static MobileVerificationFragment newInstance(String param1, String param2)
    {
        // Passing the values through setArguments instead of setting fields lets the framework
        // hand them back to a recreated fragment in onCreate.
        MobileVerificationFragment fragment = new MobileVerificationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MobileVerificationFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor, and then both
        // param fields stay null.
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        mContainer = inflater.inflate(R.layout.fragment_mobile_verification, container, false);
        // All field references and listeners are bound before the view is returned, so the getters
        // and watchers below can rely on them.
        initFragment(mContainer);

        return mContainer;
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // An incompatible host fails fast at attach time rather than later on the first callback.
        if (context instanceof OnFragmentInteractionListener)
        {
            mListener = (OnFragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
        // Dropping queued ticks stops the countdown from touching views after detach, and the null
        // handler makes CheckUserExistResponseHandler skip starting a new countdown.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mobile_verification_fragment_verification_code_get_btn:
                // The button is validated in order: empty input gives the first toast, a non-empty
                // but invalid number gives the second, and only a valid number goes to the server.
                if (String.valueOf(mPhoneNumEdit.getEditText().getText()).length() == 0)
                {
                    ToastUtil.showText(mActivity, "手机号码未输入", Toast.LENGTH_SHORT);
                }
                else if (!CheckUtil.isMobileNO(String.valueOf(mPhoneNumEdit.getEditText().getText())))
                {
                    ToastUtil.showText(mActivity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                }
                else
                {
                    // Passing true means the existence check goes on to request a code and start
                    // the countdown if the number is free, and any earlier error text is hidden
                    // right away.
                    TrafficAccidentDealHttpClient.isUserExist(String.valueOf(mPhoneNumEdit.getEditText().getText()), new CheckUserExistResponseHandler(mActivity, true));
                    if (mActivity != null)
                    {
                        mActivity.setErrorText(View.GONE, "");
                    }
                }

                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
    }


    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }

    public boolean isCommitReady(boolean psdFlag)
    {
        // The checks short-circuit left to right, so the emptiness test runs before isMobileNO.
        // With psdFlag true, "abc" and "abc" pass the password part, while "abc" and "" or "abc"
        // and "abd" fail it. With psdFlag false the password fields are ignored, but the two
        // server flags are always required.
        return getPhoneNum().length() != 0
                && CheckUtil.isMobileNO(getPhoneNum())
                && getVerificationCode().length() != 0
                && (!psdFlag || (getPassword().length() != 0 && getPassworidEnsure().length() != 0 && getPassword().equals(getPassworidEnsure())))
                && isVerifCodeTrue
                && isUserNameVail;
    }

    public void checkCommitReady(boolean psdFlag)
    {
        // Both the action bar text and the register button follow the same readiness result, so
        // they never disagree.
        if (isCommitReady(psdFlag))
        {
            mActivity.setActionBarOperationTextVisibility(View.VISIBLE);
            mActivity.setRegisterBtnEnable(true);
        }
        else
        {
            mActivity.setActionBarOperationTextVisibility(View.GONE);
            mActivity.setRegisterBtnEnable(false);
        }
    }

    private void initFragment(View rootView)
    {
        // Requires the host activity to be a RegisterActivity; any other host makes this cast
        // throw.
        mActivity = ((RegisterActivity) getActivity());
        mPhoneNumEdit = (CustomImageEditText) rootView.findViewById(R.id.mobile_verification_fragment_phone_number_edit);
        mVerificationCodeEdit = (CustomImageEditText) rootView.findViewById(R.id.mobile_verification_fragment_verification_code_edit);
        mPasswordEdit = (CustomImageEditText) rootView.findViewById(R.id.mobile_verification_fragment_password_edit);
        mPassworidEnsureEdit = (CustomImageEditText) rootView.findViewById(R.id.mobile_verification_fragment_password_ensure_edit);
        mVerifcodeGotBtn = (Button) rootView.findViewById(R.id.mobile_verification_fragment_verification_code_get_btn);
        mVerifcodeGotBtn.setOnClickListener(this);

        // Input types choose the soft keyboard, phone pad for the number and digits for the code,
        // and mask both password fields.
        mPhoneNumEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        mVerificationCodeEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mPasswordEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassworidEnsureEdit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mPhoneNumEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_phone_no);
        mVerificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_id);
        mPasswordEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_password);
        mPassworidEnsureEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_password);

        // Both password fields share the same watcher class, so an edit to either one re-evaluates
        // readiness.
        mPhoneNumEdit.getEditText().addTextChangedListener(new PhoneNumTextChangedListener());
        mVerificationCodeEdit.getEditText().addTextChangedListener(new CodeTextChangedListener());
        mPasswordEdit.getEditText().addTextChangedListener(new PasswordTextChangedListener());
        mPassworidEnsureEdit.getEditText().addTextChangedListener(new PasswordTextChangedListener());

        // Only the background is set here, giving an inactive look until a number is typed; the
        // enabled state is changed only by the countdown handler.
        mVerifcodeGotBtn.setBackgroundResource(R.drawable.activity_btn_unable_background);

        mVerificationCodeEdit.getEditText().setOnFocusChangeListener(this);

        mPhoneNumEdit.getEditText().setOnFocusChangeListener(this);

        mPhoneNumEdit.getEditText().setTag(phoneNumEditTag);
        mVerificationCodeEdit.getEditText().setTag(verifCodeEditTag);
        mPasswordEdit.getEditText().setTag(passwordEditTag);
        mPassworidEnsureEdit.getEditText().setTag(passwordEnsureEditTag);

    }


    /**
     * Watches the phone field, switches the get button's background and, for a valid number, asks
     * the server whether it is already registered.
     */
    private class PhoneNumTextChangedListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // An empty field restores the inactive background, and any text at all gives the
            // active one, even before the number is valid.
            if (s.length() == 0)
            {
                mVerifcodeGotBtn.setBackgroundResource(R.drawable.activity_btn_unable_background);
            }
            else
            {
                mVerifcodeGotBtn.setBackgroundResource(R.drawable.register_activity_get_btn_background);
            }

            // This runs on every keystroke. An invalid or partial number hides the error, while a
            // valid one asks the server whether it is already registered; both re-evaluate
            // readiness.
            if (!CheckUtil.isMobileNO(getPhoneNum()))
            {
                mActivity.setErrorText(View.GONE, "");
                checkCommitReady(true);
            }
            else
            {
                String userName = String.valueOf(mPhoneNumEdit.getEditText().getText());
                Log.e(TAG, "to check username");
                // A number that passed isMobileNO is not empty, so this check only guards the
                // request; passing false means the reply updates isUserNameVail without sending a
                // code.
                if (userName.length() != 0)
                {
                    TrafficAccidentDealHttpClient.isUserExist(userName, new CheckUserExistResponseHandler(mActivity, false));
                }
                // Readiness is checked at once with the old isUserNameVail value, and again when
                // the server replies.
                checkCommitReady(true);
             }

        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Watches the code field and sends the code for server verification once it is long enough and
     * the phone number is valid.
     */
    private class CodeTextChangedListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

            // Verification starts at four characters: "123" only hides the error text, while
            // "1234" sends a check, and every further keystroke sends another one.
            if (getVerificationCode().length() > 3)
            {
                String verificationCode = String.valueOf(mVerificationCodeEdit.getEditText().getText());
                String userName = String.valueOf(mPhoneNumEdit.getEditText().getText());

                // The code must be paired with a valid phone number, since the server checks the
                // code against that number.
                if (verificationCode.length() != 0 && userName.length() != 0 && CheckUtil.isMobileNO(userName))
                {
                    TrafficAccidentDealHttpClient.checkVerificationCode(userName, verificationCode, new CheckVerificationCodeResponseHandler(mActivity));
                }
            }
            else
            {
                mActivity.setErrorText(View.GONE, "");
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    /**
     * Any edit to either password field re-runs the full readiness check, including the password
     * match.
     */
    private class PasswordTextChangedListener implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            checkCommitReady(true);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }

    public String getPhoneNum()
    {

        // Each getter returns null before initFragment has bound its field, and the text of the
        // inner edit field after that.
        return mPhoneNumEdit != null ? String.valueOf(mPhoneNumEdit.getEditText().getText()) : null;
    }

    public String getVerificationCode()
    {

        return mVerificationCodeEdit != null ? String.valueOf(mVerificationCodeEdit.getEditText().getText()) : null;
    }

    public String getPassword()
    {

        return mPasswordEdit != null ? String.valueOf(mPasswordEdit.getEditText().getText()) : null;
    }

    public String getPassworidEnsure()
    {

        return mPassworidEnsureEdit != null ? String.valueOf(mPassworidEnsureEdit.getEditText().getText()) : null;
    }

    /**
     * Counts countdown ticks, and 120 marks the end. Setting it to 120 from outside makes the next
     * tick increment it to 121, fail the under-120 test and reset the button.
     */
    private int verificationGetPts = 0;
    // Counts down once per second while waiting for the verification code, then re-enables the button
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // The counter is incremented before it is tested: starting from 0, the first
                    // tick shows 119 s and the 119th shows 1 s. The 120th tick, about 119 seconds
                    // after the start, re-enables the button and shows "获取" again.
                    verificationGetPts++;

                    if (verificationGetPts < 120)
                    {
                        mVerifcodeGotBtn.setEnabled(false);
                        mVerifcodeGotBtn.setBackground(getResources().getDrawable(R.drawable.register_activity_next_btn_unable_background));
                        mVerifcodeGotBtn.setText("等待验证码（" + (120 - verificationGetPts) + "s)");
                        mVerifcodeGotBtn.setTextColor(getResources().getColor(R.color.gray));
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    else
                    {
                        mVerifcodeGotBtn.setEnabled(true);
                        mVerifcodeGotBtn.setBackground(getResources().getDrawable(R.drawable.register_activity_get_btn_background));
                        mVerifcodeGotBtn.setText("获取");
                        mVerifcodeGotBtn.setTextColor(getResources().getColor(R.color.white));
                        // Clears any tick still queued and sets the counter back to 0, so the next
                        // countdown starts fresh.
                        this.removeMessages(0);
                        verificationGetPts = 0;
                    }


            }


        }
    };


    /**
     * Handles the reply to a code request. A false result or a transport failure shows an error
     * and forces the countdown to end so the user can ask again.
     */
    private class GetVerificationCodeResponseHandler extends CustomAsyncHttpHandler
    {
        private Context context;

        public GetVerificationCodeResponseHandler(Context context)
        {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes)
        {
            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess = " + new String(bytes));
            Type listType = new TypeToken<HttpReply<Boolean>>()
            {
            }.getType();

            // The body is parsed as JSON into HttpReply<Boolean>, and only its result value
            // decides the outcome.
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess mReply= " + mReply.toString());
            if (mReply.isResult())
            {
                if (mActivity != null)
                {
                    mActivity.setErrorText(View.GONE, "");
                }

            }
            else
            {
                if (mActivity != null)
                {
                    mActivity.setErrorText(View.VISIBLE, "错误提示:发送验证码错误，请稍后重试");
                }
                // Setting the counter to 120 makes the next queued tick end the countdown, so the
                // get button comes back within about a second.
                verificationGetPts = 120;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
        {
            super.onFailure(i, headers, bytes, throwable);
            if (bytes != null)
            {
                Log.e(TAG, "GetVerificationCodeResponseHandler onFailure = " + new String(bytes));
            }

            // The toast includes the throwable's message, and the persistent error text is also
            // shown on the activity.
            ToastUtil.showText(context, "发送验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);

            if (mActivity != null)
            {
                mActivity.setErrorText(View.VISIBLE, "错误提示:发送验证码失败，请稍后重试");
            }
            verificationGetPts = 120;
        }

    }

    /**
     * Handles the reply to a code verification and stores the verdict in isVerifCodeTrue.
     */
    private class CheckVerificationCodeResponseHandler extends CustomAsyncHttpHandler
    {
        private Context context;

        public CheckVerificationCodeResponseHandler(Context context)
        {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes)
        {
            Log.e(TAG, "CheckVerificationCodeResponseHandler onSuccess = " + new String(bytes));
            Type listType = new TypeToken<HttpReply<Boolean>>()
            {
            }.getType();

            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);

            // A true result marks the code correct; a false one clears the flag and shows an error
            // on the activity.
            if (mReply.isResult())
            {
                isVerifCodeTrue = true;

            }
            else
            {
                isVerifCodeTrue = false;
                mActivity.setErrorText(View.VISIBLE, "错误提示:验证码错误，请重新输入");
            }

            // This passes true, so the password match counts here, as in the checks made from the
            // phone and password listeners.
            checkCommitReady(true);



        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
        {
            if (bytes != null)
            {
                Log.e(TAG, "CheckVerificationCodeResponseHandlerForRegister onFailure = " + new String(bytes));
            }

            // A transport failure leaves isVerifCodeTrue at its last value and does not re-run the
            // readiness check.
            super.onFailure(i, headers, bytes, throwable);
        }
    }

    /**
     * Handles the reply to a phone-number existence check. isSendCode is true for a button press
     * and false for typing, and it decides whether a free number triggers a code request.
     */
    private class CheckUserExistResponseHandler extends CustomAsyncHttpHandler
    {
        private Context context;
        private boolean isSendCode = false;


        public CheckUserExistResponseHandler(Context context, boolean isSendCode)
        {
            super(context);
            this.context = context;
            this.isSendCode = isSendCode;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes)
        {
            Log.e(TAG, "CheckUserExistResponseHandler onSuccess = " + new String(bytes));
            Type listType = new TypeToken<HttpReply<Boolean>>()
            {
            }.getType();

            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);

            // A false result means the number is not yet registered. Only then is the user name
            // marked usable, and only for a button press is the code requested and the countdown
            // started. Either way readiness is evaluated again for the number just checked.
            if (!mReply.isResult())
            {
                isUserNameVail = true;
                if (isSendCode)
                {
                    // The number is read from the field again at reply time, so the code goes to
                    // whatever is typed in the field when the reply arrives.
                    TrafficAccidentDealHttpClient.getVerificationCode(String.valueOf(mPhoneNumEdit.getEditText().getText()), new GetVerificationCodeResponseHandler(mActivity));
                    // The first tick is sent with no delay, so the button is disabled and labelled
                    // at once. Later ticks reschedule themselves every 1000 ms. A new countdown
                    // starts from 0 and replaces any tick still queued; after onDetach there is no
                    // handler and no screen to count down on.
                    if (mHandler != null)
                    {
                        verificationGetPts = 0;
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(0);
                    }
                }

            }
            else
            {
                // The number is already taken: the flag is cleared, an error is shown, and the
                // counter is set to 120 so any countdown in progress ends on its next tick.
                isUserNameVail = false;

                mActivity.setErrorText(View.VISIBLE, "错误提示:用户已被注册，请更换用户名");
                verificationGetPts = 120;
            }
            checkCommitReady(true);

        }

        /**
         * A transport failure leaves isUserNameVail unchanged, logs the body if there is one, and
         * passes the rest to the base handler.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
        {
            if (bytes != null)
            {
                Log.e(TAG, "CheckUserExistResponseHandler onFailure = " + new String(bytes));
            }
            super.onFailure(i, headers, bytes, throwable);
        }
    }

    /**
     * Lets the activity end the countdown early: the next queued tick sees the counter past 120
     * and resets the button; if no tick is queued, the counter simply restarts from 0 at the next
     * code request.
     */
    public void setVerifGotReset()
    {
        verificationGetPts = 120;
    }
}
