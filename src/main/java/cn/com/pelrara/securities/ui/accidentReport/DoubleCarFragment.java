/*
 * Shows the multi-vehicle accident types from the host activity as an icon grid. When a type is
 * picked, or restored for an unfinished accident, the fragment records it in the host as the
 * current two-vehicle accident. The host activity owns all shared state: the accident-type
 * dictionary, the proof template map keyed by accident type, the vehicle count and the current
 * type. Each pick rebuilds that type's template list so every dynamic template appears once per
 * vehicle, writes it back into the map and moves the host to ProofAddition1Fragment at progress
 * step 2. The grid must be built before any tap, because tap positions index the filtered grid
 * list.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentType;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.entity.Dictionaries;
import cn.com.pelrara.securities.ui.adapter.HomeGridAdapter;
import cn.com.pelrara.securities.ui.adapter.HomeGridItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoubleCarFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Host activity, cast in onCreateView; the fragment only works inside
     * AccidentSituationActivity1 and reads and writes that activity's fields directly.
     */
    private AccidentSituationActivity1 mActivity;
    private View mContainer;
    private GridView mGridView;
    /**
     * One map per shown grid cell, each under the key "item"; its order matches grid positions, so
     * onItemClick positions index this list, not mAccidentTypeList.
     */
    private List<HashMap<String, HomeGridItem>> myHomeButtonList;
    private HomeGridAdapter mAdapter;
    /**
     * Same list object as the host's mAccidentTypeList, taken in initGridView.
     */
    private List<Dictionaries> mAccidentTypeList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (AccidentSituationActivity1) getActivity();
        mContainer = inflater.inflate(R.layout.fragment_double_car, container, false);
        mGridView = (GridView) mContainer.findViewById(R.id.double_car_grid_view);
        // A transparent selector hides the default highlight when a cell is touched.
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        initGridView();
        mGridView.setOnItemClickListener(this);

        // Reopening an unfinished accident re-applies its stored type by name, so the template
        // list is rebuilt for two vehicles and the flow moves on without a tap.
        if (!mActivity.isNewAccident && !mActivity.hasRecoveryFinish) {
            updateTemplateInfo(mActivity.mAccidentInfo.accident.accidentType);
        }

        return mContainer;
    }

    public void initGridView() {
        myHomeButtonList = new ArrayList<>();
        Resources.getSystem();
        mAccidentTypeList=mActivity.mAccidentTypeList;
        Drawable drawable;
        // With a null type list no adapter is set, so both the grid and myHomeButtonList stay
        // empty.
        if (mAccidentTypeList != null) {
            for (Dictionaries item : mAccidentTypeList) {
                // Only types tagged ACCIDENT_TYPE_MULTIPLE get a cell and all others are skipped,
                // so for types [single A, multiple B, multiple C] the grid shows B at position 0
                // and C at position 1.
                if(item.getTag().equals(AccidentType.ACCIDENT_TYPE_MULTIPLE)) {
                    drawable = ContextCompat.getDrawable(getActivity(),R.mipmap.icon_accident_template);
                } else {
                    continue;
                }
                // The item's text becomes the cell title, which updateTemplateInfo(int) later
                // matches against the dictionary text.
                HomeGridItem vo = new HomeGridItem(drawable, item.getText());
                HashMap<String, HomeGridItem> mapvo = new HashMap<>();
                mapvo.put("item", vo);
                myHomeButtonList.add(mapvo);
            }
            mAdapter = new HomeGridAdapter(getActivity(), myHomeButtonList);
            mGridView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a grid position, valid only as an index into myHomeButtonList.
        updateTemplateInfo(position);
    }

    /**
     * Resolves the tapped cell back to its dictionary entry and opens the proof step. It then
     * expands that type's proof templates for two vehicles and stores the result in the host map.
     */
    public void updateTemplateInfo(int templateIndex){
        mActivity.mVehicleCount = 2;
        for (Dictionaries accident :
                mActivity.mAccidentTypeList) {
            Log.e("DoubleCarFragment updateTemplateInfo","accident.getName() ="+accident.getText());
            Log.e("DoubleCarFragment updateTemplateInfo","accidentType ="+myHomeButtonList.get(templateIndex).get("item").title);
            // Matching uses display text plus the multiple tag; the last match wins, and with no
            // match mCurrentAccidentType keeps its earlier value.
            if(accident.getText().equals(myHomeButtonList.get(templateIndex).get("item").title)
                    &&accident.getTag().equals(AccidentType.ACCIDENT_TYPE_MULTIPLE)){
                Log.e("DoubleCarFragment updateTemplateInfo","mCurrentAccidentType ="+accident.getText());
                mActivity.mCurrentAccidentType = accident;
            }
        }

        // Here the next fragment is added before the template list below is rebuilt and stored.
        mActivity.addAndShowFragment(new ProofAddition1Fragment());
        mActivity.setAccidentDealProgress(2);

        List<ProofTemplate> proofTemplateList = null;
        List<ProofTemplate> mUpdateList = new ArrayList<ProofTemplate>();
        ProofTemplate proofTemplate ;
        // When the map has no entry for the type, the loop is skipped and an empty list is still
        // stored at the end.
        if(mActivity.mProofTemplatesMap.containsKey(mActivity.mCurrentAccidentType)){
            proofTemplateList =  mActivity.mProofTemplatesMap.get(mActivity.mCurrentAccidentType);
            for (int proofTemplateIndex =0;proofTemplateIndex<proofTemplateList.size();proofTemplateIndex++){
                proofTemplate = proofTemplateList.get(proofTemplateIndex);
                // Non-dynamic templates are shared by all vehicles: each is kept as the same
                // object, marked with vehicle count 2 and index -1.
                if(!proofTemplate.getDynamics()){
                    proofTemplate.vehicleCount = 2;
                    proofTemplate.vehicleIndex = -1;
                    mUpdateList.add(proofTemplate);
                    continue;
                }else {
                    // Dynamic templates not yet split per vehicle (count 0 or 1) become two new
                    // copies. Their proof type is suffixed with "_" and litigantTypeEn[0] or [1],
                    // and they are built with the trailing arguments 2,1 and 2,2.
                    if(proofTemplate.vehicleCount ==0) {
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+ LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                    }
                    if(proofTemplate.vehicleCount ==1) {
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                    }
                    if(proofTemplate.vehicleCount ==2){
                        // For a list already split for two, copies with an index above 0 are kept
                        // unchanged, so rebuilding the same list again gives the same entries; an
                        // index of 0 or less is split again.
                        if(proofTemplate.vehicleIndex>0) {
                            mUpdateList.add(proofTemplate);
                        }else {
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                        }
                    }
                    // Entries left over from a three-vehicle split with an index above 1 are
                    // dropped, and the rest are split into two. For example, copies with index 1,
                    // 2 and 3 yield two new entries, both made from the first.
                    if(proofTemplate.vehicleCount ==3){
                        if(proofTemplate.vehicleIndex>1) {
                        }else {
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                        }
                    }
                }
            }
        }
        Log.e("onItemClick","mUpdateList ="+mUpdateList.toString());
        Log.e("onItemClick","mUpdateList.size ="+mUpdateList.size());
        // Replaces the type's list with the rebuilt one, so any entry not added above is dropped
        // from the map.
        mActivity.mProofTemplatesMap.put(mActivity.mCurrentAccidentType, mUpdateList);
        }

    /**
     * Restore path with the same rebuild as the int overload. The type is found by dictionary
     * name, and the list is stored before the next fragment is added.
     */
    public void updateTemplateInfo(String accidentType){
        mActivity.mVehicleCount = 2;
        for (Dictionaries accident :
                mActivity.mAccidentTypeList) {
            Log.e("DoubleCarFragment updateTemplateInfo","accident.getName() ="+accident.getName());
            Log.e("DoubleCarFragment updateTemplateInfo","accidentType ="+accidentType);
            // Compares getName(), not getText(), because the value comes from the saved accident
            // rather than a grid title; the last match wins.
            if(accident.getName().equals(accidentType)
                    &&accident.getTag().equals(AccidentType.ACCIDENT_TYPE_MULTIPLE)){
                mActivity.mCurrentAccidentType = accident;
            }
        }

        List<ProofTemplate> proofTemplateList = null;
        List<ProofTemplate> mUpdateList = new ArrayList<ProofTemplate>();
        ProofTemplate proofTemplate ;
        // The per-template rules below match updateTemplateInfo(int) case for case.
        if(mActivity.mProofTemplatesMap.containsKey(mActivity.mCurrentAccidentType)){
            proofTemplateList =  mActivity.mProofTemplatesMap.get(mActivity.mCurrentAccidentType);
            for (int proofTemplateIndex =0;proofTemplateIndex<proofTemplateList.size();proofTemplateIndex++){
                proofTemplate = proofTemplateList.get(proofTemplateIndex);
                if(!proofTemplate.getDynamics()){
                    proofTemplate.vehicleCount = 2;
                    proofTemplate.vehicleIndex = -1;
                    mUpdateList.add(proofTemplate);
                    continue;
                }else {
                    if(proofTemplate.vehicleCount ==0) {
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+ LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                    }
                    if(proofTemplate.vehicleCount ==1) {
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                        mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                    }
                    if(proofTemplate.vehicleCount ==2){
                        if(proofTemplate.vehicleIndex>0) {
                            mUpdateList.add(proofTemplate);
                        }else {
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                        }
                    }
                    if(proofTemplate.vehicleCount ==3){
                        if(proofTemplate.vehicleIndex>1) {
                        }else {
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[0],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,1));
                            mUpdateList.add(new ProofTemplate(proofTemplate.getId(),proofTemplate.getAccidentType(),proofTemplate.getProofType(),proofTemplate.getProofType()+"_"+LitigantType.litigantTypeEn[1],proofTemplate.getDecription(),proofTemplate.getRequired(),proofTemplate.getTemplateUrl(),proofTemplate.getDynamics(),2,2));
                        }
                    }
                }
            }
        }
        Log.e("onItemClick","mUpdateList ="+mUpdateList.toString());
        Log.e("onItemClick","mUpdateList.size ="+mUpdateList.size());
        mActivity.mProofTemplatesMap.put(mActivity.mCurrentAccidentType, mUpdateList);

        // Progress step 2 is set after the fragment is added, as in the int overload.
        mActivity.addAndShowFragment(new ProofAddition1Fragment());
        mActivity.setAccidentDealProgress(2);
        }
}
