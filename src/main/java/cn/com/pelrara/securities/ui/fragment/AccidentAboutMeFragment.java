/*
 * Fragment that only inflates a fixed layout, without attaching it to the container, and has no
 * data or behaviour of its own.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.securities.R;

public class AccidentAboutMeFragment extends Fragment {

	public AccidentAboutMeFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_accident_about_me, container, false);
	}

	
}
