/*
 * Shows one accident record taken from the launching intent: a header with its time, place,
 * number, type and status sits above a list of its parties, and tapping the header's image row
 * opens DetailPhotosActivity with the record's proofs. onCreate reads the record, inflates the
 * header, attaches it to the list before the adapter, then fills the header text; onClick passes
 * the proof list on.
 */
package cn.com.pelrara.securities.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.AccidentType;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.adapter.AccidentDetailAdapter;

/**
 * 事故详情Activity
 * 
 * 
 */
public class AccidentDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the same string as AccidentQueryActivity's constant of this name, so both screens read
	 * and write the record under one key.
	 */
	public final String INTENT_EXTRA_ACCIDENT_INFOS = "accident_info_list";
	/**
	 * DetailPhotosActivity receives the proof list under this key.
	 */
	public final String INTENT_EXTRA_ACCIDENT_PROOFS_IMGS = "accident_info_proofs";
	public AccidentInfoFromQuery mAccidentInfo;
	private String[] photoUrls;
	private ListView mListView;
	public static final String TAG = "AccidentDetailActivity";

	private AccidentDetailAdapter mAdapter;
	private TextView mAccidentTime;
	private TextView mAccidentAddress;
	private TextView mAccidentNo;
	private TextView mAccidentType;
	private TextView mAccidentImage;
	private TextView mAccidentStatus;

	private RelativeLayout mImageRL;
	private View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accident_detail);
		SystemBarTintManagerUtil.setStatusBarColor(this,R.color.transparent_status_bar);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(INTENT_EXTRA_ACCIDENT_INFOS)) {
			mAccidentInfo = intent
					.getParcelableExtra(INTENT_EXTRA_ACCIDENT_INFOS);

			Log.e(TAG, "mAccidentInfo =" + mAccidentInfo.toString());

		}

		// Inflated with no parent, so the header joins the screen only through addHeaderView below
		// and scrolls together with the party rows.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.accident_detail_header, null);
		mAccidentTime = (TextView) headerView
				.findViewById(R.id.accident_detail_time);
		mAccidentAddress = (TextView) headerView
				.findViewById(R.id.accident_detail_address);
		mAccidentType = (TextView) headerView
				.findViewById(R.id.accident_detail_type);
		mAccidentImage = (TextView) headerView
				.findViewById(R.id.accident_detail_image);
		mAccidentStatus = (TextView) headerView
				.findViewById(R.id.accident_detail_status);
		mAccidentNo = (TextView) headerView
				.findViewById(R.id.accident_detail_no);

		mImageRL = (RelativeLayout) headerView
				.findViewById(R.id.accident_detail_image_rl);
		mImageRL.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.accident_detail_listview);
		// The header goes in before setAdapter because, on Android versions before 4.4, ListView
		// throws IllegalStateException when a header is added after the adapter.
		mListView.addHeaderView(headerView);
		mAdapter = new AccidentDetailAdapter(this,
				mAccidentInfo.litigants);
		mListView.setAdapter(mAdapter);

		mAccidentTime.setText(mAccidentInfo.accident.timestamp);
		mAccidentAddress.setText(mAccidentInfo.accident.position);
		mAccidentNo.setText(mAccidentInfo.accident.accidentNo);
		// Type and status arrive as codes and go through lookup maps to become display text. A
		// code missing from a map makes get return null, and setText shows null as empty text.
		mAccidentType
				.setText(AccidentType.AccidentTypeMap
						.get(mAccidentInfo.accident.accidentType));
		mAccidentStatus.setText(AccidentStatus.accidentStatusEn2CnMap
				.get(mAccidentInfo.accident.status));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the image row is registered with this listener, so this is the one case reached in
		// practice.
		case R.id.accident_detail_image_rl:
			Log.e(TAG, "img rlt click");
			Intent intent = new Intent(this, DetailPhotosActivity.class);
			// The proofs travel as a parcelable ArrayList, and the photo screen reads them under
			// the same key.
			intent.putParcelableArrayListExtra(INTENT_EXTRA_ACCIDENT_PROOFS_IMGS,
					mAccidentInfo.proofs);
			Log.e(TAG,
					" mAccidentInfo.proofs =" + mAccidentInfo.proofs.toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
