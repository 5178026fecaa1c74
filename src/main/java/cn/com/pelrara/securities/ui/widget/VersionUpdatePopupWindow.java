/*
 * A full-screen popup offering a new app version. It shows the version and release notes. Ensure
 * starts the download service with the download address and shows a toast, and either button then
 * closes the popup.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.downloadService.DownLoadService;
import cn.com.pelrara.securities.model.util.ToastUtil;

/**
 * 新版本提示：确定后启动下载服务
 */
public class VersionUpdatePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    private String mDownloadAddress;

    public VersionUpdatePopupWindow(Context context, String downloadAddress, String version, String comment) {
        mContext = context;
        mDownloadAddress = downloadAddress;
        View container = LayoutInflater.from(context).inflate(R.layout.window_version_update, null);
        setContentView(container);
        ((TextView) container.findViewById(R.id.version_update_window_version_text)).setText("检测到新版本 " + version);
        ((TextView) container.findViewById(R.id.version_update_window_comment_text)).setText(comment);
        // The dialog layout shares its button ids with the confirm dialog, so onClick checks the
        // left_window_ensure_btn id to tell ensure from cancel.
        container.findViewById(R.id.left_window_ensure_btn).setOnClickListener(this);
        container.findViewById(R.id.left_window_cancel_btn).setOnClickListener(this);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_window_ensure_btn) {
            Intent downloadIntent = new Intent(mContext, DownLoadService.class);
            // The address travels as an Intent extra under the key the service defines, so
            // DownLoadService reads it from there.
            downloadIntent.putExtra(DownLoadService.INTENT_KEY_DOWNLOAD_URL, mDownloadAddress);
            mContext.startService(downloadIntent);
            ToastUtil.showText(mContext, "最新安装包已经开始下载。", Toast.LENGTH_SHORT);
        }
        dismiss();
    }

    /**
     * A second call while the popup is open does nothing.
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        }
    }
}
