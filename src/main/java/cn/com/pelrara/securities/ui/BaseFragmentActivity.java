/*
 * FragmentActivity counterpart of BaseActivity, with the same pairing: each instance is added to
 * the application's list in onCreate and removed in onDestroy. The application object must be a
 * SecurityApplication.
 */
package cn.com.pelrara.securities.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.pelrara.securities.SecurityApplication;

/**
 * FragmentActivity 基类：登记到应用的活动列表，退出应用时统一关闭
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes after super.onCreate.
        super.onCreate(savedInstanceState);
        ((SecurityApplication) getApplication()).addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ((SecurityApplication) getApplication()).removeActivity(this);
        // The activity is removed from the application's list before super.onDestroy runs.
        super.onDestroy();
    }
}
