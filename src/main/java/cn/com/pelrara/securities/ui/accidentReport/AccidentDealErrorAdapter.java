/*
 * Adapter for a list of AccidentDealError rows. Each row shows the error message and a state
 * label: "已修改" in standard_blue when hasDealt is true, otherwise "待修改" in red. The list is held by
 * reference, so edits to it appear after notifyDataSetChanged.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;

import java.util.ArrayList;

/**
 * 事故处理错误列表：每行显示错误信息及是否已修改
 */
public class AccidentDealErrorAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<AccidentDealError> mErrors;

    public AccidentDealErrorAdapter(Context context, ArrayList<AccidentDealError> errors) {
        mContext = context;
        mErrors = errors;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not asked for positions and
        // never touch the null list.
        return mErrors == null ? 0 : mErrors.size();
    }

    @Override
    public Object getItem(int position) {
        return mErrors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id changes when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. The message, label and colour below are always rewritten, so
        // no old values carry over.
        if (convertView == null) {
            // Passing attachToRoot as false returns the row unattached, which is what the list
            // expects.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_accident_deal_error, parent, false);
        }
        AccidentDealError error = mErrors.get(position);
        ((TextView) convertView.findViewById(R.id.accident_deal_error_item_message)).setText(error.message);
        TextView state = (TextView) convertView.findViewById(R.id.accident_deal_error_item_state);
        state.setText(error.hasDealt ? "已修改" : "待修改");
        state.setTextColor(mContext.getResources().getColor(error.hasDealt ? R.color.standard_blue : R.color.red));
        return convertView;
    }
}
