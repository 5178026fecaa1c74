/*
 * Shows the signed-in user's profile (name, gender, driver-license chip code, avatar, and the
 * plate of the preferred vehicle) and routes taps to edit screens, a QR code popup, logout and an
 * avatar change. The User comes from the constructor or, if none was given, from MainActivity, and
 * initUserData copies it into the views that onCreateView finds. An avatar change goes from the
 * picker popup to a gallery or camera intent, then onActivityResult, a square crop into
 * DEFAULT_AVATAR_PATH, handleCrop, and an upload. The inner handler classes receive the network
 * replies, and each one dismisses the shared mLoadingDialog.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.Sex;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.BitmapUtil;
import cn.com.pelrara.securities.model.util.FileUtil;
import cn.com.pelrara.securities.model.util.GlideUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.LicenseInfoEditActivity;
import cn.com.pelrara.securities.ui.activities.LoginActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.SettingActivity;
import cn.com.pelrara.securities.ui.activities.UserInfoEditActivity;
import cn.com.pelrara.securities.ui.activities.VehicleEditActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;
import cn.com.pelrara.securities.ui.widget.RemoteDealLeftPopupWindow;
import cn.com.pelrara.securities.ui.widget.holder.AvatarPickerPopupWindow;
import cn.com.pelrara.securities.ui.widget.holder.QrcodePopupWindow;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * UserFragment 主界面页面
 */
public class UserFragment extends Fragment implements View.OnClickListener
{
    /**
     * Extra keys shared with the edit activities; the receiving activities must read them under
     * these exact strings.
     */
    public static final String INTENT_KEY_USER = "user";
    public static final String INTENT_KEY_LICENSE = "driverLicense";
    private String TAG = "UserFragment";
    public static final String INTENT_KEY_ACCESSTOKEN= "access_token";
    public static final String INTENT_KEY_USER_ID= "appUserId";
    private View rootContainer;
    private RoundedImageView mAvatarImage;
    private TextView mNameText;
    private TextView mNameDetailText;
    private TextView mPlateNoText;
    private TextView mLicenceText;
    private TextView mGenderText;
    private RelativeLayout mUserInfoRlt;
    private RelativeLayout mLicenseInfoRlt;
    private RelativeLayout mExitRlt;
    private RelativeLayout mSettingRlt;
    private MainActivity mActivity;
    private RemoteDealLeftPopupWindow mExitWindow;
    private QrcodePopupWindow mQrcodeWindow;

    private User mUser;

    /**
     * One fixed file in the external storage root serves as camera output, crop output and upload
     * source, so each avatar change overwrites the previous one; the path is computed once when
     * the class loads.
     */
    public static final String DEFAULT_AVATAR_PATH =Environment.getExternalStorageDirectory()+ File.separator + "SecuritiesAvatarTemp.bmp";

    /** 拍照 */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /** 相册 */
    public final static int PHOTO_REQUEST_GALLERY = 2;
    /** 裁剪 */
    public final static int PHOTO_REQUEST_CROP=3;
    /**
     * Built on the first avatar tap and reused after that, so its two listeners are created only
     * once.
     */
    private AvatarPickerPopupWindow mAvatarPickerPopupWindow;
    /**图片地址URI*/
    public Uri mAvatarUri;

    /**
     * Shown before the logout and avatar-upload requests; the matching handler dismisses it on
     * both success and failure.
     */
    private ProgressDialog mLoadingDialog;
    private ImageView mQrCodeImg;
    private RelativeLayout vehicleRL;
    /**
     * Replaced on every initUserData call, so it never keeps a vehicle from an earlier User.
     */
    private UserVehicle DefaultVehicle;

    public UserFragment(){

    }

    /**
     * initUserData dereferences mUser. A fragment built with the no-argument constructor (as
     * the system recreates it) takes the user MainActivity holds in onCreateView.
     */
    @SuppressLint("ValidFragment")
    public UserFragment(User user){
        mUser = user;
    }

