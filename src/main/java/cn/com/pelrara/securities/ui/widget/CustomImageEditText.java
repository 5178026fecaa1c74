/*
 * A form field that pairs an icon with a text input. The constructor inflates the pair into this
 * layout and takes android:hint from the XML attributes as the input's hint. Callers set the icon
 * and read the text through the two getters.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.securities.R;

/**
 * 图标 + 输入框；布局里的 android:hint 作为输入框提示
 */
public class CustomImageEditText extends LinearLayout {
    private ImageView mIcon;
    private EditText mEditText;

    public CustomImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_image_edit_text, this, true);
        mIcon = (ImageView) findViewById(R.id.custom_image_edit_icon);
        mEditText = (EditText) findViewById(R.id.custom_image_edit_text);
        // Only android:hint is requested, so index 0 of the TypedArray is the hint. recycle
        // returns the array to the system pool once it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mEditText.setHint(a.getString(0));
        a.recycle();
        // The default field background is applied here. A caller can replace it later through
        // setContainerBackground.
        setContainerBackground(R.drawable.register_activity_edit_background);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public void setContainerBackground(int drawableRes) {
        setBackgroundResource(drawableRes);
    }
}
