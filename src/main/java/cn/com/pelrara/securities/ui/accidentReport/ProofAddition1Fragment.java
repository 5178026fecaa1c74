/*
 * A step in filing a traffic accident report where the user fills a grid of proof photo templates
 * through a camera screen, may hold a button to record a spoken description, and gets time,
 * coordinates, address and weather from the AMap location, reverse geocode and live weather
 * services. Photos and thumbnails live in the ProofPhotoMap singleton, keyed by each template's
 * index in the accident type's template list, and that list is shared with the host activity.
 * Camera results, image and audio recovery downloads all end by rebuilding the grid. The next
 * button checks proof errors and required photos, copies the collected fields into the activity's
 * accident, uploads them and, on success, moves to the proof handling step. For an accident that
 * already exists, onRecoveryHandle fills placeholders first and then downloads the stored photos
 * and audio.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.Accident;
import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.AccidentProof;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.Proof;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.entity.AccidentSource;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.BitmapUtil;
import cn.com.pelrara.securities.model.util.MediaUtil;
import cn.com.pelrara.securities.model.util.PermissionCheckUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.CameraActivity;
import cn.com.pelrara.securities.ui.adapter.ProofTemplateGridAdapter;
import cn.com.pelrara.securities.ui.adapter.ProofTemplateGridItem;
import cn.com.pelrara.securities.ui.widget.CustomGridView;
import cn.com.pelrara.securities.ui.widget.RecorderPopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The fragment is its own listener for button clicks, grid item clicks, touches on the record
 * button, location fixes, weather results and reverse geocode results. All of these run on the
 * main thread and share the fields below.
 */
public class ProofAddition1Fragment extends AccidentBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,AMapLocationListener, WeatherSearch.OnWeatherSearchListener ,GeocodeSearch.OnGeocodeSearchListener{
    private static final String TAG = "ProofAddition1Fragment";

    /**
     * In seconds. mRecorderTimer stops counting and stops rescheduling itself once
     * hasRecordSeconds reaches this value.
     */
    private final static int RECORD_TIME_LIMIT = 120;

    /**
     * The proof type of the tapped template is sent to CameraActivity under this key, alongside
     * the template index.
     */
    public static final String PROOF_TEMPLATE_INTENT_KEY = "proofType";
    /**
     * The template index goes to CameraActivity under this key. onActivityResult reads it back
     * from the result data to find which template got its photo, so the camera screen has to
     * return it.
     */
    public static final String PROOF_TEMPLATE_INDEX_INTENT_KEY = "index";
    public static final String MIXED_PHOTOT_INTENT_KEY = "mixed";

    /**
     * Used for a tapped template. The code for an added extra photo is below. onActivityResult
     * handles both codes the same way.
     */
    public static final int DEFAULT_CAMERA_ACTIVITY_REQUEST_CODE = 1;
    public static final int MORE_CAMERA_ACTIVITY_REQUEST_CODE = 2;
    /**
     * The "what" value that mHandler answers by rebuilding the whole grid from ProofPhotoMap.
     */
    public static final int MESSAGE_KEY_UPDATE_UI = 2223;

    /**
     * The upload sends the file at MediaUtil.DEFAULT_RECORDER_FILE_PATH, and the audio recovery
     * download writes to that same path.
     */
    private MediaUtil mRecorder;

    private View mContainer;

    /**
     * Shown while the record button is held. mRecorderTimer writes the running seconds count into
     * its text.
     */
    private RecorderPopupWindow mRecorderWindow;

    private LinearLayout mPhotoLin;

    private Button mAdditionBtn;
    private Button mRecordBtn;
    private TextView mPlayBtn;

    private CustomGridView mGridView;
    private ProofTemplateGridAdapter mAdapter;

    private ImageView mAudioReadyTag;
    private ImageView mAudioPlayingTag;
    private TextView mAudioTimeText;
    private AnimationDrawable animationDrawable;

    /**
     * The same list object that mActivity.mProofTemplatesMap holds for the current accident type,
     * so appended Other templates change the shared list. Position i in this list is the key for
     * photos and thumbnails in ProofPhotoMap.
     */
    private List<ProofTemplate> mProofTemplateList;
    /**
     * Built in the same order as mProofTemplateList, so a grid position, a template index and a
     * ProofPhotoMap key are all the same number. initGridView rebuilds it on every call.
     */
    private List<ProofTemplateGridItem> mTemplateGridItemList;

    private AMapLocationClient mLocationClient=null;//定位对象
    private AMapLocationClientOption mLocationOption=null;//定位参数
    private  LatLonPoint latlonPoint=null;

    /**
     * The accident fields below are set by the location, reverse geocode and weather callbacks, or
     * copied from the stored accident during recovery. onActionBarNextClick writes them into the
     * accident and sends them with the upload; any that were never set go out as null.
     */
    public  String timestamp;
    public  String position;
    public  String roadName;
    public  String regionCode;
    public  String regionName;
    public  String longitude;
    public  String latitude;
    public  String weather;

    private GeocodeSearch geocoderSearch;
    private RegeocodeQuery query;
    private WeatherSearchQuery mquery;
    private WeatherSearch mweathersearch;
    /**
     * Holds the first live weather result. While it is non-null, onLocationChanged starts no new
     * weather search; clearLoactionService resets it.
     */
    private LocalWeatherLiveResult localWeatherLiveResult;


    /**
     * Keeps every Glide target started by recovery so the back action can cancel pending loads
     * before it clears the photo map.
     */
    private ArrayList<RecoveryTarget> imgRecoveryList;

    /**
     * Seconds of audio. The recording timer sets it, or the recovered file's duration sets it in
     * whole seconds. Zero makes the upload send no audio file, and each new press of the record
     * button resets it.
     */
    public int hasRecordSeconds = 0;

    /**
     * Stays true until stopLocationService runs or recovery takes the location from the stored
     * accident. onCreateView starts location only while it is true, and onActivityResult uses it
     * to stop location after the first photo.
     */
    private boolean isFirstGotPhoto = true;
    /**
     * Set when a recording is released or a recovered audio file has downloaded. It enables the
     * play button and the audio part of the grid's UI, and clearRecorder resets it.
     */
    private boolean isRecorderAdded = false;

