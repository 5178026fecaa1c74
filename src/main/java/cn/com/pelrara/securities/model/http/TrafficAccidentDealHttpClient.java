/*
 * Wraps one shared loopj AsyncHttpClient in static methods that call the traffic-accident claim
 * backend: password and third-party token login, registration and verification codes, user,
 * vehicle and licence updates, accident proof uploads, result lookups, dictionary queries and bug
 * reports. Every request goes through the single mHttpClient built in the static initializer, so
 * the headers a method adds stay on that client for whatever request is sent next. Methods that
 * begin with removeAllHeaders send only their own set; the others add theirs on top of what
 * earlier calls left. JSON bodies are wrapped in a UTF-8 StringEntity, uploads use
 * CustomRequestParams forced into multipart form, and lookups are GETs with path or query
 * parameters. Server results reach the caller only through the response handler it passes in.
 */
package cn.com.pelrara.securities.model.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.accident.Accident;
import cn.com.pelrara.securities.model.accident.AccidentProof;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.Proof;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.entity.DataSource;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.util.BitmapUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

/**
 * 事故自主理赔 http请求客户端
 */
public class TrafficAccidentDealHttpClient {

    /**
     * Log tag used by most Log.e calls here; the proof and attachment upload paths log under "zzz"
     * instead.
     */
    public static final String TAG = "TrafficAccidentDealHttpClient";
    /**
     * The one client behind every method. It is assigned once by the static initializer and never
     * replaced, so its header map is shared state across all requests made through this class.
     */
    private static AsyncHttpClient mHttpClient;
    /**
     * Connect timeout in milliseconds: 10 * 1000 = 10000 ms, so a connection attempt is given up
     * after 10 seconds.
     */
    public static final int HTTP_CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Response timeout in milliseconds: 100 * 1000 = 100000 ms, so the server has up to 100
     * seconds to answer once connected.
     */
    public static final int HTTP_RESPONSE_TIMEOUT = 100 * 1000;

    /**
     * Stored token read by the private helpers getWithToken(url, handler) and
     * postFromFormWithToken; most public methods take the token as a parameter instead. Until
     * setAccessToken is called it is null, and string concatenation then yields the header value
     * "Bearer null".
     */
    private static String accessToken;

    /**
     * The local variable shadows the static field of the same name, so the configured client only
     * becomes shared when the static initializer assigns the returned object.
     */
    private static AsyncHttpClient initHttpClient() {
        AsyncHttpClient mHttpClient = new AsyncHttpClient();
        mHttpClient.setConnectTimeout(HTTP_CONNECT_TIMEOUT);
        mHttpClient.setResponseTimeout(HTTP_RESPONSE_TIMEOUT);
        return mHttpClient;
    }

    /**
     * Returns whatever setAccessToken last stored, or null if it was never called.
     */
    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Only requests built after this call through the helpers that read the static field pick up
     * the new value; requests already queued keep the headers they were given.
     */
    public static void setAccessToken(String accessToken) {
        TrafficAccidentDealHttpClient.accessToken = accessToken;
    }

    static {
        // Runs once at class load, so the client exists before any static method can run; no other
        // code assigns mHttpClient.
        mHttpClient = initHttpClient();
    }

    /**
     * Pass-through that adds no headers of its own; the request carries whatever the shared client
     * currently holds. For a GET, loopj appends the RequestParams to the URL as a query string.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.get(url, params, responseHandler);
    }

    /**
     * Same as the overload above without query parameters; used by most lookup methods below after
     * they have set their headers.
     */
    public static void get(String url, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.get(url, responseHandler);
    }

    /**
     * Posts with no body parameters and no header changes.
     */
    public static void post(String url, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.post(url, responseHandler);
    }

    /**
     * Clears the shared headers, then sets only the JSON content type and the two device headers
     * from SecurityApplication, so no Authorization or x-auth-token value from an earlier request
     * goes with this one.
     */
    private static void getWithoutToken(String url, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.get(url, responseHandler);
    }

    /**
     * Reads the token from the static accessToken field; the same value goes into Authorization
     * with a "Bearer " prefix and into x-auth-token unchanged.
     */
    private static void getWithToken(String url, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.get(url, responseHandler);
    }

    /**
     * The accessToken parameter hides the static field, so this overload sends the token passed in
     * rather than the stored one; the header set is otherwise the same as above.
     */
    private static void getWithToken(String accessToken, String url, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.get(url, responseHandler);
    }

    /**
     * Posts RequestParams as the body while sending the same JSON header set as the GET helpers;
     * the token again comes from the static field.
     */
    private static void postFromFormWithToken(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.post(url, params, responseHandler);
    }

    /**
     * Pass-through POST; every multipart and form upload below ends in this call after configuring
     * the shared headers.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        mHttpClient.post(url, params, responseHandler);
    }

    /**
     * Generic GET: rp.methodName is appended to the server root to form the path and every entry
     * of rp.paramMap becomes a string query parameter. Example: methodName "m/a" with paramMap
     * {id=7} produces a GET to the root plus "m/a" with query id=7.
     */
    public static void requestGet(RequestParam rp, String accessToken, BaseJsonHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        // Headers are reset first, so this set is all that goes out; the content-type header here
        // is spelled with a lower-case t, which the client's map keeps as a key separate from
        // "Content-Type".
        mHttpClient.addHeader("Accept", "application/json, text/plain, */*");
        mHttpClient.addHeader("Content-type", "application/json; charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams mUserInfo = new RequestParams();
        Map<String, Object> params = rp.paramMap;
        // A null or empty map skips the loop and sends no query parameters at all.
        if (null != params && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Each value is turned into text by concatenation with "", so a null value is sent
                // as the four letters "null" and a number 7 as "7".
                mUserInfo.add(entry.getKey(), "" + entry.getValue());
            }
        }
        // No separator is inserted, so methodName must not start with a slash to avoid a double
        // slash after the root.
        String requestUrl = "http://traffic-app.example/" + rp.methodName;
        TrafficAccidentDealHttpClient.get(requestUrl, mUserInfo, jsonHttpResponseHandler);
    }

