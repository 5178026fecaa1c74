/*
 * Runs the first accident step. It loads the accident-type dictionary, then every proof template,
 * and groups the templates by type into mActivity.mProofTemplatesMap. The two requests are
 * chained, so the grouping always sees the loaded type list, and a failure of either one closes
 * the activity. With one vehicle the flow goes straight to proof collection with the personal
 * type. Two vehicles hand the type choice to a child DoubleCarFragment, and three vehicles show a
 * grid of multi-vehicle types, where a tap rebuilds that type's templates for three parties. A
 * restored accident replays the same choice once loading ends.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentType;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.entity.Dictionaries;
import cn.com.pelrara.securities.model.entity.HttpReply;
import cn.com.pelrara.securities.model.http.CustomAsyncHttpHandler;
import cn.com.pelrara.securities.model.http.TrafficAccidentDealHttpClient;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.adapter.HomeGridAdapter;
import cn.com.pelrara.securities.ui.adapter.HomeGridItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 事故处理第一步：加载事故类型和取证模板，选择车辆数与事故类型。
 * 单车为个人事故，两车由 DoubleCarFragment 选择类型，三车在本页的类型宫格中选择。
 */
public class AccidentTemplate1Fragment extends AccidentBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    //事故类型字典的 kind
    public static final String ACCIDENT_TYPE_KIND = "AccidentType";

    private View mContainer;
    private Button mSingleBtn;
    private Button mDoubleBtn;
    private Button mThreeBtn;
    private View mDoubleCarContainer;
    private GridView mThreeCarGrid;
    /**
     * Created on the first two-vehicle pick and kept, so later picks only show the container again
     * and never add a second child fragment.
     */
    private DoubleCarFragment mDoubleCarFragment;
    //三车事故可选的事故类型
    private List<Dictionaries> mThreeCarTypeList = new ArrayList<>();

    @Override
    public void onActionBarNextClick() {
        //选择事故类型后直接进入取证，本步没有下一步
    }

    @Override
    public void onActionBarBackClick() {
        //第一步返回即退出报案
        mActivity.finish();
    }

    @Override
    public void onActionBarUiInit() {
        mActivity.getmAccidentSituationTitle().setTitleText("事故类型");
        // The operation text is hidden because onActionBarNextClick does nothing here; the flow
        // moves on only through the vehicle buttons and the grid.
        mActivity.getmAccidentSituationTitle().setOperationTextViewVisibility(View.INVISIBLE);
        mActivity.setAccidentDealProgress(1);
    }

    @Override
    public void onRecoveryHandle() {
        //恢复事故：按车辆数进入对应的选择，再由其恢复事故类型
        if (!mActivity.isNewAccident && !mActivity.hasRecoveryFinish) {
            // This runs from GetProofTemplateHandler after both lists have loaded, because the
            // choose methods read mAccidentTypeList and mProofTemplatesMap. A vehicle count other
            // than 1, 2 or 3 restores nothing.
            int vehicleCount = mActivity.mAccidentInfo.accident.vehicleCount;
            if (vehicleCount == 1) {
                chooseSingleCar();
            } else if (vehicleCount == 2) {
                showDoubleCar();
            } else if (vehicleCount == 3) {
                // showThreeCar must run first, because it fills mThreeCarTypeList, which the loop
                // then searches for the saved type name. If no entry matches, the grid stays shown
                // and no type is chosen.
                showThreeCar();
                for (Dictionaries type : mThreeCarTypeList) {
                    if (type.getName().equals(mActivity.mAccidentInfo.accident.accidentType))
                        chooseThreeCar(type);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mContainer = inflater.inflate(R.layout.fragment_accident_template, container, false);
        mSingleBtn = (Button) mContainer.findViewById(R.id.accident_template_fragment_single_btn);
        mDoubleBtn = (Button) mContainer.findViewById(R.id.accident_template_fragment_double_btn);
        mThreeBtn = (Button) mContainer.findViewById(R.id.accident_template_fragment_three_btn);
        mDoubleCarContainer = mContainer.findViewById(R.id.accident_template_fragment_double_car_container);
        mThreeCarGrid = (GridView) mContainer.findViewById(R.id.accident_template_fragment_three_car_grid);
        mThreeCarGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mThreeCarGrid.setOnItemClickListener(this);
        mSingleBtn.setOnClickListener(this);
        mDoubleBtn.setOnClickListener(this);
        mThreeBtn.setOnClickListener(this);

        // The loading indicator stays up across both chained requests. It is hidden only by a
        // successful template load or by onLoadFailed.
        mActivity.showLoading();
        TrafficAccidentDealHttpClient.getByKind(mActivity.mUser.getmAccessToken(), ACCIDENT_TYPE_KIND,
                new GetAccidentTypeHandler(mActivity));
        return mContainer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accident_template_fragment_single_btn:
                chooseSingleCar();
                break;
            case R.id.accident_template_fragment_double_btn:
                showDoubleCar();
                break;
            case R.id.accident_template_fragment_three_btn:
                showThreeCar();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match mThreeCarTypeList indexes because showThreeCar adds to both lists
        // in the same loop and in the same order.
        chooseThreeCar(mThreeCarTypeList.get(position));
    }

    //单车事故：个人事故类型
    private void chooseSingleCar() {
        mActivity.mVehicleCount = 1;
        // If several types carry the personal name, the last one wins. If none does,
        // mCurrentAccidentType keeps its earlier value.
        for (Dictionaries type : mActivity.mAccidentTypeList) {
            if (type.getName().equals(ProofTemplate.PERSONAL_ACCIDENT_TYPE_NAME))
                mActivity.mCurrentAccidentType = type;
        }
        mActivity.addAndShowFragment(new ProofAddition1Fragment());
        mActivity.setAccidentDealProgress(2);
    }

    //两车事故：由 DoubleCarFragment 选择事故类型
    private void showDoubleCar() {
        // The two-vehicle button is disabled so a second tap does nothing, and the three-vehicle
        // button is enabled again.
        setVehicleCountBtn(mDoubleBtn);
        if (mDoubleCarFragment == null) {
            mDoubleCarFragment = new DoubleCarFragment();
            // commitAllowingStateLoss lets the add go through even after the host state has been
            // saved; the addition is then not kept across a state restore.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.accident_template_fragment_double_car_container, mDoubleCarFragment).commitAllowingStateLoss();
        }
        mDoubleCarContainer.setVisibility(View.VISIBLE);
        mThreeCarGrid.setVisibility(View.GONE);
    }

    //三车事故：列出多车事故类型
    private void showThreeCar() {
        setVehicleCountBtn(mThreeBtn);
        // The list is cleared and rebuilt on each tap, so it matches the current mAccidentTypeList
        // and never holds duplicates.
        mThreeCarTypeList.clear();
        List<HashMap<String, HomeGridItem>> gridList = new ArrayList<>();
        for (Dictionaries type : mActivity.mAccidentTypeList) {
            // Only types tagged ACCIDENT_TYPE_MULTIPLE are offered for three vehicles.
            if (type.getTag().equals(AccidentType.ACCIDENT_TYPE_MULTIPLE)) {
                mThreeCarTypeList.add(type);
                HashMap<String, HomeGridItem> map = new HashMap<>();
                map.put("item", new HomeGridItem(ContextCompat.getDrawable(mActivity, R.mipmap.icon_accident_template), type.getText()));
                gridList.add(map);
            }
        }
        mThreeCarGrid.setAdapter(new HomeGridAdapter(mActivity, gridList));
        mDoubleCarContainer.setVisibility(View.GONE);
        mThreeCarGrid.setVisibility(View.VISIBLE);
    }

    /**
     * The single-vehicle button is never touched, because choosing one vehicle leaves this screen
     * at once.
     */
    private void setVehicleCountBtn(Button chosen) {
        mDoubleBtn.setEnabled(chosen != mDoubleBtn);
        mThreeBtn.setEnabled(chosen != mThreeBtn);
    }

    /**
     * 三车事故：按三辆车重建该类型的模板（与 DoubleCarFragment 的两车处理相同），
     * 动态模板按甲乙丙三方各拆一份，名称为 proofType_Onself/_SecondMan/_ThreeMan
     */
    private void chooseThreeCar(Dictionaries accidentType) {
        mActivity.mVehicleCount = 3;
        mActivity.mCurrentAccidentType = accidentType;
        List<ProofTemplate> updateList = new ArrayList<>();
        // The grid holds the same Dictionaries instances that GetProofTemplateHandler used as
        // keys, so this lookup finds the chosen type's list. A missing list leaves updateList
        // empty.
        List<ProofTemplate> proofTemplateList = mActivity.mProofTemplatesMap.get(accidentType);
        if (proofTemplateList != null) {
            for (ProofTemplate t : proofTemplateList) {
                // Fixed templates are changed in place and kept once, with vehicleCount 3 and
                // vehicleIndex -1.
                if (!t.getDynamics()) {
                    t.vehicleCount = 3;
                    t.vehicleIndex = -1;
                    updateList.add(t);
                } else if (t.vehicleIndex <= 1) {
                    //已拆分的模板只取第一方的一份再重新拆分
                    for (int i = 0; i < 3; i++) {
                        // Each kept dynamic template becomes three copies with vehicleIndex 1 to
                        // 3. For example, a template already split for two cars keeps only its
                        // index-1 copy, which expands to three, and the index-2 copy is dropped.
                        updateList.add(new ProofTemplate(t.getId(), t.getAccidentType(), t.getProofType(),
                                t.getProofType() + "_" + LitigantType.litigantTypeEn[i], t.getDecription(),
                                t.getRequired(), t.getTemplateUrl(), t.getDynamics(), 3, i + 1));
                    }
                }
            }
        }
        // The rebuilt list replaces the old one. Choosing the same type again starts from copies
        // with index 1 to 3, keeps only index 1, and so still gives three copies, not more.
        mActivity.mProofTemplatesMap.put(accidentType, updateList);
        mActivity.addAndShowFragment(new ProofAddition1Fragment());
        mActivity.setAccidentDealProgress(2);
    }

    /**
     * Both loaders end here on any failure, including an error the server reports, and the whole
     * activity is finished. A null message shows as the text null because of string concatenation.
     */
    private void onLoadFailed(String message) {
        mActivity.hideLoading();
        ToastUtil.showText(mActivity, "获取事故类型失败，" + message + ",请稍后重试", Toast.LENGTH_SHORT);
        mActivity.finish();
    }

    //事故类型
    private class GetAccidentTypeHandler extends CustomAsyncHttpHandler {
        public GetAccidentTypeHandler(android.content.Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The type endpoint returns a bare JSON array, while the template endpoint wraps its
            // list in HttpReply. The template request is sent only from here, so grouping always
            // runs after the type list exists.
            mActivity.mAccidentTypeList = new Gson().fromJson(new String(bytes),
                    new TypeToken<ArrayList<Dictionaries>>() {}.getType());
            TrafficAccidentDealHttpClient.getAllProofTemplate(mActivity.mUser.getmAccessToken(),
                    new GetProofTemplateHandler(mActivity));
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            onLoadFailed(throwable.getMessage());
        }
    }

    //取证模板，按事故类型分组
    private class GetProofTemplateHandler extends CustomAsyncHttpHandler {
        public GetProofTemplateHandler(android.content.Context context) {
            super(context);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            HttpReply<ArrayList<ProofTemplate>> reply = new Gson().fromJson(new String(bytes),
                    new TypeToken<HttpReply<ArrayList<ProofTemplate>>>() {}.getType());
            if (reply.isHasError()) {
                onLoadFailed(reply.getMessage());
                return;
            }
            // Every type gets an entry, possibly an empty list, and templates whose accidentType
            // matches no type name are left out. For example, types X and Y with templates of
            // types X, X and Z give X two templates, Y none, and Z is dropped.
            HashMap<Dictionaries, List<ProofTemplate>> templatesMap = new HashMap<>();
            for (Dictionaries type : mActivity.mAccidentTypeList) {
                List<ProofTemplate> list = new ArrayList<>();
                for (ProofTemplate template : reply.isResult()) {
                    if (type.getName().equals(template.getAccidentType()))
                        list.add(template);
                }
                templatesMap.put(type, list);
            }
            mActivity.mProofTemplatesMap = templatesMap;
            mActivity.hideLoading();
            // Recovery runs only now, after both lists are in place.
            onRecoveryHandle();
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            super.onFailure(i, headers, bytes, throwable);
            onLoadFailed(throwable.getMessage());
        }
    }
}
