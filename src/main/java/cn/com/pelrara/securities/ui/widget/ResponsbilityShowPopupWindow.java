/*
 * A popup showing the liability ruling for an accident, with one line per litigant and the
 * officer's note, plus accept and decline buttons. Neither button closes the window itself, so the
 * listeners the caller sets must dismiss it. The window spans the screen width, is as tall as its
 * content and takes focus.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ResponsibleType;

/**
 * 交警远程定责结果弹窗：各方责任与交警留言，接受或放弃
 */
public class ResponsbilityShowPopupWindow extends PopupWindow {
    private View mEnsureBtn;
    private View mCancelBtn;

    public ResponsbilityShowPopupWindow(Context context, AccidentInfoFromQuery accidentInfo, String policeMsg) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_responsibility_show, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set along with the content, and the window is filled with
        // white.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        View view = getContentView();
        StringBuilder text = new StringBuilder();
        // Each line has the form "type name plate: responsibility". The type and responsibility
        // codes are looked up in their static maps. For example, two litigants give two lines, and
        // trim() removes the final newline.
        for (Litigant litigant : accidentInfo.litigants) {
            text.append(LitigantType.litigantMap.get(litigant.litigantType)).append(" ").append(litigant.name)
                    .append(" ").append(litigant.plateNo).append(": ")
                    .append(ResponsibleType.responsibleTypeMap.get(litigant.responsibleType)).append("\n");
        }
        ((TextView) view.findViewById(R.id.responsbility_show_popup_window_litigants)).setText(text.toString().trim());
        ((TextView) view.findViewById(R.id.responsbility_show_popup_window_police_msg)).setText("交警留言: " + policeMsg);
        mEnsureBtn = view.findViewById(R.id.responsbility_show_popup_window_ensure_btn);
        mCancelBtn = view.findViewById(R.id.responsbility_show_popup_window_cancel_btn);
    }

    public void setEnsureOnClickListener(View.OnClickListener listener) {
        mEnsureBtn.setOnClickListener(listener);
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    /**
     * Always calls showAtLocation, with no isShowing check, and centres the window on the parent's
     * window.
     */
    public void showPopupWindow(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
