/*
 * Lets the user enter or edit four driver's licence fields and saves them to the server. onCreate
 * takes the access token, the licence (or a new empty one) and the user id from the intent and
 * fills the edit boxes. Tapping the title bar's operation text checks that all four boxes are
 * non-empty, copies them into the same licence object, shows the loading dialog and posts it as
 * JSON. On a reply without error, UpdateLicenseInfoHandler dispatches message 16 through the
 * application's handler, shows a toast and closes; otherwise the screen stays open with the
 * server's or the exception's message.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.UserDriverLicense;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;

import org.apache.http.Header;

/**
 * 驾驶证信息：录入或修改后保存，成功后通知主界面刷新用户信息
 */
public class LicenseInfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys for the token, the user id and the optional licence parcelable; a caller must
     * use these names.
     */
    public static final String INTENT_KEY_ACCESSTOKEN = "access_token";
    public static final String INTENT_KEY_USER_ID = "appUserId";
    public static final String INTENT_KEY_LICENSE = "driverLicense";
    private static final String TAG = "LicenseInfoEditActivity";

    private String mUserAccessToken;
    /**
     * The one licence object that is shown, overwritten from the boxes on save and serialized as
     * the request body; any fields not edited here go out as they came in.
     */
    private UserDriverLicense mUserDriverLicense;

    private CustomImageEditText mNameEdit;
    private CustomImageEditText mIdEdit;
    private CustomImageEditText mLicenseIdEdit;
    private CustomImageEditText mFileNoEdit;

    /**
     * Shown just before the update request and dismissed in both callbacks of
     * UpdateLicenseInfoHandler.
     */
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_info_edit);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        CustomTitleBar title = (CustomTitleBar) findViewById(R.id.license_info_edit_activity_title);
        // Only the title bar's operation text is wired to onClick; that is the save action.
        title.setOperationTextViewOnClickListener(this);
        mNameEdit = (CustomImageEditText) findViewById(R.id.license_info_edit_activity_name_edit);
        mIdEdit = (CustomImageEditText) findViewById(R.id.license_info_edit_activity_id_edit);
        mLicenseIdEdit = (CustomImageEditText) findViewById(R.id.license_info_edit_activity_license_id_edit);
        mFileNoEdit = (CustomImageEditText) findViewById(R.id.license_info_edit_activity_file_no_edit);
        mNameEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mIdEdit.getIcon().setImageResource(R.mipmap.register_edit_id);
        mLicenseIdEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_license_no);
        mFileNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_license_no);

        mLoadingDialog = new ProgressDialog(this);

        mUserAccessToken = getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN);
        // A user without a licence yet gets a new one, saved for this user id.
        mUserDriverLicense = getIntent().getParcelableExtra(INTENT_KEY_LICENSE);
        if (mUserDriverLicense == null) {
            mUserDriverLicense = new UserDriverLicense();
        }
        // The id from the intent replaces whatever appUserId the passed licence held, for new and
        // existing licences alike.
        mUserDriverLicense.appUserId = getIntent().getStringExtra(INTENT_KEY_USER_ID);

        mNameEdit.getEditText().setText(mUserDriverLicense.identificationName);
        mIdEdit.getEditText().setText(mUserDriverLicense.identificationNo);
        mLicenseIdEdit.getEditText().setText(mUserDriverLicense.chipCode);
        mFileNoEdit.getEditText().setText(mUserDriverLicense.archiveNo);
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's operation view triggers a save; clicks with any other id are
        // ignored.
        if (v.getId() == R.id.tv_action_bar_operation) {
            // Checks run in order and stop at the first empty box, so at most one toast is shown
            // per tap; the text is not trimmed, so spaces alone count as entered.
            if (String.valueOf(mNameEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "姓名未输入", Toast.LENGTH_SHORT);
            } else if (String.valueOf(mIdEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "身份证号码未输入", Toast.LENGTH_SHORT);
            } else if (String.valueOf(mLicenseIdEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "驾驶证号未输入", Toast.LENGTH_SHORT);
            } else if (String.valueOf(mFileNoEdit.getEditText().getText()).length() == 0) {
                ToastUtil.showText(this, "档案编号未输入", Toast.LENGTH_SHORT);
            } else {
                // The licence is changed only after all four checks pass, so a rejected tap leaves
                // it as loaded.
                mUserDriverLicense.identificationName = String.valueOf(mNameEdit.getEditText().getText());
                mUserDriverLicense.identificationNo = String.valueOf(mIdEdit.getEditText().getText());
                mUserDriverLicense.chipCode = String.valueOf(mLicenseIdEdit.getEditText().getText());
                mUserDriverLicense.archiveNo = String.valueOf(mFileNoEdit.getEditText().getText());
                mLoadingDialog.show();
                // Gson serializes the whole licence object, including appUserId and any fields the
                // screen does not show.
                TrafficAccidentDealHttpClient.updateLicenseInfo(this, mUserAccessToken, new Gson().toJson(mUserDriverLicense),
                        new UpdateLicenseInfoHandler(this));
            }
        }
    }

    /**
     * Inner, non-static class, so it can reach the activity's dialog, getApplication() and
     * finish().
     */
    private class UpdateLicenseInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public UpdateLicenseInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The body is decoded with the platform default charset, both for the log and for
            // parsing.
            Log.e(TAG, "UpdateLicenseInfoHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();
            // Success is decided by the reply's hasError flag, not by the HTTP status that reached
            // onSuccess.
            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            if (!mReply.isHasError()) {
                // 16: the main screen reloads the user, so the "me" tab shows the new licence.
                Message msg = new Message();
                msg.what = 16;
                ((SecurityApplication) getApplication()).getMyHandler().dispatchMessage(msg);
                ToastUtil.showText(context, "更新驾驶证信息成功", Toast.LENGTH_SHORT);
                // The screen closes only on a reply without error; on an error reply the entered
                // values stay for another try.
                finish();
            } else {
                ToastUtil.showText(context, "更新驾驶证信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "UpdateLicenseInfoHandler failure =" + throwable.getMessage());
            // The base handler runs first, then the dialog is closed and the exception message is
            // shown.
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "更新驾驶证信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