    /**
     * Posts userJsonString as a JSON body to the news paging endpoint. Headers are reset first,
     * then the caller's token goes into both Authorization and x-auth-token.
     */
    public static void queryNews(Context context, String accessToken, String userJsonString, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // StringEntity encodes the string as UTF-8 bytes. If the charset were rejected, the
            // catch only prints the trace, so the request is never queued and the handler receives
            // no callback.
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            // Adds a second content-type entry under the lower-case-t key; because header names
            // are distinct map keys, it sits beside the "Content-Type" entry added above rather
            // than replacing it.
            mHttpClient.addHeader("Content-type", "application/json; charset=UTF-8");
            // The contentType argument sets the type for this request's entity, independently of
            // the client-wide header entries.
            mHttpClient.post(context, "http://traffic-app.example/m/news/page", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accident list paging: same reset, token headers and JSON body handling as queryNews, but
     * posted to the client_page accident endpoint.
     */
    public static void queryAccident(Context context, String accessToken, String userJsonString, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // The caller's JSON string is sent unchanged; an UnsupportedEncodingException aborts
            // silently as described for queryNews.
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.addHeader("Content-type", "application/json; charset=UTF-8");
            mHttpClient.post(context, "http://traffic-app.example/m/accident/client_page", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Violation paging: the same request shape as the two query methods above, with the violation
     * page endpoint as target.
     */
    public static void queryViolation(Context context, String accessToken, String userJsonString, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.addHeader("Content-type", "application/json; charset=UTF-8");
            mHttpClient.post(context, "http://traffic-app.example/m/violation/page", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录请求
     *
     * @param userName
     * @param password
     * @param jsonHttpResponseHandler
     */
    public static void requestAccessToken(String userName, String password, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // OAuth2 password-grant login. The form carries the client fields, grant_type=password and
        // the user's name and password, and is posted form-encoded to the token endpoint. Headers
        // are cleared first, so no Authorization or x-auth-token value from an earlier session
        // goes with the login.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "application/json, text/plain, */*");
        mHttpClient.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams mUserInfo = new RequestParams();
        // Client identification fields sent in the form body together with the user's credentials,
        // as the token endpoint's password grant takes them.
        mUserInfo.add("client_id", "YOUR_CLIENT_ID");
        mUserInfo.add("client_secret", "YOUR_CLIENT_SECRET");
        mUserInfo.add("grant_type", "password");
        mUserInfo.add("password", password);
        mUserInfo.add("username", userName);
        // Only the user name is logged, never the password. The four HEAD lines print fixed text
        // rather than reading the client's actual headers.
        Log.e(TAG, "requestAccessToken RequestParams username=" + userName);
        Log.e(TAG, "requestAccessToken HEAD key=Accept");
        Log.e(TAG, "requestAccessToken HEAD value=application/json, text/plain, */*");
        Log.e(TAG, "requestAccessToken HEAD key=Content-type");
        Log.e(TAG, "requestAccessToken HEAD value=application/x-www-form-urlencoded; charset=UTF-8");
        // Goes through the pass-through post, so exactly the headers set above accompany the form.
        post("http://traffic-app.example/oauth/token", mUserInfo, jsonHttpResponseHandler);
    }

    public static void requestAccessToken(String userName, String password, String deviceToken,
                                          AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Same password-grant login as the overload above, with one extra deviceToken form field
        // taken from the argument. The deviceToken header still comes from
        // SecurityApplication.device_token, so the header and the form field can carry different
        // values.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "application/json, text/plain, */*");
        mHttpClient.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams mUserInfo = new RequestParams();
        mUserInfo.add("client_id", "YOUR_CLIENT_ID");
        mUserInfo.add("client_secret", "YOUR_CLIENT_SECRET");
        mUserInfo.add("grant_type", "password");
        mUserInfo.add("password", password);
        mUserInfo.add("username", userName);
        // Only this overload adds the device token to the form body; everything else in the form
        // is identical.
        mUserInfo.add("deviceToken", deviceToken);
        Log.e(TAG, "requestAccessToken RequestParams deviceToken=" + deviceToken);
        Log.e(TAG, "requestAccessToken RequestParams username=" + userName);
        post("http://traffic-app.example/oauth/token", mUserInfo, jsonHttpResponseHandler);
    }

    /**
     * 车辆录入 http请求
     *
     * @param context
     * @param accessToken
     * @param vehicleJsonString
     * @param jsonHttpResponseHandler
     */
    public static void insertVehicleInfo(Context context, String accessToken, String vehicleJsonString,
                                         AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Vehicle insert: resets headers, adds the caller's token, and posts vehicleJsonString as
        // a UTF-8 JSON body. The content type passed to post includes the charset, unlike the
        // query methods above.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // An encoding failure skips the post, leaving the handler without any callback.
            mJasonEntity = new StringEntity(vehicleJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/uservehicle/insert", mJasonEntity,
                    "application/json;charset=UTF-8", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 车辆信息更新 http请求
     *
     * @param context
     * @param accessToken
     * @param userJsonString
     * @param jsonHttpResponseHandler
     */
    public static void updateVehicleInfo(Context context, String accessToken, String userJsonString,
                                         AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Vehicle update: same request shape as insertVehicleInfo, targeting the update endpoint
        // with the caller's JSON.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/uservehicle/update", mJasonEntity,
                    "application/json;charset=UTF-8", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 车辆删除 http请求
     *
     * @param context
     * @param accessToken
     * @param vehicleID
     * @param jsonHttpResponseHandler
     */
    public static void deleteVehicleInfo(Context context, String accessToken, String vehicleID,
                                         AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // No removeAllHeaders here: these five entries are added over whatever the previous
        // request left, replacing entries with the same names, while entries under other names
        // such as Accept or the lower-case Content-type remain. The vehicle id is appended to the
        // path as given, so id 42 yields a GET to .../deleteById/42.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/uservehicle/deleteById/" + vehicleID, jsonHttpResponseHandler);
    }

    /**
     * 驾驶证录入 http请求
     *
     * @param context
     * @param accessToken
     * @param licenseJsonString
     * @param jsonHttpResponseHandler
     */
    public static void updateLicenseInfo(Context context, String accessToken, String licenseJsonString,
                                         AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // The licence JSON is encoded as UTF-8; on an encoding failure nothing is sent.
            mJasonEntity = new StringEntity(licenseJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/userdriverlicense/save", mJasonEntity,
                    "application/json;charset=UTF-8", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户信息更新 http请求
     *
     * @param context
     * @param accessToken
     * @param userJsonString
     * @param jsonHttpResponseHandler
     */
    public static void updateUserInfo(Context context, String accessToken, String userJsonString,
                                      AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // User profile update: same header set and JSON post as updateLicenseInfo, sent to the
        // appuser update endpoint.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // The caller's JSON is sent verbatim; the server decides which user it applies to, as
            // no id is added here.
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/appuser/update", mJasonEntity,
                    "application/json;charset=UTF-8", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取违章积分和扣分情况 http请求
     *
     * @param context
     * @param accessToken
     * @param plateNo
     * @param plateType
     * @param jsonHttpResonseHandler
     */
    public static void getUserScoreInfo(Context context, String accessToken, String plateNo, String plateType,
                                        AsyncHttpResponseHandler jsonHttpResonseHandler) {
        // Added on top of the current headers without a reset. The plate type string is converted
        // through PlateType.parsePlateType2Index before entering the path, so the URL ends in
        // plateNo followed by that index; getIllegalInfoForHome hits the same path but uses
        // plateType as given.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        // Example: plateNo "A1" and a plate type whose index is 2 give a GET to
        // .../inquiryhome/A1/2.
        String requestUrl = "http://traffic-app.example/m/traffic/inquiryhome/" + plateNo + "/"
                + PlateType.parsePlateType2Index(plateType);
        get(requestUrl, jsonHttpResonseHandler);
    }

    /**
     * 获取所有的保险公司信息http请求
     *
     * @param jsonHttpResponseHandler
     */
    public static void getInsurances(AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Calls the client directly with no header changes, so the request carries whatever
        // headers the previous call left.
        mHttpClient.get("http://traffic-app.example/Accident/insurances", jsonHttpResponseHandler);
    }

    /**
     * 用户注册
     *
     * @param context
     * @param userJsonString
     * @param jsonHttpResponseHandler
     */
    public static void registerUser(Context context, String userJsonString,
                                    AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Registration adds no headers of its own; the JSON body goes out with whatever headers
        // remain from earlier calls.
        StringEntity mJasonEntity;
        try {
            // An encoding failure prints the trace and sends nothing, so the caller's handler
            // never fires.
            mJasonEntity = new StringEntity(userJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/appuser/register", mJasonEntity,
                    "application/json;charset=UTF-8", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户对象
     *
     * @param accessToken
     * @param jsonHttpResponseHandler
     */
    public static void getUser(String accessToken, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Current-user lookup: token headers are added without a reset, then a plain GET is made;
        // the server identifies the user from these headers, as the URL carries no id.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/appuser/current", jsonHttpResponseHandler);
    }

    /**
     * 字典表 kind 获取基础信息
     *
     * @param kindType
     * @param jsonHttpResonseHandler
     */
    public static void getByKind(String accessToken, String kindType,
                                 AsyncHttpResponseHandler jsonHttpResonseHandler) {
        // Only the JSON content type is added here, over whatever remains; kindType is placed
        // after kind= exactly as given.
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        get("http://traffic-app.example/dictitem/getItemListByKind.json?kind=" + kindType, jsonHttpResonseHandler);
    }

    /**
     * 从服务器获取取证模板信息
     *
     * @param accessToken
     * @param jsonHttpResponseHandler
     */
    public static void getAllProofTemplate(String accessToken, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Proof template fetch: token headers added over the current set, then a GET of the full
        // template list, which uploadProof later indexes by position.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/prooftemplate/all", jsonHttpResponseHandler);
    }

    /**
     * 快速理赔用户需要上传事故现场取证材料
     *
     * @param accessToken
     * @param photoMap
     * @param proofTemplateList
     * @param recorderFile
     * @param accidentType
     * @param timestamp
     * @param vehicleCount
     * @param position
     * @param roadName
     * @param regionCode
     * @param regionName
     * @param longitude
     * @param latitude
     * @param weather
     * @param accidentSource
     * @param jsonHttpResponseHandler
     */
    public static void uploadProof(String accessToken, HashMap<Integer, Bitmap> photoMap,
                                   List<ProofTemplate> proofTemplateList, File recorderFile, String accidentType,
                                   String timestamp, String vehicleCount, String position, String roadName, String regionCode,
                                   String regionName, String longitude, String latitude, String weather, String accidentSource,
                                   AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        // CustomRequestParams is passed to post as RequestParams. Forcing multipart keeps the body
        // multipart even when only text fields end up in it, for example with an empty photoMap
        // and no recording.
        CustomRequestParams mProofInfo = new CustomRequestParams();
        mProofInfo.setForceMultipartEntityContentType(true);// 关键方法，强制使用MultiEntity
        ArrayList<InputStream> bmpStreams = new ArrayList<>();
        ArrayList<String> bmpNames = new ArrayList<>();
        // Each photoMap key is a position in proofTemplateList, and the template at that position
        // names the part. A key outside the list throws IndexOutOfBoundsException before anything
        // is sent.
        Set<Map.Entry<Integer, Bitmap>> entrys = photoMap.entrySet();
        for (Map.Entry<Integer, Bitmap> entry : entrys) {
            Log.e("zzz", "entry.getKey() =" + String.valueOf(entry.getKey()));
            // Example: key 2 whose template name is N logs 2 and N, and the photo is later sent as
            // N.jpg.
            Log.e("zzz", "proofTemplateList.get(entry.getKey()).getName() ="
                    + proofTemplateList.get(entry.getKey()).getName());
            // Streams and names are appended in the same iteration, so index k in both lists
            // belongs to the same photo even though HashMap iteration order is unspecified.
            bmpStreams.add(BitmapUtil.Bitmap2IS(entry.getValue()));
            bmpNames.add(proofTemplateList.get(entry.getKey()).getName() + ".jpg");
        }
        // All photos go under the single field name file, each part typed image/jpeg and named
        // from the matching bmpNames entry.
        mProofInfo.put("file", bmpStreams, "image/jpeg", bmpNames);// 使用Stream,只用jpg
        // The recording is optional: a null or non-existent file is skipped. When present it is
        // added under file as well, named after the last entry of AccidentProof.ProofTypeEn with
        // an .amr extension.
        if (recorderFile != null && recorderFile.exists()) {
            try {
                mProofInfo.put("file",
                        AccidentProof.ProofTypeEn[AccidentProof.ProofTypeEn.length - 1] + ".amr", recorderFile);
                Log.e("zzz", "recorderFile name ="
                        + AccidentProof.ProofTypeEn[AccidentProof.ProofTypeEn.length - 1] + ".amr");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Accident details travel as plain text fields next to the files, each under the name of
        // its parameter.
        mProofInfo.add("accidentType", accidentType);
        mProofInfo.add("timestamp", timestamp);
        mProofInfo.add("vehicleCount", vehicleCount);
        mProofInfo.add("position", position);
        mProofInfo.add("roadName", roadName);
        mProofInfo.add("regionCode", regionCode);
        mProofInfo.add("regionName", regionName);
        mProofInfo.add("longitude", longitude);
        mProofInfo.add("latitude", latitude);
        mProofInfo.add("weather", weather);
        mProofInfo.add("accidentSource", accidentSource);
        Log.e("zzz", "uploadProof CustomRequestParams =" + mProofInfo.toString());
        // Queued through the pass-through post with the headers set at the start of this method.
        post("http://traffic-app.example/m/accident/upload", mProofInfo, jsonHttpResponseHandler);
    }

    /**
     * 快速理赔用户需要再次上传事故现场取证材料
     *
     * @param accessToken
     * @param accidentId
     * @param photoMap
     * @param proofTemplateList
     * @param recorderFile
     * @param accidentType
     * @param timestamp
     * @param vehicleCount
     * @param position
     * @param roadName
     * @param regionCode        城市编码
     * @param regionName        城市
     * @param longitude
     * @param latitude
     * @param weather
     * @param accidentSource
     * @param jsonHttpResponseHandler
     */
    public static void uploadProof(String accessToken, String accidentId, HashMap<Integer, Bitmap> photoMap,
                                   List<ProofTemplate> proofTemplateList, File recorderFile, String accidentType,
                                   String timestamp, String vehicleCount, String position, String roadName, String regionCode,
                                   String regionName, String longitude, String latitude, String weather, String accidentSource,
                                   AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Second upload for an accident that already has an id. The header reset, photo mapping,
        // recording handling and text fields follow the overload above step for step.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        CustomRequestParams mProofInfo = new CustomRequestParams();
        mProofInfo.setForceMultipartEntityContentType(true);// 关键方法，强制使用MultiEntity
        ArrayList<InputStream> bmpStreams = new ArrayList<>();
        ArrayList<String> bmpNames = new ArrayList<>();
        // As in the first overload, each key must be a valid index into proofTemplateList or the
        // call throws before sending.
        Set<Map.Entry<Integer, Bitmap>> entrys = photoMap.entrySet();
        for (Map.Entry<Integer, Bitmap> entry : entrys) {
            Log.e("zzz", "entry.getKey() =" + String.valueOf(entry.getKey()));
            Log.e("zzz", "proofTemplateList.get(entry.getKey()).getName() ="
                    + proofTemplateList.get(entry.getKey()).getName());
            bmpStreams.add(BitmapUtil.Bitmap2IS(entry.getValue()));
            // Photo names come from the template at the key's position plus .jpg, paired with the
            // stream added just above.
            bmpNames.add(proofTemplateList.get(entry.getKey()).getName() + ".jpg");
        }
        mProofInfo.put("file", bmpStreams, "image/jpeg", bmpNames);// 使用Stream,只用jpg
        // A missing or null recorder file is skipped; a FileNotFoundException during put leaves
        // the request without the recording.
        if (recorderFile != null && recorderFile.exists()) {
            try {
                mProofInfo.put("file",
                        AccidentProof.ProofTypeEn[AccidentProof.ProofTypeEn.length - 1] + ".amr", recorderFile);
                Log.e("zzz", "recorderFile name ="
                        + AccidentProof.ProofTypeEn[AccidentProof.ProofTypeEn.length - 1] + ".amr");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        mProofInfo.add("accidentType", accidentType);
        mProofInfo.add("timestamp", timestamp);
        mProofInfo.add("vehicleCount", vehicleCount);
        mProofInfo.add("position", position);
        mProofInfo.add("roadName", roadName);
        mProofInfo.add("regionCode", regionCode);
        mProofInfo.add("regionName", regionName);
        mProofInfo.add("longitude", longitude);
        mProofInfo.add("latitude", latitude);
        mProofInfo.add("weather", weather);
        mProofInfo.add("accidentSource", accidentSource);
        // The only addition over the first overload: accidentId is sent as the id form field
        // alongside the same accident details.
        mProofInfo.add("id", accidentId);
        Log.e("zzz", "uploadProof CustomRequestParams =" + mProofInfo.toString());
        post("http://traffic-app.example/m/accident/upload", mProofInfo, jsonHttpResponseHandler);
    }

    /**
     * 认定理赔请求
     *
     * @param context
     * @param accessToken
     * @param accidentInfoJsonString
     * @param jsonHttpResponseHandler
     */
    public static void postAccidentInfo(Context context, String accessToken, String accidentInfoJsonString,
                                        AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Liability request: token headers are added over the current set, then the accident JSON
        // is posted to the assume endpoint.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // On an encoding failure the request is not queued and the handler gets no callback.
            mJasonEntity = new StringEntity(accidentInfoJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/accident/assume", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据accidentId 重新请求认定结果
     */
    public static void getAccidentInfoById(String accessToken, String accidentId,
                                           AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Re-fetches the determination for one accident; the id is appended to the path as given.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/accident/client_get/" + accidentId, jsonHttpResponseHandler);
    }

    /**
     * 根据accidentId 上报事故
     */
    public static void reportById(String accessToken, String accidentId,
                                  AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Reports an accident by id through a GET whose path ends in the id; headers are added
        // without a reset.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/accident/report/" + accidentId, jsonHttpResponseHandler);
    }

    /**
     * 根据accidentId 获取人伤结果
     */
    public static void getIdentifyResultById(String accessToken, String accidentId,
                                             AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Fetches the injury result for one accident id, using the same token header set as the
        // neighbouring id lookups.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/accident/getIdentifyResult/" + accidentId, jsonHttpResponseHandler);
    }

    /**
     * 事故信息确认错误请求
     *
     * @param accessToken
     * @param mErrorBmpMap
     * @param accident
     * @param mLitigants
     * @param mErrorProofList
     * @param jsonHttpResponseHandler
     */
    public static void postErrorInfo(String accessToken, HashMap<String, Bitmap> mErrorBmpMap, Accident accident,
                                     ArrayList<Litigant> mLitigants, ArrayList<Proof> mErrorProofList,
                                     AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Error report with images, accident, litigants and proofs, posted as one multipart form
        // to assumeAll.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        CustomRequestParams mRequestPara = new CustomRequestParams();
        mRequestPara.setForceMultipartEntityContentType(true);
        ArrayList<InputStream> bmpStreams = new ArrayList<>();
        ArrayList<String> bmpNames = new ArrayList<>();
        // mErrorBmpMap is dereferenced without a null check here, so a null map throws
        // NullPointerException; the overload without mErrorProofList checks for null.
        Set<Map.Entry<String, Bitmap>> entrys = mErrorBmpMap.entrySet();
        for (Map.Entry<String, Bitmap> entry : entrys) {
            bmpStreams.add(BitmapUtil.Bitmap2IS(entry.getValue()));
            // Each map key becomes the part name plus .jpg, so key K is sent as K.jpg.
            bmpNames.add(entry.getKey() + ".jpg");
        }
        mRequestPara.put("file", bmpStreams, "image/jpeg", bmpNames);// 使用Stream,只用jpg

        // Accident.getAttributesMap flattens the accident into string pairs; each is sent as
        // "accident." plus its name, so attribute n with value v becomes the field accident.n = v.
        for (Map.Entry<String, String> entry : Accident.getAttributesMap(accident).entrySet()) {
            mRequestPara.add("accident." + entry.getKey(), entry.getValue());
        }
        // Litigant i's attributes are prefixed with litigants[i]. in list order from 0, so
        // attribute n of the second litigant becomes litigants[1].n; an empty list adds nothing.
        for (int i = 0; i < mLitigants.size(); i++) {
            for (Map.Entry<String, String> entry : Litigant.getAttributesMap(mLitigants.get(i)).entrySet()) {
                mRequestPara.add("litigants[" + i + "]." + entry.getKey(), entry.getValue());
            }
        }
        // Proofs use the same indexed scheme under proofs[i]., so proof 0 attribute n becomes
        // proofs[0].n.
        for (int i = 0; i < mErrorProofList.size(); i++) {
            for (Map.Entry<String, String> entry : Proof.getAttributesMap(mErrorProofList.get(i)).entrySet()) {
                mRequestPara.add("proofs[" + i + "]." + entry.getKey(), entry.getValue());
            }
        }
        // Queued through the pass-through post with the reset header set from the start of this
        // method.
        post("http://traffic-app.example/m/accident/assumeAll", mRequestPara, jsonHttpResponseHandler);
    }

    /**
     * 事故信息确认错误请求
     *
     * @param accessToken
     * @param mErrorBmpMap
     * @param accident
     * @param mLitigants
     * @param jsonHttpResponseHandler
     */
    public static void postErrorInfo(String accessToken, HashMap<String, Bitmap> mErrorBmpMap, Accident accident,
                                     ArrayList<Litigant> mLitigants, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Same assumeAll request as the overload above, without proofs, and with a null check on
        // the image map.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        CustomRequestParams mRequestPara = new CustomRequestParams();
        mRequestPara.setForceMultipartEntityContentType(true);
        // A null map adds no file parts; because multipart is forced, the accident and litigant
        // fields still go out as a multipart form.
        if (mErrorBmpMap != null) {
            ArrayList<InputStream> bmpStreams = new ArrayList<>();
            ArrayList<String> bmpNames = new ArrayList<>();
            Set<Map.Entry<String, Bitmap>> entrys = mErrorBmpMap.entrySet();
            for (Map.Entry<String, Bitmap> entry : entrys) {
                bmpStreams.add(BitmapUtil.Bitmap2IS(entry.getValue()));
                bmpNames.add(entry.getKey() + ".jpg");
            }
            mRequestPara.put("file", bmpStreams, "image/jpeg", bmpNames);// 使用Stream,只用jpg
        }

        for (Map.Entry<String, String> entry : Accident.getAttributesMap(accident).entrySet()) {
            // Every accident attribute name and value is logged before being added.
            Log.e(TAG, "postErrorInfo entry.getKey() = " + entry.getKey());
            Log.e(TAG, "postErrorInfo  entry.getValue() = " + entry.getValue());
            mRequestPara.add("accident." + entry.getKey(), entry.getValue());
        }
        // Litigant fields are named litigants[i]. plus the attribute name, indexed from 0 in list
        // order.
        for (int i = 0; i < mLitigants.size(); i++) {
            for (Map.Entry<String, String> entry : Litigant.getAttributesMap(mLitigants.get(i)).entrySet()) {
                mRequestPara.add("litigants[" + i + "]." + entry.getKey(), entry.getValue());
            }
        }
        // Posts to the same endpoint as the overload that also carries proofs.
        post("http://traffic-app.example/m/accident/assumeAll", mRequestPara, jsonHttpResponseHandler);
    }

    /**
     * 根据ID重新获取财损定损结果
     */
    public static void getProofIdentifyResultById(String accessToken, String accidentId,
                                                  AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Re-fetches the property damage assessment for an accident id, with token headers added
        // over the current set.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/accident/getAcceptResult/" + accidentId, jsonHttpResponseHandler);
    }

    /**
     * 添加取证材料错误信息到自主理赔后台
     *
     * @param accessToken
     * @param mErrorBmpMap
     * @param accidentId
     * @param jsonHttpResponseHandler
     */
    public static void postProofErrorInfo(String accessToken, HashMap<String, Bitmap> mErrorBmpMap, String accidentId,
                                          AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Proof error upload: only image parts are sent, and the accident id is part of the URL
        // rather than a form field.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        CustomRequestParams mRequestPara = new CustomRequestParams();
        mRequestPara.setForceMultipartEntityContentType(true);
        // With a null map the multipart form has no parts at all but is still posted.
        if (mErrorBmpMap != null) {
            ArrayList<InputStream> bmpStreams = new ArrayList<>();
            ArrayList<String> bmpNames = new ArrayList<>();
            Set<Map.Entry<String, Bitmap>> entrys = mErrorBmpMap.entrySet();
            for (Map.Entry<String, Bitmap> entry : entrys) {
                bmpStreams.add(BitmapUtil.Bitmap2IS(entry.getValue()));
                // Part names come from the map keys, so key K is sent as K.jpg with type
                // image/jpeg.
                bmpNames.add(entry.getKey() + ".jpg");
            }
            mRequestPara.put("file", bmpStreams, "image/jpeg", bmpNames);// 使用Stream,只用jpg
        }
        // The log label says postErrorInfo although this method is postProofErrorInfo.
        Log.e(TAG, "postErrorInfo CustomRequestParams = " + mRequestPara.toString());
        Log.e(TAG, "postProofErrorInfo accidentId =" + accidentId);
        // The id is concatenated into the path, so id 5 posts to .../updateProofs/5.
        post("http://traffic-app.example/m/accident/updateProofs/" + accidentId, mRequestPara, jsonHttpResponseHandler);
    }

    /**
     * 根据用户请求参数查询保险理赔报案信息
     *
     * @param context
     * @param accessToken
     * @param queryJson
     * @param jsonHttpResponseHandler
     */
    public static void queryInsuranceReportByPage(Context context, String accessToken, String queryJson,
                                                  AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Insurance claim report paging: token headers added without a reset, then the query JSON
        // posted as the body.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // An encoding failure only prints the trace; no request is made and the handler stays
            // silent.
            mJasonEntity = new StringEntity(queryJson, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/insuranceClaim/client/page", mJasonEntity,
                    "application/json", jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片资源文件
     *
     * @param filePath
     * @param mFileHandler
     */
    public static void downloadFile(String filePath, FileAsyncHttpResponseHandler mFileHandler) {
        get(filePath, mFileHandler);

    }

    /**
     * 首页中获取违章数据
     *
     * @param accessToken
     * @param plateNo
     * @param plateType
     * @param jsonHttpResponseHandler
     */
    public static void getIllegalInfoForHome(String accessToken, String plateNo, String plateType,
                                             AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Uses plateType exactly as passed, whereas getUserScoreInfo converts it to an index first
        // before building the same path.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        // Example: plateNo "A1" and plateType "02" give .../inquiryhome/A1/02.
        String requestUrl = "http://traffic-app.example/m/traffic/inquiryhome/" + plateNo + "/" + plateType;
        get(requestUrl, jsonHttpResponseHandler);
    }

    /**
     * 获取车辆与车主的信息，用于分享
     *
     * @param accessToken
     * @param vechileId
     * @param jsonHttpResponseHandler
     */
    public static void getVehchileShareInfo(String accessToken, String vechileId,
                                            AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Fetches vehicle and owner details for sharing; the id is appended to the path and the
        // full URL is logged first.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        Log.e(TAG, "getVehchileShareInfo url =" + "http://traffic-app.example/m/uservehicle/getLitigant/" + vechileId);
        get("http://traffic-app.example/m/uservehicle/getLitigant/" + vechileId, jsonHttpResponseHandler);
    }

    /**
     * 上传用户头像文件
     *
     * @param accessToken
     * @param avatar
     * @param userId
     * @param jsonHttpResponseHandler
     */
    public static void uploadUserAvatar(String accessToken, File avatar, String userId,
                                        AsyncHttpResponseHandler jsonHttpResponseHandler) {
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams mAvatarInfo = new RequestParams();
        // A null or missing avatar leaves the params empty; the post is still made, just without a
        // file part. The file is always named avatar.jpg, whatever its real name.
        if (avatar != null && avatar.exists()) {
            try {
                mAvatarInfo.put("file", "avatar.jpg", avatar);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        try {
            // Reflection reads the client's private clientHeaderMap only to log the header names
            // currently set; this does not change the request.
            Field headerMapField = AsyncHttpClient.class.getDeclaredField("clientHeaderMap");
            headerMapField.setAccessible(true);
            // Unchecked cast of the field value; a missing field or denied access is printed and
            // ignored, and the upload continues.
            Map<String, String> clientHeaderMap = (Map<String, String>) headerMapField.get(mHttpClient);
            Log.e(TAG, "clientHeaderMap =" + clientHeaderMap.keySet().toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // userId is concatenated into the path, so id 9 posts to .../upload/9.
        post("http://traffic-app.example/m/appuser/upload/" + userId, mAvatarInfo, jsonHttpResponseHandler);
    }

    /**
     * 退出登录
     *
     * @param accessToken
     * @param jsonHttpResponseHandler
     */
    public static void logoutUser(String accessToken, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Logout: token headers are added over the current set and the revoke-token endpoint is
        // called with a GET.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/oauth2/revoke-token", jsonHttpResponseHandler);
    }

    public static void getVerificationCode(String phoneNum, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Headers are reset and no token is added, as this is called before the user is logged in;
        // the phone number goes into the path as given.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/message/send/" + phoneNum, jsonHttpResponseHandler);
    }

    public static void checkVerificationCode(String phoneNum, String verificationCode,
                                             AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Unauthenticated check of the SMS code: phone P and code C give a GET to .../verif/P/C.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/message/verif/" + phoneNum + "/" + verificationCode,
                jsonHttpResponseHandler);
    }

    public static void resetPassword(String userName, String password, String authcode,
                                     AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // No reset: the form content type and device headers are added over the current set.
        // Username, new password and the code go in the form body under username, password and
        // authenticode.
        mHttpClient.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", userName);
        requestParams.put("password", password);
        requestParams.put("authenticode", authcode);
        post("http://traffic-app.example/appuser/change/password", requestParams, jsonHttpResponseHandler);
    }

    /**
     * 延期信息获取
     *
     * @param accessToken
     * @param jsonHttpResponseHandler
     */
    public static void getXtras(String accessToken, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Fetches all records from the xtras endpoint with the caller's token added over the
        // current headers.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/m/xtras/all", jsonHttpResponseHandler);
    }

    /**
     * bug上报
     *
     * @param context
     * @param accessToken
     * @param bugInfoJson
     * @param jsonHttpResponseHandler
     */
    public static void reportBug(Context context, String accessToken, String bugInfoJson,
                                 AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Bug report: token headers added without a reset, then the caller's JSON posted to the
        // bugsack insert endpoint.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // If the encoding were rejected, the report is dropped and the handler receives
            // nothing.
            mJasonEntity = new StringEntity(bugInfoJson, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/bugsack/insert", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void reportBugs(Context context, String accessToken, String bugsInfoJson, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Sends the identical request to the same endpoint as reportBug; only the parameter name
        // differs, and the body is whatever JSON the caller built.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            mJasonEntity = new StringEntity(bugsInfoJson, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/bugsack/insert", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void getResponsibityComfirmVerificationCode(String accessToken, String userId,
                                                              boolean isConsulted, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Headers are reset before the token set is added. isConsulted only picks the fixed last
        // path segment, 16015 when true and 13016 when false, after the user id.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        // Logs the flag so the chosen segment can be told from the log.
        Log.e(TAG, "getResponsibityComfirmVerificationCode isConsulted=" + isConsulted);
        if (isConsulted) {
            get("http://traffic-app.example/m/litigant/getVerificationCode/" + userId + "/16015",
                    jsonHttpResponseHandler);
        } else {
            get("http://traffic-app.example/m/litigant/getVerificationCode/" + userId + "/13016",
                    jsonHttpResponseHandler);
        }
    }

    public static void verifyResponsibityComfirmVerificationCode(String accessToken, String userId,
                                                                 boolean isConsulted, String verifCode, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Same segment choice as getResponsibityComfirmVerificationCode, with the code appended
        // after it. Example: userId U, isConsulted false and code C give
        // .../verifyMessageCode/U/13016/C.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        if (isConsulted) {
            get("http://traffic-app.example/m/litigant/verifyMessageCode/" + userId + "/16015/" + verifCode,
                    jsonHttpResponseHandler);
        } else {
            get("http://traffic-app.example/m/litigant/verifyMessageCode/" + userId + "/13016/" + verifCode,
                    jsonHttpResponseHandler);
        }
    }

    /**
     * 确认事故信息，快速定损
     *
     * @param context
     * @param accessToken
     * @param accidentInfoJsonString
     * @param jsonHttpResponseHandler
     */
    public static void confirmAccidentInfo(Context context, String accessToken, String accidentInfoJsonString,
                                           AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Accident confirmation: headers reset, token set added, then the accident JSON posted to
        // the confirm endpoint.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // The caller's JSON goes out as UTF-8; an encoding failure means no request and no
            // callback.
            mJasonEntity = new StringEntity(accidentInfoJsonString, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/accident/confirm", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void isUserExist(String userName, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Adds headers over the current set and calls the client directly; the user name is placed
        // in the path as given.
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.get("http://traffic-app.example/appuser/existsByName/" + userName, jsonHttpResponseHandler);
    }

    public static void changeUserName(String accessToken, String userId, String userName, String authCode,
                                      AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Headers reset before the token is added. The user id and code are written into the query
        // string by hand, and the username is appended to the same query by loopj from
        // requestParams.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", userName);
        get("http://traffic-app.example/m/appuser/changeUserName" + "?id=" + userId + "&code=" + authCode, requestParams,
                jsonHttpResponseHandler);
    }

    /**
     * The platform value DataSource.DEFAULT_DATASOURCE is appended to the version path, so the
     * lookup always asks about that one source.
     */
    public static void getLastestVersion(AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // 不清除已有的请求头：请求头在工作线程发出请求时才读取，清除会让主页同时发出的请求丢失 token
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/home/getversion/" + DataSource.DEFAULT_DATASOURCE, jsonHttpResponseHandler);
    }

    public static void getAccessTokenFromThird(String openId, String type, String accessToken, String userType,
                                               AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Third-party login: type picks the path segment, and openid, the third-party access
        // token, the client fields and userType are query parameters. Headers are reset and no
        // bearer token is sent.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        // The logged URL contains only openid and client_id, not the access token or the other
        // query fields of the real request.
        Log.e(TAG, "getAccessTokenFromThird url=" + "http://traffic-app.example/oauth2/" + type + "/token?openid="
                + openId + "&client_id=YOUR_CLIENT_ID");
        get("http://traffic-app.example/oauth2/" + type + "/token?openid=" + openId + "&access_token=" + accessToken
                + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&userType=" + userType, jsonHttpResponseHandler);
    }

    /**
     * 快速理赔请求违章代码
     *
     * @param jsonHttpResponseHandler
     */
    public static void getIllegalCode(AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Fetches the IllegalType dictionary with no token; it uses getByKind.json, a different
        // path from the getItemListByKind.json used by getByKind.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/dictitem/getByKind.json?kind=IllegalType", jsonHttpResponseHandler);
    }

    /**
     * 根据快速理赔界面情况，上传可能出现的不同情况
     *
     * @param accessToken
     * @param replied
     * @param bmpA
     * @param bmpB
     * @param bmpC
     * @param description
     * @param position
     * @param roadName
     * @param regionCode
     * @param regionName
     * @param longitude
     * @param latitude
     * @param jsonHttpResponseHandler
     * @return 文件不存在时返回false
     */
    public static boolean uploadAccidentFreeStyle(String accessToken, boolean replied, File bmpA, File bmpB, File bmpC,
                                                  String description, String position, String roadName, String regionCode, String regionName,
                                                  String longitude, String latitude, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Free-form violation upload of up to three image files plus location fields. Returns
        // false only if adding the files throws; otherwise the request is queued and true is
        // returned.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Accept", "*/*");
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        CustomRequestParams mProofInfo = new CustomRequestParams();
        mProofInfo.setForceMultipartEntityContentType(true);// 关键方法，强制使用MultiEntity
        List<File> proofs = new ArrayList<>();
        List<String> proofsName = new ArrayList<>();
        // Each of the three files is optional: a null or non-existent file is skipped, and the
        // survivors keep the order A, B, C.
        if (bmpA != null && bmpA.exists()) {
            Log.e("zzz", "proofA input");
            proofs.add(bmpA);
            proofsName.add("proofA.bmp");
        }
        if (bmpB != null && bmpB.exists()) {
            Log.e("zzz", "proofB input");
            proofs.add(bmpB);
            proofsName.add("proofB.bmp");
        }
        if (bmpC != null && bmpC.exists()) {
            Log.e("zzz", "proofC input");
            // The part names end in .bmp, but the put below sends every part with content type
            // image/jpeg.
            proofs.add(bmpC);
            proofsName.add("proofC.bmp");
        }
        // Example: only A and C exist, so both arrays have length 2 with names proofA.bmp and
        // proofC.bmp; if none exist, both arrays are empty and the form carries only text fields.
        File[] proofss = new File[proofs.size()];
        String[] proofsNames = new String[proofsName.size()];
        proofs.toArray(proofss);
        proofsName.toArray(proofsNames);
        try {
            // All files go under the field name files, paired by index with proofsNames.
            mProofInfo.put("files", proofss, "image/jpeg", proofsNames);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A file that vanished after its exists check ends the method here without sending
            // anything.
            return false;
        }

        mProofInfo.add("description", description);
        mProofInfo.add("position", position);
        mProofInfo.add("roadName", roadName);
        mProofInfo.add("regionCode", regionCode);
        mProofInfo.add("regionName", regionName);
        mProofInfo.add("longitude", longitude);
        mProofInfo.add("latitude", latitude);
        // The boolean is sent as the text "true" or "false".
        mProofInfo.add("replied", String.valueOf(replied));
        Log.e("zzz", "uploadProof CustomRequestParams =" + mProofInfo.toString());
        post("http://traffic-app.example/m/violation/upload", mProofInfo, jsonHttpResponseHandler);
        // True means only that the request was queued, not that the server accepted it.
        return true;
    }

    /**
     * 用途：协商理赔车辆验证
     */
    public static void litigantCheck(Context context, String accessToken, String litigantJson,
                                     AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Litigant policy check: token headers added over the current set, then the litigant JSON
        // posted to validatePolicy.
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        StringEntity mJasonEntity;
        try {
            // An encoding failure is printed and the check is simply not sent.
            mJasonEntity = new StringEntity(litigantJson, "utf-8");
            mJasonEntity.setContentEncoding("UTF-8");
            mJasonEntity.setContentType("application/json");
            mHttpClient.post(context, "http://traffic-app.example/m/accident/validatePolicy", mJasonEntity, "application/json",
                    jsonHttpResponseHandler);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用途：获取号牌代码字典
     */
    public static void getPlateType(AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Plate type dictionary: headers reset, no token, kind=PlateType as a query parameter.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        get("http://traffic-app.example/dictitem/getByKind" + "?kind=" + "PlateType", jsonHttpResponseHandler);
    }

    /**
     * 根据accidentId 废弃事故
     */
    public static void abortAccidentById(String accessToken, String accidentId,
                                         AsyncHttpResponseHandler responseHandler) {
        // Discards an accident: headers reset and token added, with the id sent as the key query
        // parameter.
        mHttpClient.removeAllHeaders();
        mHttpClient.addHeader("Authorization", "Bearer " + accessToken);
        mHttpClient.addHeader("Content-Type", "application/json;charset=UTF-8");
        mHttpClient.addHeader("x-auth-token", accessToken);
        mHttpClient.addHeader("deviceToken", SecurityApplication.device_token);
        mHttpClient.addHeader("deviceType", SecurityApplication.device_type);
        mHttpClient.get("http://traffic-app.example/m/accident/discard" + "?key=" + accidentId, responseHandler);
        // Logged after the call, which only queues the request, so the log line does not mean the
        // server has answered.
        Log.e(TAG, "abortAccidentById url=" + "http://traffic-app.example/m/accident/discard" + "?key=" + accidentId);
    }


    /**
     * 上传单个附件文件
     *
     * @param fileA 要上传的文件
     * @param jsonHttpResponseHandler
     * @return
     */
    public static boolean uploadImFile(File fileA, AsyncHttpResponseHandler jsonHttpResponseHandler) {
        // Clears every header and adds none, so this upload carries no token or device headers.
        mHttpClient.removeAllHeaders();
        CustomRequestParams mProofInfo = new CustomRequestParams();
        mProofInfo.setForceMultipartEntityContentType(true);// 关键方法，强制使用MultiEntity
        // A null or missing file leaves the multipart form empty, but the post is still made.
        if (fileA != null && fileA.exists()) {
            try {
                // The part is named after the file's own name rather than a fixed one.
                mProofInfo.put("file", fileA.getName(), fileA);
                Log.e("zzz", "fileA name =" + fileA.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        Log.e("zzz", "uploadProof CustomRequestParams =" + mProofInfo.toString());
        post("http://traffic-app.example//attachment/upload", mProofInfo, jsonHttpResponseHandler);
        // Always returns true, whatever happened above.
        return true;
    }



}
