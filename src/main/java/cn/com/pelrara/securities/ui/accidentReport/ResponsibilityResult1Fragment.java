/*
 * Shows each litigant's responsibility for the current accident and reports the accident from the
 * action bar. onCreateView reads the litigants from mActivity.mAccidentInfo, which the host
 * activity holds for all accident steps. onActionBarNextClick sends the report by accident id with
 * the user's access token. ReportAccidentHandler hides the loading indicator and returns to
 * MainActivity once the reply has no error. The back button leads to the same backToMain.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ResponsibleType;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.MainActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.Header;

/**
 * 责任认定结果：显示各方责任，上报事故后回到首页
 */
public class ResponsibilityResult1Fragment extends AccidentBaseFragment {
    private View mContainer;

    @Override
    public void onActionBarNextClick() {
        // The loading indicator shown here is hidden by ReportAccidentHandler in both onSuccess
        // and onFailure.
        mActivity.showLoading();
        TrafficAccidentDealHttpClient.reportById(mActivity.mUser.getmAccessToken(),
                mActivity.mAccidentInfo.accident.id, new ReportAccidentHandler(mActivity));
    }

    @Override
    public void onActionBarBackClick() {
        // 责任已确认，不再回到前面的步骤
        backToMain();
    }

    @Override
    public void onActionBarUiInit() {
        // Marks this screen as step 5 of the accident progress and shows the title bar's operation
        // text with the report label.
        mActivity.setAccidentDealProgress(5);
        mActivity.getmAccidentSituationTitle().setTitleText("认定结果");
        mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.VISIBLE);
        mActivity.getmAccidentSituationTitle().getOperationTextView().setText("上报");
    }

    @Override
    public void onRecoveryHandle() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_responsibility_result, container, false);
        StringBuilder text = new StringBuilder();
        // Each litigant adds one line "type name plate: responsibility". A code missing from
        // litigantMap or responsibleTypeMap yields null, which StringBuilder appends as the text
        // "null".
        for (Litigant litigant : mActivity.mAccidentInfo.litigants) {
            text.append(LitigantType.litigantMap.get(litigant.litigantType)).append(" ").append(litigant.name)
                    .append(" ").append(litigant.plateNo).append(": ")
                    .append(ResponsibleType.responsibleTypeMap.get(litigant.responsibleType)).append("\n");
        }
        ((TextView) mContainer.findViewById(R.id.responsibility_result_fragment_litigants)).setText(text.toString().trim());
        return mContainer;
    }

    private void backToMain() {
        Intent ii = new Intent(mActivity, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already on the back stack, every activity above it is
        // finished, including this fragment's host.
        ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ii);
    }

    private class ReportAccidentHandler extends CustomAsyncHttpHandler {
        private Context context;

        public ReportAccidentHandler(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            mActivity.hideLoading();
            // Only the hasError flag decides success. The Boolean payload is not read.
            HttpReply<Boolean> mReply = new Gson().fromJson(new String(bytes), new TypeToken<HttpReply<Boolean>>() {
            }.getType());
            if (!mReply.isHasError()) {
                ToastUtil.showText(context, "事故上报成功", Toast.LENGTH_SHORT);
                backToMain();
            } else {
                ToastUtil.showText(context, "事故上报失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // CustomAsyncHttpHandler's own failure handling runs before the indicator is hidden
            // and the toast with the throwable's message is shown.
            super.onFailure(i, headers, bytes, throwable);
            mActivity.hideLoading();
            ToastUtil.showText(context, "事故上报失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
