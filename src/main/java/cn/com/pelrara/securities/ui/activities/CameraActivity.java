/*
 * Runs a full-screen camera screen that takes one evidence photo for a proof slot and hands it
 * back to the caller. The launch intent carries a proof type string, which picks an overlay
 * picture from AccidentProof.ProofTypeImgMap, and an index, which names the slot. The surface
 * callbacks open, configure and preview the camera, and they keep the CameraActions that the
 * shutter click needs. A taken JPEG is decoded and shown in a PhotoPopupWindow. When that popup
 * reports the mixed bitmap, a post-sized copy and a thumbnail go into the ProofPhotoMap singleton
 * under the index, and the activity finishes with RESULT_OK. When no camera opened, a full-screen
 * dialog lets the user leave.
 */
package cn.com.pelrara.securities.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentProof;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.camera.DefaultEasyCamera;
import cn.com.pelrara.securities.model.camera.EasyCamera;
import cn.com.pelrara.securities.model.util.BitmapUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.PhotoPopupWindow;

import java.io.IOException;

public class CameraActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, EasyCamera.PictureCallback, PhotoPopupWindow.OnMixedPhotoBuildListener ,View.OnTouchListener{


    /**
     * Both keys are read from the launch intent and written back into the result intent.
     */
    public static final String PROOF_TEMPLATE_INTENT_KEY = "proofType";
    public static final String PROOF_TEMPLATE_INDEX_INTENT_KEY = "index";

