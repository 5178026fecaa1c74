/*
 * Adapts the home page's add-on services for a list view, showing each entry's name and
 * description. It holds the caller's list, so the caller fills that list and notifies the adapter.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.HomeAddons;

import java.util.ArrayList;

/**
 * 首页扩展服务列表
 */
public class HomeExpendAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HomeAddons> mList;

    /**
     * Keeps the list itself rather than a copy.
     */
    public HomeExpendAdapter(Context context, ArrayList<HomeAddons> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // parameters, and the ListView attaches it itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_expend, parent, false);
        }
        HomeAddons addon = mList.get(position);
        ((TextView) convertView.findViewById(R.id.home_expend_item_name)).setText(addon.name);
        ((TextView) convertView.findViewById(R.id.home_expend_item_description)).setText(addon.description);
        return convertView;
    }
}
