/*
 * Builds the driving licence step of registration: four rows of icon plus text input, each given
 * its icon, with the typed values read back as strings by the host. The views are looked up in
 * onCreateView, so the getters can only be called after it has run. Before that, the fields are
 * null and each getter throws a NullPointerException.
 */
package cn.com.pelrara.securities.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.ui.widget.CustomImageEditText;

/**
 * 注册第三步：驾驶证信息（姓名、身份证号、驾驶证号、档案编号）
 */
public class LicenseInfoFragment extends Fragment {

    /**
     * All four fields are found in the inflated layout and stay null until onCreateView runs.
     */
    private CustomImageEditText mNameEdit;
    private CustomImageEditText mIdEdit;
    private CustomImageEditText mLicenseIdEdit;
    private CustomImageEditText mFileNoEdit;

    public LicenseInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_license_info, container, false);
        mNameEdit = (CustomImageEditText) rootView.findViewById(R.id.license_info_fragment_name_edit);
        mIdEdit = (CustomImageEditText) rootView.findViewById(R.id.license_info_fragment_id_edit);
        mLicenseIdEdit = (CustomImageEditText) rootView.findViewById(R.id.license_info_fragment_license_id_edit);
        mFileNoEdit = (CustomImageEditText) rootView.findViewById(R.id.license_info_fragment_file_no_edit);

        mNameEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_plate_no);
        mIdEdit.getIcon().setImageResource(R.mipmap.register_edit_id);
        mLicenseIdEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_license_no);
        mFileNoEdit.getIcon().setImageResource(R.mipmap.register_edit_icon_license_no);
        return rootView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public String getName() {
        // String.valueOf turns the Editable into a plain String copy of the current text, so later
        // edits do not change a value already returned.
        return String.valueOf(mNameEdit.getEditText().getText());
    }

    public String getmId() {
        return String.valueOf(mIdEdit.getEditText().getText());
    }

    public String getLicenseId() {
        return String.valueOf(mLicenseIdEdit.getEditText().getText());
    }

    public String getFileNo() {
        return String.valueOf(mFileNoEdit.getEditText().getText());
    }
}
