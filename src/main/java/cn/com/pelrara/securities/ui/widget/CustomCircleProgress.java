/*
 * Draws a circular progress ring: a full grey ring, with a blue arc over it whose sweep is
 * progress/max of a full turn, starting at twelve o'clock. Each setter stores its value and calls
 * invalidate, so the ring redraws with the new values.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.pelrara.securities.R;

/**
 * 圆形进度条：灰色底环上以蓝色圆弧显示 progress/max
 */
public class CustomCircleProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CustomCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 dp scaled to pixels. At density 2.0 it is 16 px wide.
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke so the stroke stays inside the view bounds. With a
        // 16 px stroke the inset is 8 px on every side.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(getResources().getColor(R.color.case_report_activity_progress_line));
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(getResources().getColor(R.color.standard_blue));
        // The sweep starts at -90 degrees, which is the top. With max 100 and progress 25, it
        // sweeps 360*25/100 = 90 degrees clockwise. A max of 0 or less draws no arc instead of
        // dividing by zero.
        canvas.drawArc(mOval, -90, mMax > 0 ? 360f * mProgress / mMax : 0, false, mPaint);
    }
}
