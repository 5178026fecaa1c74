/*
 * Shows the user's vehicles in a list and lets them add, edit, delete or mark one as preferred.
 * onCreate reads the access token and user id from the Intent, then initViews builds the adapter
 * over mList and wires the edit, delete and checked callbacks. Each change that reaches the server
 * successfully (preferred flag, delete, or a RESULT_OK from the add or edit screen) reloads the
 * list through getMyVehicles and dispatches a refresh message to the application's shared handler.
 * progressDialog is shown before each request, and the reply callbacks dismiss it.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.RequestParam;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.adapter.VehicleEditAdapter;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleEditActivity extends BaseActivity implements View.OnClickListener, VehicleEditAdapter.EditOnClickListener {
    public static final int DEFAULT_ADD_INFO_ACTIVITY_REQUEST_CODE = 0x01;
    public static final int DEFAULT_EDIT_INFO_ACTIVITY_REQUEST_CODE = 0x02;

    public static final String INTENT_KEY_VEHICLE_INFO = "vehicleInfo";
    public static final String INTENT_KEY_ACCESSTOKEN = "access_token";
    public static final String INTENT_KEY_USER_ID = "appUserId";
    /**
     * Log tag used in onActivityResult.
     */
    private String TAG = "VehicleEditActivity";

    private ListView mListView;
    private Button mAddBtn;

    /**
     * The adapter holds this same list, so getMyVehicles refills it in place and then notifies the
     * adapter rather than replacing it.
     */
    private ArrayList<UserVehicle> mList;
    private VehicleEditAdapter mAdapter;

    /**
     * Both stay null when the Intent lacks the matching extra. The token is passed to every
     * request, and the id forms the list URL.
     */
    private String mUserAccessToken;
    private String mAppUserId;

    private ProgressDialog progressDialog;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_edit);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        // The application-wide handler that sendRefreshMsg dispatches to.
        mHandler = ((SecurityApplication) getApplication()).getMyHandler();
        if (getIntent() != null && getIntent().hasExtra(INTENT_KEY_ACCESSTOKEN)) {
            mUserAccessToken = getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN);
        }
        if (getIntent() != null && getIntent().hasExtra(INTENT_KEY_USER_ID)) {
            mAppUserId = getIntent().getStringExtra(INTENT_KEY_USER_ID);
        }

        initViews();
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.vehicle_edit_list);
        mAddBtn = (Button) findViewById(R.id.vehicle_edit_activity_add_btn);
        mAddBtn.setOnClickListener(this);

        // The list must exist before the adapter is built, since the adapter is given this
        // reference.
        mList = new ArrayList<>();
        mAdapter = new VehicleEditAdapter(this, mList);
        progressDialog = new ProgressDialog(this);

        mListView.setAdapter(mAdapter);
        mAdapter.setEditOnClickListener(this);
        // Only a change to checked sends a request; unchecking does nothing here.
        mAdapter.setmCustomCheckListener(mAdapter.new MyOnCheckedChangeListener() {
            @Override
            public void OnCheckedChangedPosition(CompoundButton buttonView, final boolean isChecked, int position) {
                super.OnCheckedChangedPosition(buttonView, isChecked, position);
                if (isChecked) {
                    progressDialog.show();
                    UserVehicle userVehicle = mList.get(position);
                    // The flag is set on the object cached in mList before sending. If the request
                    // fails, the local object keeps the flag until the next successful reload
                    // replaces it.
                    userVehicle.preferenced = true;
                    // serializeNulls makes Gson write null fields as JSON null instead of leaving
                    // them out of the body.
                    Gson mGson = new GsonBuilder().serializeNulls().create();
                    String jsonString = mGson.toJson(userVehicle);
                    TrafficAccidentDealHttpClient.updateVehicleInfo(getApplicationContext(), mUserAccessToken, jsonString, new CustomAsyncHttpHandler(VehicleEditActivity.this) {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            // The dialog is not dismissed here; getMyVehicles dismisses it when
                            // the reload answers.
                            getMyVehicles();
                            sendRefreshMsg();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            super.onFailure(statusCode, headers, responseBody, error);
                            progressDialog.dismiss();
                        }
                    });

                }
            }
        });
        mAdapter.setMyDeleteOnClickListener(mAdapter.new MyDeleteOnClickListener() {
            @Override
            public void OnClickPosition(View v, int position) {
                super.OnClickPosition(v, position);
                progressDialog.show();
                UserVehicle userVehicle = mList.get(position);
                // Deletes by the vehicle's id, taken from the cached list at the tapped position.
                TrafficAccidentDealHttpClient.deleteVehicleInfo(getApplicationContext(),
                        mUserAccessToken, userVehicle.id, new CustomJsonHttpHanlder(VehicleEditActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        getMyVehicles();
                        sendRefreshMsg();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        progressDialog.dismiss();
                    }
                });
            }
        });
        // The initial load; the dialog opened here is dismissed by getMyVehicles' callbacks.
        progressDialog.show();
        getMyVehicles();
    }

    private void sendRefreshMsg() {
        Message msg = new Message();
        msg.what = 16;
        mHandler.dispatchMessage(msg);
    }

    private void getMyVehicles() {

        // Fetches the vehicles of mAppUserId. With a null id, string concatenation puts the text
        // "null" into the path.
        String paramString = "m/uservehicle/getByUid/" + mAppUserId;
        RequestParam param = new RequestParam(paramString);
        TrafficAccidentDealHttpClient.requestGet(param, mUserAccessToken, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                JSONObject jsonResult = null;
                try {
                    jsonResult = new JSONObject(rawJsonResponse);
                    // getBoolean throws JSONException if the key is missing or not a boolean,
                    // which sends control to the catch block.
                    boolean haserror = jsonResult.getBoolean("hasError");
                    // The list is cleared only when the server reports no error. On an error reply
                    // the previous contents stay shown.
                    if (!haserror) {
                        mList.clear();
                        JSONArray resultArray = jsonResult.getJSONArray("result");
                        // Each array element is taken back out as a JSON string and turned into a
                        // UserVehicle by Gson. For example, a result of two objects yields two
                        // list entries in server order.
                        for (int j = 0; j < resultArray.length(); j++) {
                            String jsonString = resultArray.getString(j);
                            Gson gson = new Gson();
                            UserVehicle userVehicle = gson.fromJson(jsonString, UserVehicle.class);
                            mList.add(userVehicle);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // Malformed JSON: the list shows what it holds now, and the user is told.
                    mAdapter.notifyDataSetChanged();
                    ToastUtil.showText(VehicleEditActivity.this, "获取车辆信息失败，请稍后重试", Toast.LENGTH_SHORT);
                }
                // Runs after both the normal path and the JSONException path, so the dialog closes
                // either way.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                // On a transport failure the list and adapter are left untouched and only the
                // dialog is closed.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vehicle_edit_activity_add_btn:
                Intent intent = new Intent(VehicleEditActivity.this, VehicleInfoAddActivity.class);
                // Forwards the values from this activity's own Intent rather than the fields read
                // in onCreate; they are the same strings when the extras were present.
                intent.putExtra(INTENT_KEY_ACCESSTOKEN, getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN));
                intent.putExtra(INTENT_KEY_USER_ID, getIntent().getStringExtra(INTENT_KEY_USER_ID));
                startActivityForResult(intent, DEFAULT_ADD_INFO_ACTIVITY_REQUEST_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult");
        // The request code is not checked, so a RESULT_OK from either the add or the edit screen
        // reloads the list and sends the refresh message.
        if (resultCode == RESULT_OK) {
            progressDialog.show();
            getMyVehicles();
            sendRefreshMsg();
        }
    }

    /**
     * Called by the adapter's edit button; it opens the edit screen with the token, user id and
     * the tapped vehicle from mList.
     */
    @Override
    public void OnClickPosition(View v, int position) {
        Intent intent = new Intent(this, VehicleInfoEditActivity.class);
        intent.putExtra(INTENT_KEY_ACCESSTOKEN, getIntent().getStringExtra(INTENT_KEY_ACCESSTOKEN));
        intent.putExtra(INTENT_KEY_USER_ID, getIntent().getStringExtra(INTENT_KEY_USER_ID));
        intent.putExtra(INTENT_KEY_VEHICLE_INFO, mList.get(position));
        // onActivityResult treats every request code the same way, so the code passed here does
        // not change how the result is handled.
        startActivityForResult(intent, DEFAULT_ADD_INFO_ACTIVITY_REQUEST_CODE);
    }
}
