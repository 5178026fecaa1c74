/*
 * Shows the about screen with a transparent status bar and a version label built from
 * VersionUtil.getVersionName; for example, a version name of 2.1 gives "版本 2.1".
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.VersionUtil;
import cn.com.pelrara.securities.ui.BaseActivity;

/**
 * 关于：应用名称与当前版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        ((TextView) findViewById(R.id.about_activity_version_text)).setText("版本 " + VersionUtil.getVersionName(this));
    }
}
