/*
 * Serves as the first screen of a case report and offers three paths: a photo report, an online
 * police chat or a phone call to 122. The User parcelable from the launch intent is passed on
 * under "user" to both the photo-report screen and the chat screen. Calling needs the CALL_PHONE
 * runtime permission. The first tap only asks for it, and the call is placed from
 * onRequestPermissionsResult once it is granted.
 */
package cn.com.pelrara.securities.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.entity.User;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;
import cn.com.pelrara.securities.ui.accidentReport.AccidentSituationActivity1;
import cn.com.pelrara.securities.zhsSmackIm.ui.ZhsChattingActivity;

/**
 * Description:案件上报的第一页，通过这里选择是进行无特殊拍照上报，或者是要进行在线报警，或者是拨打122
 */
public class CaseReportActivity extends BaseActivity implements View.OnClickListener {

    private User mUser;//intent 传过来的参数

    //无特殊拍照上报和拨打122按钮
    private Button mNoSpecialBtn, mCallBtn;
    //在线报警，案件处理两个一级布局
    private RelativeLayout mOnlinePliceRlt, mAccidentCaseRlt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case_report);
        //设置系统状态栏的颜色
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);

        Intent intent = getIntent();
        // The user is read only when the intent has extras; otherwise mUser stays null and null is
        // passed on to the next screens.
        if (intent != null && intent.getExtras() != null) {
            mUser = intent.getExtras().getParcelable("user");
            Log.e("CaseReportActivity","user ="+ mUser);
        }
        mNoSpecialBtn = (Button) findViewById(R.id.accident_report_activity_no_special_btn);
        mCallBtn = (Button) findViewById(R.id.accident_report_activity_call_btn);

        mNoSpecialBtn.setOnClickListener(this);
        mCallBtn.setOnClickListener(this);
        mOnlinePliceRlt = (RelativeLayout) findViewById(R.id.accident_report_activity_online_plice_rlt);
        mAccidentCaseRlt = (RelativeLayout) findViewById(R.id.accident_report_activity_accident_case_rlt);
        // Of the two top-level layouts, only the online-police one gets a click listener here.
        mOnlinePliceRlt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accident_report_activity_no_special_btn://无特殊拍照上报
                Intent intent = new Intent(this, AccidentSituationActivity1.class);
                Bundle b = new Bundle();
                // The next screen reads the user back under the same "user" key.
                b.putParcelable("user", mUser);
                intent.putExtras(b);
                this.startActivity(intent);
                break;
            case R.id.accident_report_activity_call_btn://拨打122
                //判断是否已授予拨打电话权限
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:122")));
                } else {//未授权时先申请，授权后在onRequestPermissionsResult中拨打
                    // Request code 0. The result handler does not check the code; it places the
                    // call for any grant.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
                }
                break;
            case R.id.accident_report_activity_online_plice_rlt:
                Intent i = new Intent(this, ZhsChattingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", mUser);
                i.putExtras(bundle);
                this.startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which is CALL_PHONE since that is the only
        // permission requested. A denial, or an empty array from a cancelled request, places no
        // call.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:122")));
        }
    }
}
