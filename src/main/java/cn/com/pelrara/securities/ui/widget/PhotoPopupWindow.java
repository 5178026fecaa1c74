/*
 * A full-screen preview of a captured photo. Retake closes it. Use, if a listener is set, draws
 * the current time onto a copy of the photo and passes that copy to the listener, and the window
 * stays open. The photo can be replaced through setPhoto after the window is built.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.pelrara.securities.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照预览：重拍则关闭；使用则生成加上拍摄时间的照片交给监听
 */
public class PhotoPopupWindow extends PopupWindow implements View.OnClickListener {
    private ImageView mPhotoImg;
    private Bitmap mPhoto;
    private OnMixedPhotoBuildListener mListener;

    public interface OnMixedPhotoBuildListener {
        /**
         * Receives the stamped copy. The photo originally passed in is left unchanged.
         */
        void OnPhotoBuilt(Bitmap mixed);
    }

    public PhotoPopupWindow(Context context, Bitmap photo) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_photo, null);
        setContentView(container);
        mPhotoImg = (ImageView) container.findViewById(R.id.photo_window_img);
        container.findViewById(R.id.photo_window_retake_btn).setOnClickListener(this);
        container.findViewById(R.id.photo_window_ensure_btn).setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setPhoto(photo);
    }

    public void setOnMixedPhotoBuildListener(OnMixedPhotoBuildListener listener) {
        mListener = listener;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
        mPhotoImg.setImageBitmap(photo);
    }

    /**
     * Unlike the toggle-style popups, a second call while the window is open does nothing.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Any other click, including ensure when no listener is set, goes to the else branch and
        // dismisses.
        if (v.getId() == R.id.photo_window_ensure_btn && mListener != null) {
            //在照片副本上写入拍摄时间
            Bitmap mixed = mPhoto.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            // The text height scales with the photo. A 1000 px tall photo gets 50 px text.
            paint.setTextSize(mixed.getHeight() / 20f);
            // The timestamp uses the pattern year-month-day hour:minute:second, with the text
            // baseline 10 px from the left and bottom edges.
            new Canvas(mixed).drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    10, mixed.getHeight() - 10, paint);
            mListener.OnPhotoBuilt(mixed);
        } else {
            dismiss();
        }
    }
}