    /**
     * Fragment抽象方法，设置Fragment的View
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         rootContainer=inflater.inflate(R.layout.fragment_user_diff,container,false);
         mActivity=(MainActivity)getActivity();
        // A fragment recreated through the no-argument constructor has no user yet, so it takes
        // the activity's copy before initUserData dereferences it.
        if (mUser == null) {
            mUser = mActivity.mUser;
        }
        mAvatarImage=(RoundedImageView)rootContainer.findViewById(R.id.me_avatar);
        mAvatarImage.setOnClickListener(this);
        mNameText=(TextView)rootContainer.findViewById(R.id.me_name);
        mPlateNoText=(TextView)rootContainer.findViewById(R.id.me_car_plateno);
        mLicenceText=(TextView)rootContainer.findViewById(R.id.me_licence_no);
        mNameDetailText=(TextView)rootContainer.findViewById(R.id.me_name_detail);
        mGenderText=(TextView)rootContainer.findViewById(R.id.me_gender);
        mLicenseInfoRlt=(RelativeLayout)rootContainer.findViewById(R.id.user_fragment_license_info_rlt);
        mLicenseInfoRlt.setOnClickListener(this);

        mUserInfoRlt=(RelativeLayout)rootContainer.findViewById(R.id.user_fragment_user_info_rlt);
        mUserInfoRlt.setOnClickListener(this);
        mExitRlt=(RelativeLayout)rootContainer.findViewById(R.id.user_fragment_exit_rlt);
        mExitRlt.setOnClickListener(this);

        vehicleRL = (RelativeLayout) rootContainer.findViewById(R.id.user_my_vehicle);
        vehicleRL.setOnClickListener(this);
        mSettingRlt=(RelativeLayout)rootContainer.findViewById(R.id.user_fragment_setting_rlt);
        mSettingRlt.setOnClickListener(this);
        // The confirm button's clicks come back to this fragment's onClick under the
        // left_window_ensure_btn id.
        mExitWindow =new RemoteDealLeftPopupWindow(getActivity());
        mExitWindow.setMessage("你确定要退出应用？");
        mExitWindow.setEnsureOnClickListener(this);

        mQrCodeImg=(ImageView)rootContainer.findViewById(R.id.user_fragment_qr_code);
        mQrCodeImg.setOnClickListener(this);
        mLoadingDialog = new ProgressDialog(mActivity);
        // Runs only after every view field is assigned, because initUserData writes to them
        // directly.
        initUserData();
        return rootContainer;
    }

    /**
     * 外部Activity给缓存的User数据
     * @param user
     */
    public void refreshUserInfo(User user){
        // Valid only after onCreateView has run, since initUserData touches the views; a null user
        // fails at toString before anything is shown.
        mUser = user;
        Log.e(TAG, "refreshUserInfo mUser=" + mUser.toString());
        initUserData();

    }

