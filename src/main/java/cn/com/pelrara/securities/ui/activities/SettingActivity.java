/*
 * Runs the settings screen: changing the user name, clearing local data, the about page and
 * checking for a newer app version. onCreate binds to IMService so a data clear can also wipe chat
 * records, and starts a silent version check. When that check finds a newer version, it builds
 * VersionUpdateDialog and tells mHandler to show the update badge. Tapping the version row then
 * shows that dialog, or runs a visible check with a loading dialog if no update is known yet.
 * Clearing data runs through mHandler: MSG_CLEAR_START wipes preferences and chat records, and
 * MSG_CLEAR_END ends the loading dialog 2 s later.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.downloadService.DownLoadService;
import cn.com.pelrara.securities.model.Download.AppVersion;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SharedPreferenceUtil;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.model.util.VersionUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{
	private final String TAG = "SettingActivity";
	/**
	 * Also used as the key when passing the user on to ChangeUserNameActivity and AboutActivity.
	 */
	public final static String INTENT_KEY_USER = "user";    //intent中user的key
	/**
	 * Extra key under which the update's download address is passed to DownLoadService.
	 */
	private final String INTENT_KEY_DOWNLOAD_URL = "download_uri";
	/**
	 * The three MSG_ codes are the what values handled by mHandler.
	 */
	private final int MSG_CLEAR_START = 202;    //清理数据开始
	private final int MSG_CLEAR_END = 203;    //清理数据结束
	private final int MSG_HAS_VERSION_UPDATE = 204;    //有版本更新
	
	private User mUser;   //登陆后的用户信息
	
	private RelativeLayout mChangUserRlt;     //修改用户名按钮
	private RelativeLayout mClearRlt;     //清理数据按钮
	private RelativeLayout mAboutRlt;      //关于按钮
	private RelativeLayout mVsrsionRlt;      //版本按钮
	
	/**
	 * Null until onServiceConnected runs, which is why the clear step checks it before clearing
	 * chat records.
	 */
	private IMService mService;     //即时通讯Service
	private ServiceConnection mImConnection;    //即时通讯Service关联的连接
	
	private ProgressDialog mLoadingDialog;    //进度条对话框
	private VerficationEnsureDialog mVerficationEnsureDialog;    //已是最新版本提示对话框
	/**
	 * Built only when a version check finds a newer version; it is non-null whenever hasNewVersion
	 * is true, because the dialog is created before MSG_HAS_VERSION_UPDATE is sent.
	 */
	private VersionUpdateDialog mVersionUpdateDialog;    //版本更新对话框
	private ImageView versionUpdateIcon;    //有版本更新的标志
	private TextView  versionUpdateText;		//有版本更新的标志
	private ViewGroup mContainer;   //整个布局
	
	private String downLoadUri;
	
	/**
	 * Set only from the MSG_HAS_VERSION_UPDATE step of mHandler; it decides whether tapping the
	 * version row opens the update dialog or runs a new check.
	 */
	private boolean hasNewVersion = false;   //标识是否有新版本
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
		mLoadingDialog = new ProgressDialog(this);
		mVerficationEnsureDialog = new VerficationEnsureDialog(this);
		// Root layout used as the anchor view for both full-screen popups.
		mContainer = (LinearLayout) findViewById(R.id.setting_activity_container);
		//参数解析
		mUser = this.getIntent().getParcelableExtra(INTENT_KEY_USER);
		//初始化View
		mChangUserRlt = (RelativeLayout) findViewById(R.id.setting_activity_change_user_name_rlt);
		mClearRlt = (RelativeLayout) findViewById(R.id.setting_activity_clear_rlt);
		mAboutRlt = (RelativeLayout) findViewById(R.id.setting_activity_about_rlt);
		mVsrsionRlt = (RelativeLayout) findViewById(R.id.setting_activity_version_rlt);
		versionUpdateIcon= (ImageView) findViewById(R.id.version_update_icon);
		versionUpdateText= (TextView) findViewById(R.id.version_update_tag);
		mVsrsionRlt.setOnClickListener(this);
		mChangUserRlt.setOnClickListener(this);
		mClearRlt.setOnClickListener(this);
		mAboutRlt.setOnClickListener(this);
		Intent imIntent = new Intent(this, IMService.class);
		mImConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				IMService.MyBinder myBinder = (IMService.MyBinder) service;
				mService = myBinder.getService();
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
			}
		};
		// BIND_AUTO_CREATE starts IMService if it is not running; the binding is released in
		// onDestroy. The version check that follows passes isBack true, so it shows no dialog or
		// toast unless an update is found.
		bindService(imIntent, mImConnection, Context.BIND_AUTO_CREATE);
		//检查最新的版本
		TrafficAccidentDealHttpClient.getLastestVersion(new GetLastestVersionResponseHandler(true,this));
	}
	
	@Override
	protected void onDestroy()
	{
		unbindService(mImConnection);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intentS;
		switch (v.getId())
		{
			//修改用户名
			case R.id.setting_activity_change_user_name_rlt:
				intentS = new Intent(this, ChangeUserNameActivity.class);
				intentS.putExtra(INTENT_KEY_USER, mUser);
				startActivity(intentS);
				break;
			case R.id.setting_activity_clear_rlt:
				// Goes through the handler so the clearing steps run in its message step, with
				// MSG_CLEAR_END timed from there.
				mHandler.sendEmptyMessage(MSG_CLEAR_START);
				break;
			case R.id.setting_activity_about_rlt:
				intentS = new Intent(this, AboutActivity.class);
				intentS.putExtra(INTENT_KEY_USER, mUser);
				startActivity(intentS);
				break;
			case R.id.setting_activity_version_rlt:
				if(hasNewVersion) {
					mVersionUpdateDialog.showPopupWindow(mContainer);
				}else{
					// The handler's onSuccess and onFailure both dismiss this loading dialog; with
					// isBack false, every outcome shows a popup or a toast.
					mLoadingDialog.show();
					TrafficAccidentDealHttpClient.getLastestVersion(new GetLastestVersionResponseHandler(false, this));
				}
				break;
		}
	}
	
	/**
	 * Created while the activity is constructed, so it uses that thread's looper and runs these
	 * steps on the main thread.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_CLEAR_START:
					mLoadingDialog.show();
					//清理偏好设置
					SharedPreferenceUtil.removeAll(SettingActivity.this);
					//清理个人聊天记录（聊天服务已绑定时）
					if (mService != null)
					{
						mService.clearImRecord();
					}
					// The end message is sent after a fixed 2 s, however long the clearing above
					// took.
					mHandler.sendEmptyMessageDelayed(MSG_CLEAR_END, 2000);
					break;
				case MSG_CLEAR_END:
					ToastUtil.showText(SettingActivity.this, "数据清理完毕", Toast.LENGTH_SHORT);
					mLoadingDialog.dismiss();
					break;
				case MSG_HAS_VERSION_UPDATE:
					hasNewVersion = true;
					versionUpdateIcon.setVisibility(View.VISIBLE);
					versionUpdateText.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	/**
	 * 提示用户已经是最新版本的对话框
	 */
	private class VerficationEnsureDialog extends PopupWindow
	{
		/**
		 * Full-screen popup telling the user there is no newer version, closed by its confirm
		 * button.
		 */
		private Context mContetx;
		private View mContainer;       //对话框整体布局
		private TextView mNoticeText;       //提示用户已经是最新版本
		private Button mEnsureButton;      //确定按钮
		private TextView mTitleText;      //抬头
		private View.OnClickListener mEnsureListener;
		
		public VerficationEnsureDialog(Context context)
		{
			mContetx = context;
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContainer = inflate.inflate(R.layout.window_remote_deal_ensure, null);
			setContentView(mContainer);
			mTitleText = (TextView) mContainer.findViewById(R.id.remote_deal_ensure_window_result_text);
			mTitleText.setText("版本更新");
			mNoticeText = (TextView) mContainer.findViewById(R.id.remote_deal_ensure_window_tip_text);
			mNoticeText.setText("当前已是最新版本");
			mEnsureButton = (Button) mContainer.findViewById(R.id.remote_deal_ensure_window_ensure_btn);
			mEnsureButton.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
			});
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			update();
		}
		
		/**
		 * 显示对话框，已显示时则关闭
		 *
		 * @param parent
		 */
		public void showPopupWindow(View parent)
		{
			// Toggles the popup: shows it at the top-left of parent if hidden, otherwise closes
			// it.
			if (!this.isShowing())
			{
				// 显示在左上角
				this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
			}
			else
			{
				this.dismiss();
			}
		}
	}
	
	/**
	 * 版本更新
	 */
	private class VersionUpdateDialog extends PopupWindow implements View.OnClickListener
	{
		private Context mContetx;
		private View mContainer;       //对话框整体布局
		private TextView mMsgText;       //提示用户版本更新
		private Button mEnsureButton;      //确定按钮
		private Button mCancelButton;      //取消按钮
		private String downLoadUri;  //下载路径
		
		/**
		 * The download address is fixed when the dialog is built, so each check that finds an
		 * update creates a new dialog.
		 */
		public VersionUpdateDialog(Context context, String downLoadUri)
		{
			mContetx = context;
			this.downLoadUri = downLoadUri;
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContainer = inflate.inflate(R.layout.window_deal_left, null);
			setContentView(mContainer);
			//初始化View
			mMsgText = (TextView) mContainer.findViewById(R.id.sign_window_tip_text);
			mMsgText.setText("检测到有新的版本，是否下载更新？");
			mEnsureButton = (Button) mContainer.findViewById(R.id.left_window_ensure_btn);
			mCancelButton = (Button) mContainer.findViewById(R.id.left_window_cancel_btn);
			mEnsureButton.setOnClickListener(this);
			mCancelButton.setOnClickListener(this);
			this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			update();
		}
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.left_window_ensure_btn:
					Log.e(TAG,"click downLoadUri="+downLoadUri);
					//启动下载服务下载安装包
					Intent downloadIntent = new Intent(mContetx, DownLoadService.class);
					downloadIntent.putExtra(INTENT_KEY_DOWNLOAD_URL, downLoadUri);
					// DownLoadService receives the address under INTENT_KEY_DOWNLOAD_URL; the
					// activity then closes itself.
					startService(downloadIntent);
					dismiss();
					ToastUtil.showText(mContetx, "最新安装包已经开始下载。", Toast.LENGTH_SHORT);
					//点击确认更新后，直接退出该Activity
					SettingActivity.this.finish();
					break;
				case R.id.left_window_cancel_btn:
					dismiss();
					break;
			}
		}
		
		/**
		 * 显示对话框，已显示时则关闭
		 *
		 * @param parent
		 */
		public void showPopupWindow(View parent)
		{
			if (!this.isShowing())
			{
				// 显示在左上角
				this.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
			}
			else
			{
				this.dismiss();
			}
		}
	}
	
	/**
	 * 获取最新版本响应
	 */
	private class GetLastestVersionResponseHandler extends AsyncHttpResponseHandler
	{
		/**
		 * True for the silent check from onCreate: results other than "update found" then produce
		 * no popup or toast.
		 */
		private boolean isBack;
		private Context context;
		
		public GetLastestVersionResponseHandler(boolean isBack, Context context)
		{
			this.isBack = isBack;
			this.context = context;
		}
		
		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes)
		{
			//页面已销毁时不再处理响应
			if (isDestroyed())
			{
				return;
			}
			//关闭进度条对话框
			mLoadingDialog.dismiss();
			Type listType = new TypeToken<HttpReply<AppVersion>>()
			{
			}.getType();
			// The raw body is decoded with the platform default charset and parsed into
			// HttpReply<AppVersion>.
			HttpReply<AppVersion> mReply = new Gson().fromJson(new String(bytes), listType);
			Log.e(TAG, "GetLastestVersionResponseHandler onSuccess =" + new String(bytes));
			if (!mReply.isHasError())
			{
				if (VersionUtil.hasNewVersionToUpdate(SettingActivity.this, mReply.isResult().version))
				{

					// Stores the address both in the activity field and in the new dialog.
					downLoadUri=mReply.isResult().address;
					mVersionUpdateDialog = new VersionUpdateDialog(SettingActivity.this, downLoadUri);
					// Sent through mHandler, whose message step sets hasNewVersion and shows the
					// badge icon and text.
					mHandler.sendEmptyMessage(MSG_HAS_VERSION_UPDATE);
					//后台检查时不弹出对话框
					if (!isBack)
					{
						mVersionUpdateDialog.showPopupWindow(mContainer);
					}
				}
				else
				{
					if (!isBack)
					{
						// The server version is not newer: only a visible check tells the user so.
						mVerficationEnsureDialog.showPopupWindow(mContainer);
					}
				}
			}
			else
			{
				if (!isBack)
				{
					ToastUtil.showText(context, "获取最新版本信息失败，请稍后重试", Toast.LENGTH_SHORT);
				}
			}
		}
		
		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable)
		{
			if (isDestroyed())
			{
				return;
			}
			mLoadingDialog.dismiss();
			// The failure body can be null, e.g. when no response arrived, so it is logged only
			// when present.
			if (bytes != null)
			{
				Log.e(TAG, "GetLastestVersionResponseHandler onFailure =" + new String(bytes));
			}
			if (!isBack)
			{
				ToastUtil.showText(context, "获取最新版本信息失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		}
	}
}
