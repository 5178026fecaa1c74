/*
 * Adapts grid buttons for a grid view, each with an icon and a title. Every row is a map whose
 * entry under the key "item" holds the HomeGridItem to show.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.securities.R;

import java.util.HashMap;
import java.util.List;

/**
 * 宫格按钮适配器，每行数据存于键 "item"
 */
public class HomeGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<HashMap<String, HomeGridItem>> mList;
    /**
     * Title size for all cells, in sp, since it is passed to TextView.setTextSize(float).
     */
    private float mTextSize = 14;

    public HomeGridAdapter(Context context, List<HashMap<String, HomeGridItem>> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Changes only the stored size, so it should be called before the adapter is set, or followed
     * by a refresh.
     */
    public void setBigTextSize() {
        mTextSize = 18;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid, parent, false);
        }
        // Each row map must hold an entry under "item". Without it, get returns null and reading
        // the icon throws.
        HomeGridItem item = mList.get(position).get("item");
        ((ImageView) convertView.findViewById(R.id.home_grid_item_icon)).setImageDrawable(item.icon);
        TextView title = (TextView) convertView.findViewById(R.id.home_grid_item_title);
        title.setText(item.title);
        // Set on every bind, so recycled cells also follow the current size.
        title.setTextSize(mTextSize);
        return convertView;
    }
}
