/*
 * Builds a bug report from a title, text and the current user, adds the time, local IP and device
 * details, serializes it with Gson and posts it through the HTTP client with the user's access
 * token. reportBug returns at once, and the response handler only logs the outcome.
 * getLocalIpAddress walks the network interfaces for the first non-loopback address.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.com.pelrara.securities.model.bug.BugSack;
import cn.com.pelrara.securities.model.bug.TerminalType;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import org.apache.http.Header;

public class BugReportUtil {
	private static final String TAG = "BugReportUtil";
/**
 * mUser and its inner user must be non-null, because the reporter name is read from them before
 * anything is sent.
 */
public static void reportBug(final Context context,String title,String bugInfo, User mUser) {
	BugSack mBug = new BugSack();
	// Uses the device's default time zone; java.sql.Date serves here only as a Date holding the
	// current milliseconds.
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Date date = new Date(System.currentTimeMillis());
	mBug.timestamp =  df.format(date);
	mBug.title = title;
	mBug.content = bugInfo;
	mBug.ip = getLocalIpAddress();
	mBug.reportUser = mUser.getUser().userName;
	
	mBug.deviceInfo = "设备型号："+Build.MODEL+"; \n"+"设备版本号："+android.os.Build.VERSION.RELEASE+";";
	mBug.terminalType = TerminalType.terminalTypiesEn[0];
	
	 String bugJson = new Gson().toJson(mBug);
	
	 Log.e(TAG, "reportBug bugJson="+bugJson);

	 TrafficAccidentDealHttpClient.reportBug(
			 context,
			 mUser.getmAccessToken(), 
			 bugJson, 
			 new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Log.e(TAG, "reportBug success ="+ new String(responseBody));	
					// A reply with an error flag is dropped without a log, and a body that is not
					// valid JSON makes Gson throw here.
					HttpReply mReply = new Gson().fromJson(new String(responseBody), HttpReply.class);
					if(!mReply.isHasError()){	
						Log.e(TAG, "reportBug success");
						return;
					}
					

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					Log.e(TAG, "reportBug fail,msg="+error.getMessage());
					if(responseBody!=null)
					Log.e(TAG, "reportBug fail,msg="+new String(responseBody));
					
				}

				
				
			});
}



public static String getLocalIpAddress() {
	try {
	Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	while (en.hasMoreElements()) {
	NetworkInterface intf = en.nextElement();
	Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	while (enumIpAddr.hasMoreElements()) {
	InetAddress inetAddress = enumIpAddr.nextElement();
	// Returns the first non-loopback address in interface order, which may be IPv6; it is null
	// when none is found or listing fails.
	if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress().toString(); } } }
	} catch (SocketException ex){
		Log.e(TAG, ex.toString());
	}
	return null;
}

}
