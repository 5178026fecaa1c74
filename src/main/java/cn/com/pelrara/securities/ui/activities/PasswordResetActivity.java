/*
 * Takes a new password typed twice and sends it to the server with the phone number and
 * verification code that PasswordForgotActivity put into the intent. The button's click runs the
 * local checks, shows a loading dialog and starts the request; ResetPasswordResponseHandler
 * dismisses the dialog and, on a reply without an error flag, opens LoginActivity on a cleared
 * task. A reply flagged as an error or a failed request leaves the user on this screen with a
 * toast.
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
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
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

public class PasswordResetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 顶部标题栏
     */
    private CustomTitleBar mTitleBar;

    /**
     * 新密码输入框
     */
    private CustomImageEditText mPasswordEdit;

    /**
     * 重写新密码输入框
     */
    private CustomImageEditText mPasswordEnsureEdit;

    /**
     * 确认按钮
     */
    private Button mEnsureButton;

    /**
     * 加载提示
     */
    private ProgressDialog mLoadingDialog;

    private final String TAG = "PasswordResetActivity";
    /**
     * These keys must match the ones PasswordForgotActivity writes.
     */
    private final String INTENT_KEY_USER_NAME = "userName";
    private final String INTENT_KEY_VERIFICATION_CODE = "verificationCode";

    /**
     * Both are filled from the intent in onCreate; if an extra is missing the field stays null and
     * is passed as null to the reset request.
     */
    private String userName;
    private String authenticode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_reset);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        // hasExtra guards each read, so a missing key leaves the field untouched.
        if (getIntent().hasExtra(INTENT_KEY_USER_NAME)) {
            userName = getIntent().getStringExtra(INTENT_KEY_USER_NAME);
        }
        if (getIntent().hasExtra(INTENT_KEY_VERIFICATION_CODE)) {
            authenticode = getIntent().getStringExtra(INTENT_KEY_VERIFICATION_CODE);
        }

        mLoadingDialog = new ProgressDialog(this);
        mTitleBar = (CustomTitleBar) findViewById(R.id.password_reset_activity_title);

        mEnsureButton = (Button) findViewById(R.id.password_reset_activity_get_btn);
        mEnsureButton.setOnClickListener(this);

        mPasswordEdit = (CustomImageEditText) findViewById(R.id.password_reset_activity_password_edit);
        mPasswordEnsureEdit = (CustomImageEditText) findViewById(R.id.password_reset_activity_password_ensure_edit);

        // The password variation only takes effect combined with the text class; together they
        // mask the typed characters.
        mPasswordEdit.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mPasswordEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_password);
        mPasswordEnsureEdit.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mPasswordEnsureEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_reset_activity_get_btn:
                // Checks run in order: new password present, confirmation present, then both
                // equal; nothing limits length or content here, so a one-character password
                // passes.
                if (String.valueOf(mPasswordEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(this, "密码未输入", Toast.LENGTH_SHORT);
                    return;
                }
                if (String.valueOf(mPasswordEnsureEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(this, "密码确认未输入", Toast.LENGTH_SHORT);
                    return;
                }
                if (!String.valueOf(mPasswordEdit.getEditText().getText()).equals(String.valueOf(mPasswordEnsureEdit.getEditText().getText()))) {
                    ToastUtil.showText(this, "密码输入不一致", Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog is shown before the request, and both callbacks of
                // ResetPasswordResponseHandler dismiss it.
                mLoadingDialog.show();
                // Only the first field's text is sent; the confirmation field exists just for the
                // equality check above.
                TrafficAccidentDealHttpClient.resetPassword(userName,
                        String.valueOf(mPasswordEdit.getEditText().getText()),
                        authenticode, new ResetPasswordResponseHandler(this));
                break;
        }
    }

    /**
     * Both callbacks dismiss the loading dialog and report the outcome in a toast.
     */
    private class ResetPasswordResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public ResetPasswordResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "ResetPasswordResponseHandler onSuccess = " + new String(bytes));
            mLoadingDialog.dismiss();
            Type listType = new TypeToken<HttpReply<Boolean>>() {
            }.getType();
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), listType);
            // Unlike the verification screens, success here is decided by the error flag rather
            // than the result value.
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "重置密码成功，请重新登陆", Toast.LENGTH_SHORT);
                Intent intent = new Intent(PasswordResetActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the task, so Back from the
                // login screen cannot return to the reset flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                ToastUtil.showText(context, "重置密码失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            // bytes may be null on failure, so it is only turned into a string when present.
            Log.e(TAG, "ResetPasswordResponseHandler onFailure = " + (bytes == null ? "" : new String(bytes)));
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "重置失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Bundles the three reset values under the names username, password and authenticode; Gson,
     * used in this file, names JSON keys after fields by default.
     */
    private class PasswordResetJson {
        public String username;
        public String password;
        public String authenticode;

        /**
         * The constructor's userName parameter is stored in the lower-case username field.
         */
        public PasswordResetJson(String userName, String password, String authenticode) {
            this.username = userName;
            this.password = password;
            this.authenticode = authenticode;
        }

        @Override
        public String toString() {
            return "PasswordResetJson{" +
                    "username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    ", authenticode='" + authenticode + '\'' +
                    '}';
        }
    }
}
