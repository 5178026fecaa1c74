/*
 * Shows a summary of the accident held by the hosting activity (location, type, report time and
 * description) and lets the user choose between consultation and remote handling. Either choice
 * records the consulted flag, posts the accident info as JSON, and on success re-queries the
 * accident by id. It then opens the confirmation or waiting screen based on that flag. All state
 * is shared through `mActivity` fields, which must be filled in before the view is created. When a
 * saved accident is being recovered, `onRecoveryHandle` either stops on this screen or moves
 * straight on.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoQueryReply;
import cn.com.pelrara.securities.model.accident.AccidentInfoReply;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;

import com.google.gson.Gson;

import org.apache.http.Header;

/**
 * 事故查询结果显示界面
 *
 */
public class AccidentInfo1Fragment extends AccidentBaseFragment implements View.OnClickListener {
    private View mContainer;
    private TextView mAccidentLocText;
    private TextView mAccidentTypeText;
    private TextView mTimeStampText;
    private TextView mAccidentDescriptionText;
    private Button mConsultBtn;
    private Button mRemoteBtn;

    /**
     * Handles the second request in the chain, the query by accident id that
     * `PostAccidentInfoHandler` starts after a successful post.
     */
    private class QueryAccidentInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public QueryAccidentInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "QueryAccidentInfo success =" + new String(bytes));
            mActivity.hideLoading();
            // The parsed result replaces the activity's shared accident info, so later fragments
            // read the server's copy rather than the one that was posted.
            AccidentInfoQueryReply mAccidentInfoQueryReply = new Gson().fromJson(new String(bytes), AccidentInfoQueryReply.class);
            mActivity.mAccidentInfo = mAccidentInfoQueryReply.result;
            Log.e(TAG, "QueryAccidentInfo mAccidentInfoQueryReply =" + mAccidentInfoQueryReply.toString());
            // `isConsulted` was set in `onClick` before posting, so the button the user pressed
            // decides the next screen.
            if (mActivity.isConsulted) {
                mActivity.addAndShowFragment(new ResponsibilityConfirmation1Fragment());
            } else {
                mActivity.addAndShowFragment(new RemoteDealWaiting1Fragment());
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "QueryAccidentInfo failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "查询事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles the reply to `postAccidentInfo`. The loading indicator stays up across both requests
     * and is hidden only once the chain ends.
     */
    private class PostAccidentInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public PostAccidentInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            Log.e(TAG, "PostAccidentInfo success =" + new String(bytes));
            AccidentInfoReply mReplay = new Gson().fromJson(new String(bytes), AccidentInfoReply.class);
            // A reply whose `hasError` is set still counts as an HTTP success. In that case no
            // query is made and the user is sent back to complete the party details.
            if (!mReplay.hasError) {
                // Uses the same access token as the post, plus the activity's current accident id.
                TrafficAccidentDealHttpClient.getAccidentInfoById(mActivity.mUser.getmAccessToken(), mActivity.mAccidentId, new QueryAccidentInfoHandler(context));
            } else {
                mActivity.hideLoading();
                ToastUtil.showText(context, "上传事故信息错误,请返回补全当事人信息", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            Log.e(TAG, "PostAccidentInfo failure =" + throwable.getMessage());
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "上传事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onActionBarNextClick() {

    }

    @Override
    public void onActionBarBackClick() {
        // Removes the current base fragment, then shows whatever the activity holds as
        // `mCurrentFragment`.
        mActivity.removeAccidentBaseFragment();
        mActivity.addAndShowFragment(mActivity.mCurrentFragment);
    }

    @Override
    public void onActionBarUiInit() {
        mActivity.getmAccidentSituationTitle().setTitleText("责任认定");
        mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecoveryHandle() {
        // Acts only while a saved (not new) accident is being restored and restoration has not yet
        // finished.
        if (!mActivity.isNewAccident && !mActivity.hasRecoveryFinish) {

            // For status entries 3 and 4 recovery stops on this screen. Any other status copies
            // the saved consulted flag and moves on to ResponsibilityConfirmation1Fragment.
            if ((mActivity.mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[3]) ||
                            (mActivity.mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[4])))
                    ) {
                // Setting this flag makes later calls skip the block, so recovery ends here.
                mActivity.hasRecoveryFinish = true;
                mActivity.hideRecoveryLoading();

            } else {
                // Restores the choice saved with the accident so the next screen sees the same
                // consulted flag.
                mActivity.isConsulted = mActivity.mAccidentInfo.accident.consulted;
                mActivity.addAndShowFragment(new ResponsibilityConfirmation1Fragment());
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_accident_info, container, false);

        mAccidentLocText = (TextView) mContainer.findViewById(R.id.accident_info_fragment_accident_location);
        mAccidentTypeText = (TextView) mContainer.findViewById(R.id.accident_info_fragment_accident_type);
        mTimeStampText = (TextView) mContainer.findViewById(R.id.accident_info_fragment_timestamp);
        mAccidentDescriptionText = (TextView) mContainer.findViewById(R.id.accident_info_fragment_accident_description);

        // `mAccidentInfo.accident` is dereferenced directly here, so it must be non-null when the
        // view is created.
        mAccidentLocText.setText("事故地点:" + mActivity.mAccidentInfo.accident.position);
        // A single vehicle always shows the fixed personal-accident label. For any other count,
        // the type comes from the activity's `mCurrentAccidentType` view.
        if (mActivity.mVehicleCount == 1) {
            mAccidentTypeText.setText("事故类型:个人事故");
        } else {
            mAccidentTypeText.setText("事故类型:" + mActivity.mCurrentAccidentType.getText());
        }
        mTimeStampText.setText("上报时间:" + mActivity.mAccidentInfo.accident.timestamp);
        setAccidentDescriptionText();

        mConsultBtn = (Button) mContainer.findViewById(R.id.accident_info_fragment_consult_btn);
        mRemoteBtn = (Button) mContainer.findViewById(R.id.accident_info_fragment_remote_btn);
        mConsultBtn.setOnClickListener(this);
        mRemoteBtn.setOnClickListener(this);

        // Recovery is checked on every view creation, after all views are bound and the text is
        // filled in.
        onRecoveryHandle();
        // Runs again after `onRecoveryHandle`, so the description reflects the shared state as it
        // stands once recovery handling is done.
        setAccidentDescriptionText();
        return mContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the description each time the fragment is shown again. The null check guards
        // against calls made before the fragment is attached.
        if (!hidden && mActivity != null) {
            setAccidentDescriptionText();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accident_info_fragment_consult_btn:
                // The flag is written both to the activity and to the accident payload. The posted
                // JSON then carries the choice, and the query handler reads the activity flag
                // afterwards.
                mActivity.isConsulted = true;
                mActivity.mAccidentInfo.accident.consulted = true;
                mActivity.showLoading("正在提交事故信息...");
                postAccidentInfo();
                break;
            case R.id.accident_info_fragment_remote_btn:
                mActivity.isConsulted = false;
                mActivity.mAccidentInfo.accident.consulted = false;
                mActivity.showLoading("正在提交事故信息...");
                postAccidentInfo();
                break;
            default:
                break;
        }
    }

    private void postAccidentInfo() {
        // Serializes the whole shared accident object, including the description generated by
        // `setAccidentDescriptionText` and the consulted flag.
        String accidentInfoJson = new Gson().toJson(mActivity.mAccidentInfo);
        Log.e(TAG, "accidentInfoJson =" + accidentInfoJson);
        TrafficAccidentDealHttpClient.postAccidentInfo(mActivity, mActivity.mUser.getmAccessToken(), accidentInfoJson, new PostAccidentInfoHandler(mActivity));
    }

    private void setAccidentDescriptionText() {
        // A recovered accident that already has a description shows it unchanged. New accidents,
        // or those without a description, get one composed here.
        if (!mActivity.isNewAccident && mActivity.mAccidentInfo.accident.description != null) {
            mAccidentDescriptionText.setText(mActivity.mAccidentInfo.accident.description);
        } else {
            // Starts with three spaces as an indent. For two vehicles the result is "
            // 两辆车在<position>附近发生了<type>事故，于<timestamp>进行了事故上报." A vehicle count outside 1–3 adds
            // no vehicle phrase.
            mAccidentDescriptionText.setText("   ");
            switch (mActivity.mVehicleCount) {
                case 1:
                    mAccidentDescriptionText.append("一辆车");
                    break;
                case 2:
                    mAccidentDescriptionText.append("两辆车");
                    break;
                case 3:
                    mAccidentDescriptionText.append("三辆车");
                    break;
            }
            mAccidentDescriptionText.append("在" + mActivity.mAccidentInfo.accident.position);
            if (mActivity.mVehicleCount == 1) {
                mAccidentDescriptionText.append("附近发生了事故，");
            } else {
                mAccidentDescriptionText.append("附近发生了" + mActivity.mCurrentAccidentType.getText() + "事故，");
            }
            mAccidentDescriptionText.append("于" + mActivity.mAccidentInfo.accident.timestamp + "进行了事故上报.");
            // Writes the composed text back into the accident info, so it is included when the
            // accident is posted. For a new accident it is rebuilt on every call.
            mActivity.mAccidentInfo.accident.description = String.valueOf(mAccidentDescriptionText.getText());
        }
    }


}
