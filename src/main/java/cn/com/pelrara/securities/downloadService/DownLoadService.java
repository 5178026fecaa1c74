/*
 * Downloads an installation package from the URL passed in the start intent and saves it under the
 * app's external downloads directory, named after the URL's last path segment. It then opens the
 * system package installer on that file through a FileProvider content URI. Each start request
 * gets its own handler carrying its startId, so finishing one download stops the service only for
 * that request. A failure shows a toast with the error message and also stops the request.
 */
package cn.com.pelrara.securities.downloadService;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 下载最新安装包（intent 中 "download_uri"），下载完成后打开安装界面
 */
public class DownLoadService extends Service {
    public static final String INTENT_KEY_DOWNLOAD_URL = "download_uri";
    private static final String TAG = "DownLoadService";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is only driven by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downLoadUri = intent.getStringExtra(INTENT_KEY_DOWNLOAD_URL);
        Log.e(TAG, "onStartCommand downLoadUri =" + downLoadUri);
        // The file name is the URL's last path segment, so a URL ending in "/app/v2.apk" is saved
        // as "v2.apk" in the app-specific Downloads directory.
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(downLoadUri).getLastPathSegment());
        TrafficAccidentDealHttpClient.downloadFile(downLoadUri, new ApkDownloadHandler(apk, startId));
        // START_NOT_STICKY means a download cut short by process death is not restarted by the
        // system.
        return START_NOT_STICKY;
    }

    /**
     * Holds the startId of the request it serves, so its completion calls stopSelf for that
     * request and no other.
     */
    private class ApkDownloadHandler extends FileAsyncHttpResponseHandler {
        private int startId;

        public ApkDownloadHandler(File file, int startId) {
            super(file);
            this.startId = startId;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            Log.e(TAG, "download success =" + file.getPath());
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider" and must match the provider
            // the app declares; the installer receives a content URI, not a file path.
            install.setDataAndType(FileProvider.getUriForFile(DownLoadService.this, getPackageName() + ".fileprovider", file),
                    "application/vnd.android.package-archive");
            // NEW_TASK is required to start an activity from a service context, and the read grant
            // lets the installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
            // stopSelf(startId) stops the service only if no newer start request has arrived since
            // this one.
            stopSelf(startId);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            Log.e(TAG, "download failure =" + throwable.getMessage());
            ToastUtil.showText(DownLoadService.this, "安装包下载失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            stopSelf(startId);
        }
    }
}
