/*
 * A small centred popup shown while recording. The owner updates the elapsed-seconds text through
 * getText.
 */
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
 * 录音中提示框，显示已录音的秒数；不拦截触摸，按住的录音按钮仍能收到抬起事件
 */
public class RecorderPopupWindow extends PopupWindow {
    private TextView mText;

    public RecorderPopupWindow(Context context) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_recorder, null);
        setContentView(container);
        mText = (TextView) container.findViewById(R.id.recorder_window_text);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Because the window is neither touchable nor focusable, touch events pass to the views
        // below. The held record button therefore still receives its release event.
        setTouchable(false);
        setFocusable(false);
    }

    public TextView getText() {
        return mText;
    }

    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            // Each new show resets the label to the initial "recording" text, so stale seconds
            // from a previous recording never appear.
            mText.setText("正在录音");
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
}
