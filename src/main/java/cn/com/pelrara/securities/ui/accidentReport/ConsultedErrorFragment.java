/*
 * Lists the errors the server returned for the submitted accident and sends each tap to the screen
 * that can fix it: proof, plate number or auth code. When this fragment becomes visible again,
 * onHiddenChanged rebuilds the list. That way the repost button appears once
 * ErrorUtil.hasErrorsDealt accepts the errors. Reposting sends mActivity.mAccidentInfo as JSON. A
 * clean reply leads to a fresh query and the result screen, and a reply with errors replaces the
 * list shown here.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoQueryReply;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealResultReply;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;

import com.google.gson.Gson;

import org.apache.http.Header;

/**
 * 协商认定提交后服务器返回的错误列表：逐条打开对应步骤修改，全部修改后重新提交
 */
public class ConsultedErrorFragment extends AccidentBaseFragment implements View.OnClickListener {
    private View mContainer;
    private ListView mErrorListView;
    private AccidentDealErrorAdapter mErrorAdapter;
    private Button mRepostBtn;

    @Override
    public void onActionBarNextClick() {
    }

    @Override
    public void onActionBarBackClick() {
        // 放弃修改，回到认定页面重新填写
        mActivity.clearErrorList();
        mActivity.removeAccidentBaseFragment();
        mActivity.addAndShowFragment(mActivity.mCurrentFragment);
    }

    @Override
    public void onActionBarUiInit() {
        mActivity.setAccidentDealProgress(4);
        mActivity.getmAccidentSituationTitle().setTitleText("错误修改");
        mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.INVISIBLE);
    }

    @Override
    public void onRecoveryHandle() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_consulted_error, container, false);
        mErrorListView = (ListView) mContainer.findViewById(R.id.consulted_error_fragment_error_list);
        mRepostBtn = (Button) mContainer.findViewById(R.id.consulted_error_fragment_repost_btn);
        mRepostBtn.setOnClickListener(this);
        mErrorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mActivity.mErrors directly. This holds because
                // updateErrorList builds the adapter from that same list each time the list is
                // replaced. An error that matches none of the three checks does nothing on tap.
                AccidentDealError error = mActivity.mErrors.get(position);
                if (ErrorUtil.isProofError(error)) {
                    mActivity.addAndShowFragment(new ProofAddition1Fragment());
                } else if (ErrorUtil.isPlateNoError(error)) {
                    mActivity.addAndShowFragment(new PartyInfo1Fragment());
                } else if (ErrorUtil.isAuthCodeError(error)) {
                    mActivity.addAndShowFragment(new ResponsibilityConfirmation1Fragment());
                }
            }
        });
        updateErrorList();
        return mContainer;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The refresh is skipped while mActivity is null. Rebuilding here picks up hasDealt flags
        // set on a correction screen, such as by the plate-number watchers, and may reveal the
        // repost button.
        if (!hidden && mActivity != null) {
            updateErrorList();
        }
    }

    // 错误全部修改后才可以重新提交
    private void updateErrorList() {
        // A new adapter is built on each call, so it follows mActivity.mErrors even after
        // ConfirmAccidentInfoHandler replaces that list with a new one.
        mErrorAdapter = new AccidentDealErrorAdapter(mActivity, mActivity.mErrors);
        mErrorListView.setAdapter(mErrorAdapter);
        mRepostBtn.setVisibility(ErrorUtil.hasErrorsDealt(mActivity.mErrors) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // 修改后的验证码已由认定页面写入mAccidentInfo，重新提交认定
        mActivity.showLoading();
        TrafficAccidentDealHttpClient.confirmAccidentInfo(mActivity, mActivity.mUser.getmAccessToken(),
                new Gson().toJson(mActivity.mAccidentInfo), new ConfirmAccidentInfoHandler(mActivity));
    }

    private class ConfirmAccidentInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public ConfirmAccidentInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            AccidentDealResultReply mReply = new Gson().fromJson(new String(bytes), AccidentDealResultReply.class);
            // A reply without errors chains a fresh read of the accident by mActivity.mAccidentId.
            // The loading indicator stays shown until QueryAccidentInfoHandler finishes.
            if (!mReply.hasError) {
                TrafficAccidentDealHttpClient.getAccidentInfoById(mActivity.mUser.getmAccessToken(),
                        mActivity.mAccidentId, new QueryAccidentInfoHandler(context));
            } else {
                mActivity.hideLoading();
                // The new error list replaces the old one, so earlier hasDealt flags are gone.
                // Each entry is parsed in place before the list is redrawn, and the user stays on
                // this screen to correct again.
                mActivity.mErrors = mReply.errors;
                for (AccidentDealError error : mActivity.mErrors) {
                    ErrorUtil.parseErrors2AccidentDealError(error);
                }
                updateErrorList();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "提交事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }

    private class QueryAccidentInfoHandler extends CustomAsyncHttpHandler {
        private Context context;

        public QueryAccidentInfoHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            mActivity.hideLoading();
            // The server's copy replaces the local accident, and the errors are cleared before the
            // result screen opens.
            mActivity.mAccidentInfo = new Gson().fromJson(new String(bytes), AccidentInfoQueryReply.class).result;
            mActivity.clearErrorList();
            mActivity.addAndShowFragment(new ResponsibilityResult1Fragment());
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "查询事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
