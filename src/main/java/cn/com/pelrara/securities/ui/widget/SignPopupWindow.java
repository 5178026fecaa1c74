/*
 * A bottom-sheet signature pad. showPopupWindow records which slot is being signed and clears the
 * pad. On ensure, if there is at least one stroke and a listener, the pad is rendered to a bitmap
 * and passed on with that same index, and the window then always closes. The nested SignView
 * collects touch points into a path that both the screen drawing and the bitmap export use.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.pelrara.securities.R;

/**
 * 签名弹窗：在签名板上手写，点击确定后把签名图片连同显示时的序号交给监听者
 */
public class SignPopupWindow extends PopupWindow {

    public interface OnSignBuildListener {
        void OnSignBuilt(Bitmap sign, int index);
    }

    private SignView mSignView;
    private OnSignBuildListener mListener;
    /**
     * This is the slot index from the last showPopupWindow call, returned unchanged in OnSignBuilt
     * so the caller knows which signature the bitmap belongs to.
     */
    private int mIndex;

    public SignPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_sign, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        mSignView = (SignView) getContentView().findViewById(R.id.sign_popup_window_pad);
        getContentView().findViewById(R.id.sign_popup_window_ensure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 没有笔画时不产生签名，调用方据此提示"请进行签名"
                if (!mSignView.mPath.isEmpty() && mListener != null) {
                    mListener.OnSignBuilt(mSignView.toBitmap(), mIndex);
                }
                dismiss();
            }
        });
    }

    public void setOnSignBuildListener(OnSignBuildListener listener) {
        mListener = listener;
    }

    public void showPopupWindow(View parent, int index) {
        mIndex = index;
        // Clears the previous signature, so each showing starts with an empty pad even when the
        // window object is reused.
        mSignView.mPath.reset();
        mSignView.invalidate();
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 签名板
     */
    public static class SignView extends View {
        /**
         * Package-private so the enclosing window can check whether the path is empty and reset
         * it.
         */
        final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public SignView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setStyle(Paint.Style.STROKE);
            // The width is 6 raw pixels and does not scale with screen density.
            mPaint.setStrokeWidth(6);
            mPaint.setColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // DOWN starts a new stroke, and every other action, including MOVE and UP, extends it
            // with a line to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPath.moveTo(event.getX(), event.getY());
            } else {
                mPath.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps receiving the MOVE and UP
            // events after DOWN.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }

        Bitmap toBitmap() {
            // The size is at least 1x1 because Bitmap.createBitmap rejects zero dimensions, which
            // a view that has not been laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill gives the exported signature an opaque background instead of a
            // transparent one.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mPath, mPaint);
            return bitmap;
        }
    }
}
