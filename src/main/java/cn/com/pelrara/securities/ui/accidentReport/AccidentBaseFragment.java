/*
 * Base class for the accident step fragments. It keeps the host activity, cast to
 * AccidentSituationActivity1, and calls onActionBarUiInit whenever a step becomes visible, so each
 * step sets up the title bar itself. The activity forwards title-bar back and next clicks to the
 * current step's abstract hooks.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 事故处理各步骤碎片的基类：持有宿主Activity，步骤出现或再次显示时刷新标题栏
 */
public abstract class AccidentBaseFragment extends Fragment {
    protected String TAG = getClass().getSimpleName();
    protected AccidentSituationActivity1 mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any other activity.
        mActivity = (AccidentSituationActivity1) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // mActivity is already set in onAttach at this point. The hidden check stops a step that
        // is restored hidden from taking over the title bar.
        super.onActivityCreated(savedInstanceState);
        //新添加的步骤显示时初始化标题栏
        if (!isHidden())
            onActionBarUiInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //重新显示时刷新标题栏
        if (!hidden)
            onActionBarUiInit();
    }

    //标题栏下一步
    public abstract void onActionBarNextClick();

    //标题栏返回
    public abstract void onActionBarBackClick();

    //标题栏及进度的初始化
    public abstract void onActionBarUiInit();

    //事故恢复处理
    public abstract void onRecoveryHandle();
}
