package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

/**
 * 离开当事人信息的确认框：确定交给调用方的监听，取消则关闭
 */
public class ProofDealLeftPopupWindow extends PopupWindow {
    private View mEnsureButton;

    public ProofDealLeftPopupWindow(Context context) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_deal_left, null);
        setContentView(container);
        ((TextView) container.findViewById(R.id.sign_window_tip_text)).setText("返回上一步将放弃已填写的当事人信息，你是否确定要返回？");
        mEnsureButton = container.findViewById(R.id.left_window_ensure_btn);
        container.findViewById(R.id.left_window_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
    }

    public void setEnsureOnClickListener(View.OnClickListener listener) {
        mEnsureButton.setOnClickListener(listener);
    }

    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }
}
