/*
 * Holds one grid button's icon and title, which HomeGridAdapter shows.
 */
package cn.com.pelrara.securities.ui.adapter;

import android.graphics.drawable.Drawable;

/**
 * 宫格按钮：图标及文字
 */
public class HomeGridItem {
    public Drawable icon;
    public String title;

    public HomeGridItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }
}
