package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HomeAddons;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;

/**
 * 扩展服务：opens the page of the add-on chosen on the home tab (extra "AddOn") inside the app.
 */
public class AddOnActivity extends BaseActivity {

    public static final String INTENT_BUNDLE_KEY_ADDON = "AddOn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_on);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        HomeAddons addon = (HomeAddons) getIntent().getExtras().getSerializable(INTENT_BUNDLE_KEY_ADDON);
        ((CustomTitleBar) findViewById(R.id.add_on_activity_title_bar)).setTitleText(addon.name);
        WebView webView = (WebView) findViewById(R.id.add_on_activity_web_view);
        // Links inside the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(addon.address);
    }
}
