/*
 * Builds a signed-in user's home screen. The header shows the name, the avatar, the preferred
 * vehicle's plate and that vehicle's score figures. Below it sit a fixed six-button grid that
 * opens feature activities and a list of extra entries fetched from the server. onCreateView binds
 * the views, initUserData fills the header and requests the score, initGridView builds both
 * adapters, and getHomeAddons fills the extras list asynchronously. Every step reads the shared
 * mUser, which comes from the constructor, from MainActivity or from RefreshData.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HomeAddons;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.entity.UserVehicle;
import cn.com.pelrara.securities.model.entity.VehicleScore;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.CustomJsonHttpHanlder;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.GlideUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.activities.AccidentQueryActivity;
import cn.com.pelrara.securities.ui.activities.AccidentUploadActivity;
import cn.com.pelrara.securities.ui.activities.AddOnActivity;
import cn.com.pelrara.securities.ui.activities.CaseReportActivity;
import cn.com.pelrara.securities.ui.activities.IllegalPayActivity;
import cn.com.pelrara.securities.ui.activities.MainActivity;
import cn.com.pelrara.securities.ui.activities.QuickSettlementActivity;
import cn.com.pelrara.securities.ui.activities.TrafficNoticeActivity;
import cn.com.pelrara.securities.ui.adapter.HomeExpendAdapter;
import cn.com.pelrara.securities.ui.adapter.HomeGridAdapter;
import cn.com.pelrara.securities.ui.adapter.HomeGridItem;

import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener  {
	
	private final String TAG = "HomeFragment";
	public static final String INTENT_KEY_VEHICLE_SCORE = "vehicle_score";
	
    private TextView mNameText; 
    private TextView mPlateNOText;
    private TextView mCaseCountText;
    private TextView mDaysText;
    private TextView mScoreText;
    private RoundedImageView mAvatarImage;
    /**
     * Last VehicleScore parsed from a successful score reply; it is null until the first one
     * arrives.
     */
    private VehicleScore score;
    /**
     * Vehicle whose preferenced flag is set in mUser's list, or a fresh UserVehicle when none is
     * flagged or the list is null; its plateNo and plateType drive the score request.
     */
    private UserVehicle DefaultVehicle;
    
    private GridView mgridView;
    private HomeGridAdapter mAdapter;
    private myOnItemClickListener mItemListener;
    
    private ListView mExpandList;
    private HomeExpendAdapter mExpendAdapter;
      
    private User mUser;
    
    public HomeFragment() {}

    /**
     * The framework recreates fragments through the no-argument constructor; such a fragment takes
     * its mUser from MainActivity in onCreateView. RefreshData sets it too.
     */
    @SuppressLint("ValidFragment")
	public HomeFragment(User user) {
    	mUser = user;
    }
    
    private List<HashMap<String,HomeGridItem>> myHomeButtonList;  
    /**
     * Extra entries shown under the grid, created empty in initGridView and filled in place by the
     * getHomeAddons callback.
     */
    private ArrayList<HomeAddons> myExpandList;
	
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mUser == null) {
        	// The cast assumes the host is MainActivity; any other host throws ClassCastException
        	// here.
        	mUser = ((MainActivity) getActivity()).mUser;
        }
        View rootContainer = inflater.inflate(R.layout.fragment_home, container,false);
        mgridView=(GridView) rootContainer.findViewById(R.id.home_grid_view);
        // A transparent selector stops the grid from drawing its default highlight behind pressed
        // or selected cells.
        mgridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        mNameText = (TextView) rootContainer.findViewById(R.id.home_fragment_user_name_text);
    	mPlateNOText = (TextView)rootContainer.findViewById(R.id.home_fragment_user_plate_no_text);
    	mAvatarImage = (RoundedImageView) rootContainer.findViewById(R.id.home_fragment_user_photo_img);
    	mCaseCountText = (TextView) rootContainer.findViewById(R.id.home_fragment_casenum);
    	mScoreText =(TextView) rootContainer.findViewById(R.id.home_fragment_score);
    	mDaysText = (TextView)rootContainer.findViewById(R.id.home_fragment_days);
    	mExpandList=(ListView)rootContainer.findViewById(R.id.home_extend_list);
    	
    	// Order matters: initUserData writes into the views bound above, and getHomeAddons'
    	// callback uses myExpandList and mExpendAdapter, which only exist once initGridView has
    	// run.
    	initUserData();
        initGridView();
        getHomeAddons();
    	return rootContainer;
    }
    
    /**
     * Callable only after onCreateView has bound the views, and user must be non-null because
     * toString is called on it next.
     */
    public void RefreshData(User user) {
    	mUser = user;
    	Log.e(TAG,"RefreshData mUser=" + mUser.toString());
    	initUserData();
    }
    
    private void initUserData() {
    	// Name and photo are read from the object returned by mUser.getUser(), so that object must
    	// be present.
    	mNameText.setText(mUser.getUser().name);
    	new GlideUtil().LoadAvatar(getActivity(), mUser.getUser().photo, mAvatarImage);
    	
    	// Reset before the search so a refresh with a user who has no flagged vehicle does not
    	// keep the previous user's plate; the loop takes the first flagged vehicle and ignores
    	// later ones.
    	DefaultVehicle = new UserVehicle();
    	List<UserVehicle> lstUserVehicle = new ArrayList<>();
    	if (mUser.getVehicles() != null) {
    		for(UserVehicle userVehicle : mUser.getVehicles()) {
				if(userVehicle.preferenced) {
					DefaultVehicle = userVehicle;
					break;
				}
			}
    	}
    	mPlateNOText.setText(DefaultVehicle.plateNo);
    	// The score request sends the access token, the plate number and the plate type, looked up
    	// in plateTypeEn2CNMap under the vehicle's plateType.
    	TrafficAccidentDealHttpClient.getUserScoreInfo(getContext(), mUser.getmAccessToken(),DefaultVehicle.plateNo,PlateType.plateTypeEn2CNMap.get(DefaultVehicle.plateType), new CustomJsonHttpHanlder(getActivity()){
    		@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e(TAG,"getUserScoreInfo onSuccess response=" + response.toString());
				Gson gson = new Gson();
				// Gson fills VehicleScore by matching the reply's keys to its field names.
				score = gson.fromJson(response.toString(), VehicleScore.class);
				// Concatenating with an empty string turns each value into text so the
				// CharSequence overload of setText is used; an object field that is null would
				// show as "null".
				mScoreText.setText(""+score.point);
				mDaysText.setText(""+score.checkDate);
				mCaseCountText.setText(""+score.surveillances);
				
			}
    		// JSONArray and plain-string replies go only to the superclass, so the header keeps
    		// whatever values it showed before.
    		@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
			}
    		@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
			}
    		// Each of the three failure overloads, one per body form the HTTP library can deliver,
    		// shows the same score-query failure toast.
    		@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    			super.onFailure(statusCode, headers, responseString, throwable);
    			ToastUtil.showText(getActivity(), "查询用户积分失败", Toast.LENGTH_SHORT);
			}
    		@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    			ToastUtil.showText(getActivity(), "查询用户积分失败", Toast.LENGTH_SHORT);
			}
    		@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    			ToastUtil.showText(getActivity(), "查询用户积分失败", Toast.LENGTH_SHORT);
			}
		});
    }

    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        
    }
    
    @Override
    public void onClick(View v) {

	}
    
    public void getHomeAddons() {
    	// The extras request carries only the access token and does not depend on the selected
    	// vehicle.
    	TrafficAccidentDealHttpClient.getXtras(mUser.getmAccessToken(), new CustomAsyncHttpHandler(getActivity()){
    		@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes ) {
    			Log.e(TAG,"getHomeAddons onSuccess rawJsonResponse =" + (new String(bytes)));
				JSONObject jsonResult;
				try {
					// new String(bytes) decodes with the platform default charset before the text
					// is parsed as JSON.
					jsonResult = new JSONObject(new String(bytes));
					// A missing or non-boolean hasError key throws JSONException, which the catch
					// below logs; the list is then left as it was.
					boolean haserror = jsonResult.getBoolean("hasError");
		    		if(!haserror) {
		    			JSONArray resultArray = jsonResult.getJSONArray("result");
		    			// Contents are replaced in place, keeping the same list object that was
		    			// handed to HomeExpendAdapter in initGridView.
		    			myExpandList.clear();
		    			ArrayList<HomeAddons> addonsArrayList = HomeAddons.getHomeAddonList(resultArray);
		    			for (HomeAddons addon : addonsArrayList) {
		    				myExpandList.add(addon);
		    			}	    	
		        	}
		    	} catch (JSONException e) {
		    		Log.e(TAG,"getHomeAddons JSONException =" + e.getMessage());
		    	}
		    	// Runs on every success, including hasError true and parse failures, where it just
		    	// redraws the unchanged list.
		    	mExpendAdapter.notifyDataSetChanged();
				
		  
			}
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] bytes,Throwable throwable) {
    			Log.e(TAG,"getHomeAddons onFailure throwable =" + throwable.getMessage());
    			// Logging happens before the superclass handler, so the message is recorded
    			// whatever that handler does.
    			super.onFailure(statusCode, headers, bytes, throwable);
    		}
    	});
    }
    
    public void initGridView() {
    	// Each grid entry is a single-key map under "item". Insertion order fixes the positions
    	// that myOnItemClickListener dispatches on, so adding or reordering buttons means
    	// updating both places.
    	myHomeButtonList = new ArrayList<HashMap<String, HomeGridItem>>();  
    	// myExpandList is created here rather than in getHomeAddons, which is why the fetch must
    	// start after this method.
    	myExpandList = new ArrayList<HomeAddons>();
    	
        Resources mResource =Resources.getSystem();
        // Drawables are resolved through the host activity's context, so this runs only while the
        // fragment is attached.
        Drawable drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.home_accident_report);
		HomeGridItem gridItem=new HomeGridItem(drawical,"报事故");
        HashMap<String,HomeGridItem> map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        
        drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.home_accident_query);
		gridItem=new HomeGridItem(drawical,"查事故");
        map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.icon_everywhere_photo);
		gridItem=new HomeGridItem(drawical,"随手拍");
        map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.home_traffic_notice);
		gridItem=new HomeGridItem(drawical,"看通知");
        map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.home_quick_settle);
		gridItem=new HomeGridItem(drawical,"看保险");
        map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        drawical = ContextCompat.getDrawable(getActivity(), R.mipmap.home_illegal_payment);
		gridItem=new HomeGridItem(drawical,"交罚款");
        map1=new HashMap<String,HomeGridItem>();
        map1.put("item", gridItem);
        myHomeButtonList.add(map1);
        
        mAdapter =new HomeGridAdapter(getActivity(), myHomeButtonList);
        // Called before setAdapter, so the larger text size is already set when the grid first
        // draws its cells.
        mAdapter.setBigTextSize();
        mItemListener = new myOnItemClickListener();
        mgridView.setAdapter(mAdapter);
        mgridView.setOnItemClickListener(mItemListener);
        
        // The expand list gets its adapter here while myExpandList is still empty; rows appear
        // once the fetch callback fills it and notifies the adapter.
        mExpendAdapter = new HomeExpendAdapter(getActivity(), myExpandList);
        mExpandList.setAdapter(mExpendAdapter);
        mExpandList.setOnItemClickListener(new myExpandClickListenner());
    }
 
    /**
     * Dispatches grid clicks by position, 0 to 5, matching the order of the entries added in
     * initGridView. Every branch first checks that the user has at least one vehicle and a driver
     * license and otherwise shows the same toast asking the user to complete them in the user
     * screen. Positions outside 0 to 5 do nothing.
     */
    class myOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			 
			if (position==0)//事故播报
			{
				// getVehicles() is null-checked before size() so that a user with no vehicle list
				// gets the toast rather than a NullPointerException.
				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null) {
					MainActivity mActivity =(MainActivity)getActivity();
            		Intent intent = new Intent(mActivity ,CaseReportActivity.class);
            		Bundle b = new Bundle();
            		// This branch passes MainActivity's mUser, which can differ from this
            		// fragment's mUser after RefreshData or when the fragment was built with a
            		// user.
            		b.putParcelable("user", mActivity.mUser);
            		intent.putExtras(b);
            		startActivity(intent);
            		
            	} else {
            		 ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
            	}
			} 
			else if (position==1)//事故查询
			{
				
				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null)  {
	            	   
            		MainActivity mActivity =(MainActivity)getActivity();
            		Intent intent = new Intent(getActivity() ,AccidentQueryActivity.class);
            		Bundle b = new Bundle();
            		b.putParcelable("user", mActivity.mUser);
            		intent.putExtras(b);
            		startActivity(intent);
            		
            	} else {
            		 ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
            	}
				
			}
			else if (position==2)//随手拍
			{
				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null)  {
	                Intent mIntent = new Intent(getActivity() ,AccidentUploadActivity.class);
	                Bundle mBundle = new Bundle();
	                // Unlike the neighbouring branches, this one passes the fragment's own mUser
	                // and starts the activity through getActivity().
	                mBundle.putParcelable("user", mUser);
	                mIntent.putExtras(mBundle);
	                getActivity().startActivity(mIntent);  
            	} else {
            		ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
            	}
			}
			else if (position==3)//通知公告
			{
				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null)  {
		 			MainActivity mActivity =(MainActivity)getActivity();
            		Intent intent = new Intent(getActivity(),TrafficNoticeActivity.class);
            		Bundle b = new Bundle();
            		b.putParcelable("user", mActivity.mUser);
            		intent.putExtras(b);
            		startActivity(intent);
            	} else {
            		 ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
            	}
			}
			else if(position==4) {

				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null)  {
		 			MainActivity mActivity =(MainActivity)getActivity();
            		
            		Intent intent = new Intent(getActivity(),QuickSettlementActivity.class);
            		Bundle b = new Bundle();
            		b.putParcelable("user", mActivity.mUser);
            		intent.putExtras(b);
            		startActivity(intent);
				} else {
					ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
				}
			}
			else if(position==5) {

				if (mUser.getVehicles() != null && mUser.getVehicles().size() !=0 && mUser.getDriverlicense() != null)  {
		            // The illegal-payment screen is started with no extras, so it gets no user
		            // from here.
		            startActivity(new Intent(getActivity(), IllegalPayActivity.class));
				} else {
					ToastUtil.showText(getActivity(), "请在用户界面完善车辆信息以及驾驶证信息，再进行如下操作", Toast.LENGTH_SHORT);
				}
			}
		}
    }
    
    /**
     * Opens AddOnActivity for the tapped entry of the extras list.
     */
    class myExpandClickListenner implements AdapterView.OnItemClickListener {
    	@Override
    	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    		// The click position is used directly as an index into myExpandList, the list the
    		// adapter was built from.
    		HomeAddons addon = myExpandList.get(position);
    		Intent mintent = new Intent(getActivity(), AddOnActivity.class);
    		Bundle mBundle = new Bundle();
    		// putSerializable requires HomeAddons to be Serializable; the receiver reads the entry
    		// back under the key "AddOn".
    		mBundle.putSerializable("AddOn", addon);
    		mintent.putExtras(mBundle);
    		startActivity(mintent);
    	}
    }
}
