/*
 * Base activity that registers each instance with the application in onCreate and unregisters it
 * in onDestroy, so the application can track open activities. The application object must be a
 * SecurityApplication or the cast throws.
 */
package cn.com.pelrara.securities.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.com.pelrara.securities.SecurityApplication;

/**
 * Activity 基类：登记到应用的活动列表，退出应用时统一关闭
 */
public class BaseActivity extends Activity {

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
