/*
 * Signs the user in with a user name and password, or through QQ, WeChat or Weibo authorization,
 * and on success opens MainActivity with the loaded User. Password login requests an access token,
 * saves the credentials, then fetches the user. Third-party login sends the platform's openid (uid
 * for Weibo) and token to the server, which either reports a new user, who goes to
 * RegisterActivity with that id, or returns an access token that leads to the same user fetch.
 * mAccessToken is shared between the token step and GetUserResponseHandler, and mLoadingDialog
 * stays up from the first request until the chain ends.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.Author.TencentQqAuthorReply;
import cn.com.pelrara.securities.model.entity.LoginError;
import cn.com.pelrara.securities.model.entity.ThirdLoginReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserType;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SharedPreferenceUtil;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";

    private EditText mUserNameEdit;
    private EditText mPasswordEdit;
    private ProgressDialog mLoadingDialog;
    /**
     * Set by whichever token step succeeded and read by GetUserResponseHandler, so it must be
     * assigned before getUser is called.
     */
    private String mAccessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        mUserNameEdit = (EditText) findViewById(R.id.login_activity_user_name_edit);
        mPasswordEdit = (EditText) findViewById(R.id.login_activity_password_edit);
        // Pre-fills both boxes with the credentials saved after the last successful password
        // login.
        mUserNameEdit.setText(SharedPreferenceUtil.getUserName(this));
        mPasswordEdit.setText(SharedPreferenceUtil.getPassword(this));
        findViewById(R.id.login_activity_login_btn).setOnClickListener(this);
        findViewById(R.id.login_activity_register_text).setOnClickListener(this);
        findViewById(R.id.login_activity_forgot_text).setOnClickListener(this);
        findViewById(R.id.login_activity_qq_btn).setOnClickListener(this);
        findViewById(R.id.login_activity_weixin_btn).setOnClickListener(this);
        findViewById(R.id.login_activity_weibo_btn).setOnClickListener(this);
        mLoadingDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_activity_login_btn:
                // The user name is trimmed but the password is not, both here and when the
                // credentials are saved.
                String userName = mUserNameEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    ToastUtil.showText(this, "请输入用户名和密码", Toast.LENGTH_SHORT);
                    return;
                }
                mLoadingDialog.show();
                // The application's static device_token is sent along with the credentials.
                TrafficAccidentDealHttpClient.requestAccessToken(userName, password,
                        SecurityApplication.device_token, new RequestAccessTokenResponseHandler(this));
                break;
            case R.id.login_activity_register_text:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.login_activity_forgot_text:
                startActivity(new Intent(this, PasswordForgotActivity.class));
                break;
            case R.id.login_activity_qq_btn:
                // The type string given to each listener ("qq", "weixin", "sina") is what later
                // goes to the server as the login type.
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, new ThirdAuthListener("qq"));
                break;
            case R.id.login_activity_weixin_btn:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, new ThirdAuthListener("weixin"));
                break;
            case R.id.login_activity_weibo_btn:
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.SINA, new ThirdAuthListener("sina"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI, so a platform authorization started in
        // onClick can report back to its ThirdAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方授权回调：取得 openid（微博为 uid）和 access_token 后向服务器换取本系统的 token
     */
    private class ThirdAuthListener implements UMAuthListener {
        /**
         * Server-side name of the platform, passed to getAccessTokenFromThird unchanged.
         */
        private String type;

        public ThirdAuthListener(String type) {
            this.type = type;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String openId;
            String accessToken;
            // QQ's data map is turned into JSON and back into TencentQqAuthorReply, and openid and
            // access_token are read from its fields.
            if (platform == SHARE_MEDIA.QQ) {
                Gson gson = new Gson();
                TencentQqAuthorReply reply = gson.fromJson(gson.toJson(data), TencentQqAuthorReply.class);
                openId = reply.openid;
                accessToken = reply.access_token;
            } else {
                // Weibo supplies the user id under "uid"; the other platform here, WeChat, uses
                // "openid"; both give "access_token".
                openId = platform == SHARE_MEDIA.SINA ? data.get("uid") : data.get("openid");
                accessToken = data.get("access_token");
            }
            // The dialog is shown only once authorization has completed; onError and onCancel
            // never show it, so they have nothing to dismiss.
            mLoadingDialog.show();
            TrafficAccidentDealHttpClient.getAccessTokenFromThird(openId, type, accessToken, UserType.USER_TYPE_DEFAULT,
                    new ThirdLoginResponseHandler(LoginActivity.this));
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showText(LoginActivity.this, "授权失败，" + t.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showText(LoginActivity.this, "授权已取消", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 第三方登录：老用户直接取用户信息进入主界面，新用户到注册页完善信息（带上第三方用户 id）
     */
    private class ThirdLoginResponseHandler extends CustomAsyncHttpHandler {
        private Context context;

        public ThirdLoginResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            ThirdLoginReply mReply = new Gson().fromJson(new String(bytes), ThirdLoginReply.class);
            // A new user gets the dialog closed and RegisterActivity opened with the server's user
            // id under "userId"; this screen stays open behind it.
            if (mReply.isNewUser) {
                mLoadingDialog.dismiss();
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("userId", mReply.user.id);
                startActivity(intent);
            } else {
                // An existing user's token is kept in the field and in the HTTP client, and the
                // dialog stays up until GetUserResponseHandler finishes.
                mAccessToken = mReply.access_token;
                TrafficAccidentDealHttpClient.setAccessToken(mAccessToken);
                TrafficAccidentDealHttpClient.getUser(mAccessToken, new GetUserResponseHandler(context));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(statusCode, headers, bytes, throwable);
            loginFailed(context, throwable);
        }
    }

    /**
     * Shared end for failed steps: shows the network hint with the exception message and closes
     * the loading dialog.
     */
    private void loginFailed(Context context, Throwable throwable) {
        ToastUtil.showText(context, "登陆失败，请再确认网络通畅后再次进行登陆," + throwable.getMessage(), Toast.LENGTH_SHORT);
        mLoadingDialog.dismiss();
    }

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
                // A reply without access_token throws JSONException, which is only printed; then
                // neither the credentials are saved nor the user is requested.
                mAccessToken = response.getString("access_token");
                // Credentials are saved only after a token is granted, and are read from the edit
                // boxes as they stand when the reply arrives.
                SharedPreferenceUtil.saveUserLoginInfo(mUserNameEdit.getText().toString().trim(),
                        mPasswordEdit.getText().toString(), LoginActivity.this);
                // The token is also stored in the HTTP client, as in the third-party path.
                TrafficAccidentDealHttpClient.setAccessToken(mAccessToken);
                TrafficAccidentDealHttpClient.getUser(mAccessToken, new GetUserResponseHandler(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            loginFailed(context, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A JSON error whose error_description is exactly "Bad credentials" gets the
            // wrong-credentials toast; a null body or any other description falls through to the
            // generic failure.
            if (errorResponse != null) {
                LoginError mError = new Gson().fromJson(errorResponse.toString(), LoginError.class);
                if ("Bad credentials".equals(mError.getError_description())) {
                    ToastUtil.showText(context, "用户名或密码错误", Toast.LENGTH_SHORT);
                    mLoadingDialog.dismiss();
                    return;
                }
            }
            loginFailed(context, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            loginFailed(context, throwable);
        }
    }

    private class GetUserResponseHandler extends CustomJsonHttpHanlder {
        private Context context;

        public GetUserResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // The User is parsed from the reply and then given the token obtained in the earlier
            // step.
            User mUser = new Gson().fromJson(response.toString(), User.class);
            mUser.setmAccessToken(mAccessToken);
            Log.e(TAG, "mUser = " + mUser.toString());
            mLoadingDialog.dismiss();
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            Bundle b = new Bundle();
            // Passed to MainActivity as a Parcelable under "user", and finish() removes this
            // screen from the back stack.
            b.putParcelable("user", mUser);
            intent.putExtras(b);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            loginFailed(context, throwable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            loginFailed(context, throwable);
        }
    }
}
