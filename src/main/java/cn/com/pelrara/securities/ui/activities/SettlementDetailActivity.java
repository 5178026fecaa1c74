/*
 * Displays one insurance claim and its accident, read from the static
 * QuickSettlementActivity.choosenInsuranceClaimInfo rather than from intent extras. Status,
 * litigant type and responsibility codes become display text through static lookup maps; the other
 * fields are shown as stored.
 */
package cn.com.pelrara.securities.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.pelrara.securities.R;
import cn.com.pelrara.securities.model.accident.AccidentStatus;
import cn.com.pelrara.securities.model.accident.InsuranceClaimInfoFromQuery;
import cn.com.pelrara.securities.model.accident.LitigantType;
import cn.com.pelrara.securities.model.accident.ResponsibleType;
import cn.com.pelrara.securities.model.entity.InsuranceClaim;
import cn.com.pelrara.securities.model.util.SystemBarTintManagerUtil;
import cn.com.pelrara.securities.ui.BaseActivity;

/**
 * 理赔详情：显示理赔列表中选中的一条（QuickSettlementActivity.choosenInsuranceClaimInfo）
 */
public class SettlementDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement_detail);
        SystemBarTintManagerUtil.setStatusBarColor(this, R.color.transparent_status_bar);
        // The list screen must set this static field before starting this one; nothing else
        // supplies the data.
        InsuranceClaimInfoFromQuery info = QuickSettlementActivity.choosenInsuranceClaimInfo;
        InsuranceClaim claim = info.insuranceClaim;
        setText(R.id.settlement_detail_claim_no, claim.claimNo);
        // The claim's English status code is looked up in accidentStatusEn2CnMap for its Chinese
        // label.
        setText(R.id.settlement_detail_status, AccidentStatus.accidentStatusEn2CnMap.get(claim.status));
        setText(R.id.settlement_detail_insurance, claim.insuranceName);
        setText(R.id.settlement_detail_claim_time, claim.timestamp);
        // The mapped litigant label and the claimant's name are joined with one space.
        setText(R.id.settlement_detail_litigant, LitigantType.litigantMap.get(claim.litigantType) + " " + claim.name);
        setText(R.id.settlement_detail_plate_no, claim.plateNo);
        setText(R.id.settlement_detail_responsibility, ResponsibleType.responsibleTypeMap.get(claim.responsibleType));
        // Accident fields come from the nested accident object, while the type name is taken
        // directly from the query info.
        setText(R.id.settlement_detail_accident_no, info.accident.accidentNo);
        setText(R.id.settlement_detail_accident_type, info.accidentTypeName);
        setText(R.id.settlement_detail_accident_time, info.accident.timestamp);
        setText(R.id.settlement_detail_address, info.accident.position);
    }

    /**
     * Every id passed here must belong to a TextView in activity_settlement_detail.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
