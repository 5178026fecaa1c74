/*
 * The shared confirm dialog, opened with a message from the caller that describes the problems
 * found in the litigant details.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;

/**
 * 当事人信息检查结果：显示异常信息；确定交给调用方的监听（继续），取消则关闭留在本页修改
 */
public class LitigantInfoCheckPopupWindow extends RemoteDealLeftPopupWindow {

    public LitigantInfoCheckPopupWindow(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
