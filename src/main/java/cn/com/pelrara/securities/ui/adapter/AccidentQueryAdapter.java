/*
 * Adapts accident cases for a list view, one row per case with its number, time, place, type and
 * status, plus two buttons. The buttons do not act themselves: each passes its row position to a
 * listener that the host sets through the two setters. Type and status codes are shown through
 * lookup maps.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.AccidentType;
import cn.com.pelrara.securities.model.entity.AccidentCase;

import java.util.ArrayList;

/**
 * 事故查询列表：每行一个事故，带“查看详情”和“继续处理”按钮，按行号回调
 */
public class AccidentQueryAdapter extends BaseAdapter {

    /**
     * Receives the row position of the tapped 继续处理 button; the host looks the case up in its own
     * list.
     */
    public interface OnHandleBtnClickListener {
        void OnHandleBtnClick(int pos);
    }

    /**
     * Receives the row position of the tapped 查看详情 button.
     */
    public interface OnDetailBtnClickListener {
        void OnDetailBtnClick(int pos);
    }

    private Context mContext;
    private ArrayList<AccidentCase> mDataList;
    /**
     * Both listeners are optional, and a tap with no listener set does nothing.
     */
    private OnHandleBtnClickListener mHandleBtnClickListener;
    private OnDetailBtnClickListener mDetailBtnClickListener;

    public AccidentQueryAdapter(Context context, ArrayList<AccidentCase> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    public void setHandleBtnClickListener(OnHandleBtnClickListener listener) {
        mHandleBtnClickListener = listener;
    }

    public void setOnDetailBtnClickListener(OnDetailBtnClickListener listener) {
        mDetailBtnClickListener = listener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.accident_query_item, null);
        }
        AccidentCase c = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.accident_query_item_no)).setText(c.accidentNo);
        ((TextView) convertView.findViewById(R.id.accident_query_item_time)).setText(c.timestamp);
        ((TextView) convertView.findViewById(R.id.accident_query_item_address)).setText(c.position);
        ((TextView) convertView.findViewById(R.id.accident_query_item_type)).setText(AccidentType.AccidentTypeMap.get(c.accidentType));
        ((TextView) convertView.findViewById(R.id.accident_query_item_status)).setText(AccidentStatus.accidentStatusEn2CnMap.get(c.status));
        ((Button) convertView.findViewById(R.id.accident_query_item_detail_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDetailBtnClickListener != null) {
                    mDetailBtnClickListener.OnDetailBtnClick(position);
                }
            }
        });
        ((Button) convertView.findViewById(R.id.accident_query_item_handle_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandleBtnClickListener != null) {
                    mHandleBtnClickListener.OnHandleBtnClick(position);
                }
            }
        });
        return convertView;
    }
}
