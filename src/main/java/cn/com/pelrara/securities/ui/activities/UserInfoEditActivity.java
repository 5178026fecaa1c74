/*
 * Lets a user edit their name and sex and send the change to the server. onCreate reads a User
 * (and an optional driver licence) from the Intent and fills the name field and sex spinner from
 * it. Tapping the sex spinner opens a popup, built once, whose pick is stored in mSexType as an
 * English code. The title bar's operation button checks the name, writes both values into the same
 * User object, serializes it with Gson and posts it. UpdateUserInfoHandler then dispatches a
 * refresh message and closes the screen on success, or shows the server or network message on
 * failure.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.Sex;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserDriverLicense;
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

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key for a UserDriverLicense; when the extra is absent, onCreate substitutes an empty
     * instance so the field is never null.
     */
    public static final String INTENT_KEY_LICENSE = "driverLicense";
    /**
     * Extra key for the User. onCreate reads its nested user's name and sex with no null check, so
     * callers must always supply it.
     */
    public static final String INTENT_KEY_USER = "user";
    public static final String INTENT_KEY_USER_ID = "appUserId";

    private LinearLayout mContainer;
    private CustomTitleBar mTitle;
    private CustomImageEditText mNameEdit;
    private CustomImageSpinner mSexSpinner;
    private CustomSpinnerPopupWindow mSexTypeWindow;
    /**
     * English sex code picked in the popup. It stays empty until a pick is made, which lets
     * onClick tell "unchanged" from a real choice.
     */
    private String mSexType = "";

    /**
     * Supplies the access token for the update call and the nested user object that onClick
     * mutates in place before it is serialized.
     */
    private User mUser;
    private UserDriverLicense mUserDriverLicense;

    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_edit);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        // Used only as the anchor view when the sex popup is shown.
        mContainer = (LinearLayout) findViewById(R.id.user_info_edit_activity_container);
        mTitle = (CustomTitleBar) findViewById(R.id.user_info_edit_activity_title);
        mNameEdit = (CustomImageEditText) findViewById(R.id.user_info_edit_activity_name_edit);
        mSexSpinner = (CustomImageSpinner) findViewById(R.id.user_info_edit_activity_sex_type_spinner);

        mNameEdit.getEditText().setSingleLine(true);
        mSexSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_license_no);
        mNameEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);

        mTitle.setBackTextViewOnClickListener(this);
        mTitle.setOperationTextViewOnClickListener(this);

        mLoadingDialog = new ProgressDialog(this);

        // Both extras are read as Parcelables from the Intent.
        mUser = getIntent().getParcelableExtra(INTENT_KEY_USER);
        mUserDriverLicense = getIntent().getParcelableExtra(INTENT_KEY_LICENSE);
        if (mUserDriverLicense == null) {
            mUserDriverLicense = new UserDriverLicense();
        }
        //赋值
        mNameEdit.getEditText().setText(mUser.getUser().name);
        // Puts the cursor after the last character of the loaded name, so typing appends to it.
        mNameEdit.getEditText().setSelection(mUser.getUser().name.length());
        // The stored value is an English code, and the map turns it into the Chinese label the
        // spinner shows.
        mSexSpinner.setText(Sex.sexTypeEn2CnMap.get(mUser.getUser().sex));
        // The listener builds the sex popup lazily on the first tap.
        mSexSpinner.setTextClickListener(new SexTypeClickListener(UserInfoEditActivity.this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_bar_back:
                finish();
                break;
            case R.id.tv_action_bar_operation:
                // Only a zero-length name is rejected; the text is not trimmed, so a name of only
                // spaces passes this check.
                if (String.valueOf(mNameEdit.getEditText().getText()).length() == 0) {
                    ToastUtil.showText(UserInfoEditActivity.this, "姓名未输入", Toast.LENGTH_SHORT);
                } else {
                    // Changes the User held by this activity directly, so the object keeps the new
                    // values even if the upload later fails.
                    mUser.getUser().name = String.valueOf(mNameEdit.getEditText().getText());
                    // If the popup was never used, the sex loaded in onCreate is kept.
                    if (mSexType.length() != 0) {
                        mUser.getUser().sex = mSexType;
                    }
                    // The dialog is dismissed in both onSuccess and onFailure of
                    // UpdateUserInfoHandler.
                    mLoadingDialog.show();
                    Log.e("UserInfoEdit", "userInfo to update =" + new Gson().toJson(mUser.getUser()));
                    // The request body is the JSON of the nested user only; the token travels as a
                    // separate argument.
                    TrafficAccidentDealHttpClient.updateUserInfo(this, mUser.getmAccessToken(), new Gson().toJson(mUser.getUser()), new UpdateUserInfoHandler(UserInfoEditActivity.this));
                }
                break;
            default:
                break;
        }
    }

    /**
     * dispatchMessage calls the application handler's handling code at once on the calling thread
     * instead of queuing the message.
     */
    private void sendRefreshMsg() {
        Message msg = new Message();
        msg.what = 16;
        ((SecurityApplication) getApplication()).getMyHandler().dispatchMessage(msg);
    }

    private class UpdateUserInfoHandler extends CustomAsyncHttpHandler {

        private Context context;

        public UpdateUserInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e("UpdateUserInfoHandler", "UpdateUserInfoHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();
            // The reply is parsed into HttpReply; a transport-level success can still carry
            // hasError, which is handled as a failure below.
            HttpReply mReply = new Gson().fromJson(new String(bytes), HttpReply.class);
            if (!mReply.isHasError()) {
                // The refresh message is dispatched before finish, so listeners on the shared
                // handler see it while this screen is still closing.
                sendRefreshMsg();
                finish();
                ToastUtil.showText(context, "更新个人信息成功", Toast.LENGTH_SHORT);

            } else {
                ToastUtil.showText(context, "更新个人信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }

        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e("UpdateUserInfoHandler", "UpdateUserInfoHandler failure =" + throwable.getMessage());
            // The base handler's failure handling runs first, then the dialog is dismissed and the
            // error text from the Throwable is shown.
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "更新个人信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    private class SexTypeClickListener implements View.OnClickListener {
        private Context context;

        public SexTypeClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // The list and popup are created on the first tap only and reused afterwards.
            if (mSexTypeWindow == null) {
                List<String> list = new ArrayList<>();
                for (String item : Sex.sexTypies) {
                    list.add(item);
                }
                // The first entry of Sex.sexTypies is left out of the popup. Because of this,
                // popup position 0 is array index 1, which is why the item listener adds 1.
                list.remove(0);
                mSexTypeWindow = new CustomSpinnerPopupWindow(context, list);
                mSexTypeWindow.setListItemClickListener(new VehicleTypeListItemClickListener());
            }
            mSexTypeWindow.showPopupWindow(mContainer);
        }
    }

    private class VehicleTypeListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Maps the popup position back to the full arrays: tapping position 0 reads
            // sexTypiesEn[1] for the stored code and sexTypies[1] for the label.
            mSexType = Sex.sexTypiesEn[position + 1];
            mSexTypeWindow.dismiss();
            mSexSpinner.setText(Sex.sexTypies[position + 1]);
        }
    }
}
