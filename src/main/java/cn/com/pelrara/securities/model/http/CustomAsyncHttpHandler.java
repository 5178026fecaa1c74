/*
 * Abstract base for raw-byte HTTP callbacks. It logs the status of every success and failure and
 * keeps a Context for subclasses, which override the callbacks and call super to keep the log
 * lines.
 */
package cn.com.pelrara.securities.model.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 通用 http 回调：失败时记录日志
 */
public abstract class CustomAsyncHttpHandler extends AsyncHttpResponseHandler {
    protected Context mContext;

    public CustomAsyncHttpHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        Log.e("CustomAsyncHttpHandler", "onSuccess statusCode=" + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The body may be null, and is then logged as "null"; otherwise the bytes are decoded with
        // the platform default charset.
        Log.e("CustomAsyncHttpHandler", "onFailure statusCode=" + statusCode
                + " body=" + (responseBody == null ? null : new String(responseBody)), error);
    }
}
