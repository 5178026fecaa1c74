/*
 * Changes the account's login phone number in two requests. The get-code button asks for a
 * verification code for the typed number. The title bar's operation text sends the access token,
 * user id, number and code to changeUserName. onClick validates the number before branching on the
 * view id, so both actions need a valid number. Each request shows mLoadingDialog, and its handler
 * dismisses it on success or failure. After a rename reply without error, the app restarts at
 * LoginActivity in a cleared task.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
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

/**
 * 修改用户名：用户名即手机号，验证码发到新手机号，修改成功后重新登录
 */
public class ChangeUserNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The starter puts a User parcel under this key. It supplies the access token and user id on
     * submit.
     */
    public static final String INTENT_KEY_USER = "user";
    private static final String TAG = "ChangeUserNameActivity";

    private User mUser;

    private CustomImageEditText mPhoneNumEdit;
    private CustomImageEditText mVerificationCodeEdit;

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_name);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        // getParcelableExtra returns null when the extra is absent. mUser is only dereferenced
        // when the rename is submitted.
        mUser = getIntent().getParcelableExtra(INTENT_KEY_USER);

        CustomTitleBar title = (CustomTitleBar) findViewById(R.id.change_user_name_activity_title);
        title.setOperationTextViewOnClickListener(this);
        Button getCodeButton = (Button) findViewById(R.id.change_user_name_activity_get_btn);
        getCodeButton.setOnClickListener(this);
        mPhoneNumEdit = (CustomImageEditText) findViewById(R.id.change_user_name_activity_phone_number_edit);
        mVerificationCodeEdit = (CustomImageEditText) findViewById(R.id.change_user_name_activity_verification_code_edit);
        // Shows a phone keypad for the number and a digits-only keyboard for the code.
        mPhoneNumEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        mVerificationCodeEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        mPhoneNumEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_phone_no);
        mVerificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_id);

        mLoadingDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        // An empty number and a malformed one give different toasts. Both checks run before the
        // view id is examined.
        String phoneNum = String.valueOf(mPhoneNumEdit.getEditText().getText());
        if (phoneNum.length() == 0) {
            ToastUtil.showText(this, "手机号码未输入", Toast.LENGTH_SHORT);
            return;
        }
        if (!CheckUtil.isMobileNO(phoneNum)) {
            ToastUtil.showText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        switch (v.getId()) {
            case R.id.change_user_name_activity_get_btn:
                mLoadingDialog.show();
                TrafficAccidentDealHttpClient.getVerificationCode(phoneNum, new GetVerificationCodeResponseHandler(this));
                break;
            // The submit path: the code must be non-empty, and the number validated above becomes
            // the new user name.
            case R.id.tv_action_bar_operation:
                String code = String.valueOf(mVerificationCodeEdit.getEditText().getText());
                if (code.length() == 0) {
                    ToastUtil.showText(this, "验证码未输入", Toast.LENGTH_SHORT);
                    return;
                }
                mLoadingDialog.show();
                // Sends the access token, the user id, the new number and the code.
                // ChangeUserNameResponseHandler handles the reply.
                TrafficAccidentDealHttpClient.changeUserName(mUser.getmAccessToken(), mUser.getUser().id, phoneNum, code,
                        new ChangeUserNameResponseHandler(this));
                break;
        }
    }

    private class GetVerificationCodeResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public GetVerificationCodeResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The raw reply body is logged at error level before parsing.
            Log.e(TAG, "GetVerificationCodeResponseHandler onSuccess = " + new String(bytes));
            mLoadingDialog.dismiss();
            Type listType = new TypeToken<HttpReply<Boolean>>() {
            }.getType();
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
            // Success here depends on the Boolean result field, unlike the rename handler, which
            // checks hasError. A false result shows the server's message.
            if (mReply.isResult()) {
                ToastUtil.showText(context, "验证码已发送", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showText(context, "发送验证码失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            // The dialog is closed after CustomAsyncHttpHandler's own failure handling, and the
            // throwable's message is shown.
            ToastUtil.showText(context, "发送验证码失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    private class ChangeUserNameResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public ChangeUserNameResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "ChangeUserNameResponseHandler onSuccess = " + new String(bytes));
            mLoadingDialog.dismiss();
            // Parsed as a raw HttpReply. Only hasError and message are read.
            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "修改用户名成功，请重新登陆", Toast.LENGTH_SHORT);
                // The login name has changed, so the user logs in again in a fresh task.
                Intent intent = new Intent(ChangeUserNameActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK finishes every activity in the task, this one included,
                // so back cannot return to the old session's screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                ToastUtil.showText(context, "修改用户名失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            // The dialog is closed here too, so a failed request leaves the screen usable for a
            // retry.
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "修改用户名失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
