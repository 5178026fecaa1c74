/*
 * Adapts proof-template items for a grid view, one cell per item with a picture, a description and
 * an error marker. The items are the caller's objects, so changes made here also appear in the
 * caller's list.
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

import java.util.List;

/**
 * 取证模板宫格：每格显示照片（或示意图）、说明，有错误的标出需重拍
 */
public class ProofTemplateGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProofTemplateGridItem> mList;

    public ProofTemplateGridAdapter(Context context, List<ProofTemplateGridItem> list) {
        mContext = context;
        mList = list;
    }

    //不再显示各格的图片
    public void clearTemplateBmp() {
        // Sets the bitmap to null on the shared items themselves, and the refresh then draws every
        // cell with an empty image view.
        for (ProofTemplateGridItem item : mList) {
            item.bitmap = null;
        }
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_proof_template_grid, parent, false);
        }
        ProofTemplateGridItem item = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.proof_template_grid_item_img)).setImageBitmap(item.bitmap);
        ((TextView) convertView.findViewById(R.id.proof_template_grid_item_text)).setText(item.description);
        // Set in both directions, because a recycled cell may still show the marker from an
        // earlier item.
        convertView.findViewById(R.id.proof_template_grid_item_error).setVisibility(item.isError ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
