/*
 * Adapts the user's vehicles for a list view. Each row shows the plate number and plate type, with
 * a radio button for the preferred vehicle and edit and delete buttons. Every control reports its
 * row position to a listener set by the host, and the host changes the data and refreshes the
 * list. The check and delete listeners are inner classes with empty methods, meant to be
 * overridden.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.model.entity.UserVehicle;

import java.util.ArrayList;

/**
 * 我的车辆列表：每行显示车牌，带常用车辆选择、编辑和删除。列表由调用方持有并刷新。
 */
public class VehicleEditAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<UserVehicle> mList;

    /**
     * All three listeners are called without a null check, so the host must set each of them
     * before the list is shown; otherwise a tap throws.
     */
    private EditOnClickListener mEditOnClickListener;
    private MyOnCheckedChangeListener mCustomCheckListener;
    private MyDeleteOnClickListener mMyDeleteOnClickListener;

    public VehicleEditAdapter(Context context, ArrayList<UserVehicle> list) {
        mContext = context;
        mList = list;
    }

    public interface EditOnClickListener {
        void OnClickPosition(View v, int position);
    }

    /**
     * 某行被选为常用车辆
     */
    public class MyOnCheckedChangeListener {
        /**
         * The method is empty, so a listener that does not override it ignores the event. Because
         * the class is a non-static inner class, an instance needs an adapter, as in adapter.new
         * MyOnCheckedChangeListener() { ... }.
         */
        public void OnCheckedChangedPosition(CompoundButton buttonView, boolean isChecked, int position) {
        }
    }

    /**
     * 某行的删除按钮被点击
     */
    public class MyDeleteOnClickListener {
        /**
         * The method is empty and must be overridden to act, and it is built through an adapter
         * instance as well.
         */
        public void OnClickPosition(View v, int position) {
        }
    }

    public void setEditOnClickListener(EditOnClickListener listener) {
        mEditOnClickListener = listener;
    }

    /**
     * Stores the listener that receives check changes from the radio buttons.
     */
    public void setmCustomCheckListener(MyOnCheckedChangeListener listener) {
        mCustomCheckListener = listener;
    }

    public void setMyDeleteOnClickListener(MyDeleteOnClickListener listener) {
        mMyDeleteOnClickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vehicle_edit, parent, false);
        }
        UserVehicle vehicle = mList.get(position);
        ((TextView) convertView.findViewById(R.id.vehicle_edit_item_plate_no_text)).setText(vehicle.plateNo);
        ((TextView) convertView.findViewById(R.id.vehicle_edit_item_plate_type_text)).setText(PlateType.plateTypeEn2CNMap.get(vehicle.plateType));

        // A radio button cannot be unchecked by a tap, so only a new choice is reported. The
        // listener is detached while the stored state is shown, so binding sends nothing.
        RadioButton preferredRadio = (RadioButton) convertView.findViewById(R.id.vehicle_edit_item_preferred_radio);
        preferredRadio.setOnCheckedChangeListener(null);
        // The button's state comes only from the vehicle's preferenced flag. To move the check
        // mark, the host updates the flags and refreshes the list.
        preferredRadio.setChecked(vehicle.preferenced);
        preferredRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCustomCheckListener.OnCheckedChangedPosition(buttonView, isChecked, position);
            }
        });
        convertView.findViewById(R.id.vehicle_edit_item_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position indexes the caller's list. After an edit or delete, the caller
                // updates that list and refreshes, so later positions stay in step.
                mEditOnClickListener.OnClickPosition(v, position);
            }
        });
        convertView.findViewById(R.id.vehicle_edit_item_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyDeleteOnClickListener.OnClickPosition(v, position);
            }
        });
        return convertView;
    }
}
