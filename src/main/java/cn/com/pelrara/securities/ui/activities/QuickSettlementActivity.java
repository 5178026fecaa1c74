/*
 * Shows the logged-in user's insurance claim reports in a pull-to-refresh list that loads from the
 * server one page at a time. onCreate reads the User from the intent, wires pull-down to reload
 * page 1 and pull-up to fetch the next page while hasMore is set, then requests the first page
 * behind a progress dialog. getSettlementInfo serialises the query and sends it, and
 * InsuranceReportJsonHttpHandle turns each reply into list rows. It also updates hasMore, and on
 * any failure calls refreshFailed to move pageIndex back. Tapping a row puts that claim in a
 * static field and opens SettlementDetailActivity.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.InsuranceClaimInfoFromQuery;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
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
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.adapter.SettlementQueryAdapter;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速理赔
 */
public class QuickSettlementActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	public final static String INTENT_KEY_INSURANCE_CLAIM_INFO = "insurance_claim_info";
	/**
	 * Key for the User parcelable read in onCreate; getSettlementInfo dereferences that user, so
	 * the extra must be present.
	 */
	public final static String INTENT_BUNDLE_KEY_USER = "user";
	/**
	 * Static hand-off of the tapped claim, set just before SettlementDetailActivity is started
	 * instead of being passed as an intent extra.
	 */
	public static InsuranceClaimInfoFromQuery choosenInsuranceClaimInfo;
	
	private final String TAG = "QuickSettlementActivity";
	
	private PullToRefreshListView mRefreshListView;
	private SettlementQueryAdapter mAdapter;
	private User mUser;
	private ArrayList<InsuranceClaimInfoFromQuery> mInsuranceClaimInfoList;
	private int pageSize = 10;
	/**
	 * One-based page number of the last page requested; the reply handler reads this field, not
	 * the pageNo argument, to decide between replacing and appending rows.
	 */
	private int pageIndex = 1;
	private ProgressDialog progressDialog;
	/**
	 * Starts false, so a pull-up before the first successful reply only ends the refresh and shows
	 * the "no more data" toast.
	 */
	private boolean hasMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_settlement);
		SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
		
		mUser = getIntent().getParcelableExtra(INTENT_BUNDLE_KEY_USER);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.quick_settlement_activity_query_list);
		// BOTH enables pull-down and pull-up, which reach the two callbacks of the listener below.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setOnItemClickListener(this);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				//第一页的结果到达后才替换列表，失败时保留已显示的数据
				pageIndex = 1;
				getSettlementInfo(pageSize, pageIndex);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				Log.e(TAG, "onPullUpToRefresh  hasMore=" + hasMore);
				if (!hasMore)
				{
					stopRefresh();
					ToastUtil.showText(QuickSettlementActivity.this, "没有更多的数据被更新", Toast.LENGTH_SHORT);
				}
				else
				{
					// Advanced before the request is sent; if it fails, refreshFailed recomputes
					// it from the rows already shown.
					pageIndex += 1;
					Log.e(TAG, "onPullUpToRefresh  pageIndex=" + pageIndex);
					getSettlementInfo(pageSize, pageIndex);
				}
			}
		});
		
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		// The first load uses pageIndex 1 and is the only request made with the progress dialog
		// showing.
		getSettlementInfo(pageSize, pageIndex);
	}
	
	/**
	 * Builds an AccidentQueryBO from the report user's name, the paging values and an ascending
	 * sort, then hands its JSON to the HTTP client, whose reply goes to
	 * InsuranceReportJsonHttpHandle.
	 */
	private void getSettlementInfo(int pageSize, int pageNo)
	{
		//拼事故查询条件
		AccidentQueryBO queryBO = new AccidentQueryBO();
		AccidentQuerySorting querySorting = new AccidentQuerySorting();
		querySorting.setMode("Ascending");
		AccidentQueryPaging queryPaging = new AccidentQueryPaging();
		queryPaging.setPageSize(pageSize);
		queryPaging.setPageIndex(pageNo);
		AccidentQueryCondition queryCondition = new AccidentQueryCondition();
		queryCondition.setReportUser(mUser.getUser().userName);
		queryBO.setCondition(queryCondition);
		queryBO.setPaging(queryPaging);
		queryBO.setSorting(querySorting);
		// serializeNulls writes unset fields of the query objects as JSON null instead of dropping
		// them.
		Gson mGson = new GsonBuilder().serializeNulls().create();
		String queryJson = mGson.toJson(queryBO);
		Log.e(TAG, "queryJson = " + queryJson);
		// Asynchronous call authorised with the user's access token; this method returns before
		// the list changes.
		TrafficAccidentDealHttpClient.queryInsuranceReportByPage(this, mUser.getmAccessToken(), queryJson, new InsuranceReportJsonHttpHandle(this));
	}
	
	private void stopRefresh()
	{
		// Ends the pull indicator 500 ms later rather than at once, posted on the list view.
		mRefreshListView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mRefreshListView.onRefreshComplete();
			}
		}, 500);
	}
	
	/**
	 * 请求失败：结束刷新，页码退回到已显示的页数，下次上拉重新请求失败的那一页
	 */
	private void refreshFailed()
	{
		stopRefresh();
		if (mInsuranceClaimInfoList != null)
		{
			// Integer division turns the rows already shown into the number of full pages, e.g. 20
			// rows with pageSize 10 gives 2, so after a failed request for page 3 the next pull-up
			// asks for page 3 again. If no page has loaded yet, the list is null and pageIndex is
			// left as it was.
			pageIndex = mInsuranceClaimInfoList.size() / pageSize;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Log.e(TAG, "onItemClick position=" + position);
		// Minus 1 because the pull-to-refresh list counts its refresh header as row 0; e.g.
		// tapping the first claim gives position 1 and index 0.
		choosenInsuranceClaimInfo = mInsuranceClaimInfoList.get(position - 1);
		Intent intent = new Intent(this, SettlementDetailActivity.class);
		startActivity(intent);
	}
	
	private class InsuranceReportJsonHttpHandle extends CustomJsonHttpHanlder
	{
		private Context context;
		
		public InsuranceReportJsonHttpHandle(Context context)
		{
			super(context);
			this.context = context;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		{
			super.onSuccess(statusCode, headers, response);
			Log.e(TAG, "InsuranceReportJsonHttpHandle onSuccess = " + response.toString());
			Type listType = new TypeToken<HttpReply<ArrayList<InsuranceClaimInfoFromQuery>>>()
			{
			}.getType();
			// The TypeToken keeps the generic type HttpReply<ArrayList<...>> so Gson builds
			// InsuranceClaimInfoFromQuery elements.
			HttpReply<ArrayList<InsuranceClaimInfoFromQuery>> mReply = new Gson().fromJson(response.toString(), listType);
			Log.e(TAG, "InsuranceReportJsonHttpHandle onSuccess mReply = " + mReply.toString());
			if (!mReply.isHasError())
			{
				if (mInsuranceClaimInfoList == null)
				{
					// The adapter is given this same list object, so the later clear and addAll
					// calls followed by notifyDataSetChanged change what the adapter shows.
					mInsuranceClaimInfoList = mReply.isResult();
					mAdapter = new SettlementQueryAdapter(context, mInsuranceClaimInfoList);
					mRefreshListView.setAdapter(mAdapter);
				}
				else
				{
					// Page 1 here comes from a pull-down, so the old rows are cleared only once
					// new results have arrived.
					if (pageIndex == 1)
					{
						mInsuranceClaimInfoList.clear();
					}
					mInsuranceClaimInfoList.addAll(mReply.isResult());
					mAdapter.notifyDataSetChanged();
				}
				Log.e(TAG, "InsuranceReportJsonHttpHandle onSuccess mInsuranceClaimInfoList size = " + mInsuranceClaimInfoList.size());
				//拉下来的结果集少于10，则说明没有更多的数据
				if (mReply.isResult().size() < 10)
				{
					hasMore = false;
				}
				else
				{
					hasMore = true;
				}
				stopRefresh();
				progressDialog.dismiss();
			}
			else
			{
				// The server returned an error flag: handled like a transport failure, with the
				// server's message shown in the toast.
				refreshFailed();
				progressDialog.dismiss();
				ToastUtil.showText(context, "获取理赔信息失败，" + mReply.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
		{
			super.onFailure(statusCode, headers, responseString, throwable);
			Log.e(TAG, "InsuranceReportJsonHttpHandle onFailure response = " + responseString);
			refreshFailed();
			progressDialog.dismiss();
			ToastUtil.showText(context, "获取理赔信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
		
		/**
		 * Each of the three failure overloads, for a plain-text, JSON-object or JSON-array error
		 * body, does the same recovery.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.e(TAG, "InsuranceReportJsonHttpHandle onFailure response = " + errorResponse);
			refreshFailed();
			progressDialog.dismiss();
			ToastUtil.showText(context, "获取理赔信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
		{
			super.onFailure(statusCode, headers, throwable, errorResponse);
			Log.e(TAG, "InsuranceReportJsonHttpHandle onFailure response = " + errorResponse);
			refreshFailed();
			progressDialog.dismiss();
			ToastUtil.showText(context, "获取理赔信息失败，" + throwable.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}
}
