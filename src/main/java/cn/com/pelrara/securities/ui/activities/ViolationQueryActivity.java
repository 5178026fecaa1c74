/*
 * Shows the accident records reported by one user in a pull-to-refresh list, fetched page by page.
 * onCreate reads the User from the intent and sets 10 rows per page starting at page 1, then
 * initViews builds the list and adapter, and initData shows a progress dialog and requests page 1.
 * getViolation builds a query with a user name condition, paging and ascending sort, serializes it
 * with nulls kept, and posts it with the user's token. ViolationJsonHttpHandle appends the
 * returned rows, clears them first on page 1, and decides from the row count whether another page
 * exists. A detail button opens the reply screen for its row.
 */
package cn.com.pelrara.securities.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.Violation;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryBO;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryCondition;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryPaging;
import cn.com.pelrara.securities.model.requestBO.AccidentQuerySorting;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.com.pelrara.securities.ui.adapter.ViolationQueryAdapter;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViolationQueryActivity extends Activity implements ViolationQueryAdapter.OnDetailBtnClickListener {

    private PullToRefreshListView mRefreshListView;
    private ViolationQueryAdapter mQueryAdapter;
    /**
     * Rows shown by the adapter. The handler adds to or clears this same list and then notifies
     * the adapter.
     */
    private ArrayList<Violation> mDataList;

    /**
     * Supplies the user name for the query condition and the access token for the request.
     */
    public User mUser;

    private ProgressDialog progressDialog;
    private int pageSize;
    private int pageIndex;
    /**
     * Starts false and is set only by a successful reply, so a pull-up before the first reply
     * shows the no-more-data toast.
     */
    private boolean hasMore;
    private final String TAG = "ViolationQueryActivity";
    public static final String INTENT_BUNDLE_KEY_USER = "user";
    public static final String ACCESS_TOKEN_JSON_KEY = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_query);

        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        mUser = getIntent().getParcelableExtra(INTENT_BUNDLE_KEY_USER);
        // The user extra must be present, since it is dereferenced here and again in getViolation.
        Log.e(TAG, "mUser =" + mUser.toString());
        pageSize = 10;
        pageIndex = 1;
        initViews();
        initData();
    }

    private void initViews() {
        mDataList = new ArrayList<>();
        mQueryAdapter = new ViolationQueryAdapter(this, mDataList);
        mQueryAdapter.setOnDetailBtnClickListener(this);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.violation_query_list);
        // BOTH turns on pull-down for reloading and pull-up for the next page.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setAdapter(mQueryAdapter);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages are 1-based. The page 1 reply replaces the old rows instead of adding to
                // them; until it arrives (or when it fails) the old rows stay shown.
                pageIndex = 1;
                getViolation(pageIndex, pageSize);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh  hasMore=" + hasMore);
                if (!hasMore) {
                    stopRefresh();
                    ToastUtil.showText(ViolationQueryActivity.this, "没有更多的数据被更新", Toast.LENGTH_SHORT);
                } else {
                    // pageIndex is advanced before the request; refreshFailed rolls it back if the
                    // request fails.
                    pageIndex++;
                    Log.e(TAG, "onPullUpToRefresh  pageIndex=" + pageIndex);
                    getViolation(pageIndex, pageSize);
                }
            }
        });
    }

    private void initData() {

        // Reads the same user extra again, this time through the extras bundle.
        mUser = getIntent().getExtras().getParcelable(INTENT_BUNDLE_KEY_USER);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        getViolation(pageIndex, pageSize);
    }


    private void stopRefresh() {
        // onRefreshComplete runs 500 ms later through the list view's message queue, so the
        // indicator ends cleanly even when this is called from inside the pull callback.
        mRefreshListView.postDelayed(new Runnable() {
            public void run() {
                mRefreshListView.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * Ends the refresh of a failed request and sets pageIndex back to the pages the list holds, so
     * the next pull-up asks for the failed page again.
     */
    private void refreshFailed() {
        stopRefresh();
        // Integer division gives the count of full pages. For example, with 20 rows loaded and
        // page 3 failing, pageIndex becomes 20 / 10 = 2, and the next pull-up asks for page 3
        // again.
        pageIndex = mDataList.size() / pageSize;
    }

    private void getViolation(int pageNo, int pageSize) {
        AccidentQueryBO queryBO = new AccidentQueryBO();
        AccidentQuerySorting querySorting = new AccidentQuerySorting();
        // The sort mode is always Ascending; only the page number and size change between calls.
        querySorting.setMode("Ascending");

        AccidentQueryPaging queryPaging = new AccidentQueryPaging();
        queryPaging.setPageSize(pageSize);
        queryPaging.setPageIndex(pageNo);

        AccidentQueryCondition queryCondition = new AccidentQueryCondition();
        // Limits the records to those whose reporter is this user's name.
        queryCondition.setReportUser(mUser.getUser().userName);

        queryBO.setCondition(queryCondition);
        queryBO.setPaging(queryPaging);
        queryBO.setSorting(querySorting);

        // serializeNulls writes unset query fields as explicit JSON nulls instead of leaving them
        // out.
        Gson mGson = new GsonBuilder().serializeNulls().create();
        String queryJson = mGson.toJson(queryBO);
        Log.e(TAG, "queryJson = " + queryJson);
        TrafficAccidentDealHttpClient.queryViolation(this, mUser.getmAccessToken(), queryJson, new ViolationJsonHttpHandle(this));

    }

    @Override
    public void OnDetailBtnClick(int pos) {
        // The reply screen is started by an implicit action string. pos indexes mDataList, which
        // matches the adapter rows because both share the same list.
        Intent i = new Intent("cn.com.pelrara.securities.ui.activities.ViolationReplyActivity");
        i.putExtra("violation_reply", mDataList.get(pos));
        startActivity(i);
    }

    private class ViolationJsonHttpHandle extends CustomJsonHttpHanlder {

        private Context context;

        public ViolationJsonHttpHandle(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            Log.e(TAG, "ViolationJsonHttpHandle onSuccess =" + response.toString());
            // The TypeToken keeps the generic type, so Gson builds a list of Violation inside the
            // reply.
            Type listType = new TypeToken<HttpReply<ArrayList<Violation>>>() {
            }.getType();

            HttpReply<ArrayList<Violation>> mReply = new Gson().fromJson(response.toString(), listType);
            Log.e(TAG, "ViolationJsonHttpHandle mReply =" + mReply.toString());
            if (!mReply.isHasError()) {
                // A page with fewer than 10 rows is taken as the last one, and the literal 10
                // equals pageSize. A full last page leaves hasMore true, so the next pull-up
                // fetches an empty page and only then sets it to false.
                if (mReply.isResult().size() < 10) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (pageIndex == 1) {
                    mDataList.clear();
                }
                mDataList.addAll(mReply.isResult());
                mQueryAdapter.notifyDataSetChanged();
                stopRefresh();
                progressDialog.dismiss();
            } else {
                // An error flagged in the reply also rolls pageIndex back through refreshFailed,
                // just as a transport failure does.
                refreshFailed();
                progressDialog.dismiss();
                ToastUtil.showText(context, "获取事故信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // The three failure overloads cover a string body, an object body and an array body.
            // Each one ends the refresh and dismisses the dialog.
            super.onFailure(statusCode, headers, responseString, throwable);
            refreshFailed();
            progressDialog.dismiss();
            ToastUtil.showText(context, "获取事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            refreshFailed();
            progressDialog.dismiss();
            ToastUtil.showText(context, "获取事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            refreshFailed();
            progressDialog.dismiss();
            ToastUtil.showText(context, "获取事故信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
        }
    }
}
