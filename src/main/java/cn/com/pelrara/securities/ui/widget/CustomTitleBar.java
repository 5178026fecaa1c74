/*
 * A title bar with a back label, a title and an optional action label. The XML attributes set the
 * title, the action text and whether the action is shown. By default the back label finishes the
 * hosting Activity. Setters let a screen replace the back and action handlers, change visibility
 * and update the title.
 */
package cn.com.pelrara.securities.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

/**
 * 标题栏：返回、标题、操作
 */
public class CustomTitleBar extends RelativeLayout {
    private TextView mBackText;
    private TextView mTitleText;
    private TextView mOperationText;

    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_title_bar, this, true);
        mBackText = (TextView) findViewById(R.id.tv_action_bar_back);
        mTitleText = (TextView) findViewById(R.id.tv_action_bar_title);
        mOperationText = (TextView) findViewById(R.id.tv_action_bar_operation);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
        mTitleText.setText(a.getString(R.styleable.CustomTitleBar_titleText));
        mOperationText.setText(a.getString(R.styleable.CustomTitleBar_operationText));
        // If showOperation is not given it defaults to false, and the action label is GONE rather
        // than just hidden.
        mOperationText.setVisibility(a.getBoolean(R.styleable.CustomTitleBar_showOperation, false) ? VISIBLE : GONE);
        a.recycle();
        // This default handler casts the context to Activity, so it needs the bar to be inflated
        // with an Activity context.
        mBackText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /**
     * Replaces the default finish() handler completely, so a caller who still wants to leave the
     * screen must do so in its own listener.
     */
    public void setBackTextViewOnClickListener(OnClickListener listener) {
        mBackText.setOnClickListener(listener);
    }

    public void setOperationTextViewOnClickListener(OnClickListener listener) {
        mOperationText.setOnClickListener(listener);
    }

    public void setOperationTextViewVisibility(int visibility) {
        mOperationText.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    public TextView getOperationTextView() {
        return mOperationText;
    }
}
