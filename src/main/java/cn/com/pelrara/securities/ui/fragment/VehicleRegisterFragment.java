/*
 * Builds the second registration step, where the user enters a plate number and a vehicle
 * identification code and picks a plate type and an insurance company. onCreateView inflates the
 * layout, sets the field icons and hooks each picker so that a tap on its text builds a fresh
 * popup list from the static entity list. Choosing an item stores that entry's code or id in a
 * field and shows its label. The hosting screen then reads the four values through the getters,
 * which need onCreateView to have run first, since the views are assigned there.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.InsuranceCompany;
import cn.com.pelrara.securities.model.entity.PlateType;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;
import cn.com.pelrara.securities.ui.widget.CustomImageSpinner;
import cn.com.pelrara.securities.ui.widget.CustomSpinnerPopupWindow;

/**
 * 注册第二步：车辆信息（车牌号、车牌类型、车辆识别代码、保险公司）
 */
public class VehicleRegisterFragment extends Fragment {

    private View mContainer;
    private CustomImageEditText mPlateNoEdit;
    private CustomImageSpinner mVehicleTypeSpinner;
    private CustomImageEditText mVehicleNotificationCodeEdit;
    private CustomImageSpinner mInsurancesSpinner;
    private CustomSpinnerPopupWindow mVehicleTypeWindow;
    private CustomSpinnerPopupWindow mInsurancesWindow;

    //车牌类型代码（PlateTypeInfo.name）与保险公司id
    private String mVehicleType = "";
    private String mInsuranceId = "";

    public VehicleRegisterFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = inflater.inflate(R.layout.fragment_vehicle_register, container, false);
        mPlateNoEdit = (CustomImageEditText) mContainer.findViewById(R.id.vehicle_register_fragment_plate_number_edit);
        mVehicleTypeSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.vehicle_register_fragment_vehicle_type_spinner);
        mVehicleNotificationCodeEdit = (CustomImageEditText) mContainer.findViewById(R.id.vehicle_register_fragment_vehicle_notification_code_edit);
        mInsurancesSpinner = (CustomImageSpinner) mContainer.findViewById(R.id.vehicle_register_fragment_insurer_spinner);

        mPlateNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mVehicleTypeSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_type);
        mVehicleNotificationCodeEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_vehicle_no);
        mInsurancesSpinner.getIcon().setImageResource(R.mipmap.register_edit_icon_insurances);

        mVehicleTypeSpinner.setText("请选择车牌类型");
        // The popup is rebuilt on every tap so that it always lists the current contents of
        // PlateType.getPlateTypeList().
        mVehicleTypeSpinner.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<String>();
                // Labels are added in list order, so popup position n is entry n of the same list.
                // For example, tapping the third row reads back get(2).
                for (PlateType.PlateTypeInfo plateType : PlateType.getPlateTypeList()) {
                    list.add(plateType.text);
                }
                mVehicleTypeWindow = new CustomSpinnerPopupWindow(getActivity(), list);
                mVehicleTypeWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The stored value is the entry's name code, not the label shown. This
                        // mapping holds only while the list has the same order as when the popup
                        // was built.
                        mVehicleType = PlateType.getPlateTypeList().get(position).name;
                        mVehicleTypeWindow.dismiss();
                        mVehicleTypeSpinner.setText(PlateType.getPlateTypeList().get(position).text);
                    }
                });
                mVehicleTypeWindow.showPopupWindow(mContainer);
            }
        });
        mInsurancesSpinner.setText("请选择保险公司");
        mInsurancesSpinner.setTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> list = new ArrayList<String>();
                // As with plate types, row order follows getInitedList(), so the clicked position
                // indexes straight back into that list to fetch the company id.
                for (InsuranceCompany item : InsuranceCompany.getInitedList()) {
                    list.add(item.getName());
                }
                mInsurancesWindow = new CustomSpinnerPopupWindow(getActivity(), list);
                mInsurancesWindow.setListItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The company id is what getInsurances() later returns, while the spinner
                        // shows only the company name.
                        mInsuranceId = InsuranceCompany.getInitedList().get(position).getId();
                        mInsurancesWindow.dismiss();
                        mInsurancesSpinner.setText(InsuranceCompany.getInitedList().get(position).getName());
                    }
                });
                mInsurancesWindow.showPopupWindow(mContainer);
            }
        });
        return mContainer;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public String getPlateNo() {
        // String.valueOf turns the Editable into its current text. Reading it needs the views from
        // onCreateView.
        return String.valueOf(mPlateNoEdit.getEditText().getText());
    }

    public String getVehicleType() {
        return mVehicleType;
    }

    public String getVehicleNotificationCode() {
        return String.valueOf(mVehicleNotificationCodeEdit.getEditText().getText());
    }

    /**
     * Returns the selected insurance company id, not its display name, and an empty string if none
     * was chosen.
     */
    public String getInsurances() {
        return mInsuranceId;
    }
}
