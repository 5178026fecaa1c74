/*
 * Runs a step-by-step accident report screen. One container shows a stack of step fragments, and
 * only the top fragment is visible. The title bar's back and next buttons, and the system back
 * key, are passed to whichever fragment is current. A five-dot progress strip and two loading
 * dialogs are driven through public methods, and the report's working data sits in public fields.
 * onCreate reads the intent (a new report, or recovery of an existing accident), binds the title
 * bar and progress views, creates the dialogs, runs the recovery check and only then adds or
 * restores the step fragments, so a finished accident closes before any step appears.
 */
package cn.com.pelrara.securities.ui.accidentReport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentInfoFromQuery;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.Litigant;
import cn.com.pelrara.securities.model.accident.ProofPhotoMap;
import cn.com.pelrara.securities.model.accident.ProofTemplate;
import cn.com.pelrara.securities.model.accident.errors.AccidentDealError;
import cn.com.pelrara.securities.model.entity.Dictionaries;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.model.util.ToastUtil;
import cn.com.pelrara.securities.ui.BaseFragmentActivity;
import cn.com.pelrara.securities.ui.widget.CustomTitleBar;
import cn.com.pelrara.securities.ui.widget.ProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccidentSituationActivity1 extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Tag used for the Log.e calls in this class; recoveryData's log in onCreate uses a different
     * literal tag.
     */
    private final String TAG = "AccidentSituationActivity1";
    private CustomTitleBar mAccidentSituationTitle;
    /**
     * Stays true unless the intent carries the accident info extra; recoveryData reads it to
     * decide whether to enter the recovery flow.
     */
    public boolean isNewAccident = true;

    //用于标识传递的"user"信息
    public static final String INTENT_BUNDLE_KEY_USER = "user";
    // 用于标识传递正在进行的案件
    public static final String INTENT_EXTRA_ACCIDENT_INFOS = "accident_info_list";

    /**
     * Taken from the "user" extra in both launch modes; stays null when the intent has no extras.
     */
    public User mUser;
    /**
     * Non-null only in recovery mode, where recoveryData dereferences accident.status without a
     * null check.
     */
    public AccidentInfoFromQuery mAccidentInfo = null;
    //事故ID
    public String mAccidentId;
    /**
     * May be null; clearErrorList checks for that before clearing.
     */
    public ArrayList<AccidentDealError> mErrors;
    //存放已经上传失败而需要修改的部分
    public HashMap<String, Bitmap> mErrorUpdateMap;
    //事故恢复是否已经完成
    public boolean hasRecoveryFinish = false;

    //当前的碎片
    public AccidentBaseFragment mCurrentFragment;
    //已添加的碎片列表
    public ArrayList<AccidentBaseFragment> mAccidentFragmentList = new ArrayList<AccidentBaseFragment>();


    //对应的事故类型
    public List<Dictionaries> mAccidentTypeList;
    //当前的事故类型
    public Dictionaries mCurrentAccidentType;
    /**
     * Keyed by Dictionaries objects, so lookups rely on that type's equals and hashCode as a
     * HashMap key.
     */
    public HashMap<Dictionaries, List<ProofTemplate>> mProofTemplatesMap;

    //当前事故需要的模板集
    public List<ProofTemplate> mCurrentProofTemplate;

    //车辆的数量
    public int mVehicleCount;
    //当事人信息

    public Litigant mAInfo = new Litigant();
    /**
     * mBInfo and mCInfo, like mAInfo, start as empty Litigant objects, so they are non-null before
     * any step fills them.
     */
    public Litigant mBInfo = new Litigant();
    public Litigant mCInfo = new Litigant();
    //各自的签名bitmap
    public Bitmap aSignBmp;
    /**
     * Signature bitmaps start null until something assigns them.
     */
    public Bitmap bSignBmp;
    public Bitmap cSignBmp;
    //报案后是否已经咨询过
    public boolean isConsulted = false;
    /******事故进度展示****/
    private ImageView mDot1;
    /**
     * Dot views are bound in initProgress, which must run before setAccidentDealProgress or every
     * call there throws a NullPointerException.
     */
    private ImageView mDot2;
    private ImageView mDot3;
    private ImageView mDot4;
    private ImageView mDot5;

    /**
     * Eight connector lines, two per gap between neighbouring dots; setAccidentDealProgress paints
     * the first 2*(progress-1) of them blue.
     */
    private View mLine1;
    private View mLine2;
    private View mLine3;
    private View mLine4;
    private View mLine5;
    private View mLine6;
    private View mLine7;
    private View mLine8;

    /**
     * Step labels under the five dots, recoloured by setAccidentDealProgress as done, current or
     * pending.
     */
    private TextView mText1;
    private TextView mText2;
    private TextView mText3;
    private TextView mText4;
    private TextView mText5;

    /**
     * General loading dialog; showLoading leaves it hidden while the recovery dialog is up.
     */
    private ProgressDialog mLoadingDialog;
    //专门用于业务恢复的时候展示的dialog
    private ProgressDialog mRecoveryLoadingDialog;

    //fragment管理部分
    private AccidentTemplate1Fragment mAccidentTemplate1Fragment;

    /**
     * The order matters: initProgress and both dialogs are set up before recoveryData, which may
     * show the recovery dialog or finish the activity, and before any fragment is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accident_situation);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        Intent intent = getIntent();
        //读取传入的用户信息
        if (intent != null && intent.getExtras() != null) {
            // The bundle lookup and getParcelableExtra below read the same extras, so both blocks
            // see the same user.
            mUser = intent.getExtras().getParcelable(INTENT_BUNDLE_KEY_USER);
            //新的案件不需要进入数据恢复的模式
            isNewAccident = true;

        }
        //事故恢复接收参数
        if (intent != null && intent.hasExtra(INTENT_EXTRA_ACCIDENT_INFOS)) {
            // This block runs after the one above, so when the accident info extra is present
            // recovery mode wins over the new-report default set there.
            mAccidentInfo = intent.getParcelableExtra(INTENT_EXTRA_ACCIDENT_INFOS);
            mUser = intent.getParcelableExtra(INTENT_BUNDLE_KEY_USER);
            isNewAccident = false;
            hasRecoveryFinish = false;
            // Logs the recovered accident at error level under a tag literal that differs from
            // TAG.
            Log.e("AccidentSituationActivity", "mAccidentInfo =" + mAccidentInfo.toString());

        }

        // Both title bar buttons report to this activity's onClick, which forwards to the current
        // fragment.
        mAccidentSituationTitle = (CustomTitleBar) findViewById(R.id.accident_situation_activity_title);
        mAccidentSituationTitle.setOperationTextViewOnClickListener(this);
        mAccidentSituationTitle.setBackTextViewOnClickListener(this);

        // Views must be bound here, before any fragment can ask for a progress update.
        initProgress();

        // Both dialogs are created before recoveryData, which may show one of them. onDestroy
        // dismisses both without a null check, and it also runs when recoveryData finishes the
        // activity.
        mLoadingDialog = new ProgressDialog(this);
        mRecoveryLoadingDialog = new ProgressDialog(this);
        //恢复数据
        recoveryData();
        // A finished accident closes the screen at once: no step is added
        if (isFinishing()) {
            return;
        }

        // The first step fragment is added in both new and recovery modes. A recreated activity
        // (after a rotation) gets its steps back from the fragment manager instead, and the list
        // and the current step follow them.
        if (savedInstanceState == null) {
            mAccidentTemplate1Fragment = new AccidentTemplate1Fragment();
            addAndShowFragment(mAccidentTemplate1Fragment);
        } else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AccidentBaseFragment) {
                    mAccidentFragmentList.add((AccidentBaseFragment) fragment);
                    // If more than one restored step is not hidden, the last one the fragment
                    // manager returns becomes current.
                    if (!fragment.isHidden()) mCurrentFragment = (AccidentBaseFragment) fragment;
                }
            }
        }


    }


    /**
     * 根据标志位恢复事故和对应的数据
     */
    private void recoveryData() {
        // New reports skip this method entirely, so the recovery dialog is shown only for an
        // accident passed in through the intent.
        if (!isNewAccident) {//如果是恢复而不是新报案，进入恢复流程
            // Needs mAccidentInfo.accident and its status to be non-null; the status is compared
            // with entry 8 of AccidentStatus.accidentStatusEn.
            if (mAccidentInfo.accident.status.equals(AccidentStatus.accidentStatusEn[8])) {
                // The toast shows and the activity finishes, and the return skips the recovery
                // dialog; onCreate then sees isFinishing() and adds no step.
                ToastUtil.showText(this, "事故已经处理完毕", Toast.LENGTH_SHORT);
                finish();
                return;
            }
            //展示恢复的dialog
            showRecoveryLoading();

        }
    }

    /**
     * Button ids come from the custom title bar; with no current fragment either click does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action_bar_back: //点击返回按钮
                if (mCurrentFragment != null)
                    mCurrentFragment.onActionBarBackClick();
                break;
            case R.id.tv_action_bar_operation: //点击下一步按钮
                if (mCurrentFragment != null)
                    mCurrentFragment.onActionBarNextClick();
                break;
            default:
                break;
        }
    }

    /**
     * super.onBackPressed is never called, so the back key does not close the activity by itself;
     * the current fragment decides, and with none set back does nothing.
     */
    public void onBackPressed() {
        if (mCurrentFragment != null)
            mCurrentFragment.onActionBarBackClick();
    }

    @Override
    protected void onDestroy() {
        // Both maps live in a shared singleton, so they are cleared here before the next report
        // can see this accident's photos and templates; a recreation for a configuration change
        // (rotation) keeps them for the same report.
        if (!isChangingConfigurations()) {
            ProofPhotoMap.getInstance().clearPhotoMap();
            ProofPhotoMap.getInstance().clearTemplateMap();
        }
        // Dismissing here stops either dialog window from outliving the activity.
        mLoadingDialog.dismiss();
        mRecoveryLoadingDialog.dismiss();
        Log.e(TAG, "onDestroy Clear");
        super.onDestroy();
    }

    /**
     * The recovery dialog takes priority: while it is showing, this call does nothing, so the two
     * dialogs never stack.
     */
    public void showLoading() {
        if (!mRecoveryLoadingDialog.isShowing()) {
            mLoadingDialog.setMsgText(false, null);
            mLoadingDialog.show();
        }

    }

    /**
     * Same rule as above, but the dialog is given a message; a call made while recovery is showing
     * is dropped, not queued.
     */
    public void showLoading(String message) {
        if (!mRecoveryLoadingDialog.isShowing()) {
            mLoadingDialog.setMsgText(true, message);
            mLoadingDialog.show();
        }
    }

    /**
     * Dismisses only the general dialog and only when it is visible; the recovery dialog is closed
     * only through hideRecoveryLoading.
     */
    public void hideLoading() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shown without checking the general dialog, which may stay open underneath.
     */
    public void showRecoveryLoading() {
        mRecoveryLoadingDialog.setMsgText(true, "事故恢复中。。。");
        mRecoveryLoadingDialog.show();

    }

    /**
     * Dismisses whether or not the dialog is showing.
     */
    public void hideRecoveryLoading() {
        mRecoveryLoadingDialog.dismiss();

    }

    /**
     * 添加显示fragment
     */
    public void addAndShowFragment(AccidentBaseFragment addFragment) {
        // Hides the old current step, makes the argument current, adds it only if it is not yet in
        // the fragment manager, then shows it in one transaction. For example, with list [T1] and
        // T1 current, adding F2 hides T1, adds F2 and gives list [T1, F2] with F2 current.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Log.e(TAG, "addAndShowFragment FragmentsList =" + mAccidentFragmentList.toString());
        if (mCurrentFragment != null)
            Log.e(TAG, "addAndShowFragment mCurrentFragment before=" + mCurrentFragment.getClass().getName());
        //hide上一个
        if (mCurrentFragment != null)
            ft.hide(mCurrentFragment);
        //add当前的fragment
        mCurrentFragment = addFragment;

        if (!mCurrentFragment.isAdded()) {
            // The tag is the class name, so two instances of one step class share a tag.
            ft.add(R.id.accident_situation_activity_fragment_container, addFragment
                    , mCurrentFragment.getClass().getName());
            // Appended only when newly added, so showing an already-added step again does not put
            // a duplicate in the list.
            mAccidentFragmentList.add(mCurrentFragment);
        }
        //将当前的fragment显示出来
        ft.show(addFragment);
        // commitAllowingStateLoss lets the change go through even after state has been saved,
        // without an IllegalStateException, at the risk of the change not being restored with that
        // state.
        ft.commitAllowingStateLoss();
    }

    /**
     * 移除当前的fragment,并将列表中最后一个fragment设为当前fragment
     */
    public void removeAccidentBaseFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Precondition: mCurrentFragment is non-null and at least one other step stays in the
        // list. Otherwise get(size - 1) below gets index -1 and throws IndexOutOfBoundsException.
        mAccidentFragmentList.remove(mCurrentFragment);

        ft.remove(mCurrentFragment);
        ft.commitAllowingStateLoss();
        // The new current step is the last one left in the list. For example, list [T1, F2] with
        // F2 current becomes [T1] with T1 current.
        mCurrentFragment = mAccidentFragmentList.get(mAccidentFragmentList.size() - 1);

    }


    /**
     * Binds all eighteen progress views once from the activity layout; these fields stay null
     * until this runs.
     */
    private void initProgress() {
        mDot1 = (ImageView) findViewById(R.id.accident_template_fragment_img1);
        mDot2 = (ImageView) findViewById(R.id.accident_template_fragment_img2);
        mDot3 = (ImageView) findViewById(R.id.accident_template_fragment_img3);
        mDot4 = (ImageView) findViewById(R.id.accident_template_fragment_img4);
        mDot5 = (ImageView) findViewById(R.id.accident_template_fragment_img5);

        mLine1 = findViewById(R.id.accident_template_fragment_line1);
        mLine2 = findViewById(R.id.accident_template_fragment_line2);
        mLine3 = findViewById(R.id.accident_template_fragment_line3);
        mLine4 = findViewById(R.id.accident_template_fragment_line4);
        mLine5 = findViewById(R.id.accident_template_fragment_line5);
        mLine6 = findViewById(R.id.accident_template_fragment_line6);
        mLine7 = findViewById(R.id.accident_template_fragment_line7);
        mLine8 = findViewById(R.id.accident_template_fragment_line8);

        mText1 = (TextView) findViewById(R.id.accident_template_fragment_text1);
        mText2 = (TextView) findViewById(R.id.accident_template_fragment_text2);
        mText3 = (TextView) findViewById(R.id.accident_template_fragment_text3);
        mText4 = (TextView) findViewById(R.id.accident_template_fragment_text4);
        mText5 = (TextView) findViewById(R.id.accident_template_fragment_text5);
    }

    /**
     * 根据当前的进度设置当前的点和字的颜色的显示
     */
    public void setAccidentDealProgress(int progress) {
        switch (progress) {
            case 1: {
                // First step: no gap is done, so all eight lines keep the plain line colour.
                mDot1.setImageResource(R.mipmap.accident_stituation_activity_accident_info_3);
                mDot2.setImageResource(R.mipmap.accident_stituation_activity_proof_addition_1);
                mDot3.setImageResource(R.mipmap.accident_stituation_activity_party_info_1);
                mDot4.setImageResource(R.mipmap.accident_stituation_activity_response_deal_1);
                mDot5.setImageResource(R.mipmap.accident_stituation_activity_pay_1);

                mLine1.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine2.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine3.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine4.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine5.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine6.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine7.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine8.setBackgroundResource(R.color.case_report_activity_progress_line);

                mText1.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_now));
                mText2.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText3.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText4.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText5.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
            }
            break;
            // Two lines turn blue, one gap from dot 1 to dot 2.
            case 2: {
                mDot1.setImageResource(R.mipmap.accident_stituation_activity_accident_info_2);
                mDot2.setImageResource(R.mipmap.accident_stituation_activity_proof_addition_3);
                mDot3.setImageResource(R.mipmap.accident_stituation_activity_party_info_1);
                mDot4.setImageResource(R.mipmap.accident_stituation_activity_response_deal_1);
                mDot5.setImageResource(R.mipmap.accident_stituation_activity_pay_1);

                mLine1.setBackgroundResource(R.color.standard_blue);
                mLine2.setBackgroundResource(R.color.standard_blue);
                mLine3.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine4.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine5.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine6.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine7.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine8.setBackgroundResource(R.color.case_report_activity_progress_line);

                mText1.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText2.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_now));
                mText3.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText4.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText5.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
            }
            break;
            // Four lines turn blue, covering the gaps up to dot 3.
            case 3: {
                mDot1.setImageResource(R.mipmap.accident_stituation_activity_accident_info_2);
                mDot2.setImageResource(R.mipmap.accident_stituation_activity_proof_addition_2);
                mDot3.setImageResource(R.mipmap.accident_stituation_activity_party_info_3);
                mDot4.setImageResource(R.mipmap.accident_stituation_activity_response_deal_1);
                mDot5.setImageResource(R.mipmap.accident_stituation_activity_pay_1);

                mLine1.setBackgroundResource(R.color.standard_blue);
                mLine2.setBackgroundResource(R.color.standard_blue);
                mLine3.setBackgroundResource(R.color.standard_blue);
                mLine4.setBackgroundResource(R.color.standard_blue);
                mLine5.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine6.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine7.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine8.setBackgroundResource(R.color.case_report_activity_progress_line);

                mText1.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText2.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText3.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_now));
                mText4.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
                mText5.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
            }
            break;
            // Six lines turn blue, covering the gaps up to dot 4.
            case 4: {
                mDot1.setImageResource(R.mipmap.accident_stituation_activity_accident_info_2);
                mDot2.setImageResource(R.mipmap.accident_stituation_activity_proof_addition_2);
                mDot3.setImageResource(R.mipmap.accident_stituation_activity_party_info_2);
                mDot4.setImageResource(R.mipmap.accident_stituation_activity_response_deal_3);
                mDot5.setImageResource(R.mipmap.accident_stituation_activity_pay_1);

                mLine1.setBackgroundResource(R.color.standard_blue);
                mLine2.setBackgroundResource(R.color.standard_blue);
                mLine3.setBackgroundResource(R.color.standard_blue);
                mLine4.setBackgroundResource(R.color.standard_blue);
                mLine5.setBackgroundResource(R.color.standard_blue);
                mLine6.setBackgroundResource(R.color.standard_blue);
                mLine7.setBackgroundResource(R.color.case_report_activity_progress_line);
                mLine8.setBackgroundResource(R.color.case_report_activity_progress_line);

                mText1.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText2.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText3.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText4.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_now));
                mText5.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text));
            }
            break;
            // Last step: all eight lines are blue and only the fifth label uses the "now" colour.
            case 5: {
                mDot1.setImageResource(R.mipmap.accident_stituation_activity_accident_info_2);
                mDot2.setImageResource(R.mipmap.accident_stituation_activity_proof_addition_2);
                mDot3.setImageResource(R.mipmap.accident_stituation_activity_party_info_2);
                mDot4.setImageResource(R.mipmap.accident_stituation_activity_response_deal_2);
                mDot5.setImageResource(R.mipmap.accident_stituation_activity_pay_3);

                mLine1.setBackgroundResource(R.color.standard_blue);
                mLine2.setBackgroundResource(R.color.standard_blue);
                mLine3.setBackgroundResource(R.color.standard_blue);
                mLine4.setBackgroundResource(R.color.standard_blue);
                mLine5.setBackgroundResource(R.color.standard_blue);
                mLine6.setBackgroundResource(R.color.standard_blue);
                mLine7.setBackgroundResource(R.color.standard_blue);
                mLine8.setBackgroundResource(R.color.standard_blue);

                mText1.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText2.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText3.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText4.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_has));
                mText5.setTextColor(getResources().getColor(R.color.case_report_activity_progress_text_now));
            }
            break;


            // Any other value leaves the current images and colours as they were.
            default:
                break;
        }

    }

    /**
     * Returns the same title bar whose back and next clicks are routed through onClick.
     */
    public CustomTitleBar getmAccidentSituationTitle() {
        return mAccidentSituationTitle;
    }

    /**
     * 清空出错数据列表
     */
    public void clearErrorList() {
        // Empties the existing list in place, so any other holder of that list sees it empty too;
        // a null list is left null.
        if (mErrors != null) {
            mErrors.clear();
        }
    }
}
