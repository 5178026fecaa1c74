/*
 * A full-screen confirm dialog. setMessage fills in the prompt, cancel dismisses, and ensure
 * dismisses before calling the caller's listener. Until setEnsureOnClickListener is called, the
 * ensure button has no handler from this class. Subclasses reuse it just by setting their own
 * message.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

/**
 * 离开/退出确认对话框：确定交给调用方的监听，取消则关闭
 */
public class RemoteDealLeftPopupWindow extends PopupWindow {
    private TextView mMsgText;
    private Button mEnsureButton;

    public RemoteDealLeftPopupWindow(Context context) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_deal_left, null);
        setContentView(container);
        mMsgText = (TextView) container.findViewById(R.id.sign_window_tip_text);
        mEnsureButton = (Button) container.findViewById(R.id.left_window_ensure_btn);
        container.findViewById(R.id.left_window_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    public void setMessage(String message) {
        mMsgText.setText(message);
    }

    /**
     * The listener is called on every ensure click, so it must not be null.
     */
    public void setEnsureOnClickListener(final View.OnClickListener listener) {
        mEnsureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the listener runs, so the listener can open
                // another popup or leave the screen without this one still showing.
                dismiss();
                listener.onClick(v);
            }
        });
    }

    /**
     * 显示对话框，已显示时则关闭
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            dismiss();
        }
    }
}
