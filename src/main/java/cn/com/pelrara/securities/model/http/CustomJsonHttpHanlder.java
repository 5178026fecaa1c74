/*
 * Base JSON response handler that logs each of the three failure forms the library reports, with
 * status code and throwable: plain text body, JSON object body or JSON array body. It also keeps a
 * Context for subclasses. Success callbacks are left to subclasses.
 */
package cn.com.pelrara.securities.model.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用 json 回调：失败时记录日志
 */
public class CustomJsonHttpHanlder extends JsonHttpResponseHandler {
    protected Context mContext;

    public CustomJsonHttpHanlder(Context context) {
        mContext = context;
    }

    /**
     * Called when the failure body is plain text or could not be parsed as JSON.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e("CustomJsonHttpHanlder", "onFailure statusCode=" + statusCode + " body=" + responseString, throwable);
    }

    /**
     * Called when the failure body parsed as a JSON object; the next overload covers a JSON array.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        Log.e("CustomJsonHttpHanlder", "onFailure statusCode=" + statusCode + " body=" + errorResponse, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        Log.e("CustomJsonHttpHanlder", "onFailure statusCode=" + statusCode + " body=" + errorResponse, throwable);
    }
}
