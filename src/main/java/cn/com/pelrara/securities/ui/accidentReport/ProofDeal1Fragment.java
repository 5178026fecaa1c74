/*
 * Polls the server for the result of the evidence review and drives the page from each reply. The
 * first query runs as soon as the view is built. Each reply then either opens PartyInfo1Fragment,
 * lists the rejected photos, or schedules another query through queryLater. Error state lives on
 * the activity (mErrors, mErrorUpdateMap, mCurrentProofTemplate), so the retake page and this page
 * work on the same lists. Once every error is dealt, the repost button uploads the retaken photos,
 * and a successful upload restarts polling.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealResultReply;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;

import com.google.gson.Gson;

import org.apache.http.Header;

import java.util.Map;

/**
 * 证据审核：上传证据后轮询受理结果。通过则进入当事人信息；未通过则列出有误的照片，
 * 点击进入取证页重拍，全部修改后重新上传这些照片并继续等待。
 */
public class ProofDeal1Fragment extends AccidentBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    //查询受理结果的间隔
    public static final int QUERY_INTERVAL_MILLIS = 5000;

    private View mContainer;
    private TextView mTipsText;
    private ListView mErrorListView;
    private Button mRepostBtn;
    private AccidentDealErrorAdapter mErrorAdapter;
    /**
     * Set only when the reply status equals accidentStatusEn[2]; it gates the next action and
     * whether the action bar shows "下一步".
     */
    private boolean isAccepted = false;
    /**
     * Queries are chained rather than timed: the next one is scheduled only after a reply or
     * failure arrives.
     */
    private Handler mHandler = new Handler();

    private Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            TrafficAccidentDealHttpClient.getProofIdentifyResultById(mActivity.mUser.getmAccessToken(),
                    mActivity.mAccidentId, new GotAcceptResultHandler(mActivity));
        }
    };

    //一次查询结束后再等待下一次
    private void queryLater() {
        // Without this check, replies arriving after the fragment is detached would keep
        // rescheduling queries with no page to update.
        if (isAdded())
            mHandler.postDelayed(mQueryRunnable, QUERY_INTERVAL_MILLIS);
    }

    @Override
    public void onActionBarNextClick() {
        //审核通过后返回到本页时，再次进入当事人信息
        if (isAccepted)
            mActivity.addAndShowFragment(new PartyInfo1Fragment());
    }

    @Override
    public void onActionBarBackClick() {
        //返回取证页，可重新上传证据
        mHandler.removeCallbacks(mQueryRunnable);
        mActivity.removeAccidentBaseFragment();
        mActivity.addAndShowFragment(mActivity.mCurrentFragment);
    }

    @Override
    public void onActionBarUiInit() {
        mActivity.setAccidentDealProgress(2);
        mActivity.getmAccidentSituationTitle().setTitleText("证据审核");
        // The operation text stays invisible until approval, so onActionBarNextClick has nothing
        // to act on before then.
        mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(isAccepted ? View.VISIBLE : View.INVISIBLE);
        mActivity.getmAccidentSituationTitle().getOperationTextView().setText("下一步");
    }

    @Override
    public void onRecoveryHandle() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_proof_deal, container, false);
        mTipsText = (TextView) mContainer.findViewById(R.id.proof_deal_fragment_tips_text);
        mErrorListView = (ListView) mContainer.findViewById(R.id.proof_deal_fragment_error_list);
        mRepostBtn = (Button) mContainer.findViewById(R.id.proof_deal_fragment_repost_btn);
        // Hidden until onHiddenChanged finds every error dealt.
        mRepostBtn.setVisibility(View.GONE);
        mRepostBtn.setOnClickListener(this);
        mErrorListView.setOnItemClickListener(this);
        // The first query runs at once; after that, each reply waits QUERY_INTERVAL_MILLIS, i.e.
        // 5000 ms, before the next request.
        mHandler.post(mQueryRunnable);
        return mContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //从取证页改完照片返回：全部改完才可重新提交
        if (!hidden && mErrorAdapter != null && mActivity.mErrors != null && mActivity.mErrors.size() != 0) {
            // Redraws the rows so they reflect hasDealt flags changed on the retake page.
            mErrorAdapter.notifyDataSetChanged();
            if (ErrorUtil.hasErrorsDealt(mActivity.mErrors)) {
                mTipsText.setText("错误已经全部修订，请重新提交");
                mRepostBtn.setVisibility(View.VISIBLE);
            } else {
                mRepostBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mQueryRunnable);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mActivity.mErrors, the list handed to the adapter; errors that are not
        // proof errors do nothing on click.
        if (ErrorUtil.isProofError(mActivity.mErrors.get(position)))
            mActivity.addAndShowFragment(new ProofAddition1Fragment());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.proof_deal_fragment_repost_btn) {
            mActivity.showLoading();
            //按模板名称取出重拍的照片
            for (Map.Entry<String, Bitmap> entry : mActivity.mErrorUpdateMap.entrySet()) {
                for (Map.Entry<Integer, Bitmap> bmpEntry : ProofPhotoMap.getInstance().getmPostPhotoMap().entrySet()) {
                    if (mActivity.mCurrentProofTemplate.get(bmpEntry.getKey()).getName().equals(entry.getKey())) {
                        entry.setValue(bmpEntry.getValue());
                    }
                }
            }
            TrafficAccidentDealHttpClient.postProofErrorInfo(mActivity.mUser.getmAccessToken(), mActivity.mErrorUpdateMap,
                    mActivity.mAccidentId, new PostProofErrorInfoHandler(mActivity));
        }
    }

    private class GotAcceptResultHandler extends CustomAsyncHttpHandler {
        public GotAcceptResultHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            //已离开本页（返回取证）时不再处理
            if (!isAdded())
                return;
            // Only statuses at accidentStatusEn[2] and [1] stop polling; any other value keeps
            // waiting.
            AccidentDealResultReply reply = new Gson().fromJson(new String(responseBody), AccidentDealResultReply.class);
                if (AccidentStatus.accidentStatusEn[2].equals(reply.status)) {
                isAccepted = true;
                mTipsText.setText("证据审核已通过");
                ToastUtil.showText(mActivity, "证据审核已通过", Toast.LENGTH_SHORT);
                mActivity.addAndShowFragment(new PartyInfo1Fragment());
            } else if (AccidentStatus.accidentStatusEn[1].equals(reply.status)) {
                mTipsText.setText("以下证据未通过审核，请点击重新拍摄");
                // Each error is parsed in place before the adapter shows it.
                mActivity.mErrors = reply.errors;
                for (AccidentDealError error : mActivity.mErrors) {
                    ErrorUtil.parseErrors2AccidentDealError(error);
                }
                // Starts each rejection round with no carried-over photos.
                mActivity.mErrorUpdateMap = null;
                mErrorAdapter = new AccidentDealErrorAdapter(mActivity, mActivity.mErrors);
                // Polling stops here; only a successful repost posts the query again.
                mErrorListView.setAdapter(mErrorAdapter);
            } else {
                //其它状态（受理中）继续等待
                queryLater();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // Network failures retry after the same interval as a pending status.
            queryLater();
        }
    }

    private class PostProofErrorInfoHandler extends CustomAsyncHttpHandler {
        public PostProofErrorInfoHandler(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            mActivity.hideLoading();
            mRepostBtn.setVisibility(View.GONE);
            mTipsText.setText("证据审核中，请耐心等待");
            // Clearing the shared lists empties the page for the next review round before polling
            // restarts.
            mActivity.mErrors.clear();
            mActivity.mErrorUpdateMap.clear();
            mErrorAdapter.notifyDataSetChanged();
            mHandler.post(mQueryRunnable);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            mActivity.hideLoading();
            // Errors and photos are kept, and the button stays visible, so the user can press
            // repost again.
            ToastUtil.showText(mActivity, "证据重新上传失败，" + error.getMessage() + ",请稍后重新发送", Toast.LENGTH_SHORT);
        }
    }
}
