/*
 * Adapts a list of accident parties for a list view, one row per party. Coded fields are turned
 * into display text through lookup maps.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ResponsibleType;

import java.util.ArrayList;

/**
 * 事故详情中的当事人列表
 */
public class AccidentDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Litigant> mLitigants;

    /**
     * Keeps the caller's list itself, so the caller must change that list and then notify the
     * adapter.
     */
    public AccidentDetailAdapter(Context context, ArrayList<Litigant> litigants) {
        mContext = context;
        mLitigants = litigants;
    }

    @Override
    public int getCount() {
        return mLitigants.size();
    }

    @Override
    public Object getItem(int position) {
        return mLitigants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every text field is set again below, so no value
        // from an earlier row remains.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.accident_detail_item, null);
        }
        Litigant l = mLitigants.get(position);
        ((TextView) convertView.findViewById(R.id.accident_detail_item_type)).setText(LitigantType.litigantMap.get(l.litigantType));
        ((TextView) convertView.findViewById(R.id.accident_detail_item_name)).setText(l.name);
        ((TextView) convertView.findViewById(R.id.accident_detail_item_plate_no)).setText(l.plateNo);
        ((TextView) convertView.findViewById(R.id.accident_detail_item_phone)).setText(l.phone);
        ((TextView) convertView.findViewById(R.id.accident_detail_item_responsibility))
                .setText(ResponsibleType.responsibleTypeMap.get(l.responsibleType));
        return convertView;
    }
}
