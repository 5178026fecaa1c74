/*
 * The shared confirm dialog with a fixed message asking whether to go back and discard the
 * litigant details entered.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;

/**
 * 离开当事人信息的确认框：确定交给调用方的监听，取消则关闭
 */
public class ProofDealLeftPopupWindow extends RemoteDealLeftPopupWindow {

    public ProofDealLeftPopupWindow(Context context) {
        super(context);
        setMessage("返回上一步将放弃已填写的当事人信息，你是否确定要返回？");
    }
}
