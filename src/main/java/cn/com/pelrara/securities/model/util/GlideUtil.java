/*
 * Loads an image from a URL into an ImageView with Glide.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 加载头像
 */
public class GlideUtil {

    /**
     * Instance method, so callers need a GlideUtil object; dontAnimate shows the loaded image
     * without a fade.
     */
    public void LoadAvatar(Context context, String url, ImageView target) {
        Glide.with(context).load(url).dontAnimate().into(target);
    }
}
