/*
 * Lets a user ask the server for a verification code sent to a phone number, then checks the typed
 * code and, when the server accepts it, opens PasswordResetActivity with the number and code as
 * extras. Pressing the get button validates the number, sends the request and starts a countdown
 * in mHandler that keeps the button disabled for 120 one-second ticks. The response handlers share
 * verificationGetPts with that countdown: a failed send sets it to 120 so the next tick ends the
 * wait early. The title bar's operation text runs the check step, and a text watcher only
 * recolours the get button as the number becomes valid or not.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.CheckUtil;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class PasswordForgotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 顶部标题栏
     */
    private CustomTitleBar mTitleBar;

    /**
     * 手机号码输入框
     */
    private CustomImageEditText mPhoneNumEdit;

    /**
     * 验证码
     */
    private CustomImageEditText mVerificationCodeEdit;

    /**
     * 获取验证码按钮
     */
    private Button mCoedGotButton;

    /**
     * 加载提示
     */
    private ProgressDialog mLoadingDialog;

    /**
     * 错误提示
     */
    private TextView mErrorText;

    /**
     * The two intent keys must match the ones PasswordResetActivity reads; both sides use
     * "userName" and "verificationCode".
     */
    private final String TAG = "PasswordForgotActivity";
    private final String INTENT_KEY_USER_NAME = "userName";
    private final String INTENT_KEY_VERIFICATION_CODE = "verificationCode";
    /**
     * Counts countdown ticks since the last code request; 0 means idle, and any value of 120 or
     * more ends the countdown at the next tick.
     */
    private int verificationGetPts = 0;
    private String verificationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_forgot);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        mLoadingDialog = new ProgressDialog(this);

        mErrorText = (TextView) findViewById(R.id.password_forgot_activity_error_text);

        mTitleBar = (CustomTitleBar) findViewById(R.id.password_forgot_activity_title);

        mCoedGotButton = (Button) findViewById(R.id.password_forgot_activity_get_btn);
        mCoedGotButton.setOnClickListener(this);
        mTitleBar.setOperationTextViewOnClickListener(this);

        mPhoneNumEdit = (CustomImageEditText) findViewById(R.id.password_forgot_activity_phone_number_edit);
        mVerificationCodeEdit = (CustomImageEditText) findViewById(R.id.password_forgot_activity_verification_code_edit);

        // The button starts with the disabled-looking background but stays clickable; the text
        // watcher switches the background once the number validates.
        mCoedGotButton.setBackgroundResource(R.drawable.activity_btn_unable_background);

        mPhoneNumEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        mVerificationCodeEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);

        mPhoneNumEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_phone_no);
        mVerificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_id);

        mPhoneNumEdit.getEditText().addTextChangedListener(new PhoneNumTextChangedListener());
    }

    @Override
    public void onClick(View v) {
        // Both branches repeat the same phone checks in the same order, empty first and then
        // format, so each failure shows one toast and sends nothing.
        switch (v.getId()) {
            case R.id.password_forgot_activity_get_btn:
                if (String.valueOf(mPhoneNumEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(this, "手机号码未输入", Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckUtil.isMobileNO(String.valueOf(mPhoneNumEdit.getEditText().getText()))) {
                    ToastUtil.showText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                TrafficAccidentDealHttpClient.getVerificationCode(String.valueOf(mPhoneNumEdit.getEditText().getText()),
                        new GetVerificationCodeResponseHandler(this));
                // The countdown starts as soon as the request is sent, not when the reply arrives;
                // this first message runs at once and shows 119 seconds left.
                mHandler.sendEmptyMessage(0);
                mErrorText.setVisibility(View.INVISIBLE);
                break;
            // Only the check step needs a non-empty code; no format check is done on it here.
            case R.id.tv_action_bar_operation:
                if (String.valueOf(mPhoneNumEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(this, "手机号码未输入", Toast.LENGTH_SHORT);
                    return;
                }
                if (!CheckUtil.isMobileNO(String.valueOf(mPhoneNumEdit.getEditText().getText()))) {
                    ToastUtil.showText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                    return;
                }
                if (String.valueOf(mVerificationCodeEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(this, "验证码未输入", Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is dismissed in both callbacks of
                // CheckVerificationCodeResponseHandler.
                mLoadingDialog.show();
                TrafficAccidentDealHttpClient.checkVerificationCode(String.valueOf(mPhoneNumEdit.getEditText().getText()),
                        String.valueOf(mVerificationCodeEdit.getEditText().getText()),
                        new CheckVerificationCodeResponseHandler(this));
                break;
        }
    }

    /**
     * Handles the reply to the code request; it never enables the button itself but only cuts the
     * countdown short through verificationGetPts.
     */
    private class GetVerificationCodeResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public GetVerificationCodeResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess = " + new String(bytes));

            mLoadingDialog.dismiss();

            // The anonymous TypeToken subclass keeps the generic type, so Gson parses the reply's
            // result as a Boolean rather than an untyped value.
            Type listType = new TypeToken<HttpReply<Boolean>>() {
            }.getType();

            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);

            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess mReply= " + mReply.toString());
            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess String(bytes)= " + new String(bytes));
            // A true result hides the error text; a false one shows the server's message in a
            // toast and a fixed text in the error view, then ends the countdown.
            if (mReply.isResult()) {
                mErrorText.setVisibility(View.GONE);
            } else {
                ToastUtil.showText(context, "发送验证码失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);

                mErrorText.setText("发送验证码失败，请稍后重试");
                mErrorText.setVisibility(View.VISIBLE);
                // Setting 120 makes the next tick see 121, which fails the below-120 test, so the
                // button is re-enabled within about a second instead of after the full wait.
                verificationGetPts = 120;
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);

            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "发送验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);

            // Same early end of the countdown as for a rejected request.
            verificationGetPts = 120;
        }
    }

    /**
     * Handles the reply to the code check and moves on to the reset screen only on a true result.
     */
    private class CheckVerificationCodeResponseHandler extends CustomAsyncHttpHandler {

        private Context context;

        public CheckVerificationCodeResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "CheckVerificationCodeResponseHandler onSuccess = " + new String(bytes));

            mLoadingDialog.dismiss();

            Type listType = new TypeToken<HttpReply<Boolean>>() {
            }.getType();

            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);

            if (mReply.isResult()) {
                mErrorText.setVisibility(View.GONE);
                // The extras are read from the input fields when the reply arrives, so they carry
                // whatever the fields hold at that moment.
                Intent intent = new Intent(PasswordForgotActivity.this, PasswordResetActivity.class);
                intent.putExtra(INTENT_KEY_USER_NAME, String.valueOf(mPhoneNumEdit.getEditText().getText()));
                intent.putExtra(INTENT_KEY_VERIFICATION_CODE, String.valueOf(mVerificationCodeEdit.getEditText().getText()));
                startActivity(intent);
            } else {
                // A false result keeps the user here with the error text shown, so they can fix
                // the code and press again.
                mErrorText.setText("验证码错误，请更正后重试");
                mErrorText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // bytes can be null on failure, so it is only turned into a string when present.
            Log.e(TAG, "CheckVerificationCodeResponseHandler onFailure = " + (bytes == null ? "" : new String(bytes)));
            super.onFailure(i, headers, bytes, throwable);

            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "检验验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Drives the countdown: each message 0 adds one tick and reposts itself one second later until
     * the count reaches 120. For example tick 1 shows 119s, tick 119 shows 1s, and tick 120
     * restores the enabled button and its label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                verificationGetPts++;
                if (verificationGetPts < 120) {
                    // While counting, the button is disabled so a second click cannot restart the
                    // countdown or queue another chain of ticks.
                    mCoedGotButton.setEnabled(false);
                    mCoedGotButton.setBackground(getResources().getDrawable(R.drawable.register_activity_next_btn_unable_background));
                    mCoedGotButton.setText("等待验证码（" + (120 - verificationGetPts) + "s)");
                    mCoedGotButton.setTextColor(getResources().getColor(R.color.gray));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    mCoedGotButton.setEnabled(true);
                    mCoedGotButton.setBackground(getResources().getDrawable(R.drawable.register_activity_next_btn_background));
                    mCoedGotButton.setText("获取验证码（120s)");
                    mCoedGotButton.setTextColor(getResources().getColor(R.color.white));
                    // Drops any tick still queued, then resets the count so the next request
                    // starts a fresh 120-tick run.
                    mHandler.removeMessages(0);
                    verificationGetPts = 0;
                }
            }
        }
    };

    /**
     * Recolours the get button on each edit; it leaves the enabled state alone, so onClick's
     * checks remain the gate for sending.
     */
    private class PhoneNumTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The whole current field text is validated on every change, not just the inserted
            // characters.
            if (CheckUtil.isMobileNO(String.valueOf(mPhoneNumEdit.getEditText().getText()))) {
                mCoedGotButton.setBackgroundResource(R.drawable.register_activity_next_btn_background);
            } else {
                mCoedGotButton.setBackgroundResource(R.drawable.activity_btn_unable_background);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