    /**
     * Number of extra Other templates appended to mProofTemplateList. It makes each new template's
     * "Other_n" argument distinct and tells the back action how many to trim from the end of the
     * list.
     */
    private int OtherTemplateCount = 0;


    /**
     * Without proof errors, this checks the required photos, fills the activity's accident
     * (creating an empty one for a new accident) and uploads. With proof errors, it either insists
     * they are fixed or returns to the error list.
     */
    @Override
    public void onActionBarNextClick() {

        // A null error list counts as "no proof errors", so a first-time report always takes this
        // branch.
        if (mActivity.mErrors == null || !ErrorUtil.hasProofError(mActivity.mErrors)) {
            if (isProofCompleted()) {
                Log.e(TAG,"onActionBarNextClick mActivity.mAccidentInfo before="+mActivity.mAccidentInfo);

                // A new accident has no query result yet, so an empty shell is made before its
                // fields are written below.
                if (mActivity.mAccidentInfo == null) {
                    mActivity.mAccidentInfo = new AccidentInfoFromQuery();
                    mActivity.mAccidentInfo.accident = new Accident();
                    mActivity.mAccidentInfo.litigants = new ArrayList<>();
                    mActivity.mAccidentInfo.proofs = new ArrayList<>();
                }
                mActivity.mAccidentInfo.accident.id = mActivity.mAccidentId;
                mActivity.mAccidentInfo.accident.timestamp=timestamp;
                mActivity.mAccidentInfo.accident.position=position;
                mActivity.mAccidentInfo.accident.roadName=roadName;
                mActivity.mAccidentInfo.accident.regionCode=regionCode;
                mActivity.mAccidentInfo.accident.regionName=regionName;
                mActivity.mAccidentInfo.accident.longitude=longitude;
                mActivity.mAccidentInfo.accident.latitude=latitude;
                mActivity.mAccidentInfo.accident.weather = weather;

                Log.e(TAG,"onActionBarNextClick mActivity.mAccidentInfo after="+mActivity.mAccidentInfo.toString());

                // The loading view is hidden by UploadProofResponseHandler on both success and
                // failure.
                mActivity.showLoading();
                // A recovered clip shorter than one second also lands here, because its duration
                // in ms is divided by 1000: for example 800 / 1000 = 0, so no file is sent.
                if (hasRecordSeconds == 0) {
                    // Photos go as the index-keyed map together with the template list, so the
                    // receiving side can pair each key with mProofTemplateList.get(key). Only the
                    // audio argument differs from the call below.
                    TrafficAccidentDealHttpClient.uploadProof(
                            mActivity.mUser.getmAccessToken(),
                            mActivity.mAccidentId,
                            ProofPhotoMap.getInstance().getmPostPhotoMap(),
                            mProofTemplateList,
                            null,//录音文件
                            mActivity.mCurrentAccidentType.getName(),
                            timestamp,
                            String.valueOf(mActivity.mVehicleCount),
                            position,roadName,regionCode,regionName,longitude,latitude,weather,
                            AccidentSource.DEFAULT_DATASOURCE,
                            new UploadProofResponseHandler(mActivity)
                    );
                } else {
                    TrafficAccidentDealHttpClient.uploadProof(
                            mActivity.mUser.getmAccessToken(),
                            mActivity.mAccidentId,
                            ProofPhotoMap.getInstance().getmPostPhotoMap(),
                            mProofTemplateList,
                            new File(MediaUtil.DEFAULT_RECORDER_FILE_PATH),
                            mActivity.mCurrentAccidentType.getName(),
                            timestamp,
                            String.valueOf(mActivity.mVehicleCount),
                            position,roadName,regionCode,regionName,longitude,latitude,weather,
                            AccidentSource.DEFAULT_DATASOURCE,
                            new UploadProofResponseHandler(mActivity)
                    );
                }

            }
        }else{
            // 有证据错误
            if (ErrorUtil.hasProofError(mActivity.mErrors)) {
                // While any proof error is still undealt, the user stays here. Once all have been
                // retaken, the user goes back to the error list instead of uploading again.
                if (ErrorUtil.hasUnDealtProofError(mActivity.mErrors)) {
                    ToastUtil.showText(mActivity, "请修改完错误", Toast.LENGTH_SHORT);
                } else {
                    //返回处理错误列表
                    mActivity.removeAccidentBaseFragment();
                    // Re-shows the fragment the activity records as current, after this one has
                    // been removed.
                    mActivity.addAndShowFragment(mActivity.mCurrentFragment);
                }
            }
        }

    }

    /**
     * Without proof errors, leaving discards everything gathered here: pending image loads, all
     * photos, the extra Other templates and the recording. With proof errors, the photos stay and
     * only the error flags are reset.
     */
    @Override
    public void onActionBarBackClick() {
        if (mActivity.mErrors == null || !ErrorUtil.hasProofError(mActivity.mErrors)) {
            // 没有证据错误，直接返回
            if(imgRecoveryList != null){
                for(RecoveryTarget target : imgRecoveryList){
                    // Cancelling each target stops late recovery bitmaps from being written into
                    // ProofPhotoMap after it has been cleared.
                    Glide.clear(target);
                }
                imgRecoveryList = null;
            }
            ProofPhotoMap.getInstance().clearPhotoMap();
            // The extra Other templates were added to the accident type's shared list: they go
            // with their photos, so a later visit starts from the type's own templates.
            if (mProofTemplateList != null) {
                // Trims the tail appended by onClick or recovery. For example, a list of 7 with
                // OtherTemplateCount 2 loses indices 5 and 6.
                mProofTemplateList.subList(mProofTemplateList.size() - OtherTemplateCount, mProofTemplateList.size()).clear();
            }
            // 清除录音文件，并释放资源
            clearRecorder();


            mActivity.removeAccidentBaseFragment();
            mActivity.addAndShowFragment(mActivity.mCurrentFragment);
        } else {
            // 有证据错误
            for (AccidentDealError error : mActivity.mErrors) {
                if (ErrorUtil.isProofError(error)) {
                    // Marks every proof error as not dealt with again, so the error list shows
                    // them as still open after leaving without finishing.
                    error.hasDealt = false;
                }
            }
            //返回处理错误列表
            mActivity.removeAccidentBaseFragment();
            mActivity.addAndShowFragment(mActivity.mCurrentFragment);
        }
    }

