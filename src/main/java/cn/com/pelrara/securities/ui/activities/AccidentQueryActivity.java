/*
 * Lets the user switch between two accident lists, all accidents and accidents about the user,
 * with two segment buttons over one fragment container. onCreate reads the User from the extras,
 * opens a progress dialog and shows the all-accidents fragment first. Each click restyles both
 * buttons through setAllAccidentBtnChoosen, then calls showFragment. showFragment adds a fragment
 * on first use under the tag "all" or "self", shows it and hides the other in one transaction.
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseFragmentActivity;
import cn.com.pelrara.securities.ui.fragment.AccidentAboutMeFragment;
import cn.com.pelrara.securities.ui.fragment.AccidentAllFragment;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

/**
 * 事故查询页面
 *
 * 
 */
public class AccidentQueryActivity extends BaseFragmentActivity implements View.OnClickListener {
	private final String TAG = "AccidentQueryActivity";
	private Button mAllAccidentBtn, mSelfAccidentBtn;
	private AccidentAllFragment mAllAccidentFragment;
	private AccidentAboutMeFragment mSelfAccidentFragment;
	private Fragment mCurrentFragment;
	public final static String INTENT_BUNDLE_KEY_USER = "user";
	public User mUser;

	public ProgressDialog progressDialog;
	/**
	 * Holds the same value as AccidentDetailActivity's key for the record it displays.
	 */
	public final static String INTENT_EXTRA_ACCIDENT_INFOS = "accident_info_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_query);
		SystemBarTintManagerUtil.setStatusBarColor(this,R.color.transparent_status_bar);
		// The launching intent must carry extras with a User under "user". Without them, getExtras
		// or toString throws here.
		mUser = getIntent().getExtras().getParcelable(INTENT_BUNDLE_KEY_USER);

		Log.e(TAG, "mUser =" + mUser.toString());
		
		progressDialog = new ProgressDialog(this);
		// The dialog is shown before any fragment is added, and this class never dismisses it. The
		// field is public.
		progressDialog.show();
		
		// Both fragments are made once and kept; switching tabs hides one and shows the other, so
		// each keeps its views and state. A recreated screen takes back the ones the fragment
		// manager restored (found by their tags) instead of adding a second pair.
		mAllAccidentFragment = (AccidentAllFragment) getSupportFragmentManager().findFragmentByTag("all");
		if (mAllAccidentFragment == null) {
			mAllAccidentFragment = new AccidentAllFragment();
		}
		mSelfAccidentFragment = (AccidentAboutMeFragment) getSupportFragmentManager().findFragmentByTag("self");
		if (mSelfAccidentFragment == null) {
			mSelfAccidentFragment = new AccidentAboutMeFragment();
		}
		
		mAllAccidentBtn = (Button) findViewById(R.id.accident_query_activity_all_accident_btn);
		mSelfAccidentBtn = (Button) findViewById(R.id.accident_query_activity_self_accident_btn);
		
		mAllAccidentBtn.setOnClickListener(this);
		mSelfAccidentBtn.setOnClickListener(this);
		// The all-accidents fragment is shown first without calling setAllAccidentBtnChoosen, so
		// the buttons start with the look set in the layout.
		showFragment(mAllAccidentFragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.accident_query_activity_all_accident_btn:
				setAllAccidentBtnChoosen(true);
				showFragment(mAllAccidentFragment);
				break;
			case R.id.accident_query_activity_self_accident_btn:
				setAllAccidentBtnChoosen(false);
				showFragment(mSelfAccidentFragment);
				break;
		}
	}
	
	/**
	 * 
	 * 
	 * @param shouldChosen： true， 全部事故页面选中； false， 与我事故页面选中
	 */
	private void setAllAccidentBtnChoosen(boolean shouldChosen) {
		// true gives the left button the chosen background and white text and the right button the
		// plain background and blue text. false reverses this. Both buttons are restyled every
		// time, so no stale highlight is left.
		if(shouldChosen) {
			mAllAccidentBtn.setBackgroundResource(R.drawable.accident_query_activity_left_seg_chosen_bg);
			mAllAccidentBtn.setTextColor(getResources().getColor(R.color.white));
			mSelfAccidentBtn.setBackgroundResource(R.drawable.accident_query_activity_right_seg_bg);
			mSelfAccidentBtn.setTextColor(getResources().getColor(R.color.standard_blue2));
		}
		else {
			mAllAccidentBtn.setBackgroundResource(R.drawable.accident_query_activity_left_seg_bg);
			mAllAccidentBtn.setTextColor(getResources().getColor(R.color.standard_blue2));
			mSelfAccidentBtn.setBackgroundResource(R.drawable.accident_query_activity_right_seg_chosen_bg);
			mSelfAccidentBtn.setTextColor(getResources().getColor(R.color.white));
		}
    }
	
	private void showFragment(Fragment addFragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 
		mCurrentFragment = addFragment;
        // A fragment is added only once, because adding one that is already added throws
        // IllegalStateException. The tag chosen here is the one onCreate looks up to reuse
        // restored fragments. For example, the first tap on the self button adds that fragment as
        // "self", shows it and hides "all".
        if (!addFragment.isAdded()) {  
            ft.add(R.id.accident_query_activity_fragment_container, addFragment, addFragment == mAllAccidentFragment ? "all" : "self");  
        }
        ft.show(addFragment); 
        // Both fields are set in onCreate before the first call, so the null checks always pass
        // there.
        if(addFragment == mAllAccidentFragment) {
        	if(mSelfAccidentFragment != null) {
    			ft.hide(mSelfAccidentFragment); 
        	}
        } else {
        	if(mAllAccidentFragment != null) {
    			ft.hide(mAllAccidentFragment); 
        	}
        }
        // commit is asynchronous: the add, show and hide all take effect together on a later
        // main-thread pass, not before this method returns.
        ft.commit();  
	}
}
