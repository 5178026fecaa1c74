/*
 * Collects up to three proof photos, a violation kind, a description and a one-shot location, and
 * sends them in one request. onCreate wipes the three slot files, fills the kind spinner from the
 * IllegalType cache or the network, and starts locating. Each camera result overwrites the file of
 * the pending slot with a resized picture and shows a thumbnail. Whether a slot file exists is
 * what marks the slot as filled. The location strings are filled either directly from the fix or
 * through a reverse-geocode callback. upload checks the inputs and passes the files and those
 * strings to uploadAccidentFreeStyle.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.illegalUpload.IllegalInfo;
import cn.com.pelrara.securities.model.illegalUpload.IllegalType;
import cn.com.pelrara.securities.model.util.BitmapUtil;
import cn.com.pelrara.securities.model.util.FileUtil;
import cn.com.pelrara.securities.model.util.PermissionCheckUtil;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 随手拍：拍下交通违法行为（最多三张照片），选择违法类型、填写描述，连同所在位置上报。
 * The report is sent by uploadAccidentFreeStyle, which has no field for the violation kind, so the
 * chosen kind leads the description text. After a successful upload the screen closes.
 */
public class AccidentUploadActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener,
        GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = "AccidentUploadActivity";
    public static final String INTENT_BUNDLE_KEY_USER = "user";
    /**
     * Matched in onActivityResult so that only results of the camera request are handled.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;

    /**
     * Read from the starting intent. Its access token authorizes the upload.
     */
    private User mUser;
    /**
     * mPhotoImgs and mPhotoFiles are parallel by index: view i shows the thumbnail of file i, and
     * file i existing means slot i holds a photo.
     */
    private ImageView[] mPhotoImgs = new ImageView[3];
    private File[] mPhotoFiles = new File[3];
    /**
     * Slot whose camera request is pending. It is set by takePhoto and read by onActivityResult.
     */
    private int mTakingIndex;
    private Spinner mIllegalSpinner;
    private EditText mDescriptionEdit;
    private TextView mPositionText;
    private ProgressDialog progressDialog;

    private AMapLocationClient mLocationClient;
    /**
     * These stay null until onLocationChanged or onRegeocodeSearched sets them. upload passes them
     * as they are, including null when no fix has arrived.
     */
    private String position, roadName, regionCode, regionName, longitude, latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_upload);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        // The starting intent must carry extras with a User under INTENT_BUNDLE_KEY_USER. Without
        // extras, getExtras() returns null and this line throws.
        mUser = getIntent().getExtras().getParcelable(INTENT_BUNDLE_KEY_USER);

        mPhotoImgs[0] = (ImageView) findViewById(R.id.accident_upload_activity_photo_a_img);
        mPhotoImgs[1] = (ImageView) findViewById(R.id.accident_upload_activity_photo_b_img);
        mPhotoImgs[2] = (ImageView) findViewById(R.id.accident_upload_activity_photo_c_img);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < 3; i++) {
            mPhotoImgs[i].setOnClickListener(this);
            // Each slot has a fixed file name, so retaking slot i overwrites the same file.
            mPhotoFiles[i] = new File(dir, "violation_proof_" + i + ".jpg");
            // Photos of an earlier report must not be sent again.
            mPhotoFiles[i].delete();
        }
        mIllegalSpinner = (Spinner) findViewById(R.id.accident_upload_activity_illegal_spinner);
        mDescriptionEdit = (EditText) findViewById(R.id.accident_upload_activity_description_edit);
        mPositionText = (TextView) findViewById(R.id.accident_upload_activity_position_text);
        findViewById(R.id.accident_upload_activity_upload_btn).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);

        // The kinds are fetched once and kept in IllegalType for later visits.
        if (IllegalType.getInstance().isEmpty()) {
            getIllegalCode();
        } else {
            initIllegalSpinner();
        }
        // Locating starts at once, whether or not the kinds have loaded yet.
        initLocationService();
    }

    private void getIllegalCode() {
        TrafficAccidentDealHttpClient.getIllegalCode(new CustomAsyncHttpHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The fetched list replaces the cache, and the spinner is then built in the same
                // order.
                ArrayList<IllegalInfo> list = new Gson().fromJson(new String(bytes),
                        new TypeToken<ArrayList<IllegalInfo>>() {}.getType());
                // Clearing first keeps a repeated fetch from duplicating entries.
                IllegalType.getInstance().clear();
                IllegalType.getInstance().addAll(list);
                initIllegalSpinner();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                super.onFailure(statusCode, headers, bytes, throwable);
                // On failure the kind cache stays empty, so upload's range check adds no kind
                // prefix.
                ToastUtil.showText(AccidentUploadActivity.this, "获取违法类型失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void initIllegalSpinner() {
        // Texts keep IllegalType order, so spinner position i matches IllegalType.get(i), which
        // upload relies on.
        ArrayList<String> texts = new ArrayList<>();
        for (IllegalInfo info : IllegalType.getInstance()) {
            texts.add(info.text);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIllegalSpinner.setAdapter(adapter);
    }

    private void initLocationService() {
        // Without location permission no client is created. mLocationClient then stays null, which
        // onDestroy checks.
        if (PermissionCheckUtil.checkLocationPermission(this)) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // High accuracy, with address, and a single fix, so the listener receives one result.
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setNeedAddress(true);
            option.setOnceLocation(true);
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(this);
            mLocationClient.startLocation();
        } else {
            mPositionText.setText("请打开手机的位置权限，以确定违法行为的位置");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A non-zero error code means no usable fix. The location fields keep their values and the
        // text reports failure.
        if (amapLocation.getErrorCode() != 0) {
            Log.e(TAG, "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            mPositionText.setText("获取地理位置失败");
            return;
        }
        latitude = String.valueOf(amapLocation.getLatitude());
        longitude = String.valueOf(amapLocation.getLongitude());
        // As in the accident report: with an area code the fix carries the address, otherwise it
        // is looked up within 100 m.
        if (amapLocation.getAdCode() != null) {
            position = amapLocation.getAddress();
            roadName = amapLocation.getStreet();
            regionCode = amapLocation.getAdCode();
            regionName = amapLocation.getDistrict();
            mPositionText.setText(position);
        } else {
            GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
            geocoderSearch.setOnGeocodeSearchListener(this);
            // The answer arrives asynchronously in onRegeocodeSearched, through the listener set
            // just above.
            geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
                    new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 100F, GeocodeSearch.AMAP));
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only rCode 1000 together with a non-null result is used as an address. Any other outcome
        // falls back to raw coordinates.
        if (rCode == 1000 && regeocodeResult != null) {
            position = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            // When the address lists no roads, roadName keeps its earlier value, null if never
            // set.
            if (!regeocodeResult.getRegeocodeAddress().getRoads().isEmpty()) {
                roadName = regeocodeResult.getRegeocodeAddress().getRoads().get(0).getName();
            }
            regionCode = regeocodeResult.getRegeocodeAddress().getAdCode();
            regionName = regeocodeResult.getRegeocodeAddress().getDistrict();
            mPositionText.setText(position);
        } else {
            // latitude and longitude were set in onLocationChanged before the search started; for
            // example, longitude 116.4 and latitude 39.9 give "经度 116.4，纬度 39.9".
            mPositionText.setText("经度 " + longitude + "，纬度 " + latitude);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onClick(View v) {
        // Photo views a, b and c map to slots 0, 1 and 2.
        switch (v.getId()) {
            case R.id.accident_upload_activity_photo_a_img:
                takePhoto(0);
                break;
            case R.id.accident_upload_activity_photo_b_img:
                takePhoto(1);
                break;
            case R.id.accident_upload_activity_photo_c_img:
                takePhoto(2);
                break;
            case R.id.accident_upload_activity_upload_btn:
                upload();
                break;
            default:
                break;
        }
    }

    private void takePhoto(int index) {
        // Without camera permission, the slot's file and thumbnail are left as they were.
        if (!PermissionCheckUtil.checkCameraPermission(this)) {
            ToastUtil.showText(this, "请打开手机的相机权限", Toast.LENGTH_SHORT);
            return;
        }
        mTakingIndex = index;
        // Creates the pictures directory if needed before the camera writes into it.
        mPhotoFiles[index].getParentFile().mkdirs();
        // A content Uri from FileProvider is handed to the camera. The authority string must match
        // the provider the app declares.
        Uri uri = FileProvider.getUriForFile(this, "cn.com.pelrara.securities.fileprovider", mPhotoFiles[index]);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write its picture into the slot file through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or another request code changes nothing here.
        if (requestCode != PHOTO_REQUEST_CAMERA || resultCode != RESULT_OK) {
            return;
        }
        File file = mPhotoFiles[mTakingIndex];
        Bitmap photo = BitmapFactory.decodeFile(file.getPath());
        // An unreadable file is deleted so that upload's exists-check does not count this slot.
        if (photo == null) {
            file.delete();
            ToastUtil.showText(this, "拍照失败，请稍后重试", Toast.LENGTH_SHORT);
            return;
        }
        // The camera's full-size picture is replaced by the post size used for proofs.
        try {
            // If writing fails, only a log entry records it. The file keeps whatever the camera
            // wrote, and that is what gets uploaded.
            FileUtil.writeBmpToFile(BitmapUtil.getPostPhoto(photo), file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "writeBmpToFile " + e);
        }
        // The thumbnail is made from the full decoded bitmap, not from the resized file.
        mPhotoImgs[mTakingIndex].setImageBitmap(BitmapUtil.getThumbnail(photo));
    }

    private void upload() {
        String description = mDescriptionEdit.getText().toString().trim();
        // At least one slot must hold a photo. All three File objects are passed on regardless,
        // including those for empty slots.
        if (!mPhotoFiles[0].exists() && !mPhotoFiles[1].exists() && !mPhotoFiles[2].exists()) {
            ToastUtil.showText(this, "请至少拍摄一张违法行为的照片", Toast.LENGTH_SHORT);
            return;
        }
        if (description.isEmpty()) {
            ToastUtil.showText(this, "请填写违法行为描述", Toast.LENGTH_SHORT);
            return;
        }
        int kind = mIllegalSpinner.getSelectedItemPosition();
        // The range check skips the prefix when nothing is selected or the cache is empty.
        // Otherwise the text becomes "kind：description" with a full-width colon.
        if (kind >= 0 && kind < IllegalType.getInstance().size()) {
            description = IllegalType.getInstance().get(kind).text + "：" + description;
        }
        progressDialog.show();
        // The return value reports whether the request could be sent; the false case is handled
        // below.
        boolean sent = TrafficAccidentDealHttpClient.uploadAccidentFreeStyle(mUser.getmAccessToken(), false,
                mPhotoFiles[0], mPhotoFiles[1], mPhotoFiles[2], description, position, roadName, regionCode,
                regionName, longitude, latitude, new CustomAsyncHttpHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        progressDialog.dismiss();
                        // Only hasError and message are read from the reply.
                        HttpReply<Object> reply = new Gson().fromJson(new String(bytes),
                                new TypeToken<HttpReply<Object>>() {}.getType());
                        if (reply.isHasError()) {
                            ToastUtil.showText(AccidentUploadActivity.this, reply.getMessage(), Toast.LENGTH_SHORT);
                            return;
                        }
                        ToastUtil.showText(AccidentUploadActivity.this, "上报成功", Toast.LENGTH_SHORT);
                        // The photo files stay on disk until the next onCreate deletes them.
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        super.onFailure(statusCode, headers, bytes, throwable);
                        progressDialog.dismiss();
                        ToastUtil.showText(AccidentUploadActivity.this, "上报失败，请稍后重试", Toast.LENGTH_SHORT);
                    }
                });
        if (!sent) {
            // The dialog opened above is closed here, and the user is asked to retake the photos.
            progressDialog.dismiss();
            ToastUtil.showText(this, "照片读取失败，请重新拍摄", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only if location permission was granted in onCreate. It is released
        // here.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }
}
