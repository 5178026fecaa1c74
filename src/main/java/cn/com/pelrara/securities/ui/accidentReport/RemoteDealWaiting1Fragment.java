/*
 * Shows a five-minute countdown while a remote party decides the accident, polls the server for
 * that decision, and routes the user by the answer. A Handler reschedules DealWaitingRunnable
 * every second and fires a result query on some ticks. GotIdentifyResultHandler stops the
 * countdown once the status is "Identify" or "Unidentify". A decision then leads to an
 * accident-info query and a popup for confirming or aborting the accident. A rejection fills an
 * error list whose items open correction screens; the repost button then uploads the corrections
 * and restarts the countdown. The state is shared with the host activity through its errors,
 * accident id, accident info and user token.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoQueryReply;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealResultReply;
import cn.com.pelrara.securities.model.accident.errors.ErrorUtil;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.widget.CustomCircleProgress;
import cn.com.pelrara.securities.ui.widget.RemoteDealLeftPopupWindow;
import cn.com.pelrara.securities.ui.widget.ResponsbilityShowPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RemoteDealWaiting1Fragment extends AccidentBaseFragment implements View.OnClickListener
{
	private static final String TAG = "RemoteDealWaitingFragment";

	/**
	 * Upper bound of the countdown, counted in one-second ticks, so the wait lasts 300 seconds
	 * before the timeout branch runs.
	 */
	private final int WAITING_MAX_SECONDS = 300;
	
	/**
	 * Tick period of the result poll; with the remainder 3 used in run(), queries go out at
	 * seconds 3, 13, 23 … 293, which makes 30 polls per countdown.
	 */
	private final int QUERY_INTERVE = 10;
	
	private View mContainer;

	private CustomCircleProgress mProgress;
	
	private TextView mSecondText;
	
	private TextView mProgressText;
	
	private TextView mTipsText;
	
	private ListView mErrorListView;
	
	private AccidentDealErrorAdapter mErrorAdapter;
	
	private Button mRepostBtn;
	
	/**
	 * Seconds elapsed in the current countdown, driving the progress ring and the seconds label;
	 * every path that stops the countdown resets it to 0.
	 */
	private long hasWaitingSecond;
	
	private ResponsbilityShowPopupWindow mRemoteDealEnsurePopupWindow;
	
	private GotIdentifyResultHandler mGotIdentifyResultHandler;
	
	public HashMap<String,Bitmap> mErrorBmpMap = new HashMap<String,Bitmap>();
	
	private Handler mHandler = new Handler();
	
	public RemoteDealLeftPopupWindow mLeftWindow;
	
	private String policeMsg;
	
	private DealWaitingRunnable mDealWaitingRunnable = new DealWaitingRunnable();
	
	/**
	 * Set only by the timeout branch and cleared on every tick, so the repost button can tell a
	 * timeout apart from a rejection with errors.
	 */
	private boolean hasTimeout=false;

	// 删除事故
	private class AbortAccidentHandler extends CustomAsyncHttpHandler{
		private Context context;

		public AbortAccidentHandler(Context context){
			super(context);
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody){
			Log.e(TAG, "AbortAccidentHandler success =" + new String(responseBody));
			mActivity.hideLoading();
			Type listType = new TypeToken<HttpReply<Boolean>>(){}.getType();
			HttpReply<Boolean> mReplay = new Gson().fromJson(new String(responseBody), listType);
			if(!mReplay.isHasError())
			{
				Intent ii = new Intent(mActivity,MainActivity.class);
				ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(ii);
			}
			else
			{
				ToastUtil.showText(context, "删除事故失败,请稍后重试", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error){
			Log.e(TAG, "AbortAccidentHandler failure =" + error.getMessage());
			super.onFailure(statusCode, headers, responseBody, error);
			mActivity.hideLoading();
			ToastUtil.showText(context, "删除事故失败，" + error.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Confirm action of the leave popup; it removes the pending tick first so the countdown stops
	 * touching this fragment's views after navigation.
	 */
	private class mRemoteDealLeftEnsureClickListener implements View.OnClickListener
	{
	
		@Override
		public void onClick(View v)
		{
			mHandler.removeCallbacks(mDealWaitingRunnable);
			Intent ii = new Intent(mActivity,MainActivity.class);
			ii.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ii);
		
		}
		
	}
	
	@Override
	public void onActionBarNextClick(){
		
	}
	
	@Override
	public void onActionBarBackClick(){
		// Back does not leave directly; it asks for confirmation through the popup, whose confirm
		// listener is set in onCreateView.
		mLeftWindow.setMessage("离开当前页面将会放弃当前正在进行的处理等待，返回到首页，你是否确定要放弃？");
		mLeftWindow.showPopupWindow(mContainer);
	}
	
	
	@Override
	public void onActionBarUiInit(){
		mActivity.setAccidentDealProgress(4);
		mActivity.getmAccidentSituationTitle().setTitleText("远程定责");
		mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onRecoveryHandle(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Each new view starts a fresh countdown from 0 with max 300 and posts the first tick at
		// once, so no poll is made before second 3.
		super.onCreateView(inflater, container, savedInstanceState);
		hasWaitingSecond = 0;
		mLeftWindow=new RemoteDealLeftPopupWindow(mActivity);
		mLeftWindow.setEnsureOnClickListener(new mRemoteDealLeftEnsureClickListener());
		mContainer = inflater.inflate(R.layout.fragment_remote_deal_waitting, container, false);
		mProgress = (CustomCircleProgress)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_progress);
		mSecondText = (TextView)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_second_text);
		mProgressText = (TextView)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_progress_text);
		mTipsText = (TextView)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_tips_text);
		mErrorListView = (ListView)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_error_list);
		mRepostBtn = (Button)mContainer
				.findViewById(R.id.remote_deal_waiting_fragment_repost_btn);
		// The repost button stays hidden until either the timeout branch or a full correction of
		// the errors shows it.
		mRepostBtn.setVisibility(View.GONE);
		mRepostBtn.setOnClickListener(this);
		mGotIdentifyResultHandler = new GotIdentifyResultHandler(mActivity);
		mProgress.setMax(WAITING_MAX_SECONDS);
		mProgress.setProgress((int)hasWaitingSecond);
		startQuery();
		return mContainer;
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// When the user returns from a correction screen, the list is refreshed and the repost
		// button shows only once ErrorUtil reports that the errors have been dealt with.
		if(!hidden && mActivity != null && mActivity.mErrors != null){
			mErrorAdapter.notifyDataSetChanged();
			if(ErrorUtil.hasErrorsDealt(mActivity.mErrors))
			{
				mTipsText.setText("错误已经全部修订");
				mProgressText.setText("请重新提交");
				mRepostBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				mRepostBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the correction screen by error kind: proof errors open ProofAddition1Fragment,
	 * plate-number errors open PartyInfo1Fragment, and any other kind removes the current
	 * fragment.
	 */
	private class DealtErrorItemClickListener implements android.widget.AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id){
			if(ErrorUtil.isProofError(mActivity.mErrors.get(position)))
			{
				mActivity.addAndShowFragment(new ProofAddition1Fragment());
			}
			else if(ErrorUtil.isPlateNoError(mActivity.mErrors.get(position)))
			{
				mActivity.addAndShowFragment(new PartyInfo1Fragment());
			}
			else
			{
				mActivity.removeAccidentBaseFragment();
			}
		}
	}

	/**
	 * Restores the waiting texts and the empty progress, hides the repost button, and empties the
	 * activity's shared error list; the countdown itself is not touched.
	 */
	public void set2Init(){
		mTipsText.setText("请耐心等待");
		mProgressText.setText("事故定责中...");
		hasWaitingSecond = 0;
		mProgress.setProgress((int)hasWaitingSecond);
		mRepostBtn.setVisibility(View.GONE);
		if(mActivity.mErrors != null && mErrorAdapter != null){
			mActivity.mErrors.clear();
			mErrorAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Stops the ticks and zeroes the counter and its display; startQuery should follow only after
	 * this, because posting while a tick is pending queues a second chain that advances twice per
	 * second.
	 */
	public void cancelQuery()
	{
		hasWaitingSecond = 0;
		mHandler.removeCallbacks(mDealWaitingRunnable);
		mProgress.setProgress((int)hasWaitingSecond);
		mSecondText.setText(String.valueOf(hasWaitingSecond));
	}

	public void startQuery(){
		mHandler.post(mDealWaitingRunnable);
	}
	
	private class DealWaitingRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// A tick advances the counter and schedules the next one before a query is made, so a
			// slow or failed poll never stops the countdown.
			if(hasWaitingSecond < WAITING_MAX_SECONDS)
			{
				hasWaitingSecond++;
				hasTimeout=false;
				mProgress.setProgress((int)hasWaitingSecond);
				mSecondText.setText(String.valueOf(hasWaitingSecond));
				mHandler.postDelayed(mDealWaitingRunnable, 1000);
				// Example: at second 13, 13 % 10 == 3, so a query is sent; at seconds 10 and 14
				// none is.
				if(hasWaitingSecond % QUERY_INTERVE == 3)
				{// 每10s 请求一次
					TrafficAccidentDealHttpClient.getIdentifyResultById(mActivity.mUser.getmAccessToken(),mActivity.mAccidentId, mGotIdentifyResultHandler);
				}
			}
			else
			{
				// Reached on the tick after second 300; no further tick is scheduled, so the
				// countdown stays stopped until repost restarts it.
				hasTimeout=true;
				ToastUtil.showText(mActivity, "交警处理超时", Toast.LENGTH_SHORT);
				hasWaitingSecond = 0;
				mHandler.removeCallbacks(mDealWaitingRunnable);
				mTipsText.setText("交警处理超时");
				mProgressText.setText("请稍后重新提交");
				mRepostBtn.setVisibility(View.VISIBLE);
			}
		
		}
	
	}
	
	private class GotIdentifyResultHandler extends CustomAsyncHttpHandler
	{
		private Context context;

		public GotIdentifyResultHandler(Context context){
			super(context);
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody){
			Log.e(TAG, "GotIdentifyResultHandler success =" + new String(responseBody));
			AccidentDealResultReply mReply = new Gson().fromJson(new String(responseBody), AccidentDealResultReply.class);
			Log.e(TAG, "GotIdentifyResultHandler mReply =" + mReply.toString());
			// A null status, or any status other than the two handled, leaves the countdown
			// running so the next poll asks again.
			if(mReply.status != null)
			{
				if(mReply.status.equals("Identify"))
				{
					ToastUtil.showText(mActivity, "交警处理成功", Toast.LENGTH_SHORT);
					// A decision was made, so the ticks stop before the accident details are
					// fetched; the police message is kept for the popup built in
					// QueryAccidentInfoHandler.
					hasWaitingSecond = 0;
					mHandler.removeCallbacks(mDealWaitingRunnable);
					policeMsg=mReply.message;
					// 查询事故详情
					TrafficAccidentDealHttpClient.getAccidentInfoById(mActivity.mUser.getmAccessToken(), mActivity.mAccidentId, new QueryAccidentInfoHandler(context));			
				}
				else if(mReply.status.equals("Unidentify"))
				{
					hasWaitingSecond = 0;
					mHandler.removeCallbacks(mDealWaitingRunnable);
					mProgressText.setText("提交信息有误");
					mTipsText.setText("请修改后重新提交");
					// The rejected reply's errors replace the activity's shared list; each one is
					// parsed in place before a new adapter and click listener are attached to the
					// list view.
					mActivity.mErrors = mReply.errors;
					for(AccidentDealError error : mActivity.mErrors)
					{
						ErrorUtil.parseErrors2AccidentDealError(error);
					}
					mErrorAdapter = new AccidentDealErrorAdapter(mActivity, mActivity.mErrors);
					mErrorListView.setAdapter(mErrorAdapter);
					mErrorListView.setOnItemClickListener(new DealtErrorItemClickListener());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error){
			// A poll that failed with no reply (network error or timeout) has no body. The countdown
			// goes on, so the next poll asks again.
			Log.e(TAG, "GotIdentifyResultHandler fail =" + (responseBody == null ? null : new String(responseBody)));
			super.onFailure(statusCode, headers, responseBody, error);
		}
	}
	
	private class QueryAccidentInfoHandler extends CustomAsyncHttpHandler
	{
		private Context context;
		
		public QueryAccidentInfoHandler(Context context){
			super(context);
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody){
			Log.e(TAG, "QueryAccidentInfo success =" + new String(responseBody));
			mActivity.hideLoading();
			AccidentInfoQueryReply mAccidentInfoQueryReply = new Gson().fromJson(new String(responseBody), AccidentInfoQueryReply.class);
			// The accident info is stored on the activity because the repost path later posts its
			// accident and litigants.
			mActivity.mAccidentInfo = mAccidentInfoQueryReply.result;
			Log.e(TAG, "QueryAccidentInfo mAccidentInfoQueryReply =" + mAccidentInfoQueryReply.toString());
			// The popup is built once, with the accident info and police message at that moment,
			// and then shown again on each later success.
			if(mRemoteDealEnsurePopupWindow == null)
			{
				mRemoteDealEnsurePopupWindow = new ResponsbilityShowPopupWindow(mActivity,mActivity.mAccidentInfo,policeMsg);
				mRemoteDealEnsurePopupWindow.setEnsureOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v)
					{
						mRemoteDealEnsurePopupWindow.dismiss();
						// Confirming swaps this fragment for ResponsibilityConfirmation1Fragment;
						// the popup is dismissed first.
						mActivity.removeAccidentBaseFragment();
						mActivity.addAndShowFragment(
										new ResponsibilityConfirmation1Fragment());
					}
				});
				mRemoteDealEnsurePopupWindow.setCancelOnClickListener(new RemoteDealEnsurePopupWindowCancelClick());
			}
			mRemoteDealEnsurePopupWindow.showPopupWindow(mContainer);
		}

		@Override
		public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error){
			Log.e(TAG, "QueryAccidentInfo failure =" + error.getMessage());
			super.onFailure(statusCode, headers, responseBody, error);
			mActivity.hideLoading();
			ToastUtil.showText(context, "查询事故信息失败，" + error.getMessage() + ",请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	
	/**
	 * Cancelling the decision popup asks the server to abort the accident; AbortAccidentHandler
	 * handles the outcome.
	 */
	private class RemoteDealEnsurePopupWindowCancelClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			mActivity.showLoading();
			Log.e(TAG, "RemoteDealEnsurePopupWindowCancelClick mActivity.mAccidentId="+mActivity.mAccidentId);
			TrafficAccidentDealHttpClient.abortAccidentById(mActivity.mUser.getmAccessToken(),mActivity.mAccidentId,new AbortAccidentHandler(mActivity));
		}
		
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.remote_deal_waiting_fragment_repost_btn)
		{
			mActivity.showLoading("正在重新发送事故信息");
			// Without a timeout, the repost sends the corrected data; after a timeout, no request
			// is made and a delayed runnable resets the screen after 2 seconds.
			if(!hasTimeout)
			{
				if(mActivity.mErrorUpdateMap != null && mActivity.mErrorUpdateMap.size() != 0){
					for(Map.Entry<String,Bitmap> entry : mActivity.mErrorUpdateMap.entrySet()){
						// For each correction entry, the photo whose proof-template entry at the
						// same key has a matching name replaces the entry's bitmap, so the upload
						// carries the newly taken photos.
						for(Map.Entry<Integer,Bitmap> bmpEntry : ProofPhotoMap.getInstance().getmPostPhotoMap().entrySet()){
							if(mActivity.mCurrentProofTemplate.get(bmpEntry.getKey()).getName().equals(entry.getKey())){
								entry.setValue(bmpEntry.getValue());
							}
						}
					}
				}
				TrafficAccidentDealHttpClient.postErrorInfo(mActivity.mUser.getmAccessToken(),mActivity.mErrorUpdateMap, mActivity.mAccidentInfo.accident,mActivity.mAccidentInfo.litigants, new PostErrorInfoHandler(mActivity));
			}
			else 
			{
				Log.e(TAG, "伪造");
				mHandler.postDelayed(new RepostAccidentRunnable(), 2000);
			}
		}
	}
	
	private class PostErrorInfoHandler extends CustomAsyncHttpHandler
	{
		private Context context;
		
		public PostErrorInfoHandler(Context context){
			super(context);
			this.context = context;
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody){
			Log.e(TAG, "PostErrorInfoHandler success =" + new String(responseBody));
			// After a successful upload the countdown restarts from 0: pending ticks are removed
			// before the new post so only one chain runs, and the corrected errors are cleared
			// from the list.
			mActivity.hideLoading();
			mRepostBtn.setVisibility(View.GONE);
			hasWaitingSecond = 0;
			mHandler.removeCallbacks(mDealWaitingRunnable);
			mProgress.setProgress((int)hasWaitingSecond);
			mSecondText.setText(String.valueOf(hasWaitingSecond));
			mProgressText.setText("事故定责中...");
			mTipsText.setText("请耐心等待");
			mHandler.post(mDealWaitingRunnable);
			mActivity.mErrors.clear();
			mErrorAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onFailure(int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error){
			Log.e(TAG, "PostErrorInfoHandler failure =" + error.getMessage());
			super.onFailure(statusCode, headers, responseBody, error);
			mActivity.hideLoading();
			ToastUtil.showText(context, "事故错误更正信息上传失败，" + error.getMessage() + ",请稍后重新发送", Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Runs after the timeout repost delay: it resets the texts and errors, then cancels and
	 * restarts the countdown in that order so a single tick chain remains.
	 */
	private class RepostAccidentRunnable implements Runnable
	{
		@Override
		public void run()
		{
			mActivity.hideLoading();
			set2Init();
			ToastUtil.showText(mActivity, "证据重新上传成功", Toast.LENGTH_SHORT);
			cancelQuery();
			startQuery();
		}
	}
}
