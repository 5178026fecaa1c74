/*
 * A modal loading dialog with an optional message line below the progress indicator.
 */
package cn.com.pelrara.securities.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

/**
 * 加载对话框
 */
public class ProgressDialog extends Dialog {
    private TextView mMsgText;

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        // Not cancelable, so the back key cannot close it. The owner must call dismiss.
        setCancelable(false);
        mMsgText = (TextView) findViewById(R.id.progress_dialog_msg_text);
    }

    public void setMsgText(boolean showText, String text) {
        // When showText is false the label is GONE, so it takes no space, though its text is still
        // set.
        mMsgText.setVisibility(showText ? View.VISIBLE : View.GONE);
        mMsgText.setText(text);
    }
}
