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
 * 当事人信息检查结果：显示异常信息；确定交给调用方的监听（继续），取消则关闭留在本页修改
 */
public class LitigantInfoCheckPopupWindow extends PopupWindow {
    private TextView mMsgText;
    private View mEnsureButton;

    public LitigantInfoCheckPopupWindow(Context context, String message) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_deal_left, null);
        setContentView(container);
        mMsgText = (TextView) container.findViewById(R.id.sign_window_tip_text);
        mMsgText.setText(message);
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

    public void setMessage(String message) {
        mMsgText.setText(message);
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
