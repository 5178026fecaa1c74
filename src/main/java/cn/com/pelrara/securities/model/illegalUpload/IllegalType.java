/*
 * Holds one lazily created, shared list of IllegalInfo entries; getInstance is synchronized, so
 * concurrent first calls get the same list.
 */
package cn.com.pelrara.securities.model.illegalUpload;

import java.util.ArrayList;

public class IllegalType {

	private static ArrayList<IllegalInfo> mIllegalInfoList;
	public static synchronized ArrayList<IllegalInfo> getInstance(){
		if (mIllegalInfoList==null){
			mIllegalInfoList = new ArrayList<IllegalInfo>();
		}
		return mIllegalInfoList;
	}
}
