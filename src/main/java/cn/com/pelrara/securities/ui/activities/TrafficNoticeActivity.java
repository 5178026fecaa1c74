/*
 * Lists traffic notices from the server, newest first, ten to a page, with a "more" text that
 * appends the next page. onCreate builds a SimpleAdapter over mNoticeList and loads page 1. Each
 * tap on the more text raises pageIndex and calls getNotices again. Each reply appends one title,
 * timestamp and content map per notice, and shows the more text only when a full page came back.
 * The access token comes from the User passed in the extras under "user".
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryPaging;
import cn.com.pelrara.securities.model.requestBO.AccidentQuerySorting;
import cn.com.pelrara.securities.model.requestBO.TrafficNewsCondition;
import cn.com.pelrara.securities.model.requestBO.TrafficNewsQueryBO;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告：the traffic notices, ten to a page; "加载更多" asks for the next page while the last one
 * came back full.
 */
public class TrafficNoticeActivity extends BaseActivity {

    private static final String TAG = "TrafficNoticeActivity";
    public static final String INTENT_BUNDLE_KEY_USER = "user";
    /**
     * The same keys both read each JSON item and map to the row's title, time and content views,
     * in that order.
     */
    private static final String[] NOTICE_KEYS = {"title", "timestamp", "content"};

    private User mUser;
    /**
     * Rows are only appended, never cleared, so each new page goes below the ones already shown.
     */
    private ArrayList<Map<String, String>> mNoticeList = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private TextView mMoreText;
    private ProgressDialog progressDialog;
    /**
     * Sent as the page size and compared with the reply length to decide whether more pages may
     * exist.
     */
    private int pageSize = 10;
    /**
     * Page number starting at 1; the first request asks for page 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_notice);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        mUser = getIntent().getExtras().getParcelable(INTENT_BUNDLE_KEY_USER);

        ListView listView = (ListView) findViewById(R.id.traffic_notice_activity_list);
        // The empty text shows while the list has no rows, including before the first reply.
        listView.setEmptyView(findViewById(R.id.traffic_notice_activity_empty_text));
        mAdapter = new SimpleAdapter(this, mNoticeList, R.layout.item_traffic_notice, NOTICE_KEYS,
                new int[] {R.id.traffic_notice_item_title_text, R.id.traffic_notice_item_time_text,
                        R.id.traffic_notice_item_content_text});
        listView.setAdapter(mAdapter);
        mMoreText = (TextView) findViewById(R.id.traffic_notice_activity_more_text);
        mMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the next page before asking for it; the reply adds rows below the
                // current ones.
                pageIndex++;
                getNotices();
            }
        });
        progressDialog = new ProgressDialog(this);
        getNotices();
    }

    private void getNotices() {
        TrafficNewsQueryBO queryBO = new TrafficNewsQueryBO();
        // An empty condition object, so no filter is applied to the notices.
        queryBO.setTrafficNewsCondition(new TrafficNewsCondition());
        AccidentQueryPaging paging = new AccidentQueryPaging();
        paging.setPageSize(pageSize);
        paging.setPageIndex(pageIndex);
        queryBO.setTrafficNewsPaging(paging);
        AccidentQuerySorting sorting = new AccidentQuerySorting();
        // Sorting mode "Descending" is what puts the newest notices first.
        sorting.setMode("Descending");
        queryBO.setTrafficNewsSorting(sorting);

        progressDialog.show();
        TrafficAccidentDealHttpClient.queryNews(this, mUser.getmAccessToken(), new Gson().toJson(queryBO),
                new CustomAsyncHttpHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        progressDialog.dismiss();
                        try {
                            JSONObject reply = new JSONObject(new String(bytes));
                            // A reply flagged hasError shows the server's message and leaves the
                            // list and the more text unchanged.
                            if (reply.getBoolean("hasError")) {
                                ToastUtil.showText(TrafficNoticeActivity.this, reply.optString("message"), Toast.LENGTH_SHORT);
                                return;
                            }
                            JSONArray result = reply.getJSONArray("result");
                            for (int i = 0; i < result.length(); i++) {
                                HashMap<String, String> notice = new HashMap<>();
                                for (String key : NOTICE_KEYS) {
                                    // optString gives an empty string for a missing key, so a
                                    // notice without, say, content still gets a row.
                                    notice.put(key, result.getJSONObject(i).optString(key));
                                }
                                mNoticeList.add(notice);
                            }
                            // A page shorter than pageSize is the last one.
                            mMoreText.setVisibility(result.length() == pageSize ? View.VISIBLE : View.GONE);
                            // The adapter is notified once, after the whole page has been added.
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A parse error is only logged; any rows added before it stay in
                            // mNoticeList, though the adapter is not notified here.
                            Log.e(TAG, "queryNews " + e);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        // The base handler runs first, then the dialog is closed and a fixed
                        // failure toast is shown.
                        super.onFailure(statusCode, headers, bytes, throwable);
                        progressDialog.dismiss();
                        ToastUtil.showText(TrafficNoticeActivity.this, "获取通知公告失败", Toast.LENGTH_SHORT);
                    }
                });
    }
}
