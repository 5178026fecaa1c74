/*
 * A picker field that pairs an icon with a text label. It holds no list of its own: the owner sets
 * the label and passes a click listener, which opens whatever chooser it likes and writes the
 * chosen label back through setText.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

/**
 * 图标 + 可点击的选择文字（点击后由调用方弹出选择列表）
 */
public class CustomImageSpinner extends LinearLayout {
    private ImageView mIcon;
    private TextView mText;

    public CustomImageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_image_spinner, this, true);
        mIcon = (ImageView) findViewById(R.id.custom_image_spinner_icon);
        mText = (TextView) findViewById(R.id.custom_image_spinner_text);
        setBackgroundResource(R.drawable.register_activity_edit_background);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * The listener is attached to the text view only, so taps on the icon do not open the chooser.
     */
    public void setTextClickListener(OnClickListener listener) {
        mText.setOnClickListener(listener);
    }
}