    /**
     * Both branches set the same title and progress step; only the operation button's text
     * differs, depending on whether proof errors are being corrected.
     */
    @Override
    public void onActionBarUiInit() {
        if (mActivity.mErrors != null && ErrorUtil.hasProofError(mActivity.mErrors)) {
            mActivity.getmAccidentSituationTitle().setTitleText("事故取证");
            mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
            mActivity.getmAccidentSituationTitle().getOperationTextView().setText("完成");

            mActivity.setAccidentDealProgress(2);
        } else {
            mActivity.getmAccidentSituationTitle().setTitleText("事故取证");
            mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
            mActivity.getmAccidentSituationTitle().getOperationTextView().setText("下一步");

            mActivity.setAccidentDealProgress(2);
        }

    }

    /**
     * Shared by every instance and by the recovery callbacks: each finished image or audio
     * download, success or failure, adds one; the last one to finish repaints the grid. It is
     * reset to 0 just before the downloads start.
     */
    public static  int proofRecoveryCount = 0;
    /**
     * Runs only for an existing accident that has not been restored yet. It copies the stored
     * accident fields, appends an Other template for each stored Other proof, puts a placeholder
     * photo at every template whose name matches a stored proof, repaints, and then starts the
     * real downloads. Depending on the accident status, it either jumps ahead to the party
     * information step or ends recovery here.
     */
    @Override
    public void onRecoveryHandle() {
        Log.e(TAG,"onRecoveryHandle");
        if(!mActivity.isNewAccident && !mActivity.hasRecoveryFinish){
            // Makes onCreateView skip starting location, because position and weather come from
            // the stored accident.
            isFirstGotPhoto = false;
            mActivity.mAccidentId = mActivity.mAccidentInfo.accident.id;
            timestamp=mActivity.mAccidentInfo.accident.timestamp;
            position=mActivity.mAccidentInfo.accident.position;
            roadName=mActivity.mAccidentInfo.accident.roadName;
            regionCode=mActivity.mAccidentInfo.accident.regionCode;
            regionName=mActivity.mAccidentInfo.accident.regionName;
            longitude=mActivity.mAccidentInfo.accident.longitude;
            latitude=mActivity.mAccidentInfo.accident.latitude;
            weather=mActivity.mAccidentInfo.accident.weather;
            //图片和录音的恢复
            Log.e(TAG," recovery go to add other ");
            // The static image target and the download handler reach the activity only through
            // this weak reference.
            final WeakReference<AccidentSituationActivity1> activity = new WeakReference<AccidentSituationActivity1>(mActivity);
            for(Proof proof : mActivity.mAccidentInfo.proofs){
                // One template is appended per stored proof whose name starts with "Other", each
                // with the next Other_n argument. For example, two such proofs on a list of 5 add
                // indices 5 and 6.
                if(proof.name.startsWith("Other")){
                    if(mProofTemplateList == null){
                        mProofTemplateList = new ArrayList<>();
                    }
                    mProofTemplateList.add(new ProofTemplate("Other","Other","Other","Other_"+OtherTemplateCount,"Other",false,"Other",false));
                    OtherTemplateCount++;
                }
            }
            Log.e(TAG," recovery go to load img ");
            // The same placeholder bitmap fills both the post map and the thumbnail map. It stays
            // at an index whose image load fails.
            Bitmap defaultPhotoBmp = BitmapFactory.decodeResource(
                    getContext().getResources(), R.mipmap.default_img_bad_url);
            // Each stored proof is compared by name with every template. A match fills that
            // template's index, so the required-photo check passes before the downloads finish.
            for(int j = 0;j<mActivity.mAccidentInfo.proofs.size();j++){
                for(int i = 0; i<mProofTemplateList.size();i++){
                    Log.e(TAG," recovery to load img url1 = "+activity.get().mAccidentInfo.proofs.get(j).name);
                    Log.e(TAG," recovery to load img url2 = "+mProofTemplateList.get(i).getName());
                    if(mActivity.mAccidentInfo.proofs.get(j).name.equals(mProofTemplateList.get(i).getName())){
                        ProofPhotoMap.getInstance().getmPostPhotoMap().put(i,defaultPhotoBmp);
                        ProofPhotoMap.getInstance().getmThumbnailMap().put(i, BitmapUtil.getThumbnail(defaultPhotoBmp));
                    }
                }
            }
            // Repaints at once so the grid shows placeholders while the downloads run.
            mHandler.sendEmptyMessage(MESSAGE_KEY_UPDATE_UI);
            // Reset before any download starts. Each finished image or audio download adds one.
            proofRecoveryCount = 0;
            imgRecoveryList = new ArrayList<>();
            for(Proof proof : mActivity.mAccidentInfo.proofs){
                // Audio proofs are written to the recorder's file path, so playback and a later
                // upload use the recovered file.
                if(proof.fileType.equals("Audio")){
                    //录音的恢复
                    TrafficAccidentDealHttpClient.downloadFile(proof.filePath, new AudioDownloadHandler(new File(MediaUtil.DEFAULT_RECORDER_FILE_PATH),activity));
                }
            }
            for(int j = 0;j<mActivity.mAccidentInfo.proofs.size();j++){
                for(int i = 0; i<mProofTemplateList.size();i++){
                    if(mActivity.mAccidentInfo.proofs.get(j).name.equals(mProofTemplateList.get(i).getName())){
                        Log.e(TAG," Glide ");
                        // i is the ProofPhotoMap key the loaded bitmap replaces, and j is the
                        // stored proof it came from.
                        RecoveryTarget imgTarget = new RecoveryTarget(i,j,activity,mHandler);
                        imgRecoveryList.add(imgTarget);
                        // Loads through the application context, so the request is not tied to
                        // this fragment's lifecycle. The back action cancels the requests through
                        // imgRecoveryList.
                        Glide.with(activity.get().getApplication()).load(activity.get().mAccidentInfo.proofs.get(j).filePath)
                                .asBitmap().into(imgTarget);
                    }
                }
            }
            // For any status other than the first two entries of AccidentStatus.accidentStatusEn,
            // this skips ahead to PartyInfo1Fragment while the downloads continue. Otherwise
            // recovery ends here and its loading view is hidden.
            if(!activity.get().mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[0]) && !activity.get().mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[1])){
                Log.e(TAG,"recovery to go");
                activity.get().addAndShowFragment(new PartyInfo1Fragment());
            }else{
                activity.get().hasRecoveryFinish = true;
                activity.get().hideRecoveryLoading();
            }

        }
    }

    /**
     * The order matters: the default bitmaps must exist before initGridView falls back to them,
     * and the location client must exist before initLocationService. Recovery runs before the
     * location check, so a restored accident turns isFirstGotPhoto off in time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_proof_addition, container, false);
        // Reset on every view creation, so a fresh view starts location again unless recovery
        // turns it off.
        isFirstGotPhoto = true;
        mRecorderWindow = new RecorderPopupWindow(mActivity);
        mPhotoLin = (LinearLayout) mContainer.findViewById(R.id.proof_addition_fragment_photo_lin);
        mAdditionBtn = (Button) mContainer.findViewById(R.id.proof_addition_fragment_add_photot_btn);
        mRecordBtn = (Button) mContainer.findViewById(R.id.proof_addition_fragment_record_btn);
        mPlayBtn = (TextView) mContainer.findViewById(R.id.proof_addition_fragment_play_btn);
        mPlayBtn.setOnClickListener(this);
        mAdditionBtn.setOnClickListener(this);
        mRecordBtn.setOnTouchListener(this);
        mGridView = (CustomGridView) mContainer.findViewById(R.id.proof_addition_fragment_grid_view);
        mGridView.setOnItemClickListener(this);

        mRecorder = new MediaUtil(mActivity);

        mAudioReadyTag = (ImageView) mContainer.findViewById(R.id.proof_addition_fragment_audio_ready_tag);
        mAudioPlayingTag = (ImageView) mContainer.findViewById(R.id.proof_addition_fragment_play_icon);
        mAudioTimeText = (TextView) mContainer.findViewById(R.id.proof_addition_fragment_audio_time_text);
        // The play icon's drawable has to be an AnimationDrawable, otherwise this cast throws when
        // the view is created.
        animationDrawable = (AnimationDrawable) mAudioPlayingTag.getDrawable();

        mActivity.showLoading();
        initTemplateDefaultMap();
        initGridView();
        // Built with the application context, and the listener is set before initLocationService
        // configures and starts it.
        mLocationClient = new AMapLocationClient(mActivity.getApplication());
        mLocationClient.setLocationListener(this);
        onRecoveryHandle();
        // Location only starts when there is no error list to correct, or when that list is empty.
        if(mActivity.mErrors == null || mActivity.mErrors.size() == 0){
            if(isFirstGotPhoto){
                initLocationService();
            }
        }

        mActivity.hideLoading();
        return mContainer;
    }

    // 初始化默认模板缩略图Map
    public void initTemplateDefaultMap() {
        HashMap<String, Bitmap> mTemplateDefaultMap = ProofPhotoMap.getInstance().getmTemplateDefaultMap();
        if (mTemplateDefaultMap.size() == 0) {
            for (Map.Entry<String, Integer> entry : AccidentProof.ProofTypeImgMap.entrySet() ) {

                mTemplateDefaultMap.put(entry.getKey(),((BitmapDrawable)ContextCompat.getDrawable(getActivity(),entry.getValue())).getBitmap() );
            }
        }
    }

    /**
     * The add button appends an Other template and opens the camera for its index. The play button
     * restarts the recording from the beginning and starts the playback timer.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proof_addition_fragment_add_photot_btn:
                if(mProofTemplateList == null){
                    mProofTemplateList = new ArrayList<ProofTemplate>();
                }
                // Caps the whole list, the type's own templates included, at 10. For example, 9
                // templates allow one more, and at 10 only the toast shows.
                if(mProofTemplateList.size()<10) {
                    if(PermissionCheckUtil.checkCameraPermission(mActivity)){
                        // The template is added before the camera opens, so it stays in the list
                        // even when the camera returns without a photo.
                        mProofTemplateList.add(new ProofTemplate("Other","Other","Other","Other_"+OtherTemplateCount,"Other",false,"Other",false));
                        OtherTemplateCount++;
                        Intent intent = new Intent(getActivity(), CameraActivity.class);
                        // The index of the template just appended. It comes back in the result
                        // data.
                        intent.putExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY, mProofTemplateList.size() - 1);
                        startActivityForResult(intent, MORE_CAMERA_ACTIVITY_REQUEST_CODE);
                    }else{
                        ToastUtil.showText(mActivity, "获取相机权限失败，请确保相机权限已经打开", Toast.LENGTH_SHORT);
                    }

                }else{
                    ToastUtil.showText(mActivity,"最多只能添加10条照片数据",Toast.LENGTH_SHORT);
                }
                break;
            case R.id.proof_addition_fragment_play_btn:
                if (isRecorderAdded) {
                    mRecorder.stopPlaying();
                    // Stopping first makes each tap start from the beginning instead of being
                    // ignored while a clip is playing.
                    mRecorder.startPlaying();
                    animationDrawable.start();
                    mAudioReadyTag.setVisibility(View.GONE);
                    // mAudioPlayingTimer runs at once and then every 500 ms until playback ends.
                    mHandler.post(mAudioPlayingTimer);
                }
                break;
            default:
                break;
        }


    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e("proofAddition","onHiddenChanged hidden ="+hidden);
    }

    @Override
    public void onDestroy() {
        // Stops and destroys the location client, if it was started.
        stopLocationService();
        // A recording or playback still running ends with the step: timers, recorder and player.
        mHandler.removeCallbacks(mRecorderTimer);
        mHandler.removeCallbacks(mAudioPlayingTimer);
        mRecorder.stopRecording();
        mRecorder.stopPlaying();
        super.onDestroy();
    }

    /**
     * Rebuilds the whole grid from the accident type's shared template list. For each index it
     * picks the stored thumbnail, or else the default bitmap for the template's proof type, labels
     * the item and marks the undealt errors. It then sets the audio controls and installs a new
     * adapter. When the type has no template list, the grid and the audio controls are left as
     * they were.
     */
    public void initGridView() {
        // Re-fetched on every call, so any Other templates appended to the shared list appear in
        // the grid.
        mProofTemplateList = mActivity.mProofTemplatesMap.get(mActivity.mCurrentAccidentType);
        Log.e(TAG, "mProofTemplateList =" + mProofTemplateList);
        mTemplateGridItemList = new ArrayList<>();
        if (mProofTemplateList != null) {
            for (int i = 0; i < mProofTemplateList.size(); i++) {
                Bitmap bmp;
                // A thumbnail stored at this index means a photo was taken or recovered for it.
                // Otherwise the proof type's default image stands in.
                if (ProofPhotoMap.getInstance().getmThumbnailMap().containsKey(i)) {
                    bmp = ProofPhotoMap.getInstance().getmThumbnailMap().get(i);
                }
                else {
                    bmp = ProofPhotoMap.getInstance().getmTemplateDefaultMap().get(mProofTemplateList.get(i).getProofType());
                }

                // With more than one vehicle, vehicleIndex 1, 2 and 3 get the party prefixes.
                if (mProofTemplateList.get(i).vehicleCount > 1  && mProofTemplateList.get(i).vehicleIndex == 1) {
                    mTemplateGridItemList.add(new ProofTemplateGridItem(mProofTemplateList.get(i).getName(), "甲方"+AccidentProof.getDescrptionFromProofType(mProofTemplateList.get(i).getProofType()), bmp, false));
                }else if(mProofTemplateList.get(i).vehicleCount > 1  && mProofTemplateList.get(i).vehicleIndex == 2){
                    mTemplateGridItemList.add(new ProofTemplateGridItem(mProofTemplateList.get(i).getName(), "乙方"+AccidentProof.getDescrptionFromProofType(mProofTemplateList.get(i).getProofType()), bmp, false));
                } else if(mProofTemplateList.get(i).vehicleCount > 1  && mProofTemplateList.get(i).vehicleIndex == 3){
                    mTemplateGridItemList.add(new ProofTemplateGridItem(mProofTemplateList.get(i).getName(), "丙方"+AccidentProof.getDescrptionFromProofType(mProofTemplateList.get(i).getProofType()), bmp, false));
                }else{
                    mTemplateGridItemList.add(new ProofTemplateGridItem(mProofTemplateList.get(i).getName(), AccidentProof.getDescrptionFromProofType(mProofTemplateList.get(i).getProofType()), bmp, false));
                }
            }

            // An item is flagged when some undealt error names its template. Because every rebuild
            // works this out again from hasDealt, setting hasDealt is what keeps a fixed item
            // unflagged.
            if (mActivity.mErrors != null && ErrorUtil.hasUnDealtProofError(mActivity.mErrors)) {
                for (AccidentDealError error : mActivity.mErrors) {
                    for (ProofTemplateGridItem item:mTemplateGridItemList) {
                        if (item.proofTemplateName.equals(error.errorLocation) && !error.hasDealt) {
                            item.isError = true;
                        }
                    }
                }
            }


            // With no audio, the play button shows the 120-second prompt and the audio indicators
            // are hidden. Otherwise it shows the clip length in seconds.
            if (!isRecorderAdded) {
                mPlayBtn.setBackgroundResource(R.drawable.activity_btn_unable_background);
                mPlayBtn.setText("事故描述（120s）");
                mPlayBtn.setTextColor(Color.argb(255, 102, 102, 102));
                mAudioReadyTag.setVisibility(View.GONE);
                mAudioPlayingTag.setVisibility(View.GONE);
                mAudioTimeText.setVisibility(View.GONE);
            } else {
                mPlayBtn.setBackgroundResource(R.drawable.proof_addition_fragment_play_btn_background);
                mPlayBtn.setText("");
                mAudioReadyTag.setVisibility(View.VISIBLE);
                mAudioPlayingTag.setVisibility(View.VISIBLE);
                mAudioTimeText.setVisibility(View.VISIBLE);
                mAudioTimeText.setText(hasRecordSeconds + "S");
            }
            // A new adapter on each rebuild, built over the freshly made item list.
            mAdapter = new ProofTemplateGridAdapter(mActivity, mTemplateGridItemList);
            mGridView.setAdapter(mAdapter);
            // Publishes the list this grid was built from to the activity.
            mActivity.mCurrentProofTemplate = mProofTemplateList;
        }
    }

    /**
     * Delegates to the adapter, which exists only after initGridView has found a template list.
     */
    public void clearTemplateBmp() {
        mAdapter.clearTemplateBmp();
    }

    /**
     * A tapped template opens the camera with its index and proof type. Location permission is
     * checked before camera permission, so evidence is not collected without a position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(PermissionCheckUtil.checkLocationPermission(mActivity)) {
            if(PermissionCheckUtil.checkCameraPermission(mActivity)){
                Intent intent = new Intent(getActivity(),CameraActivity.class);
                intent.putExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY,position);
                intent.putExtra(PROOF_TEMPLATE_INTENT_KEY,mProofTemplateList.get(position).getProofType());
                startActivityForResult(intent, DEFAULT_CAMERA_ACTIVITY_REQUEST_CODE);
            }else {
                ToastUtil.showText(mActivity, "获取相机权限失败，请确保相机权限已经打开", Toast.LENGTH_SHORT);
            }
        }else {
            ToastUtil.showText(mActivity, "请打开手机的位置权限，以确定证据收集的位置", Toast.LENGTH_SHORT);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recording works while the button is held: press resets the counter, starts the
        // one-second timer and the recorder, and release (or a cancelled press) stops both.
        // Returning true consumes the press, so the release event comes back to this listener.
        if (v.getId() == R.id.proof_addition_fragment_record_btn) {
            // Permission is checked on every touch event, so without it each press and release
            // shows the toast.
            if(PermissionCheckUtil.checkAudioPermission(mActivity)){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // Each press starts a new recording count from 0, discarding the previous
                        // length.
                        hasRecordSeconds = 0;
                        mHandler.post(mRecorderTimer);
                        mRecorder.startRecorder();
                        mRecorderWindow.showPopupWindow(mContainer);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.removeCallbacks(mRecorderTimer);
                        mRecorder.stopRecording();
                        mRecorderWindow.dismiss();
                        mPlayBtn.setBackgroundResource(R.drawable.proof_addition_fragment_play_btn_background);
                        mPlayBtn.setText("");
                        mAudioReadyTag.setVisibility(View.VISIBLE);
                        mAudioPlayingTag.setVisibility(View.VISIBLE);
                        mAudioTimeText.setVisibility(View.VISIBLE);
                        mAudioTimeText.setText(hasRecordSeconds + "S");
                        // Set on any release, so even a very short press enables the play button.
                        isRecorderAdded = true;
                        break;

                    default:
                        break;
                }
            }else{
                ToastUtil.showText(mActivity, "获取录音权限失败，请确保录音权限已经打开", Toast.LENGTH_SHORT);
            }

        }
        // Returns true for every view this is attached to, which is only the record button, so the
        // whole gesture stays with this listener.
        return true;

    }

    /**
     * Only RESULT_OK results are handled, and they must carry the template index. Errors located
     * at that template are marked dealt and recorded in mErrorUpdateMap. Location stops after the
     * first photo once coordinates exist, and the grid is rebuilt so it shows whatever
     * ProofPhotoMap now holds at that index.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"onActivityResult");


        if (resultCode == Activity.RESULT_OK) {
            //处理照片错误
            int proofTemplateIndex = data.getIntExtra(PROOF_TEMPLATE_INDEX_INTENT_KEY, 0);
            // 错误位置是模板名称，按下标取回模板名
            String proofTemplateName = mProofTemplateList.get(proofTemplateIndex).getName();

            if (mActivity.mErrors != null) {
                Iterator<AccidentDealError> mIter = mActivity.mErrors.iterator();
                while(mIter.hasNext()){
                    AccidentDealError error = mIter.next();
                    if (error.errorLocation.equals(proofTemplateName)) {
                        // Cleared here for the current items too, but the rebuild below works it
                        // out again from error.hasDealt.
                        mTemplateGridItemList.get(proofTemplateIndex).isError = false;
                        error.hasDealt = true;
                        if(mActivity.mErrorUpdateMap == null){
                            mActivity.mErrorUpdateMap = new HashMap<>();
                        }
                        // Only the key, the template name, carries information here; its value is
                        // always null.
                        mActivity.mErrorUpdateMap.put(error.errorLocation,null);
                    }
                }
                Log.e(TAG,"onActivityResult mActivity.mErrors ="+mActivity.mErrors.toString());
            }

            // Once the first photo is in and a fix has given coordinates, location is no longer
            // needed.
            if(isFirstGotPhoto && latitude != null && longitude != null){
                stopLocationService();
            }

            initGridView();
        }
    }


    /**
     * Turns isFirstGotPhoto off whenever a client exists, started or not. It stops and destroys
     * only a running client and keeps the reference.
     */
    public void stopLocationService(){
        if(mLocationClient != null){
            isFirstGotPhoto = false;
            if(mLocationClient.isStarted()){
                mLocationClient.stopLocation();//停止定位
                mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            }
        }

    }


    /**
     * Besides stopping the client, this detaches every location, geocode and weather listener and
     * drops all related objects. With localWeatherLiveResult cleared, a later fix would query
     * weather again.
     */
    public void  clearLoactionService(){
        if(mLocationClient!=null){
            if(mLocationClient.isStarted()){
                mLocationClient.stopLocation();//停止定位
                mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            }
            mLocationClient.setLocationListener(null);
            mLocationClient=null;
            mLocationOption=null;
            latlonPoint=null;
        }

        if(geocoderSearch!=null){
            geocoderSearch.setOnGeocodeSearchListener(null);//逆地理编码回调 ：
        }

        if(mweathersearch!=null){
            mweathersearch.setOnWeatherSearchListener(null); //天气查询回调：
        }
        geocoderSearch=null;
        query=null;
        localWeatherLiveResult=null;

        mweathersearch=null;//实时天气查询回调 ：
        mquery=null;

    }

    /**
     * Deletes the recorded file and disables the play button on the next grid rebuild.
     */
    public void clearRecorder(){
        mRecorder.deleteRecorder();
        isRecorderAdded = false;
    }

    /**
     * Fails on an empty photo map, or when any required template index has no photo. For example,
     * templates [A required, B optional, C required] with keys {0, 2} pass, while keys {0, 1} fail
     * at index 2.
     */
    private boolean isProofCompleted() {
        if (ProofPhotoMap.getInstance().getmPostPhotoMap().size() != 0) {
            for (int i = 0; i<mProofTemplateList.size(); i++) {
                if (mProofTemplateList.get(i).getRequired() && !ProofPhotoMap.getInstance().getmPostPhotoMap().containsKey(i)) {
                    ToastUtil.showText(mActivity, "缺少必要的关键性照片，请完善后再次提交",Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } else {
            ToastUtil.showText(mActivity, "缺少必要的关键性照片，请完善后再次提交",Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Static, so a pending image load holds no reference to the fragment; it reaches the activity
     * only through the weak reference. onResourceReady overwrites the placeholder and thumbnail at
     * templateIndex and repaints. The step itself was already moved on by onRecoveryHandle.
     */
    private static class RecoveryTarget extends SimpleTarget<Bitmap> {

        /**
         * ProofPhotoMap key to fill, which is the template's index in mProofTemplateList.
         */
        private int templateIndex;
        private int proofIndex;
        private WeakReference<AccidentSituationActivity1> activity;
        private Handler mHandler;
        public  RecoveryTarget(int templateIndex,int proofIndex,WeakReference<AccidentSituationActivity1> activity,Handler mHandler){
            this.templateIndex = templateIndex;
            this.proofIndex = proofIndex;
            this.activity = activity;
            this.mHandler = mHandler;
        }
        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Log.e(TAG," Glide  suceess");
            // Counts successes and failures alike toward proofs.size().
            proofRecoveryCount++;
            Log.e(TAG,"resource recycle a = "+resource.isRecycled());
            // Replaces the placeholder put at this index by onRecoveryHandle.
            ProofPhotoMap.getInstance().getmPostPhotoMap().put(templateIndex,resource);
            Log.e(TAG,"resource recycle b = "+resource.isRecycled());
            ProofPhotoMap.getInstance().getmThumbnailMap().put(templateIndex, BitmapUtil.getThumbnail(resource));
            // Each successful image repaints the grid right away, not only the last one.
            mHandler.sendEmptyMessage(MESSAGE_KEY_UPDATE_UI);
            // On success this check only logs, since the grid was already repainted above.
            if(proofRecoveryCount == activity.get().mAccidentInfo.proofs.size()){
                Log.e(TAG," img  recovery finish");
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            Log.e(TAG," Glide  fail");
            proofRecoveryCount++;
            // A failure repaints only if it is the last download to finish. The placeholder stays
            // at this index.
            if(proofRecoveryCount == activity.get().mAccidentInfo.proofs.size()){

                mHandler.sendEmptyMessage(MESSAGE_KEY_UPDATE_UI);
            }
        }
    }

    /**
     * An inner class, so on success it can set the fragment's audio state. The response body is
     * written to the file given to the constructor.
     */
    private class AudioDownloadHandler extends FileAsyncHttpResponseHandler{
        private WeakReference<AccidentSituationActivity1> activity;
        public AudioDownloadHandler(File file,WeakReference<AccidentSituationActivity1> activity) {
            super(file);
            this.activity = activity;
        }

        @Override
        public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
            Log.e(TAG,"AudioDownloadHandler onFailure ="+throwable.getMessage());
            // A failed download still counts, so the last download to finish still repaints.
            proofRecoveryCount++;

        }

        @Override
        public void onSuccess(int i, Header[] headers, File file) {
            Log.e(TAG,"AudioDownloadHandler onSuccess");
            proofRecoveryCount++;
            isRecorderAdded = true;
            // The player is prepared on the downloaded file, so its duration becomes available.
            mRecorder.initPlayer();
            // Milliseconds to whole seconds. For example, 45600 ms gives 45, shown as "45S" on the
            // next rebuild.
            hasRecordSeconds=mRecorder.getPlayer().getDuration()/1000;

            if(proofRecoveryCount == activity.get().mAccidentInfo.proofs.size()){
                mHandler.sendEmptyMessage(MESSAGE_KEY_UPDATE_UI);
            }
        }
    }

    // UI更新
    Handler mHandler = new Handler() {
        // The handler is created with the fragment on the main thread, so recovery callbacks can
        // ask it to rebuild the grid safely.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_KEY_UPDATE_UI) {
                Log.e(TAG,"mHandler MESSAGE_KEY_UPDATE_UI");

                initGridView();
            }
        }
    };

    /**
     * The first post runs right away, so the count reaches 1 at once. Holding for 2.5 s runs it at
     * about 0, 1 and 2 s, which gives 3. Past RECORD_TIME_LIMIT it stops rescheduling.
     */
    private Runnable mRecorderTimer = new Runnable() {
        @Override
        public void run() {
            if (hasRecordSeconds < RECORD_TIME_LIMIT) {
                hasRecordSeconds++;
                mRecorderWindow.getText().setText("已经录音" + hasRecordSeconds + "秒");
                mHandler.postDelayed(mRecorderTimer, 1000);
            }
        }
    };

    /**
     * While playing, this shows the current position in whole seconds every 500 ms. When playback
     * ends, it resets the animation to its first frame and shows the full length again.
     */
    private Runnable mAudioPlayingTimer = new Runnable() {
        @Override
        public void run() {
            if (mRecorder.getPlayer() != null) {
                if (mRecorder.getPlayer().isPlaying()) {
                    mAudioTimeText.setText(mRecorder.getPlayer().getCurrentPosition()/1000 + "S");
                    mHandler.postDelayed(mAudioPlayingTimer, 500);
                } else {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                    mAudioReadyTag.setVisibility(View.VISIBLE);
                    mAudioTimeText.setText(hasRecordSeconds + "S");
                }
            }
        }
    };

    /**
     * Continuous mode delivers a fix about every 10 s until stopped, and each successful fix
     * overwrites the coordinates and timestamp. The address comes straight from the fix when it
     * has a region code; otherwise a reverse geocode within 100 m fills it in asynchronously.
     * Weather is searched for the fix's city only while no weather result is stored.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                Log.e(TAG,"amapLocation.getLocationType()="+amapLocation.toString());
                latitude=String.valueOf(amapLocation.getLatitude());
                longitude=String.valueOf(amapLocation.getLongitude());
                amapLocation.getAccuracy();//获取精度信息
                // The fix time is formatted in 24-hour form. java.sql.Date is a java.util.Date, so
                // SimpleDateFormat accepts it.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                timestamp=df.format(date);

                // A fix without a region code is taken to carry no usable address, so the reverse
                // geocode is used instead.
                if(amapLocation.getAdCode() != null){
                    position=amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
                    roadName=amapLocation.getStreet();//街道信息
                    regionCode=amapLocation.getAdCode();//区域编码
                    regionName=amapLocation.getDistrict();//区域信息
                }
                else {
                    geocoderSearch = new GeocodeSearch(mActivity.getApplication());
                    // 设置逆编码监听
                    geocoderSearch.setOnGeocodeSearchListener(this);
                    latlonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                    // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    query = new RegeocodeQuery(latlonPoint, 100F,
                            GeocodeSearch.AMAP);

                    //异步获取
                    geocoderSearch.getFromLocationAsyn(query);
                }
                // Stops repeated fixes from starting a new weather search each time.
                if(localWeatherLiveResult == null){
                    //定位成功，获取天气信息
                    mquery= new WeatherSearchQuery(
                            amapLocation.getCity(), WeatherSearchQuery.WEATHER_TYPE_LIVE);
                    mweathersearch=new WeatherSearch(mActivity.getApplication());
                    mweathersearch.setOnWeatherSearchListener(this);
                    mweathersearch.setQuery(mquery);
                    mweathersearch.searchWeatherAsyn(); //异步搜索
                }

            }
            else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // A failed fix leaves the earlier values in place. Because of continuous mode,
                // another fix follows later.
                ToastUtil.showText(mActivity,"获取地理位置失败。请稍后重试",Toast.LENGTH_SHORT);
            }
        }

    }

    /**
     * Configures and starts continuous high-accuracy location with addresses, with mock locations
     * disabled. An already started client is left alone. Without location permission the user only
     * gets a toast.
     */
    private  void initLocationService(){
        if(PermissionCheckUtil.checkLocationPermission(mActivity)) {
            if(!mLocationClient.isStarted()) {
                mLocationOption = new AMapLocationClientOption();
                //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                //设置定位参数
                mLocationOption.setNeedAddress(true);//可选，是否需要地址信息

                // Continuous mode keeps updating the position until stopLocationService runs, at
                // the first photo or after the weather arrives.
                mLocationOption.setOnceLocation(false);//可选，是否只定位一次

                mLocationOption.setWifiActiveScan(true);//可选，设置是否强制刷新WIFI

                mLocationOption.setMockEnable(false);//可选，设置是否允许模拟位置

                // In milliseconds: a fix about every 10 seconds.
                mLocationOption.setInterval(10000);//可选，设置定位间隔

                // The options must be set before startLocation for them to apply.
                mLocationClient.setLocationOption(mLocationOption);

                mLocationClient.startLocation();
            }
        }else{
            ToastUtil.showText(mActivity, "请打开手机的位置权限，以确定证据收集的位置", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The first result is stored whatever its code, so even a failed search prevents further ones.
     * Code 1000 with a live result sets the weather, and location stops once coordinates are
     * known.
     */
    @Override
    public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int rCode) {
        if(this.localWeatherLiveResult == null){
            this.localWeatherLiveResult = localWeatherLiveResult;
        }
        if (rCode==1000){
            if (localWeatherLiveResult!=null&& localWeatherLiveResult.getLiveResult()!=null){
                localWeatherLiveResult.getLiveResult();
                weather = localWeatherLiveResult.getLiveResult().getWeather();//天气现象（汉字描述）
                Log.e(TAG,"onWeatherLiveSearched getHumidity ="+localWeatherLiveResult.getLiveResult().getHumidity());//空气湿度
                Log.e(TAG,"onWeatherLiveSearched getTemperature ="+localWeatherLiveResult.getLiveResult().getTemperature());//温度
                Log.e(TAG,"onWeatherLiveSearched getWeather ="+localWeatherLiveResult.getLiveResult().getWeather());//天气现象（汉字描述）
                Log.e(TAG,"onWeatherLiveSearched getWindDirection ="+localWeatherLiveResult.getLiveResult().getWindDirection());//风向描述
                Log.e(TAG,"onWeatherLiveSearched getWindPower ="+localWeatherLiveResult.getLiveResult().getWindPower());//风力
                if(latitude != null && longitude != null){
                    stopLocationService();
                }
            }

        }
    }

    /**
     * Only live weather is requested, so there are no forecast results to handle.
     */
    @Override
    public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

    }

    /**
     * Fills the address fields that a fix without a region code could not give.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // 1000 为成功，失败时没有结果可用
        if (i != 1000) return;
        Log.e(TAG,"RegeocodeQuery success regeocodeResult="+regeocodeResult.getRegeocodeAddress().getFormatAddress());
        Log.e(TAG,"RegeocodeQuery success regeocodeResult="+regeocodeResult.getRegeocodeAddress().getBuilding());
        Log.e(TAG,"RegeocodeQuery success regeocodeResult="+regeocodeResult.getRegeocodeAddress().getNeighborhood());
        Log.e(TAG,"RegeocodeQuery success regeocodeResult="+regeocodeResult.getRegeocodeAddress().getTownship());
        // Overwrites the address, road, region code and region name set earlier from a fix.
        position=regeocodeResult.getRegeocodeAddress().getFormatAddress();
        // The road name is taken from the first road in the reverse geocode result; an address
        // with no road leaves it null.
        roadName=regeocodeResult.getRegeocodeAddress().getRoads().isEmpty() ? null : regeocodeResult.getRegeocodeAddress().getRoads().get(0).getName();
        Log.e(TAG,"RegeocodeQuery success regeocodeResult="+roadName);
        regionCode=regeocodeResult.getRegeocodeAddress().getAdCode();
        regionName=regeocodeResult.getRegeocodeAddress().getDistrict();
    }

    /**
     * Only reverse geocoding is requested, so this callback receives nothing to use.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * An inner class, so it can update the activity's accident id and move to the next step.
     */
    private class UploadProofResponseHandler extends CustomAsyncHttpHandler {

        private Context context;

        public UploadProofResponseHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Type listType;
            HttpReply<Boolean> mReplay;
            Log.e(TAG,"upload proof success ="+new String(bytes));
            mActivity.hideLoading();
            listType = new TypeToken<HttpReply<Boolean>>() {}.getType();
            // The body is read as an HttpReply<Boolean>. Its tag is taken as the accident id the
            // server assigned.
            mReplay = new Gson().fromJson(new String(bytes), listType);
            if (!mReplay.isHasError()) {
                // 更新事故ID
                ToastUtil.showText(context, "证据上传成功", Toast.LENGTH_SHORT);
                // The server's id replaces the activity's id, and the one in the accident info,
                // before the next step starts.
                mActivity.mAccidentId = mReplay.getTag();
                mActivity.mAccidentInfo.accident.id = mActivity.mAccidentId;
                mActivity.addAndShowFragment(new ProofDeal1Fragment());
            } else {
                ToastUtil.showText(context, "证据上传失败，" + mReplay.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG,"upload proof failure ="+throwable.getMessage());
            // The base handler runs first; the loading view is then hidden and the error message
            // shown.
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "证据上传失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