    /**
     * Needs non-null getUser() and getVehicles(); a null driver license leaves the license text as
     * it was. For vehicles [A not preferred, B preferred, C preferred], the loop stops at B and
     * shows B's plate. With no preferred vehicle, the fresh UserVehicle's plateNo is shown. The
     * gender map lookup gives null for an unmapped sex code.
     */
    private void initUserData() {
        mNameText.setText(mUser.getUser().name);
        mNameDetailText.setText(mUser.getUser().name);
        if (mUser.getDriverlicense() != null) {
            mLicenceText.setText(mUser.getDriverlicense().chipCode);
        }
        mGenderText.setText(Sex.sexTypeEn2CnMap.get(mUser.getUser().sex));

        new GlideUtil().LoadAvatar(getActivity(),mUser.getUser().photo,mAvatarImage);
        DefaultVehicle = new UserVehicle();
        List<UserVehicle> vs = new ArrayList<>();
         for (UserVehicle uv : mUser.getVehicles()){
             if (uv.preferenced){
                 DefaultVehicle = uv;
                break;
             }
         }
        mPlateNoText.setText(DefaultVehicle.plateNo);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view in the layout and the exit popup's confirm button share this one
        // listener, so the branch depends only on the view id.
        switch (v.getId())
        {
            case R.id.me_avatar:
                // Created lazily so the popup and its listeners are built only when the user first
                // taps the avatar.
                if(mAvatarPickerPopupWindow==null){
                    mAvatarPickerPopupWindow =new AvatarPickerPopupWindow(getActivity(),new AvaterChooseLoaderListener(),
                        new AvaterChooseCameraListener());
                }
                mAvatarPickerPopupWindow.showPopupWindow(rootContainer);
                break;
            case  R.id.user_fragment_qr_code:
                // A new popup is made on each tap, so it always reflects the current mUser,
                // including after refreshUserInfo.
                mQrcodeWindow =new QrcodePopupWindow(getActivity(),mUser);
                mQrcodeWindow.showPopupWindow(rootContainer);
                break;
            case R.id.user_my_vehicle:
                Intent i = new Intent(getActivity(),VehicleEditActivity.class);
                // The access token comes from the activity's user, while the user id comes from
                // this fragment's mUser.
                i.putExtra(INTENT_KEY_ACCESSTOKEN,mActivity.mUser.getmAccessToken());
                i.putExtra(INTENT_KEY_USER_ID, mUser.getUser().id);
                startActivity(i);
                break;
            case R.id.user_fragment_license_info_rlt:
                Intent intent = new Intent(getActivity(), LicenseInfoEditActivity.class);
                Log.e(TAG, "intent to LicenseInfoEditActivity appUserId =" + mUser.getUser().id);
                intent.putExtra(INTENT_KEY_ACCESSTOKEN, mUser.getmAccessToken());
                intent.putExtra(INTENT_KEY_USER_ID, mUser.getUser().id);
                intent.putExtra(INTENT_KEY_LICENSE, mUser.getDriverlicense());
                startActivity(intent);
                break;
            case  R.id.user_fragment_user_info_rlt:
                Intent intentU = new Intent(getActivity(), UserInfoEditActivity.class);
                intentU.putExtra(INTENT_KEY_USER,mUser.getUser());
                intentU.putExtra(INTENT_KEY_LICENSE,mUser.getDriverlicense());
                // This uses the same key as the user record above, and a later putExtra with an
                // existing key replaces the earlier value, so the activity receives the whole User
                // under "user".
                intentU.putExtra(INTENT_KEY_USER, mUser);
                startActivity(intentU);
                break;
            case R.id.user_fragment_setting_rlt:
                Intent intentS = new Intent(getActivity(),SettingActivity.class);
                intentS.putExtra(INTENT_KEY_USER, mUser);
                startActivity(intentS);
                break;
            case R.id.user_fragment_exit_rlt:
                // The dialog stays up until LogoutUserHandler reports success or failure.
                mLoadingDialog.show();
                TrafficAccidentDealHttpClient.logoutUser(mActivity.mUser.getmAccessToken(), new LogoutUserHandler(mActivity));
                break;
            // Confirm button of the exit popup: it finishes the host activity, then asks the
            // application to finish its tracked activities.
            case R.id.left_window_ensure_btn:
                getActivity().finish();
                ((SecurityApplication) getActivity().getApplication()).finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "requestCode =" + requestCode);
        Log.e("onActivityResult", "resultCode =" + resultCode);
        // Every returning result, including crop results, clears the host's version-check flag
        // before the request code is dispatched.
        mActivity.setWouldCheckVersionInfo(false);
        switch (requestCode) {
            case PHOTO_REQUEST_CAMERA:
                // The camera was told to write to mAvatarUri through EXTRA_OUTPUT, so the crop
                // source is that file rather than anything in data.
                if (mActivity.RESULT_OK == resultCode) {
                    beginCrop(mAvatarUri);
                } else {
                    ToastUtil.showText(mActivity, "拍照失败", Toast.LENGTH_SHORT);
                }
                break;
            case PHOTO_REQUEST_GALLERY:
                // A null intent and a non-OK result both end with the same toast, and no crop
                // starts.
                if (data != null) {
                    if (mActivity.RESULT_OK == resultCode) {
                        final Uri uri = data.getData();
                        // The resolved file path is used only for logging; the crop works on the
                        // content URI itself.
                        Log.e(TAG,"PHOTO_REQUEST_GALLERY uri = "+getRealFilePath(mActivity, uri));
                        // The crop output is mAvatarUri, which the gallery listener set to
                        // DEFAULT_AVATAR_PATH before launching the picker.
                        beginCrop(data.getData());
                    } else {
                        ToastUtil.showText(mActivity, "选择照片失败", Toast.LENGTH_SHORT);
                    }
                }else{
                    ToastUtil.showText(mActivity, "选择照片失败", Toast.LENGTH_SHORT);
                }
                break;
            case PHOTO_REQUEST_CROP:
                Log.e(TAG, "PHOTO_REQUEST_CROP" + resultCode);
                handleCrop(resultCode, data);
                break;
            case Crop.REQUEST_CROP:
                Log.e(TAG, "REQUEST_CROP" + resultCode);
                handleCrop(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * 创建crop
     * @param source
     */
    private void beginCrop(Uri source) {
        // A null source quietly skips the crop, so no result arrives and the loading dialog is
        // never shown.
        if(source!=null){
            // Starting through the fragment overload sends the result to this fragment's
            // onActivityResult with Crop.REQUEST_CROP.
            Crop.of(source,mAvatarUri).asSquare().start(mActivity, this, Crop.REQUEST_CROP);
        }
    }

    /**
     * 处理图片照片
     * @param resultCode
     * @param data
     */
    private void handleCrop(int resultCode, Intent data) {
        Log.e(TAG, "handleCrop resultCode =" + resultCode);
        if (mActivity.RESULT_OK == resultCode) {
            mLoadingDialog.show();
            // A failed rewrite is only printed, and the upload still sends whatever file is at
            // DEFAULT_AVATAR_PATH.
            try {
                FileUtil.writeBmpToFile(BitmapUtil.getAvatar(mActivity,DEFAULT_AVATAR_PATH), DEFAULT_AVATAR_PATH);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TrafficAccidentDealHttpClient.uploadUserAvatar(mUser.getmAccessToken(), new File(DEFAULT_AVATAR_PATH), mUser.getUser().id, new UploadUserAvatarHandler(mActivity));
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtil.showText(mActivity, Crop.getError(data).getMessage(),Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showText(mActivity, "头像裁剪失败，请稍后重试", Toast.LENGTH_SHORT);
        }
    }
    /**
     * 头像点击事件的第一个弹窗的第一个按钮，点击后跳转到相册
     * 选择照片
     */
    private class AvaterChooseLoaderListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Dismissed before the picker starts, so the popup is gone when the fragment comes
            // back.
            mAvatarPickerPopupWindow.dismiss();
            File file = new File(DEFAULT_AVATAR_PATH);
            // mAvatarUri must be set before the gallery result arrives, because beginCrop uses it
            // as the crop destination.
            mAvatarUri= Uri.fromFile(file);
            Intent i=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            i.setType("image/*");
            startActivityForResult(i, PHOTO_REQUEST_GALLERY);
        }
    }

    /**
     * 头像点击事件的第一个弹窗的第二个按钮，点击后进入相机
     */
    private class AvaterChooseCameraListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            mAvatarPickerPopupWindow.dismiss();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(DEFAULT_AVATAR_PATH);
            mAvatarUri = Uri.fromFile(file);
            intent.putExtra("orientation", 0);
            // With EXTRA_OUTPUT set, the full image goes to the file, and the result branch reads
            // the file through mAvatarUri instead of the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        }
    }

    /**
     * 根据Uri获取图片文件的真实路径
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePath( final Context context, final Uri uri ) {
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    // The column can be missing from the provider's result, and getColumnIndex
                    // then returns -1, so the path stays null.
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                // The cursor is closed whether or not a row or the column was found.
                cursor.close();
            }
        }
        return data;
    }
    /**
     * Runs when the avatar upload finishes; on success the host activity reloads the user data.
     */
    private class UploadUserAvatarHandler extends CustomAsyncHttpHandler {

        private Context context;

        public UploadUserAvatarHandler(Context _context){
            super(_context);
            context=_context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "UploadUserAvatarHandler success =" + new String(bytes));
            HttpReply reply = new Gson().fromJson(
                    new String(bytes), HttpReply.class);
            mLoadingDialog.dismiss();
            // The loading dialog is dismissed before the activity refresh, so the dialog is gone
            // even if the refresh shows its own UI.
            mActivity.refreshUserInfo();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "UploadUserAvatarHandler failure =" + throwable.getMessage());
            // The base handler's failure handling runs first, and then the dialog is closed and
            // the error message is shown.
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "上传用户图像失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
    /**
     * 用户注销
     */
    private class LogoutUserHandler extends CustomAsyncHttpHandler {
        private Context context;

        public LogoutUserHandler(Context _context) {
            super(_context);
            context = _context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "LogoutUserHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "用户注销成功", Toast.LENGTH_SHORT);
            Intent intent = new Intent(mActivity, LoginActivity.class);
            // Together these flags clear the existing task, so the login screen becomes its only
            // activity and Back cannot return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "LogoutUserHandler failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mLoadingDialog.dismiss();
            // The throwable's message is inserted into the user-visible toast, so its wording
            // depends on the HTTP library's exception.
            ToastUtil.showText(context, "用户注销失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 刷新accesstoken
     */
    private class RequestAccessTokenResponseHandler extends
            AsyncHttpResponseHandler {

        /**
         * Only logs the response body.
         */
        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "RequestAccessTokenResponseHandler success =" + new String(bytes));
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // A failure without a response body passes null bytes, so the body is logged only when
            // present; the throwable message is logged in every case.
            if (bytes != null) {
                Log.e(TAG, "RequestAccessTokenResponseHandler failure =" + new String(bytes));
            }
            Log.e(TAG, "RequestAccessTokenResponseHandler failure =" + throwable.getMessage());
        }
    }}
