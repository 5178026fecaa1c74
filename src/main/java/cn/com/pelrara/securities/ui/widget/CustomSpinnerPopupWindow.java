/*
 * A full-screen popup that shows a list of strings. The owner passes an item listener, and the
 * click position it receives is the index into the list given to the constructor. Tapping the area
 * outside the list closes the popup.
 */
package cn.com.pelrara.securities.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import cn.com.pelrara.securities.R;

/**
 * 下拉选择列表，点击位置即传入列表的下标
 */
public class CustomSpinnerPopupWindow extends PopupWindow {
    private ListView mListView;

    public CustomSpinnerPopupWindow(Context context, List<String> datas) {
        View container = LayoutInflater.from(context).inflate(R.layout.window_custom_spinner, null);
        setContentView(container);
        mListView = (ListView) container.findViewById(R.id.custom_spinner_window_list);
        mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, datas));
        // The content view fills the whole screen, so a tap on its background beyond the list rows
        // dismisses the window.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // update() applies the size and focus settings made above to the window.
        update();
    }

    public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
        mListView.setOnItemClickListener(listener);
    }

    /**
     * 显示列表，已显示时则关闭
     */
    public void showPopupWindow(View parent) {
        if (!isShowing()) {
            // The window is placed at the top-left corner with no offset. Combined with
            // MATCH_PARENT size, it covers the whole window of the parent view.
            showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
        } else {
            dismiss();
        }
    }
}
