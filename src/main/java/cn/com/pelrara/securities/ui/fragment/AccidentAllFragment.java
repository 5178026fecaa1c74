/*
 * Loads the accidents reported by the current user into a pull-to-refresh list, ten per page, and
 * opens a detail or handling screen for a tapped row. getAccidents builds a query object,
 * serialises it with Gson and sends it through TrafficAccidentDealHttpClient.
 * AccidentJsonHttpHandle parses each reply twice, into AccidentInfoFromQuery for navigation and
 * AccidentCase for the adapter, appending to both lists in the same order. Pulling down resets to
 * page 1 and clears both lists; pulling up asks for the next page only while hasMore is set. The
 * host must be an AccidentQueryActivity, whose user, access token and progress dialog are used for
 * each request and reply.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.entity.AccidentCase;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryBO;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryCondition;
import cn.com.pelrara.securities.model.requestBO.AccidentQueryPaging;
import cn.com.pelrara.securities.model.requestBO.AccidentQuerySorting;
import cn.com.pelrara.securities.model.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.ui.activities.AccidentDetailActivity;
import cn.com.pelrara.securities.ui.activities.AccidentQueryActivity;
import cn.com.pelrara.securities.ui.adapter.AccidentQueryAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccidentAllFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>,
		AccidentQueryAdapter.OnHandleBtnClickListener,
		AccidentQueryAdapter.OnDetailBtnClickListener {

	public static final String INTENT_EXTRA_ACCIDENT_INFOS = "accident_info_list";
	public static final String INTENT_BUNDLE_KEY_USER = "user";

	public final String TAG = getClass().getCanonicalName();

	private View mContainer;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Set from the size of the last successful page; it is false until then, so a pull up before
	 * the first reply only stops the refresh.
	 */
	private boolean hasMore;
	/**
	 * 1-based number of the page most recently requested.
	 */
	private int pageIndex = 1;
	private AccidentQueryAdapter mQueryAdapter;
	/**
	 * Rows shown by the adapter; the same list object is handed to AccidentQueryAdapter, so adding
	 * to it and calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<AccidentCase> mDataList;
	private AccidentQueryActivity mActivity;
	/**
	 * Indexed by the same adapter position as mDataList and read by both click handlers; it stays
	 * null until the first reply is parsed.
	 */
	private ArrayList<AccidentInfoFromQuery> mAccidentInfoAllList;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host activity to be AccidentQueryActivity; any other host throws
		// ClassCastException here.
		mActivity = (AccidentQueryActivity) getActivity();

		mContainer = inflater.inflate(R.layout.fragment_accident_all, container, false);

		mDataList = new ArrayList<AccidentCase>();

		mQueryAdapter = new AccidentQueryAdapter(mActivity, mDataList);
		// This fragment takes both listener roles, so row buttons end in OnHandleBtnClick and
		// OnDetailBtnClick.
		mQueryAdapter.setHandleBtnClickListener(this);
		mQueryAdapter.setOnDetailBtnClickListener(this);
		mRefreshListView = (PullToRefreshListView) mContainer.findViewById(R.id.accident_all_list);

		// 设置上拉刷新、下拉加载
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mRefreshListView.setAdapter(mQueryAdapter);
		mRefreshListView.setOnRefreshListener(this);

		// Pages are 1-based; the first load asks for page 1.
		getAccidents(pageIndex, 10);

		return mContainer;
	}

	private void getAccidents(int pageNo, int pageSize) {

		// The query filters by the signed-in user's name and asks for one page in ascending order;
		// pageNo and pageSize fill the paging part.
		AccidentQueryBO queryBO = new AccidentQueryBO();
		AccidentQuerySorting querySorting = new AccidentQuerySorting();
		querySorting.setMode("Ascending");
		AccidentQueryPaging queryPaging = new AccidentQueryPaging();
		queryPaging.setPageSize(pageSize);
		queryPaging.setPageIndex(pageNo);

		AccidentQueryCondition queryCondition = new AccidentQueryCondition();
		queryCondition.setReportUser(mActivity.mUser.getUser().userName);
		queryBO.setCondition(queryCondition);
		queryBO.setPaging(queryPaging);
		queryBO.setSorting(querySorting);
		// serializeNulls writes unset fields as explicit nulls instead of dropping them from the
		// JSON.
		Gson mGson = new GsonBuilder().serializeNulls().create();
		String queryJson = mGson.toJson(queryBO);
		Log.e(TAG, "queryJson = " + queryJson);
		// The request runs asynchronously, and all list updates happen in the
		// AccidentJsonHttpHandle passed here.
		TrafficAccidentDealHttpClient.queryAccident(mActivity,
				mActivity.mUser.getmAccessToken(), queryJson,
				new AccidentJsonHttpHandle(mActivity));
	}

	private class AccidentJsonHttpHandle extends CustomJsonHttpHanlder {

		private Context context;

		public AccidentJsonHttpHandle(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);

			Log.e(TAG, "AccidentJsonHttpHandle onSuccess ="
					+ response.toString());
			// The TypeToken carries the full generic type so Gson can build the nested list inside
			// HttpReply.
			Type listType = new TypeToken<HttpReply<ArrayList<AccidentInfoFromQuery>>>() {
			}.getType();
			HttpReply<ArrayList<AccidentInfoFromQuery>> mReply = new Gson()
					.fromJson(response.toString(), listType);
			Log.e(TAG, "AccidentJsonHttpHandle mReply =" + mReply.toString());
			// The first page's parsed list becomes the backing list; later pages are appended to
			// it. An error reply carries no list.
			if (mAccidentInfoAllList == null) {
				mAccidentInfoAllList = mReply.isResult();
			} else if (mReply.isResult() != null) {
				mAccidentInfoAllList.addAll(mReply.isResult());
			}
			if (!mReply.isHasError())// 查询成功
			{
				ArrayList<AccidentCase> resultList;
				try {
					// 消息列表转化为实体列表
					JSONArray resultArray = response.getJSONArray("result");
					resultList = AccidentCase.getAccidentArray(resultArray);
					Log.e(TAG, "AccidentJsonHttpHandle resultList ="
							+ resultList.toString());
					// 同时判断是否有更多可以刷新
					if (resultList.size() < 10) {
						hasMore = false;
					} else {
						hasMore = true;
					}

					for (AccidentCase mCase : resultList) {
						mDataList.add(mCase);
					}

				} catch (JSONException e) {
					Log.e(TAG, "AccidentJsonHttpHandle resultList JSONException="
							+ e.getMessage());
				}
				// Runs even after a JSONException, so the list redraws with whatever rows were
				// added and the refresh still stops.
				mQueryAdapter.notifyDataSetChanged();
				stopRefresh();
				mActivity.progressDialog.dismiss();

			} else {

				// An error reply is handled like a transport failure, stepping the page index back
				// before the toast.
				refreshFailed();
				mActivity.progressDialog.dismiss();
				ToastUtil.showText(context, "获取事故信息失败，"
						+ mReply.getMessage() + ",请稍后重试",
						Toast.LENGTH_SHORT);
			}
		}

		/**
		 * Three overloads cover string, object and array error bodies; each one ends the refresh
		 * (refreshFailed) and dismisses the activity's progress dialog.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			refreshFailed();
			mActivity.progressDialog.dismiss();

			ToastUtil.showText(context, "获取事故信息失败，"
					+ throwable.getMessage() + ",请稍后重试",
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			refreshFailed();
			mActivity.progressDialog.dismiss();
			ToastUtil.showText(context, "获取事故信息失败，"
					+ throwable.getMessage() + ",请稍后重试",
					Toast.LENGTH_SHORT);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONArray errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			refreshFailed();
			mActivity.progressDialog.dismiss();
			ToastUtil.showText(context, "获取事故信息失败，"
					+ throwable.getMessage() + ",请稍后重试",
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Ends the refresh of a failed request and steps the index back, so the next pull up asks for
	 * the failed page again.
	 */
	private void refreshFailed() {
		if (pageIndex > 1) pageIndex--;
		stopRefresh();
	}

	private void stopRefresh() {
		// onRefreshComplete is posted 500 ms later on the list view, so the indicator stays
		// visible briefly even when the pull ends at once.
		mRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRefreshListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page index is reset before the request, so a pull down always reloads from the first
		// page.
		pageIndex = 1;
		// Both lists are cleared together so their positions stay aligned, and the adapter is
		// told at once so the list never lays out rows that are gone.
		mDataList.clear();
		mQueryAdapter.notifyDataSetChanged();
		if (mAccidentInfoAllList != null) {
			mAccidentInfoAllList.clear();
		}
		getAccidents(pageIndex, 10);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		Log.e(TAG, "onPullUpToRefresh  hasMore=" + hasMore);
		if (!hasMore) {
			stopRefresh();
			ToastUtil.showText(mActivity, "没有更多的数据被更新",
					Toast.LENGTH_SHORT);

		} else {
			// The index advances before the request, so the next pull asks for the following page;
			// a failed request steps it back.
			pageIndex++;
			Log.e(TAG, "onPullUpToRefresh  pageIndex=" + pageIndex);
			getAccidents(pageIndex, 10);
		}

	}

	// 点击详情方框
	@Override
	public void OnDetailBtnClick(int pos) {

		// pos indexes mAccidentInfoAllList, which holds the same rows in the same order as the
		// adapter's list; the tapped accident's info goes into the intent.
		Intent intentD = new Intent(mActivity, AccidentDetailActivity.class);

		intentD.putExtra(INTENT_EXTRA_ACCIDENT_INFOS,
				mAccidentInfoAllList.get(pos));
		startActivity(intentD);
	}

	@Override
	public void OnHandleBtnClick(int pos) {
		// 如果事故已处理完毕
		if (mAccidentInfoAllList.get(pos).accident.status
				.equals(AccidentStatus.accidentStatusEn[8])) {

			ToastUtil.showText(mActivity, "事故已经处理完毕", Toast.LENGTH_SHORT);

		}
		// 事故还未处理完毕，可进行处理
		else {

			Intent intent = new Intent(mActivity,
					AccidentSituationActivity1.class);

			intent.putExtra(
					INTENT_EXTRA_ACCIDENT_INFOS,
					mAccidentInfoAllList.get(pos));

			// The handling screen also receives the current user under INTENT_BUNDLE_KEY_USER,
			// which the detail screen does not get.
			intent.putExtra(INTENT_BUNDLE_KEY_USER, mActivity.mUser);
			startActivity(intent);
		}

	}

}
