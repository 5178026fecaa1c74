/*
 * Binds a list of Violation records to ListView rows, each showing a timestamp, position,
 * description and reply. getView inflates the row layout only when no recycled view is offered and
 * keeps its child views in a ViewHolder stored as the view's tag, so later calls only rebind text
 * and listeners. Two header strips toggle the description and the reply between shown and hidden,
 * swapping an indicator icon. A detail button reports the row position to an optional listener set
 * through setOnDetailBtnClickListener.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.Violation;

import java.util.ArrayList;

public class ViolationQueryAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context mContext;
	private OnDetailBtnClickListener mOnDetailBtnClickListener;

	/**
	 * The list passed to the constructor is kept as the same object, and getCount and getView read
	 * it directly, so a null list fails on the first getCount call.
	 */
	private ArrayList<Violation> mDataList;

	/**
	 * Callback for the detail button; it receives the adapter position of the row whose button was
	 * pressed.
	 */
	public interface OnDetailBtnClickListener {
		void OnDetailBtnClick(int pos);
	}

	public ViolationQueryAdapter(Context mContext, ArrayList<Violation> dataList) {
		this.mContext = mContext;
		mDataList = dataList;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id follows the slot, not the record, when the
		// list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {// convertView为ListView中的一个Item的组件
			convertView = View.inflate(mContext,
					R.layout.violation_query_item, null);
			// A newly inflated row has its child views looked up once; keeping the holder in the
			// tag lets recycled rows skip findViewById.
			holder = new ViewHolder();
			holder.violationTimestampText = (TextView) convertView
					.findViewById(R.id.violation_item_timestamp);
			holder.violationPositionText = (TextView) convertView
					.findViewById(R.id.violation_item_position);
			holder.violationDescriptionText = (TextView) convertView
					.findViewById(R.id.violation_item_description);
			holder.violationReplyText = (TextView) convertView
					.findViewById(R.id.violation_item_reply);

			holder.violationDetailBtn = (Button) convertView
					.findViewById(R.id.violation_detail_btn);
			holder.violationShowDescriptionImg = (ImageView) convertView
					.findViewById(R.id.violation_item_show_description_img);
			holder.violationDescriptionTextLin = (LinearLayout) convertView
					.findViewById(R.id.violation_item_show_description_lin);
			holder.violationShowReplyImg = (ImageView) convertView
					.findViewById(R.id.violation_item_show_reply_img);
			holder.violationReplyTextLin = (LinearLayout) convertView
					.findViewById(R.id.violation_item_show_reply_lin);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.violationTimestampText.setText(mDataList.get(position).timestamp);
		holder.violationPositionText.setText(mDataList.get(position).position);
		holder.violationDescriptionText
				.setText(mDataList.get(position).description);
		// A reply counts as missing when it is null or the literal text "null"; a missing reply
		// shows a fixed placeholder in red, otherwise the reply shows in black. Both branches set
		// the colour because the view may be recycled from a row of the other kind.
		if(mDataList.get(position).reply!=null&&!mDataList.get(position).reply.equals("null")){
			holder.violationReplyText.setText(mDataList.get(position).reply);
			holder.violationReplyText.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.violationReplyText.setText("暂未回复");
			holder.violationReplyText.setTextColor(mContext.getResources().getColor(R.color.red));
			
		}

		// A final copy lets the anonymous listeners reach this row's views; the listeners are set
		// again on each bind, replacing those bound for the row's previous position.
		final ViewHolder viewHolder = holder;
		holder.violationDescriptionTextLin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The shown or hidden state is read from the view itself; no field of
						// Violation records it.
						if (viewHolder.violationDescriptionText.getVisibility() == View.VISIBLE) {
							viewHolder.violationShowDescriptionImg
									.setImageResource(R.drawable.icon_not_show_detail);
							viewHolder.violationDescriptionText
									.setVisibility(View.GONE);
						} else {
							viewHolder.violationShowDescriptionImg
									.setImageResource(R.drawable.icon_show_detail);
							viewHolder.violationDescriptionText
									.setVisibility(View.VISIBLE);
						}
					}
				});

		holder.violationReplyTextLin
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (viewHolder.violationReplyText.getVisibility() == View.VISIBLE) {
							viewHolder.violationShowReplyImg
									.setImageResource(R.drawable.icon_not_show_detail);
							viewHolder.violationReplyText
									.setVisibility(View.GONE);
						} else {
							viewHolder.violationShowReplyImg
									.setImageResource(R.drawable.icon_show_detail);
							viewHolder.violationReplyText
									.setVisibility(View.VISIBLE);
						}
					}
				});

		holder.violationDetailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens while no listener is set; position is the final parameter
				// captured when the row was bound.
				if (mOnDetailBtnClickListener != null) {
					mOnDetailBtnClickListener.OnDetailBtnClick(position);
				}
			}
		});
		return convertView;
	}

	public void setOnDetailBtnClickListener(
			OnDetailBtnClickListener mOnDetailBtnClickListener) {
		this.mOnDetailBtnClickListener = mOnDetailBtnClickListener;
	}

	/**
	 * Holds the views looked up for one inflated row, reached through that row's tag.
	 */
	class ViewHolder {
		TextView violationTimestampText;
		TextView violationPositionText;
		TextView violationDescriptionText;
		TextView violationReplyText;
		Button violationDetailBtn;
		ImageView violationShowDescriptionImg;
		ImageView violationShowReplyImg;
		LinearLayout violationDescriptionTextLin;
		LinearLayout violationReplyTextLin;

	}

}
