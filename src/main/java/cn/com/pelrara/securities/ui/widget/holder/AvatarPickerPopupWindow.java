/*
 * A full-screen chooser for where an avatar comes from. The gallery and camera buttons run
 * listeners supplied by the caller, and those do not close the window, while cancel or a tap on
 * the background dismisses it. showPopupWindow toggles it open and closed.
 */
package cn.com.pelrara.securities.ui.widget.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.pelrara.securities.R;

/**
 * 头像来源选择：相册或拍照，按钮的处理由调用方给出
 */
public class AvatarPickerPopupWindow extends PopupWindow {

    public AvatarPickerPopupWindow(Context context, View.OnClickListener galleryListener, View.OnClickListener cameraListener) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_avatar_picker, null);
        setContentView(container);
        container.findViewById(R.id.avatar_picker_window_gallery_btn).setOnClickListener(galleryListener);
        container.findViewById(R.id.avatar_picker_window_camera_btn).setOnClickListener(cameraListener);
        // One dismiss listener serves both the cancel button and the full-screen container, so a
        // tap anywhere outside the buttons closes the chooser.
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        container.findViewById(R.id.avatar_picker_window_cancel_btn).setOnClickListener(dismissListener);
        container.setOnClickListener(dismissListener);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 显示选择框，已显示时则关闭
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            dismiss();
        }
    }
}
