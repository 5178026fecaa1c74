/*
 * Shows one traffic-violation report from the intent, with its time, place, description, the reply
 * to it and up to three photos. Missing text and photo values are handled field by field, so a
 * partly filled report still displays.
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.Violation;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;

/**
 * 违法举报回复：举报的内容与照片，以及交警的回复。由动作名
 * "cn.com.pelrara.securities.ui.activities.ViolationReplyActivity" 启动（举报列表、推送）
 */
public class ViolationReplyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_reply);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        // The report is read as a Parcelable from the intent under
        // SecurityApplication.INTENT_KEY_VIOLATION_REPLY, so the sender must use that key.
        Violation violation = getIntent().getParcelableExtra(SecurityApplication.INTENT_KEY_VIOLATION_REPLY);
        ((TextView) findViewById(R.id.violation_reply_timestamp)).setText(violation.timestamp);
        ((TextView) findViewById(R.id.violation_reply_position)).setText(violation.position);
        ((TextView) findViewById(R.id.violation_reply_description)).setText(violation.description);
        TextView reply = (TextView) findViewById(R.id.violation_reply_text);
        // The literal text "null" counts as no reply, like a real null. Both show the red 暂未回复
        // placeholder.
        if (violation.reply != null && !violation.reply.equals("null")) {
            reply.setText(violation.reply);
        } else {
            reply.setText("暂未回复");
            reply.setTextColor(getResources().getColor(R.color.red));
        }
        showPhoto(R.id.violation_reply_img1, violation.imageUrl1);
        showPhoto(R.id.violation_reply_img2, violation.imageUrl2);
        showPhoto(R.id.violation_reply_img3, violation.imageUrl3);
    }

    /**
     * Each slot is handled separately. With only imageUrl1 set, the first photo loads through
     * Glide and the other two views are removed from the layout.
     */
    private void showPhoto(int id, String url) {
        ImageView img = (ImageView) findViewById(id);
        if (url == null || url.isEmpty() || url.equals("null")) {
            img.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(url).into(img);
        }
    }
}
