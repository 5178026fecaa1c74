/*
 * Adapts insurance-claim results for a list view, one row per claim. The rows combine fields from
 * the nested accident and insuranceClaim objects.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.InsuranceClaimInfoFromQuery;

import java.util.ArrayList;

/**
 * 理赔列表：每行一条理赔（事故时间、地点、类型，保险公司与状态）
 */
public class SettlementQueryAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<InsuranceClaimInfoFromQuery> mDataList;

    /**
     * Keeps the caller's list itself, so the caller must change that list and then notify the
     * adapter.
     */
    public SettlementQueryAdapter(Context context, ArrayList<InsuranceClaimInfoFromQuery> dataList) {
        mContext = context;
        mDataList = dataList;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.settlement_query_item, null);
        }
        // Each item's accident and insuranceClaim must be non-null, since the row reads fields
        // from both.
        InsuranceClaimInfoFromQuery info = mDataList.get(position);
        ((TextView) convertView.findViewById(R.id.settlement_item_type)).setText(info.accidentTypeName);
        ((TextView) convertView.findViewById(R.id.settlement_item_time)).setText(info.accident.timestamp);
        ((TextView) convertView.findViewById(R.id.settlement_item_address)).setText(info.accident.position);
        ((TextView) convertView.findViewById(R.id.settlement_item_insurance)).setText(info.insuranceClaim.insuranceName);
        ((TextView) convertView.findViewById(R.id.settlement_item_status))
                .setText(AccidentStatus.accidentStatusEn2CnMap.get(info.insuranceClaim.status));
        return convertView;
    }
}
