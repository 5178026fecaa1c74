/*
 * Hosts the logged-in main screen: it takes the user passed in the launching intent, stores it on
 * the application object, and switches between three tab fragments that are added once and then
 * only shown or hidden. A handler on the main thread reacts to message code 16 by fetching the
 * user again over HTTP and pushing the result into the home and user fragments. Each start of the
 * activity may ask the server for the latest app version and show an update popup. The activity
 * also starts and binds the IM service and logs it in with the user's credentials once it
 * connects.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.SecurityApplication;
import cn.com.pelrara.securities.model.Download.AppVersion;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.model.util.VersionUtil;
import cn.com.pelrara.securities.ui.BaseFragmentActivity;
import cn.com.pelrara.securities.ui.fragment.HomeFragment;
import cn.com.pelrara.securities.ui.fragment.LocationFragment;
import cn.com.pelrara.securities.ui.fragment.UserFragment;
import cn.com.pelrara.securities.ui.widget.VersionUpdatePopupWindow;
import cn.com.pelrara.securities.zhsSmackIm.im.IMService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 
 * @Title: MainActivity.java
 * @Description: 主界面
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private final String TAG = "MainActivity";

	/**
	 * Set only from the launch intent or a refresh response, and copied to the application each
	 * time; the IM login reads its nested credentials.
	 */
	public User mUser;//登录用户
	public String accessToken;//token
	private LinearLayout mHomeTabLin, mLocationTabLin, mUserTabLin;
	private HomeFragment mHomeFragment;
	private LocationFragment mLocationFragment;
	private UserFragment mUserFragment;
	/**
	 * Starts null, because field initializers run before onCreate assigns mHomeFragment;
	 * showFragment sets it from then on.
	 */
	private Fragment mCurrentFragment = mHomeFragment;//当前的fragment

	/**
	 * Time of the last back press that showed the exit hint; zero means the first press always
	 * shows the hint.
	 */
	private long backClickTimeStamp = 0;
	/**
	 * When true, every onStart asks the server for the latest version; other screens can turn this
	 * off through the setter.
	 */
	private boolean wouldCheckVersionInfo = true;
	private Handler mHandler;
	private ImConnection mImConnection;

	/**
	 * Built on the first newer-version reply and reused on every later one.
	 */
	private VersionUpdatePopupWindow mVersionUpdatePopupWindow;
	private ViewGroup mContainer;

	public MainActivity()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SystemBarTintManagerUtil.setStatusBarColor(MainActivity.this, R.color.transparent_status_bar);
		setContentView(R.layout.activity_main);
		Intent intent = this.getIntent();

		// Without extras mUser stays null, and the toast below is shown, but the screen still
		// builds its fragments with that null user.
		if (intent != null && intent.getExtras() != null)
		{
			mUser = intent.getExtras().getParcelable("user");
			SecurityApplication myApp = (SecurityApplication) this.getApplication();
			myApp.mCurrentLoginUser = mUser;
			if (mUser != null)
			{
				accessToken = mUser.getmAccessToken();
			}
		}

		if (mUser == null)
		{
			ToastUtil.showText(MainActivity.this, "用户信息为空", Toast.LENGTH_SHORT);
		}

		mContainer = (ViewGroup) this.findViewById(R.id.main_activity_container);

		mHomeTabLin = (LinearLayout) this.findViewById(R.id.main_activity_home_lin);
		mLocationTabLin = (LinearLayout) this.findViewById(R.id.main_activity_location_lin);
		mUserTabLin = (LinearLayout) this.findViewById(R.id.main_activity_user_lin);

		mHomeTabLin.setOnClickListener(this);
		mLocationTabLin.setOnClickListener(this);
		mUserTabLin.setOnClickListener(this);

		// A recreated screen takes back the three fragments the fragment manager restored (found by
		// their tags) instead of adding a second set over them.
		mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
		mLocationFragment = (LocationFragment) getSupportFragmentManager().findFragmentByTag("location");
		mUserFragment = (UserFragment) getSupportFragmentManager().findFragmentByTag("user");
		// Only the home tag is checked, so a restore assumes all three fragments came back
		// together.
		boolean restored = mHomeFragment != null;
		if (!restored)
		{
			mHomeFragment = new HomeFragment(mUser);
			mLocationFragment = new LocationFragment();
			mUserFragment = new UserFragment(mUser);
		}

		mHandler = new Handler();
		if (!restored)
			addAllFragment();
		// This show/hide transaction is committed after the add transaction, so it applies to
		// fragments already in the container.
		showFragment(mHomeFragment);
		selectTab(1);

		// Replaces the plain handler made above; created on the main thread, it runs its messages
		// on the main looper, so the fragment refresh below runs on the UI thread.
		mHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				// 16: 刷新用户信息
				if (msg.what == 16)
				{
					Log.e(TAG, "msg.what == ConstConfig.REFRESH_ME_INFO");
					TrafficAccidentDealHttpClient.getUser(accessToken, new CustomAsyncHttpHandler(MainActivity.this)
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
						{
							// The response body is taken as a bare user JSON object, unlike the
							// version reply, which is wrapped in HttpReply.
							mUser = new Gson().fromJson(new String(responseBody), User.class);

							// The access token is put back on the parsed user, so the application
							// copy and later requests keep the current token.
							mUser.setmAccessToken(accessToken);
							SecurityApplication myApp = (SecurityApplication) MainActivity.this.getApplication();
							myApp.mCurrentLoginUser = mUser;

							mHomeFragment.RefreshData(mUser);
							mUserFragment.refreshUserInfo(mUser);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
						{
							super.onFailure(statusCode, headers, responseBody, error);
						}
					});
				}
			}
		};

		((SecurityApplication) this.getApplication()).setMyHandler(mHandler);
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		Intent im = new Intent(MainActivity.this, IMService.class);
		mImConnection = new ImConnection();

		startService(im);
		bindService(im, mImConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	protected void onDestroy()
	{
		unbindService(mImConnection);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart runs again whenever the activity returns to the foreground, so the check repeats
		// each time until the flag is cleared.
		if (wouldCheckVersionInfo == true)
		{
			TrafficAccidentDealHttpClient.getLastestVersion(new GetLastestVersionResponseHandler(true, MainActivity.this));
		}
	}

	public boolean isWouldCheckVersionInfo()
	{
		return wouldCheckVersionInfo;
	}

	public void setWouldCheckVersionInfo(boolean wouldCheckVersionInfo)
	{
		this.wouldCheckVersionInfo = wouldCheckVersionInfo;
	}

	/**
	 * Posts message 16 rather than calling the HTTP client directly, so callers on any thread get
	 * the refresh handled by the main-thread handler.
	 */
	public void refreshUserInfo()
	{
		mHandler.sendEmptyMessage(16);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.main_activity_home_lin:
				showFragment(mHomeFragment);
				selectTab(1);
				break;
			case R.id.main_activity_location_lin:
				showFragment(mLocationFragment);
				selectTab(2);
				break;
			case R.id.main_activity_user_lin:
				showFragment(mUserFragment);
				selectTab(3);
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// Exit needs two presses within two seconds: a press at t shows the hint and stores t; a
		// press at t+1500 gives 1500, which is not over 2000, so the screen finishes; a press at
		// t+2500 only shows the hint again.
		if (System.currentTimeMillis() - backClickTimeStamp > 2000)
		{
			ToastUtil.showText(MainActivity.this, "再次点击退出应用", Toast.LENGTH_SHORT);
			backClickTimeStamp = System.currentTimeMillis();
		}
		else
		{
			// Besides finishing this screen, it also calls the application's finishActivity.
			finish();
			((SecurityApplication) this.getApplication()).finishActivity();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Log.e(TAG, " onNewIntent mUser = " + mUser);
		// The new intent's extras are not read; the user is fetched again from the server with the
		// stored token.
		mHandler.sendEmptyMessage(16);
	}

	/**
	 * 添加所有fragment
	 */
	private void addAllFragment()
	{
		// The tags given here must match the ones onCreate looks up, or a recreated screen would
		// add a second set of fragments.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(R.id.main_activity_fragment_container, mHomeFragment, "home");
		ft.add(R.id.main_activity_fragment_container, mLocationFragment, "location");
		ft.add(R.id.main_activity_fragment_container, mUserFragment, "user");
		ft.commit();
	}

	/*
	 * 改变fragment的可见性
	 */
	private void showFragment(Fragment addFragment)
	{
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();

		// The chosen fragment is shown and the other two hidden in one transaction; the null
		// checks leave out any fragment not yet created.
		mCurrentFragment = addFragment;
		ft.show(addFragment);

		if (addFragment == mHomeFragment)
		{
			if (mLocationFragment != null)
				ft.hide(mLocationFragment);
			if (mUserFragment != null)
				ft.hide(mUserFragment);
		}
		else if (addFragment == mLocationFragment)
		{
			if (mHomeFragment != null)
				ft.hide(mHomeFragment);
			if (mUserFragment != null)
				ft.hide(mUserFragment);
		}
		else
		{
			if (mLocationFragment != null)
				ft.hide(mLocationFragment);
			if (mHomeFragment != null)
				ft.hide(mHomeFragment);
		}
		ft.commit();
	}

	private void selectTab(int selectIndex)
	{
		// The views are looked up on each call rather than kept in fields.
		ImageView imageView1 = (ImageView) this.findViewById(R.id.main_image_tab1);
		ImageView imageView2 = (ImageView) this.findViewById(R.id.main_image_tab2);
		ImageView imageView3 = (ImageView) this.findViewById(R.id.main_image_tab3);
		TextView textView1 = (TextView) this.findViewById(R.id.main_image_text1);
		TextView textView2 = (TextView) this.findViewById(R.id.main_image_text2);
		TextView textView3 = (TextView) this.findViewById(R.id.main_image_text3);

		// Every tab is first reset to its normal icon and gray text, then only the chosen one is
		// highlighted; an index outside 1 to 3 leaves all three unselected.
		imageView1.setImageResource(R.mipmap.tab_main_normal);
		imageView2.setImageResource(R.mipmap.tab_loc_normal);
		imageView3.setImageResource(R.mipmap.tab_me_normal);
		textView1.setTextColor(ContextCompat.getColor(this, R.color.gray));
		textView2.setTextColor(ContextCompat.getColor(this, R.color.gray));
		textView3.setTextColor(ContextCompat.getColor(this, R.color.gray));

		if (selectIndex == 1)
		{
			imageView1.setImageResource(R.mipmap.tab_main_selected);
			textView1.setTextColor(ContextCompat.getColor(this, R.color.standard_blue));
		}
		else if (selectIndex == 2)
		{
			imageView2.setImageResource(R.mipmap.tab_loc_selected);
			textView2.setTextColor(ContextCompat.getColor(this, R.color.standard_blue));
		}
		else if (selectIndex == 3)
		{
			imageView3.setImageResource(R.mipmap.tab_me_selected);
			textView3.setTextColor(ContextCompat.getColor(this, R.color.standard_blue));
		}
	}

	/**
	 * Handles the latest-version reply. The constructor stores the context used to build the
	 * popup.
	 */
	private class GetLastestVersionResponseHandler extends AsyncHttpResponseHandler
	{
		private boolean isBack;
		private Context context;

		public GetLastestVersionResponseHandler(boolean isBack, Context context)
		{
			super();
			this.isBack = isBack;
			this.context = context;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
		{
			// A TypeToken subclass keeps the generic type HttpReply<AppVersion>, which Gson needs
			// to fill the nested result; a plain class literal would lose it to erasure.
			Type listType = new TypeToken<HttpReply<AppVersion>>()
			{
			}.getType();
			HttpReply<AppVersion> mReply = new Gson().fromJson(new String(responseBody), listType);
			Log.e(TAG, "GetLastestVersionResponseHandler onSuccess =" + new String(responseBody));
			// The popup appears only when the reply has no error flag and VersionUtil judges the
			// server version newer than the installed one.
			if (!mReply.isHasError())
			{
				if (VersionUtil.hasNewVersionToUpdate(MainActivity.this, mReply.isResult().version))
				{
					if (mVersionUpdatePopupWindow == null)
					{
						// The address, version and comment are read from the first reply that
						// builds the popup; later replies reuse this popup as it was built.
						mVersionUpdatePopupWindow = new VersionUpdatePopupWindow(context, mReply.isResult().address, mReply.isResult().version, mReply.isResult().comment);
					}
					mVersionUpdatePopupWindow.showPopupWindow(mContainer);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
		{
			// The body may be null on failure, for example when no response arrived, so it is
			// logged only when present.
			if (responseBody != null)
			{
				Log.e(TAG, "GetLastestVersionResponseHandler onFailure =" + new String(responseBody));
			}
		}
	}

	private class ImConnection implements ServiceConnection
	{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast works only if the service hands back its MyBinder, which exposes the
			// service instance directly.
			IMService.MyBinder myBinder = (IMService.MyBinder) service;
			IMService mService = myBinder.getService();
			Log.i("DemoLog", "ActivityA onServiceConnected");
			// Login uses the user held when the connection comes up; without a user the service is
			// bound but not logged in.
			if (mUser != null)
			{
				mService.login(mUser.getUser().userName, mUser.getUser().password);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			Log.i("DemoLog", "ActivityA onServiceDisconnected");
		}
	}
}