    private SurfaceView mPreviewSurface;
    /**
     * Null until surfaceCreated opens a camera, and null again when opening fails or after
     * surfaceDestroyed; surfaceChanged treats null as a permission problem.
     */
    private EasyCamera mCamera;
    private ImageView mTakePhotoBtn;
    /**
     * Returned by startPreview. While it is null, the shutter click does nothing.
     */
    private EasyCamera.CameraActions actions;
    /**
     * Created on the first photo only, then reused for later shots.
     */
    private PhotoPopupWindow mPhotoPopupWindow;
    private static final String TAG = "CameraActivity";
    private ImageView mCarImg;
    private boolean hasConfigured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The status bar and navigation bar are hidden and the window is made fullscreen before
        // the layout is set.
        lp.systemUiVisibility = View.STATUS_BAR_HIDDEN;
        window.setAttributes(lp);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);
        mPreviewSurface = (SurfaceView) findViewById(R.id.camera_activity_preview_surface);
        mCarImg = (ImageView) findViewById(R.id.camera_activity_car_img);
        mTakePhotoBtn = (ImageView) findViewById(R.id.camera_activity_take_photo_btn);
        mTakePhotoBtn.setOnClickListener(this);
        // The camera is not opened here: all camera work waits for the surface callbacks
        // registered on this holder.
        mPreviewSurface.getHolder().addCallback(this);

        String proofType = getIntent().getStringExtra(PROOF_TEMPLATE_INTENT_KEY);
        Log.e(TAG, "proofType =" + proofType);
        // The overlay shows only when the type is a key of the map and is not "VIN"; in every
        // other case it is hidden.
        if (AccidentProof.ProofTypeImgMap.containsKey(proofType)) {
            if (!proofType.equals("VIN")) {
                mCarImg.setVisibility(View.VISIBLE);
                mCarImg.setImageResource(AccidentProof.ProofTypeImgMap.get(proofType));
            } else {
                mCarImg.setVisibility(View.GONE);
            }
        } else {
            mCarImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Log.e(TAG, "mCamera to open");
            // An open failure is only logged, so mCamera stays null and the next surfaceChanged
            // shows the permission dialog.
            mCamera = DefaultEasyCamera.open();
            // The value comes from the display rotation, e.g. 90 in the natural orientation.
            mCamera.setDisplayOrientation(getPreviewDegree(this));
        } catch (Exception e) {
            Log.e(TAG, "mCamera open exception e =" + e.toString());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // surfaceChanged can fire several times for one surface. The flag limits configuration
            // and startPreview to the first call that has a camera; surfaceDestroyed clears it.
            if (!hasConfigured) {
                Log.e(TAG, "width =" + width);
                Log.e(TAG, "height =" + height);
                Log.e(TAG, "window.getDecorView() width =" + getWindow().getDecorView().getWidth());
                Log.e(TAG, "window.getDecorView() height =" + getWindow().getDecorView().getHeight());
                // If the camera rejects these settings, a toast is shown but the preview is still
                // started below.
                try {
                    parameters.setPreviewFrameRate(30);
                    parameters.setPictureFormat(ImageFormat.JPEG);
                    parameters.set("jpeg-quality", 100);
                    // The picture size is taken from the surface size passed to this callback.
                    parameters.setPictureSize(width, height);
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    mCamera.setParameters(parameters);
                } catch (Exception e) {
                    ToastUtil.showText(this, "系统相机异常，请重启手机后再次调用", Toast.LENGTH_SHORT);
                }
                try {
                    // Storing the actions is what enables the shutter button.
                    actions = mCamera.startPreview(holder);
                    mCamera.cancelAutoFocus();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Set even when either try block failed, so this surface is not configured a
                // second time.
                hasConfigured = true;
            }
        } else {
            Log.e(TAG, "mCamera null finish");
            // The popup covers the screen from the preview surface, and its button closes this
            // activity.
            CameraPermissionEnsureDialog mCameraPermissionEnsureDialog = new CameraPermissionEnsureDialog(this);
            mCameraPermissionEnsureDialog.showPopupWindow(mPreviewSurface);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed");
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.close();
        }
        // The closed camera is dropped: the camera opened for the next surface is configured and
        // previewed again, and the shutter waits for its actions.
        mCamera = null;
        actions = null;
        hasConfigured = false;
    }

    /**
     * Full-screen, focusable popup with a title, a notice and one button, built on the layout of
     * another window.
     */
    private class CameraPermissionEnsureDialog extends PopupWindow {
        private Button mEnsureButton;
        private TextView mTitleText, mNoticeText;
        private View mContainer;
        private Context mContetx;
        private View.OnClickListener mEnsureListener;

        /**
         * The context must be an Activity, because the button casts it in order to finish it.
         */
        public CameraPermissionEnsureDialog(final Context context) {
            mContetx = context;
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContainer = mInflater.inflate(R.layout.window_remote_deal_ensure, null);
            setContentView(mContainer);

            mTitleText = (TextView) mContainer
                    .findViewById(R.id.remote_deal_ensure_window_result_text);
            mTitleText.setText("授权管理");

            mNoticeText = (TextView) mContainer
                    .findViewById(R.id.remote_deal_ensure_window_tip_text);
            mNoticeText.setText("获取相机权限失败，请确保相机权限已经打开");

            mEnsureButton = (Button) mContainer
                    .findViewById(R.id.remote_deal_ensure_window_ensure_btn);
            mEnsureButton.setText("返回上一页");
            mEnsureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before its activity is finished.
                    dismiss();
                    ((Activity) context).finish();
                }
            });

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
        }

        /**
         * Toggles: a hidden popup is shown at the top-left of the parent's window, and a showing
         * one is dismissed.
         */
        public void showPopupWindow(View parent) {
            if (!this.isShowing()) {
                this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
            } else {
                this.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_activity_take_photo_btn:
                // A click before the preview has started is ignored.
                if (actions != null) {
                    try {
                        // Only a JPEG callback is requested, and the preview is restarted after
                        // the callbacks so the user can shoot again.
                        actions.takePicture(EasyCamera.Callbacks.create().withJpegCallback(this)
                                .withRestartPreviewAfterCallbacks(true));
                    } catch (Exception e) {
                        ToastUtil.showText(this, "拍照失败，请稍后重试", Toast.LENGTH_SHORT);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, EasyCamera.CameraActions actions) {
        ToastUtil.showText(this, "拍照成功", Toast.LENGTH_SHORT);
        // The listener is registered once; later shots only swap the bitmap in the existing popup.
        if (mPhotoPopupWindow == null) {
            mPhotoPopupWindow = new PhotoPopupWindow(this, byteToBitmap(data));
            mPhotoPopupWindow.setOnMixedPhotoBuildListener(this);
        } else {
            mPhotoPopupWindow.setPhoto(byteToBitmap(data));
        }
        mPhotoPopupWindow.showPopupWindow(mPreviewSurface);
    }

    private Bitmap byteToBitmap(byte[] data) {
        // Decodes the whole JPEG array at full size; BitmapFactory returns null if the bytes
        // cannot be decoded.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Maps the display rotation to a camera display orientation: ROTATION_0 gives 90, ROTATION_90
     * gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180. Any other value keeps 0.
     */
    public static int getPreviewDegree(Activity activity) {
        int degree = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
            default:
                break;
        }
        return degree;
    }

    @Override
    public void OnPhotoBuilt(Bitmap mixed) {
        // The popup is closed before the bitmaps are processed and the activity finishes.
        mPhotoPopupWindow.dismiss();
        Bitmap post = BitmapUtil.getPostPhoto(mixed);
        Bitmap thumbnail = BitmapUtil.getThumbnail(mixed);
        // Falls back to -1 when the launch intent has no index.
        int index = getIntent().getIntExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY, -1);
        Log.e(TAG, "OnPhotoBuilt index =" + index);
        // Both maps are keyed by the slot index, so a retake replaces the earlier bitmaps for that
        // slot. The mixed bitmap is recycled only after both copies have been made from it.
        ProofPhotoMap.getInstance().getmPostPhotoMap().put(index, post);
        ProofPhotoMap.getInstance().getmThumbnailMap().put(index, thumbnail);
        //回收内存数据
        BitmapUtil.recycleBitmap(mixed);
        Intent i = new Intent();
        i.putExtra(PROOF_TEMPLATE_INTENT_KEY,getIntent().getStringExtra(PROOF_TEMPLATE_INTENT_KEY));
        i.putExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY,getIntent().getIntExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY,0));
        // The caller gets the proof type and index back to find the stored bitmaps.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
