/*
 * Bitmap helpers for uploads and display. They compress to an InputStream, scale to fixed avatar,
 * post and thumbnail sizes, convert to and from Base64 text and recycle safely. Photo sizes and
 * JPEG quality come from ProofPhotoMap constants.
 */
package cn.com.pelrara.securities.model.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.com.pelrara.securities.model.accident.ProofPhotoMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片处理工具
 */
public class BitmapUtil {
    /**
     * Avatars are scaled to a fixed 300×300 square whatever the source shape, so a non-square
     * image is stretched.
     */
    public static final int AVATAR_SIZE = 300;

    public static InputStream Bitmap2IS(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The compressed bytes stay in memory, and the returned stream can be read once from start
        // to end.
        bitmap.compress(Bitmap.CompressFormat.JPEG, ProofPhotoMap.DEFAULT_POST_PHOTO_QUALITITY, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // A null or already recycled bitmap is left alone, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap getAvatar(Context context, String path) {
        // Decodes the file at full size before scaling; returns null when the path cannot be
        // decoded.
        Bitmap src = BitmapFactory.decodeFile(path);
        return src == null ? null : Bitmap.createScaledBitmap(src, AVATAR_SIZE, AVATAR_SIZE, true);
    }

    public static Bitmap getPostPhoto(Bitmap src) {
        return Bitmap.createScaledBitmap(src, ProofPhotoMap.DEFAULT_POST_PHOTO_WIDTH,
                ProofPhotoMap.DEFAULT_POST_PHOTO_HEIGHT, true);
    }

    public static Bitmap getThumbnail(Bitmap src) {
        return Bitmap.createScaledBitmap(src, ProofPhotoMap.DEFAULT_THUMBNAIL_WIDTH,
                ProofPhotoMap.DEFAULT_THUMBNAIL_HEIGHT, true);
    }

    public static String bitmaptoString(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // NO_WRAP gives one unbroken line of Base64 with no newlines.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap base64ToBitmap(String base64) {
        // DEFAULT decoding accepts line breaks; decodeByteArray returns null when the bytes are
        // not an image.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
