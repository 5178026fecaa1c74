/*
 * Shows a full-screen camera scanner and turns each decoded code into a request for vehicle share
 * information, sent with the access token from the starting intent. The camera runs only between
 * onResume and onPause. A reply without an error flag returns the info to the caller as a
 * RESULT_OK extra and closes the screen; a flagged reply or a failed request shows a toast and
 * resumes the preview so another code can be scanned.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.VehicleShareInfo;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import java.lang.reflect.Type;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.apache.http.Header;

public class QrcodeScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {
    /**
     * 扫描二维码
     */
    private ZXingScannerView mScannerView;

    /**
     * 关闭按钮
     */
    private ImageView mDismissImg;

    /**
     * Share信息
     */
    private VehicleShareInfo mVehicleShareInfo;

    /**
     * 加载中提示框
     */

    private ProgressDialog mLoadingDialog;
    /**
     * 访问令牌
     */
    private String accessToken;

    private final String TAG = "QrcodeScanActivity";
    /**
     * Public so callers can use the same key strings, but they are instance fields, so outside
     * code needs an instance or the literal values.
     */
    public final String INTENT_KEY_ACCESS_TOKEN = "access_token";
    public final String INTENT_KEY_SHARE_INFO = "share_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window settings dim system UI, hide the navigation bar and go fullscreen before
        // the layout is set.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(params);

        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_qrcode_scan);
        mScannerView = (ZXingScannerView) findViewById(R.id.qrcode_scan_view);
        mDismissImg = (ImageView) findViewById(R.id.qrcode_scan_window_dismiss_img);
        mDismissImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Stays null if the caller passed no token; it is still sent with each lookup.
        accessToken = getIntent().getStringExtra(INTENT_KEY_ACCESS_TOKEN);

        mLoadingDialog = new ProgressDialog(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result handler is set again on each resume, just before the camera starts, so
        // decoded codes reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here releases the camera whenever the screen leaves the foreground; onResume
        // starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Log.e(TAG, result.getText());
        Log.e(TAG, result.getBarcodeFormat().toString());
        // The decoded text is sent as is; its content is judged only by the server's reply.
        mLoadingDialog.show();
        TrafficAccidentDealHttpClient.getVehchileShareInfo(accessToken,
                result.getText(), new GetVehchileInfoHandler(this));
    }

    /**
     * Handles the lookup reply; both callbacks dismiss the dialog opened in handleResult.
     */
    private class GetVehchileInfoHandler extends CustomAsyncHttpHandler {

        private Context context;

        public GetVehchileInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "GetVehchileInfoHandler success =" + new String(bytes));
            mLoadingDialog.dismiss();

            // The TypeToken keeps the generic type so Gson builds a VehicleShareInfo for the
            // reply's payload.
            Type listType = new TypeToken<HttpReply<VehicleShareInfo>>() {
            }.getType();

            HttpReply<VehicleShareInfo> mReplay = new Gson().fromJson(new String(bytes), listType);

            // Only a reply without an error flag closes the screen. Otherwise the screen stays
            // open, shows the server's message and scans again.
            if (!mReplay.isHasError()) {
                // Here isResult() returns the VehicleShareInfo payload, typed by the HttpReply
                // parameter.
                mVehicleShareInfo = mReplay.isResult();
                ToastUtil.showText(context, "成功获取当事人车辆信息", Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                // The caller receives this in its activity result under the "share_info" key.
                intent.putExtra(INTENT_KEY_SHARE_INFO, mVehicleShareInfo);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showText(context, "获取当事人车辆信息失败，" + mReplay.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
                mScannerView.resumeCameraPreview(QrcodeScanActivity.this);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "GetVehchileInfoHandler failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);

            mLoadingDialog.dismiss();
            ToastUtil.showText(context, "获取当事人车辆信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            // Resuming the preview lets the user scan again without leaving the screen.
            mScannerView.resumeCameraPreview(QrcodeScanActivity.this);
        }
    }
}
